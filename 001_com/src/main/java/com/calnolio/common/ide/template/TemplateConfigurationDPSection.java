/*
 * Provides the settings section for editing live templates: a tree of template folders and
 * templates on the left of a split pane, with a detail editor or an empty placeholder on the
 * right, and a toolbar with print, help, search, expand, import and export. All edits act on the
 * explorer's current root tree. Listeners on that root route every property or structure change to
 * markChanged, which sets the local and shared dirty flags, reruns the explorer's analysis and
 * repaints the tree; saveChanges commits only if something changed. The listeners are attached
 * only while the tree panel is shown, and the last selection is stored in the explorer when it is
 * hidden. Import merges chosen entries from a file into the current root, and export writes chosen
 * entries under one settings key.
 */
package com.calnolio.common.ide.template;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.useractions.MenuExportConfigurationAction;
import com.calnolio.common.ide.action.useractions.MenuImportConfigurationAction;
import com.calnolio.common.ide.columnsupport.AdditionalColumnWidthControl;
import com.calnolio.common.ide.menu.section.AbstractMenuConfigurationDPSection;
import com.calnolio.common.ide.menu.settings.ImportExportHandler;
import com.calnolio.common.ide.menu.settings.MenuSettingsUtil;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractGroupMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.TemplateFolderMenuEntry;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.CodeTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.common.ide.widgets.HierarchyShowListener;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.tree.TreePath;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Predicates;
import ln.base_util.Util;
import ln.ui_x.XComponent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the explorer taken from the context's template manager; the nested actions and the cell
 * format model look the same explorer up again through the context instead of sharing this field.
 */
public class TemplateConfigurationDPSection extends AbstractMenuConfigurationDPSection {
	/**
	 * Settings key used both when export writes the configuration and when TemplateMenuReader
	 * picks out the section on import; the two must match or an exported file yields no entry on
	 * import.
	 */
	private static final String TEMPLATE_SECTION_KEY = "DETAIL.TEMPLATE_SECTION";

	private final FormPanel formPanel;
	private final LiveTemplateEditor detailView;
	private final InnerFormPanel emptyPanel;
	private final TemplateTreePanel treePanel;
	private final TemplateExplorer explorer;

	/**
	 * Set by markChanged and cleared only after a commit in saveChanges, so saving without any
	 * edit does not call commit.
	 */
	private boolean changed = false;

	/**
	 * Shared with the caller; this class only ever sets it to true and never resets it, not even
	 * after a commit.
	 */
	private final W_ObservableBoolean dirtyFlag;

	/**
	 * Both listeners are held in fields so that detachRoot can pass the very instances that
	 * attachRoot registered.
	 */
	private final Consumer<Object> propertyListener = object -> markChanged();
	private final BiConsumer<TemplateRootTreeElement.StructureType, List<AbstractTemplateTreeElement>> structureListener = this::onStructureChanged;

	/**
	 * The tree root is not set here; it arrives through onDetailShown when the tree panel becomes
	 * visible, so until then the tree model shows only its placeholder.
	 */
	public TemplateConfigurationDPSection(@NotNull IDEContext context, @NotNull W_ObservableBoolean dirtyFlag) {
		super(UIText.DE("Live-Templates"));
		this.emptyPanel = new InnerFormPanel();
		this.formPanel = new FormPanel(UIText.DE("Konfiguration"), true);
		this.dirtyFlag = dirtyFlag;
		this.explorer = context.getTemplateManager().getExplorer();
		// initialise and analyze run before any panel is built, so the invalid and duplicate sets
		// that the cell format model and the validity checks read are already filled.
		this.explorer.initialise();
		this.explorer.analyze();
		this.treePanel = new TemplateTreePanel(context);
		this.detailView = new LiveTemplateEditor(formPanel, context);

		createToolbarButtons(context);
		buildLayout();

		// Ties the root listeners to visibility: showing attaches them and restores the selection,
		// hiding detaches them and remembers the selection.
		treePanel.addHierarchyListener(HierarchyShowListener.when().show(this::onDetailShown).hide(this::onDetailHidden));
		setPreferredSize(1024, 512);
	}

	@Override
	public void saveChanges() {
		// Without the changed flag an unedited section would still commit; the flag is cleared
		// only after commit returns.
		if (changed) {
			explorer.commit();
			changed = false;
		}
	}

	@Override
	public boolean isValidConfiguration() {
		// The && chain runs the checks in order and stops at the first failure, so at most one
		// message dialog appears per call.
		return hasValidIdentifiers() && hasNoDuplicateBindings() && hasValidParameterExpressions();
	}

	/**
	 * Reads the result of the last analyze call; markChanged reruns analyze after every edit, so
	 * the set reflects the current tree.
	 */
	private boolean hasValidIdentifiers() {
		if (explorer.getInvalidNameTemplates().isEmpty()) {
			return true;
		}

		showMessage(UITextBlock.DE("Bitte geben Sie einen gültigen Bezeichner an!\nBezeichner dürfen aus Buchstaben, Ziffern und Unterstrichen bestehen und müssen mit einem Buchstaben oder einem Unterstrich beginnen."));
		return false;
	}

