/*
 * Raises the project language level and the module language level to V112 when either is stored as
 * a version that orders before V112, checking each key on its own.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.text.Name;

public class TargetVersionLegacyHandler implements IDENodeLegacyHandler {

	private static final String KEY_PROJECT_LANGUAGE_LEVEL = "projectLanguageLevel";
	private static final String KEY_MODULE_LANGUAGE_LEVEL = "moduleLanguageLevel";

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {

		// check and convert project target version
		Name projectLanguageLevel = containerToConvert.getValue(KEY_PROJECT_LANGUAGE_LEVEL);
		// An absent level is skipped, and a level at or after V112 is kept, so only older levels
		// are raised and a newer one is never lowered.
		if (projectLanguageLevel != null && IDEVersion.valueOf(projectLanguageLevel.stringValue()).compareTo(IDEVersion.V112) < 0) {
			containerToConvert.putValue(KEY_PROJECT_LANGUAGE_LEVEL, Name.valueOf(IDEVersion.V112.name()));
		}

		// check and convert module target version
		Name moduleLanguageLevel = containerToConvert.getValue(KEY_MODULE_LANGUAGE_LEVEL);
		if (moduleLanguageLevel != null && IDEVersion.valueOf(moduleLanguageLevel.stringValue()).compareTo(IDEVersion.V112) < 0) {
			containerToConvert.putValue(KEY_MODULE_LANGUAGE_LEVEL, Name.valueOf(IDEVersion.V112.name()));
		}

	}
}
