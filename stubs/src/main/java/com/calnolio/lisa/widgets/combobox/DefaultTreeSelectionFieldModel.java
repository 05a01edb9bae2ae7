package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel}: a
 * tree selection field model over one tree, or over several trees added one after another, each with a
 * title.
 */
public class DefaultTreeSelectionFieldModel extends AbstractTreeSelectionFieldModel {

	private final List<Entry> entries = new ArrayList<>();
	private final boolean showTitles;

	/**
	 * A model without trees; they are {@link #add added}.
	 */
	public DefaultTreeSelectionFieldModel() {
		this(true);
	}

	/**
	 * @param showTitles whether the titles of the trees are shown above them
	 */
	public DefaultTreeSelectionFieldModel(boolean showTitles) {
		this.showTitles = showTitles;
	}

	public DefaultTreeSelectionFieldModel(LNTreeTableModel model, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controlModel,
			boolean rootVisible) {
		this(false);
		add(model, controlModel, formatModel, null, UIText.NIL, Symbol.NIL, UIText.NIL, rootVisible);
	}

	/**
	 * @param expansionController how the tree is expanded when the popup opens, null to expand the root only
	 */
	public DefaultTreeSelectionFieldModel(LNTreeTableModel model, LNTreeTableControlModel controlModel, LNTreeTableFormatModel formatModel,
			LNTreeTableExpansionController expansionController, boolean rootVisible) {
		this(false);
		add(model, controlModel, formatModel, expansionController, UIText.NIL, Symbol.NIL, UIText.NIL, rootVisible);
	}

	/**
	 * Adds a tree with its root visible.
	 */
	public void add(LNTreeTableModel model, LNTreeTableControlModel controlModel, LNTreeTableFormatModel formatModel,
			LNTreeTableExpansionController expansionController, Data title, Symbol symbol) {
		add(model, controlModel, formatModel, expansionController, title, symbol, UIText.NIL, true);
	}

	/**
	 * Adds a tree.
	 *
	 * @param description a text shown with the title, or NIL
	 */
	public void add(LNTreeTableModel model, LNTreeTableControlModel controlModel, LNTreeTableFormatModel formatModel,
			LNTreeTableExpansionController expansionController, Data title, Symbol symbol, Data description, boolean rootVisible) {
		entries.add(new Entry(model, controlModel, formatModel == null ? new NodeFormatModel() : formatModel, expansionController, title, symbol,
				description, rootVisible));
	}

	@Override
	public int getModelCount() {
		return entries.size();
	}

	@Override
	public LNTreeTableModel getModel(int index) {
		return entries.get(index).model;
	}

	@Override
	public LNTreeTableFormatModel getFormatModel(int index) {
		return entries.get(index).formatModel;
	}

	@Override
	public LNTreeTableControlModel getControlModel(int index) {
		return entries.get(index).controlModel;
	}

	/**
	 * @return how the tree is expanded when the popup opens, or null
	 */
	public LNTreeTableExpansionController getExpansionController(int index) {
		return entries.get(index).expansionController;
	}

	@Override
	public boolean isRootVisible(int index) {
		return entries.get(index).rootVisible;
	}

	@Override
	public Data getTitle(int index) {
		return entries.get(index).title;
	}

	@Override
	public Symbol getSymbol(int index) {
		return entries.get(index).symbol;
	}

	public Data getDescription(int index) {
		return entries.get(index).description;
	}

	/**
	 * Tells the listener about changes of any of the trees.
	 */
	public void addModelListener(LNTreeTableModel.Listener listener) {
		for (Entry entry : entries) {
			entry.model.addTreeTableModelListener(listener);
		}
	}

	private static final class Entry {
		final LNTreeTableModel model;
		final LNTreeTableControlModel controlModel;
		final LNTreeTableFormatModel formatModel;
		final LNTreeTableExpansionController expansionController;
		final Data title;
		final Symbol symbol;
		final Data description;
		final boolean rootVisible;

		Entry(LNTreeTableModel model, LNTreeTableControlModel controlModel, LNTreeTableFormatModel formatModel,
				LNTreeTableExpansionController expansionController, Data title, Symbol symbol, Data description, boolean rootVisible) {
			this.model = model;
			this.controlModel = controlModel;
			this.formatModel = formatModel;
			this.expansionController = expansionController;
			this.title = title;
			this.symbol = symbol;
			this.description = description;
			this.rootVisible = rootVisible;
		}
	}
}
