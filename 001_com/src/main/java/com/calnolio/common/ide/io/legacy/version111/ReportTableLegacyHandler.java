/*
 * Replaces the REPORT look and feel of a report table node with STANDARD on upgrade; any other
 * value, or none, is left as it is.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.text.Text;

public class ReportTableLegacyHandler implements IDENodeLegacyHandler {

	private static final String KEY_LOOKANDFEEL = "keyLookAndFeel";

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		// replace report look and feel by standard look and feel

		Text keyLookAndFeel = containerToConvert.getValue(KEY_LOOKANDFEEL);
		// The match is exact and case-sensitive, so a value such as report stays unchanged.
		if (keyLookAndFeel != null && keyLookAndFeel.stringValue().equals("REPORT")) {
			containerToConvert.putValue(KEY_LOOKANDFEEL, Text.valueOf("STANDARD"));
		}
	}
}
