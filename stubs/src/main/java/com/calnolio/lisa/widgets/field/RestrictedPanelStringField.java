package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.RestrictedPanelStringField}: a
 * restricted text field bound to a key of a {@link PanelModel}. The typed text goes to the key when it is
 * taken (Enter, focus lost); a change of the key shows in the field.
 */
public class RestrictedPanelStringField extends RestrictedStringField {

	private static final long serialVersionUID = 1L;

	private final transient PanelModel panelModel;
	private final String key;

	public RestrictedPanelStringField(PanelModel panelModel, String key, FieldWidth width, Validator validator) {
		super(validator);
		this.panelModel = panelModel;
		this.key = key;
		setPreferredWidth(width.getPixels());
		setValue(panelModel.get(key));
		addPropertyChangeListener("value", e -> {
			if (!Objects.equals(panelModel.get(key), getStringValue())) {
				panelModel.set(key, getStringValue());
			}
		});
		panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, e -> {
			String text = (String) toFieldValue(panelModel.get(key));
			if (!text.equals(getStringValue())) {
				setValue(text);
			}
		});
	}
}
