/*
 * Dashboard transformer tagged DOMVersion.V2013_10 with MoveClassXMLElementConverter as its base.
 * It also registers DashboardConverter, which renames the Dashboard class and adds the REST root
 * folder.
 */
package com.calnolio.common.dom.dashboard.xml.version_2013_10;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_10.MoveClassXMLElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

public class V2013_10_DashboardXMLTransformer extends AbstractDashboardXMLTransformer {

	public V2013_10_DashboardXMLTransformer() {
		super(new MoveClassXMLElementConverter<>(), DOMVersion.V2013_10);

		addConverter(new DashboardConverter());
	}

}
