/*
 * Dashboard transformer tagged DOMVersion.V105. It passes the 2013_2 DefaultElementConverter to
 * the shared base and registers no extra converters.
 */
package com.calnolio.common.dom.dashboard.xml.version_105;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V105_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V105_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V105);
	}

}
