/*
 * Dashboard transformer built on the 2013_2 DefaultElementConverter and tagged DOMVersion.V111_4.
 * The stream handler uses it for V111_2, V111_3 and V111_4.
 */
package com.calnolio.common.dom.dashboard.xml.version_111_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V111_2_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V111_2_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V111_4);
	}

}
