/*
 * Global search command. It builds a search handler for extended node searches over every node
 * class type and shows the global search dialog. Unless the dialog was canceled, it makes the
 * chosen node current and, when the result has a tab, focuses that detail tab. It keeps the
 * context passed at construction and uses it for the dialog and the navigation.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.IDESearchHandler;
import com.calnolio.common.ide.search.SearchField;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.dialog.GlobalSearchDialogCreator;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the global fulltext search in the whole project.
 */
public class ExtendedSearch extends AbstractIDEActionListener {
	/** the action key */
	public static final String ACTION_KEY = "ACTION_EXTENDED_SEARCH";

	/**
	 * Holds the same context that is handed to the superclass; the dialog and the navigation use
	 * this field.
	 */
	private final IDEContext context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public ExtendedSearch(IDEContext context) {
		super(context, ACTION_KEY, Symbol.SMALL_VIEW_16);
		this.context = context;
	}

	@NotNull
	@Override
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Suche");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Suche im gesamten Projekt ausführen.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.singletonList(LNKeyStroke.FIND);
	}

	@Override
	protected void execute(ActionEvent e) {
		showSearchDialog(context);
	}

	private void showSearchDialog(IDEContext context) {
		// Searches only the node search field, across all values of NodeClassType, with a hint
		// message for the search term.
		IDESearchHandler searchHandler = new IDESearchHandler.Builder<>(context).
				nodeSearchType(NodeSearchType.EXTENDED).
				searchFields(SearchField.NODE).nodeClassTypes(Arrays.asList(NodeClassType.values())).
				hintMessage(DE("Bitte geben Sie einen Suchbegriff ein!")).build();
		ComplexDataResult result = GlobalSearchDialogCreator.showGlobalSearchDialog(
				this.context, searchHandler);

		// A canceled dialog leaves the current node unchanged.
		if (!result.wasDialogCanceled()) {
			@SuppressWarnings("rawtypes")
			AbstractNodeSearchResult searchResult = (AbstractNodeSearchResult) result.getResult();
			this.context.getIDEPanel().propCurrentNode().set(searchResult.getNode());
			// Without a tab only the current node changes.
			if (searchResult.hasTab()) {
				this.context.getIDEPanel().getDetailPanelPerspective().focusDetailPanelTab(searchResult.getTab());
			}
		}
	}
}