	/**
	 * Fails if the last analysis found any name used more than once; the cell format model marks
	 * the same names in red.
	 */
	private boolean hasNoDuplicateBindings() {
		if (explorer.getDuplicateNames().isEmpty()) {
			return true;
		}

		showMessage(UIText.DE("Die Änderungen können nicht gespeichert werden, da Quellcode-Templates mehrmals belegt wurden!"));
		return false;
	}

	/**
	 * Like the other checks, shows its message and returns false as soon as the explorer's set is
	 * non-empty.
	 */
	private boolean hasValidParameterExpressions() {
		if (explorer.getInvalidParameterizedTemplates().isEmpty()) {
			return true;
		}

		showMessage(UIText.DE("Die Änderungen können nicht gespeichert werden, da ungültige Parameterausdrücke von Quellcode-Templates existieren!"));
		return false;
	}

	/**
	 * attachRoot throws IllegalStateException if the explorer has no current root at this point;
	 * the stored selection is applied only after the root is in the model, so its path can be
	 * found.
	 */
	private void onDetailShown() {
		attachRoot(explorer.getCurrentRoot());
		treePanel.selectElement(explorer.getLastSelectedTemplate());
	}

	/**
	 * Detaches first so no change during hiding reaches markChanged, then stores the focused
	 * element so the next show can restore it.
	 */
	private void onDetailHidden() {
		detachRoot(explorer.getCurrentRoot());
		explorer.setLastSelectedTemplate(treePanel.getSelectedElement());
	}

	private void showMessage(@NotNull Data message) {
		LNOptionPane.showInformationMessage(getComponent(), UIText.DE("Live-Templates bearbeiten"), message);
	}

	/**
	 * Accepts null and then does nothing, unlike attachRoot, which rejects null.
	 */
	private void detachRoot(@Nullable TemplateRootTreeElement root) {
		if (root != null) {
			root.removePropertyChangedConsumer(propertyListener);
			root.removeStructureChangedConsumer(structureListener);
		}
	}

	/**
	 * Registers the field listeners and hands the root to the tree model, which fires a data
	 * change so the table redraws with the new root.
	 */
	private void attachRoot(TemplateRootTreeElement root) {
		if (root != null) {
			root.addPropertyChangedConsumer(propertyListener);
			root.addStructureChangedConsumer(structureListener);
			treePanel.setRootElement(root);
		} else {
			throw new IllegalStateException("root should not be null");
		}
	}

	/**
	 * A total reset comes first so the tree table knows the new structure before a path is
	 * selected. DELETED moves the selection to the root and ADDED selects the first reported
	 * element; for example adding two templates reports ADDED with both and selects the first.
	 * Other types, or a null or empty list, keep the selection, but markChanged runs in every
	 * case.
	 */
	private void onStructureChanged(TemplateRootTreeElement.StructureType type, List<AbstractTemplateTreeElement> elements) {
		treePanel.resetData();

		if (elements != null && !elements.isEmpty()) {
			switch (type) {
				case DELETED: {
					treePanel.selectElement(explorer.getCurrentRoot());
					break;
				}
				case ADDED: {
					treePanel.selectElement(elements.get(0));
					break;
				}
			}
		}
		markChanged();
	}

	/**
	 * Import and export are hyperlinks whose listeners wrap this section's inner import and export
	 * handlers; the components are passed to addToolbarButtons in the order built here.
	 */
	private void createToolbarButtons(IDEContext context) {
		LNHyperlink importHyperlink = new LNHyperlink(UIText.DE("Live-Templates importieren"));
		LNHyperlink exportFileHyperlink = new LNHyperlink(UIText.DE("Live-Templates exportieren"));
		importHyperlink.addActionListener(new MenuImportConfigurationAction(context, new TemplateImportAction()));
		// The string given here is stored as the version of the exported configuration; on import
		// the reader passes the version found in the file to importPropertySettings.
		exportFileHyperlink.addActionListener(new MenuExportConfigurationAction(context, new TemplateExportAction("1.1")));
		List<Component> buttons = new ArrayList<>();
		buttons.add(treePanel.createPrintButton());
		buttons.add(new ShowHelpTopicUserAction(context, HelpID.create("TemplateConfigurationDialog"), false).createToolbarButton(true));
		buttons.add(treePanel.createSearchButton());
		buttons.add(treePanel.createExpandButton());
		buttons.add(importHyperlink);
		buttons.add(exportFileHyperlink);
		addToolbarButtons(buttons);
	}

