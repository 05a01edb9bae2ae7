package com.calnolio.lisa.panelwidgets;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelStringArea}.
 * <p>
 * A text area for a {@link String} key of a {@link PanelModel}.
 */
public class PanelStringArea extends AbstractPanelTextArea {

	private static final long serialVersionUID = 1L;

	public PanelStringArea() {
	}

	public PanelStringArea(PanelModel model, String key) {
		setModelAndKey(model, key);
	}

	@Override
	protected String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	protected Object toValue(String text) {
		return text;
	}
}
