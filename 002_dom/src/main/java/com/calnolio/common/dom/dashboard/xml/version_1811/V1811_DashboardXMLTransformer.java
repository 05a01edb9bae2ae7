/*
 * Dashboard transformer tagged DOMVersion.V1811. It passes the version_9_1 DefaultElementConverter
 * to the shared base and registers no extra converters.
 */
package com.calnolio.common.dom.dashboard.xml.version_1811;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V1811_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V1811_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V1811);
	}

}