	/**
	 * The empty panel and the detail view share cell (0, 0) of the form panel, and
	 * showElementDetail toggles their visibility so only one of them is seen. The selection
	 * listener keeps the right side in step with the tree, and the closing call sets the initial
	 * visibility before any selection event arrives.
	 */
	private void buildLayout() {
		{
			FormLayout formLayout = FormLayout.createEmbeddedDefault(emptyPanel);
			formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Details verfügbar")), FormAlignment.CENTER);
			formLayout.addColumnToFillIfSpaceAvailable(0);
			formLayout.addRowToFillIfSpaceAvailable(0);
		}

		{
			FormLayout formLayout = FormLayout.createDefault(formPanel);
			formLayout.add(0, 0, emptyPanel, FormAlignment.BOTH_FILL);
			formLayout.add(0, 0, detailView.getComponent(), FormAlignment.BOTH_FILL);
			formLayout.addColumnToFillIfSpaceAvailable(0);
			formLayout.addRowToFillIfSpaceAvailable(0);

			formPanel.setFadingEnabled(false);
			((DefaultFormPanelBorder) formPanel.getBorder()).setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);
		}

		{
			LeftRightSplitPane splitPane = new LeftRightSplitPane();
			splitPane.setLeftComponent(treePanel);
			splitPane.setRightComponent(formPanel);
			addFillableRow(splitPane);
		}

		// selectionWillChange never throws SelectionVetoException, so no selection change is ever
		// blocked here.
		treePanel.addSelectionListener(new LNTreeTableSelectionListener() {
			@Override
			public void selectionWillChange(LNTreeTableSelectionEvent event) throws SelectionVetoException {
				// do nothing
			}

			@Override
			public void selectionChanged(LNTreeTableSelectionEvent event) {
				showElementDetail(treePanel.getSelectedElement());
			}
		});

