/*
 * Dashboard transformer tagged DOMVersion.V112. It passes the 2013_2 DefaultElementConverter to
 * the shared base and registers no extra converters.
 */
package com.calnolio.common.dom.dashboard.xml.version_112;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V112_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V112_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V112);
	}

}
