/*
 * Dashboard transformer tagged DOMVersion.V104. It passes the 2013_2 DefaultElementConverter to
 * the shared base and registers no extra converters.
 */
package com.calnolio.common.dom.dashboard.xml.version_104;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V104_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V104_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V104);
	}

}