		showElementDetail(treePanel.getSelectedElement());

	}

	/**
	 * A null element, such as when nothing is focused or the focused node is not a template
	 * element, shows the placeholder instead of the editor.
	 */
	private void showElementDetail(@Nullable AbstractTemplateTreeElement element) {
		if (element != null) {
			detailView.setVisible(true);
			emptyPanel.setVisible(false);
			detailView.setElement(element);
		} else {
			detailView.setVisible(false);
			emptyPanel.setVisible(true);
		}
	}

	/**
	 * The flags are set first, then analyze updates the invalid and duplicate sets, and only then
	 * the tree repaint runs so the cell formats read the new results.
	 */
	private void markChanged() {
		changed = true;
		dirtyFlag.set(true);

		explorer.analyze();
		treePanel.refreshData();
	}

	/**
	 * Moves the top-level children of the imported root, not the root itself, into the current
	 * root. If the imported tree is empty nothing happens; if the current tree is empty nothing is
	 * renamed. Otherwise each CODE or IDE_ELEMENT entry in the imported tree whose name already
	 * exists among those types in the current tree gets "_import" appended, for example loop
	 * becomes loop_import; folder names are left as they are.
	 */
	private void mergeTemplates(TemplateRootTreeElement currentRoot, TemplateRootTreeElement treeToMerge) {
		if (treeToMerge.getChildren().isEmpty()) {
			return;
		}
		if (!currentRoot.getChildren().isEmpty()) {
			// rename IDE/code templates of the tree to be merged whose names already exist

			Predicate<AbstractTemplateTreeElement> isCode = element -> element.getType() == AbstractTemplateTreeElement.Type.CODE || element.getType() == AbstractTemplateTreeElement.Type.IDE_ELEMENT;

			Set<Name> currentCodeTemplates = AbstractTemplateTreeElement.traverse().preOrderStream(currentRoot).filter(isCode).map(AbstractTemplateTreeElement::getName).collect(Collectors.toSet());

			AbstractTemplateTreeElement.traverse().preOrderStream(treeToMerge).filter(isCode).filter(element -> currentCodeTemplates.contains(element.getName())).forEach(
					element -> element.setName(Name.valueOf(element.getName().stringValue() + "_import"))
			);
		}
		currentRoot.addAllChildren(treeToMerge.getChildren());
	}

	/**
	 * Wraps a one-column tree table over TemplateTreeViewModel and offers the small set of
	 * operations the section needs: selection access, toolbar buttons and two kinds of refresh.
	 */
	private static class TemplateTreePanel extends FormPanel {
		private final LNTreeTable treeTable;
		private final TemplateTreeViewModel model;
		private final IDEContext context;

		TemplateTreePanel(IDEContext context) {
			super(UIText.DE("Live-Templates"), true);

			model = new TemplateTreeViewModel();
			this.context = context;

			setFadingEnabled(false);
			setBackground(Color.WHITE);

			// The controller is set on the model before the table is created from it, so the
			// context menu is available from the first interaction.
			model.setUserInteractionController(new TemplateInteractionController(context, model));

			treeTable = new LNTreeTable(model, new TemplateCellFormatModel(context), model);
			treeTable.getSelectionModel().setSelectionPolicy(3);
			// The root row stays visible so it can be selected; DELETED selects it, and the cut,
			// copy and delete actions are disabled when it is part of the selection.
			treeTable.setRootVisible(true);
			treeTable.setRenderOuterCellBorder(false);
			treeTable.setAddCPMenuItems(false);

			add(0, 0, treeTable, FormAlignment.BOTH_FILL);
			addColToFillIfSpaceAvailable(0);
			addRowToFillIfSpaceAvailable(0);
			((DefaultFormPanelBorder) getBorder()).setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);

			setMinimumSize(new Dimension(20, 20));
		}

		Component createPrintButton() {
			DefaultLNTreeTablePrintHandler printHandler = new DefaultLNTreeTablePrintHandler(treeTable, UIText.DE("Live-Templates"));
			return LNButtonFactory.createPrintSectionButton(context, printHandler, printHandler, false);
		}

		Component createSearchButton() {
			// The search provider works on column 0 and uses the model as its
			// ParentChildTranslator to walk the template tree.
			return new SearchComponent(new LNTreeTableSearchProvider(context, treeTable, 0, model), Symbol.FIND_16).createToolbarButton();
		}

		Component createExpandButton() {
			return new ExpandUserAction(context, treeTable).createToolbarButton(true);
		}

		void addSelectionListener(LNTreeTableSelectionListener listener) {
			treeTable.getSelectionModel().addSelectionListener(listener);
		}

		void setRootElement(TemplateRootTreeElement element) {
			model.setModelRoot(element);
		}

		/**
		 * Returns the node of the focused cell, or null when no cell is focused or the node is not
		 * a template element, such as the model's placeholder.
		 */
		@Nullable
		AbstractTemplateTreeElement getSelectedElement() {
			LNTreeTableCell focusedCell = treeTable.getSelectionModel().getSelection().getFocusedCell();
			if (focusedCell != null) {
				Object focusedNode = focusedCell.getNode();
				if (focusedNode instanceof AbstractTemplateTreeElement) {
					return (AbstractTemplateTreeElement) focusedNode;
				}
			}
			return null;
		}

		/**
		 * Does nothing for null or for an element with no path in the table; otherwise it may set
		 * a new selection at column 0 of the element's path.
		 */
		void selectElement(@Nullable AbstractTemplateTreeElement root) {
			if (root != null) {
				LNTreeTableCell selectedCell = treeTable.getSelectionModel().getSelection().getFocusedCell();
				TreePath rootPath = treeTable.getTreePath(root);
				if (rootPath != null && (selectedCell == null || !Util.equals(rootPath.getLastPathComponent(), selectedCell.getTreePath()))) {
					treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(rootPath, 0), true, true);
				}
			}
		}

		/**
		 * Signals changed cell data on the same structure, for example new red marks or dimmed
		 * symbols.
		 */
		void refreshData() {
			model.fireTreeTableDataChanged();
		}

		/**
		 * Signals a full reset, used after the structure itself changed, so the table rebuilds its
		 * rows.
		 */
		void resetData() {
			model.fireTreeTableTotalReset();
		}
	}

	/**
	 * Marks template rows red when the explorer reports them invalid or duplicated, marks folders
	 * that contain such templates, and dims the symbols of nodes the explorer reports as cut.
	 */
	private static class TemplateCellFormatModel extends NodeFormatModel {
		private final LNCellFormat markedFormat;
		private final IDEContext context;

		private TemplateCellFormatModel(IDEContext context) {
			super(new AdditionalColumnWidthControl());
			// The marked format starts from the traversable-left format and gets a red foreground
			// set just below.
			this.markedFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			this.context = context;
			this.markedFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		}

		@Override
		@NotNull
		public Symbol getSymbol(Object node) {
			@NotNull Symbol symbol = super.getSymbol(node);

			// A NIL symbol is returned as it is; only a real symbol of a cut node is replaced by
			// its disabled form.
			if (!symbol.isNIL() && context.getTemplateManager().getExplorer().isCut(node)) {
				symbol = Symbol.createDisabledSymbol(symbol);
			}
			return symbol;
		}

		/**
		 * A template is marked if it is itself invalid. A folder is marked if any template found
		 * by the pre-order walk of its subtree is marked, so a bad template two folders deep turns
		 * both folders red. The root branch comes before the folder branch, so the root is never
		 * marked. Any other node uses the default format.
		 */
		@Override
		public LNCellFormat getCellFormat(Object userObject, int row, boolean isView) {
			boolean mark = false;

			if (userObject instanceof CodeTemplateTreeElement) {
				mark = isMarked((CodeTemplateTreeElement) userObject);
			} else if (userObject instanceof TemplateRootTreeElement) {
				// do nothing
			} else if (userObject instanceof TemplateFolderTreeElement) {
				mark = AbstractTemplateTreeElement.traverse().preOrderStream((TemplateFolderTreeElement) userObject, Predicates.isInstance(CodeTemplateTreeElement.class)).anyMatch(this::isMarked);
			}

			return mark ? markedFormat : super.getCellFormat(userObject, row, isView);
		}

		/**
		 * Invalid parameters and invalid names are checked by element, duplicates by name, so all
		 * templates sharing a duplicated name are marked.
		 */
		private boolean isMarked(AbstractTemplateTreeElement element) {
			TemplateExplorer explorer = context.getTemplateManager().getExplorer();
			return explorer.getInvalidParameterizedTemplates().contains(element)
					|| explorer.getInvalidNameTemplates().contains(element)
					|| explorer.getDuplicateNames().contains(element.getName());
		}
	}

	/**
	 * Read-only model over the template tree: only folder elements have children, every other node
	 * is a leaf, and the single column shows each element's name.
	 */
	private static class TemplateTreeViewModel extends AbstractLNTreeTableViewModel implements LNTreeTableSearchProvider.ParentChildTranslator<Object> {

		/**
		 * Root object until setModelRoot is called; getParent and getChild also return it for
		 * nodes that are not template elements or folders.
		 */
		private static final Object placeholder = new Object();

		private TemplateTreeViewModel() {
			super(placeholder);
		}

		@Override
		protected boolean setDataItem(Object node, int column, Object item) {
			// Returning false refuses every in-place edit; names change through the detail editor
			// instead.
			return false;
		}

		@Override
		public Object getParent(Object child) {
			if (child instanceof AbstractTemplateTreeElement) {
				return ((AbstractTemplateTreeElement) child).getParent();
			}
			return placeholder;
		}

		@Override
		public Object getChild(Object parent, int index) {
			if (parent instanceof TemplateFolderTreeElement) {
				return ((TemplateFolderTreeElement) parent).getChildren().get(index);
			}
			return placeholder;
		}

		@Override
		public int getChildCount(Object parent) {
			if (parent instanceof TemplateFolderTreeElement) {
				return ((TemplateFolderTreeElement) parent).getChildren().size();
			}
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if (parent instanceof TemplateFolderTreeElement) {
				return ((TemplateFolderTreeElement) parent).getChildren().indexOf(child);
			}
			return 0;
		}

		@Override
		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		@Override
		public Object getDataItem(Object node, int column) {
			// For template elements the name is returned whatever the column; since getColumnCount
			// is 1 only column 0 is asked in practice.
			if (node instanceof AbstractTemplateTreeElement) {
				return ((AbstractTemplateTreeElement) node).getName().stringValue();
			}
			return column == 0 ? node : null;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int row, int col) {
			return null;
		}

		/**
		 * Used by the search provider to walk the tree; non-folders give an empty list.
		 */
		@Override
		public List<?> getChildren(LNTreeTable treeTable, Object modelNode) {
			if (modelNode instanceof TemplateFolderTreeElement) {
				return ((TemplateFolderTreeElement) modelNode).getChildren();
			}
			return Collections.emptyList();
		}

		@Override
		public boolean supportsDescriptions() {
			return false;
		}

		/**
		 * Never called in normal use because supportsDescriptions returns false.
		 */
		@Override
		public String getDescription(Object node) {
			throw new UnsupportedOperationException("Description not supported");
		}

		/**
		 * Sets the inherited field and the root, then fires a data change so the table shows the
		 * new tree.
		 */
		void setModelRoot(Object root) {
			this.modelRoot = root;
			setRoot(root);
			fireTreeTableDataChanged();
		}
	}

	/**
	 * Builds the context menu for the current tree selection; clicks themselves trigger nothing,
	 * as both interaction methods show.
	 */
	private static class TemplateInteractionController implements AbstractLNTreeTableViewModel.UserInteractionController {

		private final IDEContext context;
		private final TemplateTreeViewModel model;

		TemplateInteractionController(IDEContext context, TemplateTreeViewModel model) {
			this.context = context;
			this.model = model;
		}

		@NotNull
		private static LNKeyStroke getAccelerator(@NotNull IDEContext context, String id, @NotNull LNKeyStroke fallback) {
			KeyStrokeConfiguration acceleratorConfiguration = context.getAcceleratorManager().getKeyStrokeConfiguration(id);
			if (acceleratorConfiguration != null) {
				List<LNKeyStroke> keyStrokes = acceleratorConfiguration.getKeyStrokes();
				if (keyStrokes != null && !keyStrokes.isEmpty()) {
					return keyStrokes.get(0);
				}
			}
			return fallback;
		}

		/**
		 * With exactly one element selected the menu offers cut, copy, paste and delete, plus a
		 * New submenu for a folder or code template when that element is a folder. Any other
		 * count, including an empty selection, takes the else branch and gets only cut, copy and
		 * delete, so pasting needs a single target.
		 */
		@Override
		public UserActionList getUserActionList(LNTreeTableContext lnTreeTableContext) {
			UserActionList userActionList = new UserActionList();
			List<AbstractTemplateTreeElement> selectedElements = getSelectedElements(lnTreeTableContext);
			boolean singleSelection = selectedElements.size() == 1;
			if (singleSelection) {
				AbstractTemplateTreeElement selectedElement = selectedElements.get(0);

				if (selectedElement instanceof TemplateFolderTreeElement) {
					TemplateFolderTreeElement folderElement = (TemplateFolderTreeElement) selectedElement;
					UserActionList newElementAction = new UserActionList(UIText.DE("Neu"), getAccelerator(context, "ACTION_NEW_NODE", LNKeyStroke.NEW));
					newElementAction.add(new NewElementAction(context, folderElement, AbstractTemplateTreeElement.Type.FOLDER));
					newElementAction.add(new NewElementAction(context, folderElement, AbstractTemplateTreeElement.Type.CODE));
					userActionList.addChildren(newElementAction);
				}

				userActionList.add(new CutElementAction(context, selectedElements, model));
				userActionList.add(new CopyElementAction(context, selectedElements));
				userActionList.add(new PasteElementAction(context, selectedElement));
				userActionList.add(new DeleteElementAction(context, selectedElements));
			} else {
				userActionList.add(new CutElementAction(context, selectedElements, model));
				userActionList.add(new CopyElementAction(context, selectedElements));
				userActionList.add(new DeleteElementAction(context, selectedElements));
			}
			return userActionList;
		}

		@Override
		public boolean isSingleClickInteractable(LNTreeTableCell lnTreeTableCell) {
			return false;
		}

		@Override
		public void userInteracted(LNTreeTableUserInteractionEvent lnTreeTableUserInteractionEvent) {

		}

		/**
		 * Each selected node is cast to a template element and collected into a new mutable list
		 * that the actions keep.
		 */
		private List<AbstractTemplateTreeElement> getSelectedElements(LNTreeTableContext lnTreeTableContext) {
			return Stream.of(lnTreeTableContext.getSelection().getSelectedNodes())
					.map(AbstractTemplateTreeElement.class::cast)
					.collect(Collectors.toCollection(ArrayList::new));
		}

		/**
		 * Removes each selected element from its parent; an element without a parent is skipped.
		 * It is disabled when the selection holds the current root.
		 */
		private static class DeleteElementAction extends AbstractUserAction {
			private final List<AbstractTemplateTreeElement> elements;
			private final TemplateExplorer explorer;

			private DeleteElementAction(@NotNull IDEContext context, @NotNull List<AbstractTemplateTreeElement> elements) {
				// The label is the plain text for one element and otherwise the counted text with
				// the number filled in, for example three elements.
				super(context, UIText.iif(elements.size() == 1).thenDE("Löschen").otherwise("%1 Elemente löschen").param("%1", elements.size()).build(), Symbol.DELETE_16);
				this.explorer = context.getTemplateManager().getExplorer();
				this.elements = elements;
				setAccelerator(getAccelerator(context, "ACTION_DELETE_ELEMENT", LNKeyStroke.DELETE_SELECTION));
				setEnabled(!elements.contains(explorer.getCurrentRoot()));
			}

			@Override
			protected void execute(ActionEvent e) {
				elements.forEach(element -> {
					TemplateFolderTreeElement parent = element.getParent();
					if (parent != null) {
						parent.removeChild(element);
					}
				});
			}
		}

		/**
		 * Opens the creation dialog for the given type and passes the folder's addChild as the
		 * callback that receives the result.
		 */
		private static class NewElementAction extends AbstractUserAction {
			private final TemplateFolderTreeElement folder;
			private final IDEContext context;
			private final AbstractTemplateTreeElement.Type type;

			private NewElementAction(IDEContext context, TemplateFolderTreeElement folder, AbstractTemplateTreeElement.Type type) {
				super(context, type.toData(), type.getDefaultSymbol());
				this.folder = folder;
				this.context = context;
				this.type = type;
			}

			@Override
			protected void execute(ActionEvent e) {
				NewTemplateDialogCreator.showDialog(context, type, null, folder::addChild);
			}
		}

		/**
		 * Only marks the elements as cut in the explorer and repaints; the tree is not changed
		 * here, and getSymbol then dims the marked nodes.
		 */
		private static class CutElementAction extends AbstractUserAction {
			private final List<AbstractTemplateTreeElement> elements;
			private final TemplateTreeViewModel model;
			private final TemplateExplorer explorer;

			private CutElementAction(IDEContext context, @NotNull List<AbstractTemplateTreeElement> elements, TemplateTreeViewModel model) {
				super(context, UIText.iif(elements.size() == 1).thenDE("Ausschneiden").otherwise("%1 Elemente ausschneiden").param("%1", elements.size()).build(), Symbol.CUT_16);
				this.elements = elements;
				this.model = model;
				this.explorer = context.getTemplateManager().getExplorer();
				setAccelerator(getAccelerator(context, "ACTION_CUT_ELEMENT", LNKeyStroke.CUT));
				setEnabled(!elements.contains(explorer.getCurrentRoot()));
			}

			@Override
			protected void execute(ActionEvent e) {
				// The data-changed event is what lets TemplateCellFormatModel draw the newly cut
				// nodes with disabled symbols.
				explorer.markTemplates(TemplateExplorer.State.CUT, elements);
				model.fireTreeTableDataChanged();
			}
		}

		/**
		 * Marks the elements as copied in the explorer; no repaint follows because copied nodes
		 * are not drawn differently here.
		 */
		private static class CopyElementAction extends AbstractUserAction {
			private final List<AbstractTemplateTreeElement> elements;
			private final TemplateExplorer explorer;

			private CopyElementAction(IDEContext context, @NotNull List<AbstractTemplateTreeElement> elements) {
				super(context, UIText.iif(elements.size() == 1).thenDE("Kopieren").otherwise("%1 Elemente kopieren").param("%1", elements.size()).build(), Symbol.COPY_16);
				this.elements = elements;
				this.explorer = context.getTemplateManager().getExplorer();
				setAccelerator(getAccelerator(context, "ACTION_COPY_ELEMENT", LNKeyStroke.COPY));
				setEnabled(!elements.contains(explorer.getCurrentRoot()));
			}

			@Override
			protected void execute(ActionEvent e) {
				explorer.markTemplates(TemplateExplorer.State.COPIED, elements);
			}
		}

		/**
		 * Transfers the explorer's marked templates into the target folder. It is enabled only
		 * when the target is a folder and something is marked, and the cast in execute relies on
		 * that check.
		 */
		private static class PasteElementAction extends AbstractUserAction {
			private final TemplateExplorer explorer;
			private final AbstractTemplateTreeElement target;

			private PasteElementAction(IDEContext context, AbstractTemplateTreeElement target) {
				super(context, UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16);
				this.explorer = context.getTemplateManager().getExplorer();
				this.target = target;
				setAccelerator(getAccelerator(context, "ACTION_PASTE_ELEMENT", LNKeyStroke.PASTE));
				setEnabled(canPaste(explorer, target));
			}

			@Override
			protected void execute(ActionEvent e) {
				explorer.transferTemplatesTo((TemplateFolderTreeElement) target);
			}

			private boolean canPaste(TemplateExplorer explorer, AbstractTemplateTreeElement element) {
				return element instanceof TemplateFolderTreeElement && !explorer.getMarkedTemplates().isEmpty();
			}
		}
	}

	/**
	 * Yields an entry only for the template section key and returns null for every other key, and
	 * also when the imported root is null. An IOException from parsing is rethrown with a message
	 * and the original as cause.
	 */
	static class TemplateMenuReader extends ImportExportHandler.MenuSettingsXMLReader<AbstractTemplateTreeElement> {

		@Override
		protected AbstractMenuEntry<AbstractTemplateTreeElement> getMenuEntry(String settingsKey, LNElement element, String version) throws IOException {
			if (TEMPLATE_SECTION_KEY.equals(settingsKey)) {
				try {
					TemplateRootTreeElement rootElement = IDETemplateUtil.importPropertySettings(element, version);
					return rootElement != null ? new TemplateFolderMenuEntry(rootElement) : null;
				} catch (IOException e) {
					throw new IOException("Invalid template tree", e);
				}
			}
			return null;
		}

	}

	/**
	 * Inner class, so onCommit can use the section's explorer and mergeTemplates. onCreateMenu
	 * reads from the reader that loadFile filled, so loadFile must have run first.
	 */
	private class TemplateImportAction extends ImportExportHandler.Import<AbstractTemplateTreeElement> {

		private final ImportExportHandler.MenuSettingsXMLReader<AbstractTemplateTreeElement> reader = new TemplateMenuReader();

		@Override
		public File openFile(XComponent parent) {
			return MenuSettingsUtil.openFileForImport(UIText.DE("Live-Templates importieren"), parent, "idetemplate");
		}

		@Override
		public void loadFile(IDEContext context, File file) throws IOException {
			reader.loadFile(file);
			// A failed validation shows an error and ends with an IOException, so the dialog is not
			// opened afterwards.
			if (!reader.validate(ImportExportHandler.SettingsLevel.DETAIL)) {
				LNOptionPane.showErrorMessage(context.getIDEPanel(), UIName.DE("Fehler"), UIText.DE("Die Datei enthält keine spezfisichen Live-Template Einstellung!"));
				throw new IOException("Settings file is not valid for the detail settings level");
			}
		}

		@Override
		public AbstractGroupMenuEntry<AbstractTemplateTreeElement> onCreateMenu(IDEContext context) throws IOException {
			// Only the first loaded entry is used; the result is null when there is none or it is
			// not a template folder entry.
			List<AbstractMenuEntry<AbstractTemplateTreeElement>> groups = reader.loadMenuEntries();

			if (!groups.isEmpty()) {
				AbstractMenuEntry<AbstractTemplateTreeElement> element = groups.get(0);
				if (element instanceof TemplateFolderMenuEntry) {
					return (TemplateFolderMenuEntry) element;
				}
			}

			return null;
		}

		/**
		 * Collects the UUIDs of entries whose selected state is NIL or true and that carry a
		 * value, then rebuilds the imported tree from its property form keeping only those UUIDs.
		 * The assert runs only with assertions enabled, and the filtered tree is merged into the
		 * current root.
		 */
		@Override
		public void onCommit(XComponent parent, @NotNull AbstractGroupMenuEntry<AbstractTemplateTreeElement> rootMenu) {

			Set<UUID> checked = AbstractMenuEntry.<AbstractTemplateTreeElement>traverse()
					.preOrderStream(rootMenu)
					.filter(element -> element.isSelected().isNIL() || element.isSelected().isTrue())
					.map(AbstractMenuEntry::getValue)
					.filter(Objects::nonNull)
					.map(AbstractTemplateTreeElement::getUUID).collect(Collectors.toSet());

			Pair<UUID, Map<UUID, Map<String, Object>>> property = IDETemplateUtil.toProperty((TemplateRootTreeElement) rootMenu.getValue());

			TemplateRootTreeElement treeToMerge = IDETemplateUtil.toTree(property.getFirst(), property.getSecond(), treeElement -> checked.contains(treeElement.getUUID()));

			TemplateRootTreeElement currentRoot = explorer.getCurrentRoot();
			assert currentRoot != null;
			mergeTemplates(currentRoot, treeToMerge);
		}

		@Override
		public void onEmptySelection(XComponent parent) {
			LNOptionPane.showErrorMessage(parent.getXWindowOrNull(), UIName.DE("Fehler"), UIText.DE("Wählen Sie mindestens ein Live-Template für den Import!"));
		}

		@Override
		public UIText getTitle() {
			return UIText.DE("Live-Templates importieren");
		}
	}

	/**
	 * Offers the current tree for selection and writes the chosen templates under the section key
	 * with the version given to the constructor.
	 */
	private class TemplateExportAction extends ImportExportHandler.Export<AbstractTemplateTreeElement> {

		private final String version;

		TemplateExportAction(@NotNull String version) {
			this.version = version;
		}

		@Override
		public File openFile(XComponent parent) {
			// The chosen file is passed through checkFileForWriting together with the idetemplate
			// extension before it is used.
			return LisaFileSupport.checkFileForWriting(MenuSettingsUtil.openFileChooser(UIText.DE("Live-Templates exportieren"), parent, "idetemplate"), "idetemplate", parent.getXWindow(), false);
		}

		@Override
		public UIText getTitle() {
			return UIText.DE("Live-Templates exportieren");
		}

		/**
		 * Unlike import, only entries for which isSelectedBoolean is true count as chosen. The
		 * filtered tree is written into a Property element, which becomes the configuration of the
		 * DETAIL settings level.
		 */
		@Override
		protected LNElement executeOnCommit(XComponent parent, @NotNull AbstractGroupMenuEntry<AbstractTemplateTreeElement> rootMenu) {

			Set<UUID> checked = AbstractMenuEntry.<AbstractTemplateTreeElement>traverse()
					.preOrderStream(rootMenu)
					.filter(AbstractMenuEntry::isSelectedBoolean)
					.map(AbstractMenuEntry::getValue)
					.filter(Objects::nonNull)
					.map(AbstractTemplateTreeElement::getUUID)
					.collect(Collectors.toSet());

			Pair<UUID, Map<UUID, Map<String, Object>>> property = IDETemplateUtil.toProperty((TemplateRootTreeElement) rootMenu.getValue());

			TemplateRootTreeElement exportTree = IDETemplateUtil.toTree(property.getFirst(), property.getSecond(), treeElement -> checked.contains(treeElement.getUUID()));

			LNElement settingsProperty = new LNElement("Property");

			IDETemplateUtil.exportPropertySettings(exportTree, settingsProperty);

			return new ImportExportHandler.MenuSettingsXMLBuilder()
					.addSettingsLevel(ImportExportHandler.SettingsLevel.DETAIL)
					.addConfiguration(TEMPLATE_SECTION_KEY, version, settingsProperty)
					.build();
		}

		@Override
		public void onEmptySelection(XComponent parent) {
			LNOptionPane.showErrorMessage(parent.getXWindowOrNull(), UIName.DE("Fehler"), UIText.DE("Wählen Sie mindestens ein Live-Template für den Export!"));
		}

		@Override
		@NotNull
		public AbstractGroupMenuEntry<AbstractTemplateTreeElement> onCreateMenu(IDEContext context) {
			// Wraps the current root as it is being edited, so an export includes changes that
			// saveChanges has not yet committed.
			return new TemplateFolderMenuEntry(explorer.getCurrentRoot());
		}
	}
}
