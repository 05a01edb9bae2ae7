/*
 * Dashboard transformer tagged DOMVersion.V103. It uses the 2013_2 DefaultElementConverter as its
 * base and also registers the script package's RQLQueryProviderElementConverter.
 */
package com.calnolio.common.dom.dashboard.xml.version_103;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;
import com.calnolio.common.dom.script.xml.version_103.RQLQueryProviderElementConverter;

public class V103_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V103_DashboardXMLTransformer() {
		super(new DefaultElementConverter<>(), DOMVersion.V103);

		addConverter(new RQLQueryProviderElementConverter());
	}

}
