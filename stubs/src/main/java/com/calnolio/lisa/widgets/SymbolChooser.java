package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.SymbolChooser}: chooses one of the application's
 * symbols; its popup shows the symbols in the given number of columns. Bound to a panel model key, the key holds the
 * chosen {@link Symbol}.
 */
public class SymbolChooser extends ListSelectionField<Object> {

	private static final long serialVersionUID = 1L;

	/** The highest icon id looked for. */
	private static final int MAX_ICON_ID = 2000;

	/** @param columns the number of columns of symbols in the popup */
	public SymbolChooser(byte columns) {
		this(columns, new PanelComboBoxModel<>());
	}

	public SymbolChooser(byte columns, PanelModel model, String key) {
		this(columns, new PanelComboBoxModel<>(model, key));
		activate();
	}

	private SymbolChooser(byte columns, PanelComboBoxModel<Object> symbolModel) {
		super();
		symbolModel.setItemList(allSymbols());
		setLNComboBoxModel(symbolModel);
		setRenderer(new SymbolRenderer());
		Object popup = getAccessibleContext().getAccessibleChild(0);
		if (popup instanceof ComboPopup && columns > 1) {
			JList<?> list = ((ComboPopup) popup).getList();
			list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			list.setVisibleRowCount(Math.max(1, (symbolModel.getSize() + columns - 1) / columns));
		}
	}

	private static List<Object> allSymbols() {
		List<Object> symbols = new ArrayList<>();
		for (int id = 1; id <= MAX_ICON_ID; id++) {
			Symbol symbol = Symbol.tryValueOf(id);
			if (!symbol.isNIL()) {
				symbols.add(symbol);
			}
		}
		return symbols;
	}

	/** Selects the symbol (in the bound model too). */
	public void setSelectedSymbol(Symbol symbol) {
		setSelectedItem(symbol);
	}

	/** Shows a symbol as its icon, with its name as tool tip. */
	private static final class SymbolRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
			super.getListCellRendererComponent(list, "", index, selected, focus);
			if (value instanceof Symbol) {
				setIcon(SwingData.icon((Symbol) value));
				setToolTipText(((Symbol) value).getName());
			} else {
				setIcon(null);
			}
			return this;
		}
	}
}
