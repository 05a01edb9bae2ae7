package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;

import javax.swing.JButton;

import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelUserActionListButton}.
 * <p>
 * A button showing the symbol of its {@link AbstractUserActionListButtonPanelModel} that opens the model's actions as
 * popup menu.
 */
public class PanelUserActionListButton extends JButton {

	private static final long serialVersionUID = 1L;

	private transient AbstractUserActionListButtonPanelModel panelModel;
	private final transient PropertyChangeListener symbolListener = e -> showSymbol();

	/** @param tooltip what the button is for */
	public PanelUserActionListButton(Data tooltip) {
		setToolTipText(tooltip == null || tooltip.isNIL() ? null : tooltip.toString());
		setFocusable(false);
		addActionListener(e -> {
			UserActionList list = panelModel == null ? null : panelModel.getUserActionList();
			if (list != null && !list.isEmpty()) {
				list.createPopupMenu().show(this, 0, getHeight());
			}
		});
	}

	/** Shows {@code model}'s symbol and menu. */
	public void setModel(AbstractUserActionListButtonPanelModel model) {
		if (panelModel != null) {
			panelModel.getPropertyChangeFacade().removePropertyChangeListener(AbstractUserActionListButtonPanelModel.KEY_SYMBOL,
					symbolListener);
		}
		panelModel = model;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(AbstractUserActionListButtonPanelModel.KEY_SYMBOL,
					symbolListener);
		}
		showSymbol();
	}

	private void showSymbol() {
		Symbol symbol = panelModel == null ? null : panelModel.getSymbol();
		setIcon(symbol == null || symbol.isNIL() ? null : IconService.get().createIcon(symbol));
	}
}
