package com.calnolio.lisa.application.preview;

import java.util.Locale;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.preview.FeaturePreviewKey}.
 * <p>
 * Features still in preview. A feature is switched on by the system property {@code lisa.preview.<name>} (e.g.
 * {@code -Dlisa.preview.rest=true}); off by default.
 */
public enum FeaturePreviewKey {
	/** The IDE functions in the document editor. */
	CALNOLIO_IDE,
	/** REST repositories. */
	REST,
	/** REST in scripts. */
	SCRIPT_REST,
	/** Style sheets. */
	STYLE_SHEETS;

	/** @return the name of the system property that switches the feature on */
	public String getPropertyName() {
		return "lisa.preview." + name().toLowerCase(Locale.ROOT);
	}

	/** @return whether the feature is switched on */
	public boolean isActivated() {
		return Boolean.getBoolean(getPropertyName());
	}
}
