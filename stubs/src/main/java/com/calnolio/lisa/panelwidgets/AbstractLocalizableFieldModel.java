package com.calnolio.lisa.panelwidgets;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.AbstractLocalizableFieldModel}.
 * <p>
 * Base of the localizable field models that keep their values under a key of a {@link PanelModel}.
 *
 * @param <T> the kind of the values
 */
public abstract class AbstractLocalizableFieldModel<T> implements LocalizableFieldModel<T> {

	private final PanelModel panelModel;
	private final String key;

	protected AbstractLocalizableFieldModel(PanelModel panelModel, String key) {
		this.panelModel = panelModel;
		this.key = key;
	}

	public PanelModel getPanelModel() {
		return panelModel;
	}

	/** @return the key of the panel model that holds the values */
	public String getKey() {
		return key;
	}
}
