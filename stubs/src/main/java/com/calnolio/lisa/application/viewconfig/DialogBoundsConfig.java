package com.calnolio.lisa.application.viewconfig;

import java.awt.Rectangle;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DialogBoundsConfig}.
 * <p>
 * Remembers where the dialogs of each {@link Type} were and how large, in the view settings.
 */
public final class DialogBoundsConfig {

	/** Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DialogBoundsConfig.Type}. */
	public enum Type {
		DOMDialog, StyleSheetDialog, ScriptDesignerDialog, DashboardPreviewDialog
	}

	private static final String SECTION = DialogBoundsConfig.class.getName();

	private DialogBoundsConfig() {
	}

	/** @return the bounds stored for dialogs of {@code type}, or null */
	public static Rectangle loadBounds(AppFrameViewConfig config, Type type) {
		Object stored = config.getSectionProperties(SECTION).get(type.name());
		if (stored instanceof int[] && ((int[]) stored).length == 4) {
			int[] b = (int[]) stored;
			return new Rectangle(b[0], b[1], b[2], b[3]);
		}
		return null;
	}

	/** Stores {@code bounds} for dialogs of {@code type}. */
	public static void saveBounds(AppFrameViewConfig config, Type type, Rectangle bounds) {
		Map<String, Object> properties = config.getSectionProperties(SECTION);
		properties.put(type.name(), new int[] { bounds.x, bounds.y, bounds.width, bounds.height });
		config.setSectionProperties(SECTION, properties);
	}
}
