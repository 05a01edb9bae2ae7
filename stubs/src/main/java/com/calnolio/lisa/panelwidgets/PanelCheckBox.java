package com.calnolio.lisa.panelwidgets;

import java.awt.Font;

import com.calnolio.lisa.widgets.button.LNCheckBox;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelCheckBox}.
 * <p>
 * A check box bound to a key of a {@link PanelModel} holding a {@link Boolean} or {@link ln.base_data.other.Bool}
 * (see {@link PanelCheckBoxModel}).
 */
public class PanelCheckBox extends LNCheckBox {

	private static final long serialVersionUID = 1L;

	private Font unselectedFont;
	private Font selectedFont;

	public PanelCheckBox() {
		super();
	}

	public PanelCheckBox(Data text) {
		super(text);
	}

	public PanelCheckBox(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public PanelCheckBox(Data text, PanelModel model, String key) {
		this(text);
		setModelAndKey(model, key);
	}

	/** Binds the check box to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		PanelCheckBoxModel buttonModel = new PanelCheckBoxModel();
		buttonModel.setModelAndKey(model, key);
		setModel(buttonModel);
	}

	/** Shows the text in {@code unselectedFont} or, while selected, in {@code selectedFont}. */
	public void setFonts(Font unselectedFont, Font selectedFont) {
		this.unselectedFont = unselectedFont;
		this.selectedFont = selectedFont;
		addItemListener(e -> updateFont());
		updateFont();
	}

	private void updateFont() {
		Font font = isSelected() ? selectedFont : unselectedFont;
		if (font != null) {
			setFont(font);
		}
	}
}
