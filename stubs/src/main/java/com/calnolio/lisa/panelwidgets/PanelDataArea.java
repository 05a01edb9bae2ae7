package com.calnolio.lisa.panelwidgets;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDataArea}.
 * <p>
 * A text area for a key of a {@link PanelModel} holding a {@link Data} of the given type (e.g. a long text).
 */
public class PanelDataArea extends AbstractPanelTextArea {

	private static final long serialVersionUID = 1L;

	private final transient DataType<?> dataType;

	public PanelDataArea(DataType<?> dataType) {
		this.dataType = dataType;
	}

	@Override
	protected String toText(Object value) {
		return value instanceof Data ? ((Data) value).isNIL() ? "" : ((Data) value).encode() : value == null ? "" : value.toString();
	}

	@Override
	protected Object toValue(String text) {
		return dataType.decode(text);
	}
}
