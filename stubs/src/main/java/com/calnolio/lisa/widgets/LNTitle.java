package com.calnolio.lisa.widgets;

import java.awt.Font;

import javax.swing.JComponent;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNTitle}: a title line (bold headline) with optional components after it. */
public class LNTitle extends InnerFormPanel {

	private static final long serialVersionUID = 1L;

	private final LNLabel label = new LNLabel();
	private final HorizontalFormFlowLayout layout;

	private LNTitle(float sizeFactor) {
		layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
		Font font = label.getFont();
		label.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * sizeFactor));
		layout.addFillableColumn(label, FormAlignment.WEST);
	}

	/** The title of a panel or section. */
	public static LNTitle createPrimary() {
		return new LNTitle(1.25f);
	}

	public void setTitle(Data<?> title) {
		label.setText(title);
	}

	/** Same as {@link #setTitle(Data)}. */
	public void setText(Data<?> title) {
		label.setText(title);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (label != null) {
			label.setFont(font);
		}
	}

	/** Adds a component right of the title (and of components added before). */
	public void addComponent(JComponent component) {
		layout.addColumn(component);
	}
}
