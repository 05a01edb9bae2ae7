/*
 * Shows the execution configurations as a one-level tree under a folder root, with a toolbar to
 * add, copy, remove and reorder them. The panel, its tree model and each toolbar action share the
 * caller's list and change it in place. After a change they make the tree table rebuild itself
 * from that list, mostly with a total reset. Selection changes reach the caller through the
 * listener passed in. Button enablement is recomputed by updateButtonStates, which the move
 * actions call themselves.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.widgets.IDENodeFormatModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNTitle;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.querydialogs.QueryDialogs;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ExecutionConfigurationOverviewPanel extends ColorFadingPanel {
	private final ConfigurationTreeModel treeModel;
	private final LNTreeTable treeTable = new LNTreeTable();
	/**
	 * Caller-owned list shared with the tree model and the add, copy and remove actions, so an
	 * edit made by any of them is seen by all.
	 */
	private final List<IDEExecutionConfiguration> configurations;
	private final IDEContext context;
	/**
	 * Assigned in createToolbar, so this and the other button fields are null until buildLayout
	 * has run.
	 */
	private AbstractButton removeButton;
	private AbstractButton copyButton;
	private AbstractButton moveUpButton;
	private AbstractButton moveDownButton;

	ExecutionConfigurationOverviewPanel(IDEContext context, LNTreeTableSelectionListener listener, @Nullable IDEExecutionConfiguration current, List<IDEExecutionConfiguration> configurations) {
		super(LookAndFeel.FADING_COLOR_MAIN_MENU);
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LookAndFeel.MAIN_MENU_BORDER_COLOR));
		this.context = context;
		this.configurations = configurations;
		// The model holds the same list rather than its own, so after a list change it only has to
		// be told to fire an event.
		this.treeModel = new ConfigurationTreeModel(configurations);

		treeTable.setModel(treeModel);
		treeTable.setFormatModel(new IDENodeFormatModel(context));
		treeTable.getSelectionModel().addSelectionListener(listener);
		treeTable.setRootVisible(true);
		treeTable.setRenderOuterCellBorder(false);
		treeTable.setUsable(true);
		treeTable.setAddCPMenuItems(false);

		// Must come before either branch below, because that is where the buttons read by
		// updateButtonStates are created.
		buildLayout();
		// Selects current by its tree path, without calling updateButtonStates directly; the
		// buttons are set here only when nothing is preselected.
		if (current != null) { // select the given configuration
			treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(treeTable.getTreePath(current), 0), false, false);
		} else {
			updateButtonStates();
		}
	}

	/**
	 * Lets callers refresh the displayed cells after configurations were changed outside this
	 * panel.
	 */
	public void dataChanged() {
		treeModel.fireTableDataChanged();
	}

	/**
	 * Index of the focused node in the list, or -1 when no cell has focus; the folder root is not
	 * in the list, so focusing it also gives -1.
	 */
	protected int getSelection() {
		LNTreeTableCell cell = treeTable.getSelectionModel().getSelection().getFocusedCell();
		return cell == null ? -1 : configurations.indexOf(cell.getNode());
	}

	/**
	 * Scans the selected configurations for their lowest (min) and highest (max) list index and
	 * enables the buttons from that. For example, with 5 configurations and indices 1 and 3
	 * selected, min is 1 and max is 3, so move up (1 > 0) and move down (3 < 4) are both enabled.
	 * Selecting only the root leaves min at -1, which disables remove and copy.
	 */
	void updateButtonStates() {
		LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
		// -1 for min and the list size for max mean that no configuration has been seen yet.
		int min = -1;
		int max = configurations.size();
		for (Object o : selection.getSelectedNodes()) {
			if (o instanceof IDEExecutionConfiguration) {
				int index = configurations.indexOf(o);
				min = index < min || min < 0 ? index : min;
				// The first index found always replaces the size sentinel; after that only a
				// larger index does.
				max = index > max || max == configurations.size() ? index : max;
			}
		}
		removeButton.setEnabled(min >= 0);
		copyButton.setEnabled(min >= 0);
		// With nothing selected, max stays at the size, so this is false and move down is disabled
		// too.
		moveDownButton.setEnabled(max < configurations.size() - 1);
		moveUpButton.setEnabled(min > 0);
	}

	private void buildLayout() {
		LNTitle pnlTitle = LNTitle.createPrimary();
		pnlTitle.setTitle((Data) UIText.DE("Übersicht"));
		pnlTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));
		// The toolbar sits inside the title bar, above the tree table that takes the remaining
		// space.
		pnlTitle.addComponent((JComponent) createToolbar());
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		layout.addRow(pnlTitle, FormAlignment.HORIZONTAL_FILL);
		layout.addRow(treeTable, FormAlignment.BOTH_FILL);
	}

	/**
	 * Builds the button row and stores the remove, copy and move buttons in fields for
	 * updateButtonStates. Add, copy, remove, up, down and help take columns 0 to 5 in that order,
	 * whatever order they are added in. Column 5 absorbs the spare width, which pushes help to the
	 * right edge.
	 */
	private Component createToolbar() {
		InnerFormPanel tPnl = new InnerFormPanel();
		FormLayout layout = FormLayout.createNoGap(tPnl);
		AbstractButton addButton = new AddConfigurationAction(context, configurations, treeTable, treeModel).createToolbarButton(true);
		removeButton = new RemoveConfigurationAction(context, configurations, treeTable, treeModel).createToolbarButton(true);
		copyButton = new CopyConfigurationAction(context, configurations, treeTable, treeModel).createToolbarButton(true);
		moveUpButton = new MoveUpAction(context).createToolbarButton(true);
		moveDownButton = new MoveDownAction(context).createToolbarButton(true);
		AbstractButton helpButton = new ShowHelpTopicUserAction(context, HelpID.create("ExecutionConfiguration"), false).createToolbarButton(true);

		layout.add(0, 0, addButton, FormAlignment.WEST);
		layout.add(2, 0, removeButton, FormAlignment.WEST);
		layout.add(1, 0, copyButton, FormAlignment.WEST);
		layout.add(3, 0, moveUpButton, FormAlignment.WEST);
		layout.add(4, 0, moveDownButton, FormAlignment.WEST);
		layout.add(5, 0, helpButton, FormAlignment.EAST);
		layout.addColumnToFillIfSpaceAvailable(5);
		return tPnl;
	}

	/**
	 * Toolbar button that does not create anything itself; it opens a popup menu with one creation
	 * entry per offered configuration type.
	 */
	private static class AddConfigurationAction extends AbstractUserAction {
		private final List<IDEExecutionConfiguration> configurations;
		private final LNTreeTable treeTable;
		private final AbstractLNTreeTableViewModel treeModel;

		AddConfigurationAction(IDEContext context, List<IDEExecutionConfiguration> configurations, LNTreeTable treeTable, AbstractLNTreeTableViewModel treeModel) {
			super(context, (Data) UIText.DE("Ausführungskonfiguration hinzufügen"), Symbol.ADD_16);
			this.configurations = configurations;
			this.treeTable = treeTable;
			this.treeModel = treeModel;
			setTooltip((Data) UIText.DE("Ausführungskonfiguration hinzufügen"));
		}

		@Override
		protected void execute(ActionEvent e) {
			JComponent sourceComp = (JComponent) e.getSource();
			// The popup is placed at the button's left edge, directly below it.
			PopupManager.showPopup(createTypeMenu(), sourceComp, 0, sourceComp.getHeight(), false);
		}

		private UserActionList createTypeMenu() {
			UserActionList typeMenu = new UserActionList();
			// Only the VM type is offered.
			typeMenu.add(new CreateConfigurationAction(getUIContext(), IDEExecutionConfigurationType.VM, configurations, treeModel, treeTable));
			return typeMenu;
		}

		/**
		 * Asks for a name, then appends a new configuration of the given type to the shared list
		 * and selects it.
		 */
		static class CreateConfigurationAction extends AbstractUserAction {
			private final List<IDEExecutionConfiguration> configurations;
			private final IDEExecutionConfigurationType type;
			private final AbstractLNTreeTableViewModel treeModel;
			private final LNTreeTable treeTable;

			CreateConfigurationAction(UIContext context, IDEExecutionConfigurationType type, List<IDEExecutionConfiguration> configurations, AbstractLNTreeTableViewModel treeModel, LNTreeTable treeTable) {
				super(context, (Data) TextBlock.safeValueOf(type.toString()));
				this.configurations = configurations;
				this.treeModel = treeModel;
				this.treeTable = treeTable;
				this.type = type;
			}

			@Override
			protected void execute(ActionEvent e) {
				IDEContext context = (IDEContext) getUIContext();
				// The validator returns an error text for blank input and NIL otherwise, so a name
				// made only of whitespace is rejected in the dialog.
				Optional<String> name = QueryDialogs.queryString(context.getXWindow(), context, UIText.DE("Repository"), UIText.NIL, UIText.GLOBAL(type.toString()),
						input -> input.isBlank() ? UIText.DE("Bitte geben Sie einen Namen an!") : UIText.NIL);

				// An empty result adds nothing.
				if (name.isPresent()) {
					IDERootNode rootNode = (IDERootNode) context.getIDEPanel().propRootNode().get();
					IDEExecutionConfiguration configuration = type.createExecutionConfiguration(rootNode, Name.safeValueOf(name.get()));
					configurations.add(configuration);
					// The reset has to come before getPath, so that the model already knows the
					// new node when its path is looked up.
					treeModel.fireTreeTableTotalReset();
					TreePath treePath = treeModel.getPath(configuration);
					treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(treePath, 0), true, true);
				}
			}
		}
	}

	/**
	 * Appends a copy of each selected configuration to the end of the list.
	 */
	private static class CopyConfigurationAction extends AbstractUserAction {
		private final IDEContext context;
		private final List<IDEExecutionConfiguration> configurations;
		private final LNTreeTable treeTable;
		private final AbstractLNTreeTableViewModel treeModel;

		private CopyConfigurationAction(IDEContext context, List<IDEExecutionConfiguration> configurations, LNTreeTable treeTable, AbstractLNTreeTableViewModel treeModel) {
			super(context, (Data) UIText.DE("Ausführungskonfiguration kopieren"), Symbol.COPY_16);
			this.context = context;
			this.configurations = configurations;
			this.treeTable = treeTable;
			this.treeModel = treeModel;
			setTooltip((Data) UIText.DE("Ausführungskonfiguration kopieren"));
		}

		@Override
		protected void execute(ActionEvent e) {
			IDERootNode rootNode = (IDERootNode) context.getIDEPanel().propRootNode().get();
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
			for (Object o : selection.getSelectedNodes()) {
				if (o instanceof IDEExecutionConfiguration) {
					// Each copy is built from a panel model taken from the original configuration.
					IDEExecutionConfiguration copy = ((IDEExecutionConfiguration) o).createCopy(rootNode, nodeResolver, ((IDEExecutionConfiguration) o).createPanelModel(nodeResolver), true);
					configurations.add(copy);
				}
			}
			treeModel.fireTreeTableTotalReset();
			// Reapplies the earlier selection after the reset, so the originals stay selected
			// rather than the new copies.
			treeTable.getSelectionModel().setSelection(selection, true, true);
		}
	}

	/**
	 * Removes each selected configuration from the shared list; a selected root node is skipped.
	 */
	private static class RemoveConfigurationAction extends AbstractUserAction {
		private final List<IDEExecutionConfiguration> configurations;
		private final LNTreeTable treeTable;
		private final AbstractLNTreeTableViewModel treeModel;

		private RemoveConfigurationAction(IDEContext context, List<IDEExecutionConfiguration> configurations, LNTreeTable treeTable, AbstractLNTreeTableViewModel treeModel) {
			super(context, (Data) UIText.DE("Ausführungskonfiguration entfernen"), Symbol.DELETE_16);
			this.configurations = configurations;
			this.treeTable = treeTable;
			this.treeModel = treeModel;
			setTooltip((Data) UIText.DE("Ausführungskonfiguration entfernen"));
		}

		@Override
		protected void execute(ActionEvent e) {
			for (Object o : treeTable.getSelectionModel().getSelection().getSelectedNodes()) {
				if (o instanceof IDEExecutionConfiguration) {
					IDEExecutionConfiguration configuration = (IDEExecutionConfiguration) o;
					configurations.remove(configuration);
					// Runs once per removed configuration, not once after the loop.
					treeModel.fireTreeTableTotalReset();
				}
			}
		}
	}

	/**
	 * Not static, because it calls updateButtonStates on the enclosing panel after the reorder.
	 * Each selected configuration moves one place up, in selection order. For example, in
	 * [A,B,C,D] with B then C selected, B goes to index 0, giving [B,A,C,D], and C then goes to
	 * index 1, giving [B,C,A,D].
	 */
	private class MoveUpAction extends AbstractUserAction {
		private MoveUpAction(IDEContext context) {
			super(context, (Data) UIText.DE("Nach oben"), Symbol.ARROW_UP_16);
			setTooltip((Data) UIText.DE("Nach oben"));
		}

		@Override
		protected void execute(ActionEvent e) {
			for (Object o : treeTable.getSelectionModel().getSelection().getSelectedNodes()) {
				if (o instanceof IDEExecutionConfiguration) {
					IDEExecutionConfiguration configuration = (IDEExecutionConfiguration) o;
					int index = configurations.indexOf(configuration);
					configurations.remove(configuration);
					// Needs index > 0; otherwise add is called with -1. The up button is disabled
					// while min is 0.
					configurations.add(index - 1, (IDEExecutionConfiguration) o);
				}
			}
			treeModel.fireTreeTableTotalReset();
			updateButtonStates();
		}
	}

	/**
	 * Moves each selected configuration one place down, walking the selection from last to first.
	 * For [A,B,C,D] with B then C selected, C goes first to give [A,B,D,C], then B gives
	 * [A,D,B,C]. Walking forward would give [A,C,B,D] and then [A,B,C,D], putting both back where
	 * they started.
	 */
	private class MoveDownAction extends AbstractUserAction {
		private MoveDownAction(IDEContext context) {
			super(context, (Data) UIText.DE("Nach unten"), Symbol.ARROW_DOWN_16);
			setTooltip((Data) UIText.DE("Nach unten"));
		}

		@Override
		protected void execute(ActionEvent e) {
			Object[] selectedValues = treeTable.getSelectionModel().getSelection().getSelectedNodes();
			for (int i = selectedValues.length - 1; i >= 0; i--) {
				if (selectedValues[i] instanceof IDEExecutionConfiguration) {
					IDEExecutionConfiguration configuration = (IDEExecutionConfiguration) selectedValues[i];
					int index = configurations.indexOf(configuration);
					configurations.remove(configuration);
					// Needs the item not to be last; otherwise index + 1 is past the end of the
					// shortened list. The down button is disabled in that case.
					configurations.add(index + 1, configuration);
				}
			}
			treeModel.fireTreeTableTotalReset();
			updateButtonStates();
		}
	}

	/**
	 * Exposes the list as a one-column tree: the folder root is the parent of every node, and the
	 * configurations are its only children, in list order.
	 */
	private static class ConfigurationTreeModel extends AbstractLNTreeTableViewModel {
		/**
		 * Static, so every model instance shares one root object; nodes are identified by
		 * reference comparison with it.
		 */
		static final FolderNode rootNode = new FolderNode();
		private final List<IDEExecutionConfiguration> configurations;

		private ConfigurationTreeModel(List<IDEExecutionConfiguration> configurations) {
			super(rootNode);
			this.configurations = configurations;
		}

		@Override
		protected boolean setDataItem(Object node, int column, Object value) {
			throw new UnsupportedOperationException("snh - not implemented yet: setDataItem");
		}

		@Override
		public Object getParent(Object node) {
			if (node == rootNode) {
				return null;
			} else {
				return rootNode;
			}
		}

		@Override
		public Object getChild(Object node, int index) {
			if (node == rootNode) {
				return configurations.get(index);
			}
			return null;
		}

		@Override
		public int getChildCount(Object node) {
			if (node == rootNode) {
				return configurations.size();
			}
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent == rootNode) {
				return configurations.indexOf(child);
			}
			return 0;
		}

		@Override
		public boolean isLeaf(Object node) {
			// The root counts as a leaf only while the list is empty, so an empty list shows no
			// expander.
			return node != rootNode || configurations.isEmpty();
		}

		@Override
		public Object getDataItem(Object node, int column) {
			// Only column 0 has content: the folder's display name for the root and the
			// configuration's name for all other nodes.
			if (column != 0) {
				return null;
			} else if (node == rootNode) {
				return rootNode.getDataItem();
			} else {
				return ((IDEExecutionConfiguration) node).getName();
			}
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			// Zero label rows, so no column header is shown above the single column.
			return 0;
		}

		@NotNull
		@Override
		public Symbol getSymbol(LNTreeTableCell nodeCell) {
			Object node = nodeCell.getNode();
			if (node instanceof IDEExecutionConfiguration) {
				return ((IDEExecutionConfiguration) node).getSymbol();
			}
			// The root gets NIL here, even though FolderNode has its own folder symbol.
			return Symbol.NIL;
		}

		public Object getColumnLabel(int repRow, int colNo) {
			return null;
		}
	}

	/**
	 * Root node: supplies the localized title for the folder, a bold folder row format and a
	 * folder icon.
	 */
	private static class FolderNode implements FormatableNode {
		private static final UIName folderName = UIName.DE("Ausführungskonfigurationen");

		public String getDataItem() {
			return DisplayDataFormatContextManager.toDisplayString((Data) folderName);
		}

		@Override
		public int getRowFormatID() {
			return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
		}

		@NotNull
		@Override
		public Symbol getSymbol() {
			return Symbol.FOLDER_16;
		}
	}
}
