/*
 * Dashboard transformer whose base converter is V1801RootFolderNameConverter, tagged
 * DOMVersion.V1806_0. The handler selects it for V1801, V1806 and V1806_0.
 */
package com.calnolio.common.dom.dashboard.xml.version_1801;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_1801.V1801RootFolderNameConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V1801_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V1801_DashboardXMLTransformer() {
		super(new V1801RootFolderNameConverter<>(), DOMVersion.V1806_0);
	}

}
