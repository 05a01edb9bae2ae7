package com.calnolio.lisa.widgets.combobox;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController}:
 * makes a combo box's popup as wide as its widest item needs.
 */
public class PreferredSizePopupSizeController extends DefaultPopupSizeController {

	private final JComboBox<?> comboBox;

	public PreferredSizePopupSizeController(JComboBox<?> comboBox) {
		this.comboBox = comboBox;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SelectionField.PopupSize getPopupSize(UIScaleContext context) {
		ListCellRenderer renderer = comboBox.getRenderer();
		JList list = new JList();
		int width = 0;
		int height = 0;
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			Component c = renderer.getListCellRendererComponent(list, comboBox.getItemAt(i), i, false, false);
			Dimension d = c.getPreferredSize();
			width = Math.max(width, d.width);
			height += d.height;
		}
		return new SelectionField.PopupSize(width + 24, Math.min(Math.max(height + 4, 20), 400), 0, 0);
	}
}
