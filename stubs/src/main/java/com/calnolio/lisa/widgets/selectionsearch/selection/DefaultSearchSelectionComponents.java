package com.calnolio.lisa.widgets.selectionsearch.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.DefaultSearchSelectionComponents}:
 * the list of check boxes (one panel per element) a {@link SearchSelectionController} shows.
 */
public class DefaultSearchSelectionComponents {

	private final Function<SearchSelectableElement, DefaultSelectablePanel> panelFactory;
	private final JPanel list = new JPanel();
	private final JScrollPane component = new JScrollPane(list);
	private final List<DefaultSelectablePanel> panels = new ArrayList<>();

	/**
	 * @param panelFactory makes the panel of an element
	 */
	public DefaultSearchSelectionComponents(Function<SearchSelectableElement, DefaultSelectablePanel> panelFactory) {
		this.panelFactory = panelFactory;
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
	}

	/**
	 * @return the component showing the panels
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Shows panels for the elements.
	 */
	List<DefaultSelectablePanel> show(List<? extends SearchSelectableElement> elements) {
		panels.clear();
		list.removeAll();
		for (SearchSelectableElement element : elements) {
			DefaultSelectablePanel panel = panelFactory.apply(element);
			panels.add(panel);
			list.add(panel);
		}
		list.revalidate();
		list.repaint();
		return panels;
	}
}
