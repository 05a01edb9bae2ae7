package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.search.SearchOption;
import com.calnolio.lisa.widgets.search.SearchProvider;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.SearchComponent}: a tool bar button that opens a
 * search field; Enter or "Weiter" finds the next hit through the search provider, "Zurück" the previous one. A new
 * text starts a new search.
 */
public class SearchComponent {

	private final SearchProvider searchProvider;
	private final Symbol symbol;
	private final Component searchedComponent;
	private String lastSearch;

	public SearchComponent(SearchProvider searchProvider) {
		this(searchProvider, Symbol.FIND_16, null);
	}

	public SearchComponent(SearchProvider searchProvider, Symbol symbol) {
		this(searchProvider, symbol, null);
	}

	/** @param searchedComponent the component searched in; it gets the focus back when the search field closes */
	public SearchComponent(SearchProvider searchProvider, Symbol symbol, Component searchedComponent) {
		this.searchProvider = searchProvider;
		this.symbol = symbol;
		this.searchedComponent = searchedComponent;
	}

	/** A tool bar button opening the search field below it. */
	public LNButton createToolbarButton() {
		LNButton button = LNButton.createToolbarButton(Text.NIL, symbol, UIText.DE("Suchen"));
		button.addActionListener(e -> showSearchField(button));
		return button;
	}

	/** Adds the search button to the tool bar group. */
	public void addToGroup(ToolBarGroup group) {
		group.add(createToolbarButton());
	}

	private void showSearchField(Component invoker) {
		JPopupMenu popup = new JPopupMenu();
		JTextField field = new JTextField(searchProvider.getSearchString(), 20);
		JLabel status = new JLabel(" ");
		status.setForeground(Color.RED);
		LNButton next = new LNButton(UIText.DE("Weiter"));
		LNButton previous = new LNButton(UIText.DE("Zur\u00fcck"));
		Runnable forward = () -> search(field.getText(), true, status);
		field.addActionListener(e -> forward.run());
		next.addActionListener(e -> forward.run());
		previous.addActionListener(e -> search(field.getText(), false, status));
		InnerFormPanel row = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(row);
		layout.addFillableColumn(field);
		layout.addColumn(next);
		layout.addColumn(previous);
		JPanel content = new JPanel(new GridLayout(0, 1, 0, 2));
		content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		content.add(row);
		for (SearchOption option : searchProvider.getOfferedSearchOptions()) {
			LNCheckBox box = new LNCheckBox(option.getName(), option.isEnabled());
			// a changed option starts a new search
			box.addActionListener(e -> {
				option.setOption(box.isSelected());
				lastSearch = null;
			});
			content.add(box);
		}
		content.add(status);
		popup.add(content);
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// nothing before showing
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				if (searchedComponent != null) {
					searchedComponent.requestFocusInWindow();
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// handled when it becomes invisible
			}
		});
		popup.show(invoker, 0, invoker.getHeight());
		field.selectAll();
		field.requestFocusInWindow();
	}

	private void search(String text, boolean forward, JLabel status) {
		if (text == null || text.isEmpty()) {
			return;
		}
		SearchContext.SearchDirection direction;
		if (!text.equals(lastSearch)) {
			direction = SearchContext.SearchDirection.NEW;
			lastSearch = text;
		} else {
			direction = forward ? SearchContext.SearchDirection.FORWARD : SearchContext.SearchDirection.BACKWARD;
		}
		Object hit = searchProvider.search(text, direction);
		status.setText(hit == null ? "Kein Treffer" : " ");
	}
}
