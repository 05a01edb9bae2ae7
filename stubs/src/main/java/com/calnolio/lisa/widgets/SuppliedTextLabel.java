package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Font;
import java.util.function.Supplier;

import javax.swing.UIManager;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.SuppliedTextLabel}: a label that takes its text from a supplier, again on each {@link #updateLabel()}. */
public class SuppliedTextLabel extends LNLabel {

	private static final long serialVersionUID = 1L;

	private final Supplier<? extends Data<?>> textSupplier;

	private SuppliedTextLabel(Supplier<? extends Data<?>> textSupplier) {
		this.textSupplier = textSupplier;
		updateLabel();
	}

	public static SuppliedTextLabel createLabel(Supplier<? extends Data<?>> textSupplier) {
		return new SuppliedTextLabel(textSupplier);
	}

	/** A message label (italic, dimmed) with the supplied text. */
	public static SuppliedTextLabel createMessageLabel(Supplier<? extends Data<?>> textSupplier) {
		SuppliedTextLabel label = new SuppliedTextLabel(textSupplier);
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		Color dimmed = UIManager.getColor("Label.disabledForeground");
		if (dimmed != null) {
			label.setForeground(dimmed);
		}
		return label;
	}

	/** Takes the text from the supplier again. */
	public void updateLabel() {
		setText(textSupplier.get());
	}
}
