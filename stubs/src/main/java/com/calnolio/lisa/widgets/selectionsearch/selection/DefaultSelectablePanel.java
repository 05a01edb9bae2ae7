package com.calnolio.lisa.widgets.selectionsearch.selection;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.DefaultSelectablePanel}:
 * a check box for one element that narrows a search.
 */
public class DefaultSelectablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient SearchSelectableElement element;
	private final JCheckBox checkBox = new JCheckBox();

	public DefaultSelectablePanel(SearchSelectableElement element) {
		super(new BorderLayout());
		this.element = element;
		checkBox.setText(DisplayDataFormatContextManager.toDisplayString(element.getLocalizedText()));
		checkBox.setOpaque(false);
		setOpaque(false);
		add(checkBox, BorderLayout.CENTER);
	}

	public SearchSelectableElement getElement() {
		return element;
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}
}
