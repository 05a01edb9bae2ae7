package com.calnolio.lisa.widgets.textarea;

import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.PanelSyntaxTextArea}: a syntax
 * text area bound to a key of a {@link PanelModel}: it shows the key's text and writes every change back
 * (as a String, or as a Text if the key held a data value).
 */
public class PanelSyntaxTextArea extends SyntaxTextArea {

	private static final long serialVersionUID = 1L;

	private final transient PanelModel panelModel;
	private final String key;
	private boolean writing;

	public PanelSyntaxTextArea(SyntaxTextAreaType type, XWindow window, PanelModel panelModel, String key) {
		super(type, window);
		this.panelModel = panelModel;
		this.key = key;
		setText(textOf(panelModel.get(key)));
		addEventListener(this::writeBack);
		panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, e -> {
			String text = textOf(panelModel.get(key));
			if (!writing && !Objects.equals(text, getText())) {
				setText(text);
			}
		});
		activate();
	}

	private static String textOf(Object value) {
		if (value instanceof Data) {
			return ((Data<?>) value).isNIL() ? "" : DisplayDataFormatContextManager.toDisplayString((Data<?>) value);
		}
		return value == null ? "" : value.toString();
	}

	private void writeBack() {
		writing = true;
		try {
			Object old = panelModel.get(key);
			panelModel.set(key, old instanceof Data ? Text.valueOf(getText()) : getText());
		} finally {
			writing = false;
		}
	}
}
