/*
 * Rewrites the string list stored under propertyDeploymentClasses between the old and new sets of
 * deployment class names. Going forward, GENERAL is split into four finer entries and DATA_AREA is
 * placed ahead of the first REPORT_UNIT_IMPORT_WIZARD. Going backward, each entry maps to exactly
 * one old name: REPORT_UNIT_IMPORT_WIZARD for DATA_AREA and for itself, and GENERAL for all
 * others. Both directions skip a missing or empty list and replace the property with a newly built
 * list in the same entry order.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import java.util.Iterator;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.text.VarChar;

/**
 * Handles the change the usage of the property "propertyDeploymentClasses"
 * and also introduces a DATA_AREA Area for report and unit areas.
 */
public class DeploymentClassLegacyHandler implements IDENodeLegacyHandler {
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectContainer) {
		ReadableDataList list = (ReadableDataList) nodePropertiesContainer.getValue("propertyDeploymentClasses");
		if (list != null && list.size() > 0) {
			// A new list is built instead of editing the stored one, and it is swapped in only
			// after every entry has been handled.
			IListBuilder builder = IListBuilder.of();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				// Entries are cast to VarChar one by one, so a list holding another Data type
				// fails with ClassCastException partway through and leaves the property as it was.
				VarChar data = (VarChar) iterator.next();
				// Example: [GENERAL, REPORT_UNIT_IMPORT_WIZARD] becomes [DIRECTORY_STRUCTURE,
				// WORKSPACE_AREA, INSIDE_FIN_STATEMENTS, OUTSIDE_FIN_STATEMENTS, DATA_AREA,
				// REPORT_UNIT_IMPORT_WIZARD].
				if (data.equals(VarChar.valueOf("GENERAL"))) { // was GENERAL,
					builder.inject(VarChar.valueOf("DIRECTORY_STRUCTURE")); // now DIRECTORY_STRUCTURE
					builder.inject(VarChar.valueOf("WORKSPACE_AREA")); // now WORKSPACE_AREA
					builder.inject(VarChar.valueOf("INSIDE_FIN_STATEMENTS")); // now INSIDE_FIN_STATEMENTS
					builder.inject(VarChar.valueOf("OUTSIDE_FIN_STATEMENTS")); // now OUTSIDE_FIN_STATEMENTS
				} else if (data.equals(VarChar.valueOf("REPORT_UNIT_IMPORT_WIZARD")) && !builder.contains(VarChar.valueOf("DATA_AREA"))) { // was [REPORT] + [UNIT]
					builder.inject(VarChar.valueOf("DATA_AREA")); // now contains DATA_AREA
					builder.inject(VarChar.valueOf("REPORT_UNIT_IMPORT_WIZARD")); // still contains REPORT_UNIT_IMPORT_WIZARD
				} else {
					// Unknown names pass through unchanged. A later REPORT_UNIT_IMPORT_WIZARD also
					// lands here once DATA_AREA is already in the builder, so the wizard branch
					// adds DATA_AREA at most once.
					builder.inject(data);
				}
			}
			nodePropertiesContainer.removeValue("propertyDeploymentClasses");
			nodePropertiesContainer.putValue("propertyDeploymentClasses", ReadableDataList.valueOf(builder.build()));
		}
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodePropertiesContainer, IDEProjectContainer projectContainer) {
		ReadableDataList list = (ReadableDataList) nodePropertiesContainer.getValue("propertyDeploymentClasses");
		if (list != null && list.size() > 0) {
			IListBuilder builder = IListBuilder.of();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				VarChar data = (VarChar) iterator.next();
				if (data.equals(VarChar.valueOf("WORKSPACE_AREA"))) {
					builder.inject(VarChar.valueOf("GENERAL")); // was GENERAL
				} else if (data.equals(VarChar.valueOf("ACCOUNTING_AREA"))) {
					builder.inject(VarChar.valueOf("GENERAL")); // was GENERAL
				} else if (data.equals(VarChar.valueOf("DATA_AREA"))) {
					builder.inject(VarChar.valueOf("REPORT_UNIT_IMPORT_WIZARD")); // was [REPORT] + [UNIT], now REPORT_UNIT_IMPORT_WIZARD
				} else if (data.equals(VarChar.valueOf("REPORT_UNIT_IMPORT_WIZARD"))) {
					builder.inject(VarChar.valueOf("REPORT_UNIT_IMPORT_WIZARD")); // was [REPORT] + [UNIT], now REPORT_UNIT_IMPORT_WIZARD
				} else if (data.equals(VarChar.valueOf("OUTSIDE_FIN_STATEMENTS"))) {
					builder.inject(VarChar.valueOf("GENERAL")); // was [REST]
				} else if (data.equals(VarChar.valueOf("INSIDE_FIN_STATEMENTS"))) {
					builder.inject(VarChar.valueOf("GENERAL")); // was [REST]
				} else {
					// Names without a case of their own, DIRECTORY_STRUCTURE included, fall back
					// to GENERAL. The old list therefore keeps the same length and duplicates are
					// not merged: the forward example above comes back as four GENERAL entries
					// followed by two REPORT_UNIT_IMPORT_WIZARD entries.
					builder.inject(VarChar.valueOf("GENERAL"));
				}
			}
			nodePropertiesContainer.removeValue("propertyDeploymentClasses");
			nodePropertiesContainer.putValue("propertyDeploymentClasses", ReadableDataList.valueOf(builder.build()));
		}
	}
}
