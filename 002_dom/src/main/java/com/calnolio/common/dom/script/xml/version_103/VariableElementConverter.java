/*
 * Fills in the V103 variable hook. A FiCategoryHelper whose fiDataType is the Timelevel category,
 * and which has no FICategoryElement child, gets one with additionalFICategoryElement set to
 * TimeLevel.
 */
package com.calnolio.common.dom.script.xml.version_103;

import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public class VariableElementConverter extends AbstractVariableElementConverter {

	@Override
	protected void updateValueSourceConfiguration(LNElement valueSourceConfigurationElement) {
		LNElement fiCategoryHelper = valueSourceConfigurationElement.getChild("FiCategoryHelper");
		if (fiCategoryHelper != null) {
			// An existing FICategoryElement is left as it is, so running the update twice adds no
			// second child. A helper without fiDataType is skipped.
			if (fiCategoryHelper.getChild("FICategoryElement") == null) {
				String type = fiCategoryHelper.getValue("fiDataType");
				if (type != null && type.equals(FICategory.Timelevel.name())) {
					LNElement fiCategoryElement = new LNElement("FICategoryElement");
					fiCategoryElement.setAttribute("additionalFICategoryElement", FICategoryElement.TimeLevel.name());
					fiCategoryHelper.addChild(fiCategoryElement);
				}
			}
		}

	}

}
