package com.calnolio.lisa.selection;

import com.calnolio.lisa.panelwidgets.PanelModel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.selection.PanelSelectionModel}.
 * <p>
 * The selection of a selection field, kept in a key of a {@link PanelModel}.
 */
public abstract class PanelSelectionModel {

	protected final PanelModel panelModel;
	protected final String key;

	protected PanelSelectionModel(PanelModel panelModel, String key) {
		this.panelModel = panelModel;
		this.key = key;
	}

	/** @return the selected value */
	public Object getSelection() {
		return panelModel.get(key);
	}

	/** Selects {@code value}: writes it to the key. */
	public void setSelection(Object value) {
		panelModel.set(key, value);
	}
}
