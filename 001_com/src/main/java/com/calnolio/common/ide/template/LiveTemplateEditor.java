/*
 * Builds the Swing pane that edits one selected live-template tree element: a header form with
 * type, name or abbreviation, and symbol, above a tabbed area whose tabs depend on the element
 * type. Every widget is bound by a string key to one shared PropertyModel. setElement copies the
 * element's values into that model through valueToModel, and every later change in the model is
 * announced to listeners and written back to the selected element through setProperty. isValid
 * runs checks only for code elements and shows an error dialog for the first check that fails.
 */
package com.calnolio.common.ide.template;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.EditorConfiguration;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.CodeTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.common.ide.toolbar.ToolbarColorFadingPanel;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LiveTemplateEditor {

	private final InnerFormPanel mainPanel = new InnerFormPanel();
	/**
	 * Single model behind every field and tab; the key strings passed to the widgets below are the
	 * ones it stores and forwards to the selected element.
	 */
	private final PropertyModel model = new PropertyModel();
	private final DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();

	/**
	 * Both captions are placed in the same cell (0,1), and setElement keeps exactly one of them
	 * visible.
	 */
	private final LNLabel nameLabel = LNLabel.createCaption(UIText.DE("Bezeichner:"));
	private final LNLabel abbreviationLabel = LNLabel.createCaption(UIText.DE("Abkürzung:"));
	private final PanelDataField nameField;
	private final PanelDataField symbolField;
	private final DescriptionFormPanel descriptionPanel;
	private final SourceCodePanel sourceCodePanel;
	private final StructurePanel structurePanel;

	@Nullable
	private AbstractTemplateTreeElement selectedElement;
	private final XComponent xComponent;
	private final IDEContext ideContext;

	LiveTemplateEditor(XComponent xComponent, IDEContext ideContext) {
		this.xComponent = xComponent;
		this.ideContext = ideContext;
		this.descriptionPanel = new DescriptionFormPanel(ideContext, model);
		this.sourceCodePanel = new SourceCodePanel(ideContext, model, "propertySourceCode");
		this.structurePanel = new StructurePanel(ideContext, model, "propertySerializedElements");
		this.nameField = new PanelDataField(ideContext, Name.TYPE);
		this.nameField.setModelAndKey(model, "propertyName");
		this.symbolField = new PanelDataField(ideContext, Symbol.TYPE);
		this.symbolField.setModelAndKey(model, "propertySymbol");

		FormPanel panel = new FormPanel(Text.NIL, true);
		FormLayout formLayout = panel.getFormLayout();
		formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
		formLayout.add(1, 0, new PanelLabel(model, "propertyType"), FormAlignment.WEST);
		formLayout.add(0, 1, nameLabel, FormAlignment.LABEL_WEST);
		formLayout.add(0, 1, abbreviationLabel, FormAlignment.LABEL_WEST);
		formLayout.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Symbol:")), FormAlignment.LABEL_WEST);
		formLayout.add(1, 2, symbolField, FormAlignment.WEST);
		formLayout.addRowToFillIfSpaceAvailable(1);
		formLayout.addColumnToFillIfSpaceAvailable(1);

		FormLayout layout = FormLayout.createEmbeddedDefault(mainPanel);
		layout.add(0, 0, panel, FormAlignment.HORIZONTAL_FILL);
		LNTabbedPane pane = new LNTabbedPane(tabModel, JTabbedPane.TOP);
		layout.add(0, 1, pane, FormAlignment.BOTH_FILL);
		layout.setRowToCrunchIfNecessary(pane, 50);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(1);
	}

	JComponent getComponent() {
		return mainPanel;
	}

	void setVisible(boolean visible) {
		mainPanel.setVisible(visible);
	}

	void setElement(@NotNull AbstractTemplateTreeElement element) {
		AbstractTemplateTreeElement.Type type = element.getType();
		// Tabs and captions are rebuilt only for the first element or when the type differs from
		// the previous one, so moving between elements of the same type leaves the tab set
		// untouched.
		if (selectedElement == null || !Util.equals(selectedElement.getType(), type)) {
			boolean code = type == AbstractTemplateTreeElement.Type.CODE;
			abbreviationLabel.setVisible(code);
			nameLabel.setVisible(!code);
			updateTabs(type);
		}

		// The root element's name and symbol are shown but cannot be changed.
		boolean editable = !(element instanceof TemplateRootTreeElement);
		symbolField.setUsable(editable);
		nameField.setUsable(editable);

		// The element must be stored before valueToModel runs, because PropertyModel.set forwards
		// each changed value to selectedElement; in the other order the values of the new element
		// would be written into the previously selected one.
		this.selectedElement = element;
		element.valueToModel(model);
	}

	public PanelModel getPanelModel() {
		return model;
	}

	AbstractTemplateTreeElement getSelectedElement() {
		return selectedElement;
	}

	/**
	 * && binds tighter than ||, so with no selection this is true; otherwise the checks run in
	 * order and stop at the first false one, so at most one error dialog appears.
	 */
	boolean isValid() {
		return selectedElement == null
				|| validateName()
				&& validateAbbreviation()
				&& validateParameters();
	}

	private boolean validateName() {
		if (selectedElement instanceof CodeTemplateTreeElement) {
			// The cast relies on nameField having been created for Name.TYPE.
			if (!IDETemplateUtil.isValidName((Name) nameField.getData())) {
				showError(UITextBlock.DE(
						"Bitte geben Sie einen gültigen Bezeichner an!\n" +
								"Bezeichner dürfen aus Buchstaben, Ziffern und Unterstrichen bestehen und" +
								" müssen mit einem Buchstaben oder einem Unterstrich beginnen."));
				return false;
			}
		}
		return true;
	}

	private boolean validateAbbreviation() {
		if (selectedElement instanceof CodeTemplateTreeElement) {
			// For code templates the name field holds the abbreviation, so this reads the same
			// field as validateName and looks it up among every code template under the manager's
			// root.
			Data data = nameField.getData();
			if (ideContext.getTemplateManager().getRoot().containsCodeTemplateIdentifier(data)) {
				showError(UIText.DE("Diese Abkürzung wird bereits verwendet. Geben Sie eine andere Abkürzung" +
						" für das Quellcode-Template ein!"));
				return false;
			}
		}
		return true;
	}

	private boolean validateParameters() {
		// Parameter validity is decided by the element itself; other element types always pass.
		if (selectedElement instanceof CodeTemplateTreeElement
				&& !((CodeTemplateTreeElement) selectedElement).isWithValidParameters()) {
			showError(UIText.DE("Die Änderungen können nicht gespeichert werden," +
					" da ungültige Parameterausdrücke von Quellcode-Templates existieren!"));
			return false;
		}
		return true;
	}

	private void showError(@NotNull Data text) {
		LNOptionPane.showErrorMessage(xComponent.getXWindow(), UIText.DE("Live-Template bearbeiten"), text);
	}

	/**
	 * CODE gets the source tab and IDE_ELEMENT the structure tab; any other type gets only the
	 * description tab, which is always added last.
	 */
	private void updateTabs(AbstractTemplateTreeElement.Type type) {
		this.tabModel.removeAllTabs();
		switch (type) {
			case CODE:
				tabModel.addTab(sourceCodePanel, sourceCodePanel.getTitle());
				break;
			case IDE_ELEMENT:
				tabModel.addTab(structurePanel, structurePanel.getTitle());
				break;
		}
		tabModel.addTab(descriptionPanel, descriptionPanel.getTitle());
	}

	/**
	 * Keeps the current value per key plus the value each key held just before its last change.
	 */
	private class PropertyModel extends AbstractPanelModel {

		private final Map<String, Object> values = new HashMap<>();
		private final Map<String, Object> oldValues = new HashMap<>();

		/**
		 * These run while the outer object is still being built, so selectedElement is null and
		 * the defaults stay in this map only. "propertyDescription" and "propertyType" have no
		 * default and read as null until set.
		 */
		private PropertyModel() {
			set("propertyName", Identifier.NIL);
			set("propertySymbol", Symbol.NIL);
			set("propertySourceCode", VarChar.NIL);
			set("propertySerializedElements", Collections.<AbstractIDENode>emptyList());
		}

		@Override
		public void set(String key, @Nullable Object value) {
			// Setting an equal value does nothing: no event and no write-back. This stops the loop
			// with TemplateTreeModel, whose list listener calls set and whose change handler
			// re-reads the value.
			Object old = get(key);
			if (!Util.equals(old, value)) {
				values.put(key, value);
				// A key's first change records null as its old value, because get returns null for
				// a key not yet stored.
				oldValues.put(key, old);
				firePropertyChange(key);
				// Listeners are notified before the element is updated; with no selection the
				// value is kept only in the model.
				if (selectedElement != null) {
					selectedElement.setProperty(key, value);
				}
			}
		}

		public Object getOldValue(String key) {
			return oldValues.get(key);
		}

		@Override
		public Object get(String key) {
			return values.get(key);
		}
	}

	/**
	 * Tab with a Java-syntax code editor bound to sourceCodeKey, so edits in the editor go
	 * straight into the model and from there to the element.
	 */
	private static class SourceCodePanel extends FormPanel {

		private SourceCodePanel(IDEContext context, PanelModel model, String sourceCodeKey) {
			super(UIText.DE("Langform"), true);
			EditorConfiguration configuration = new EditorConfiguration(SyntaxStyle.JAVA,
					context.getEditorManager().getUserConfiguration());
			configuration.saveDelay(100);
			this.add(0, 0, Editors.createOverlayScrollPane(new Editor.Builder(context)
					.panelModel(model)
					.configuration(configuration)
					.bindSourceCode(sourceCodeKey)
					.build()), FormAlignment.BOTH_FILL);
			this.setColToCrunchIfNecessary(0, 50);
			this.addRowToFillIfSpaceAvailable(0);
			this.addColToFillIfSpaceAvailable(0);
		}
	}

	/**
	 * Tab showing the list stored under propertyKey as a one-column tree with the root hidden, so
	 * list entries appear as top-level rows, plus a toolbar with an expand action for the table.
	 */
	private static class StructurePanel extends FormPanel {

		private StructurePanel(IDEContext context, PanelModel model, String propertyKey) {
			super(UIText.DE("Struktur"), false);

			TemplateTreeModel treeModel = new TemplateTreeModel();
			treeModel.setModel(model, propertyKey);

			LNTreeTable table = new LNTreeTable(treeModel, new NodeFormatModel(), treeModel);
			table.getSelectionModel().setSelectionPolicy(3);
			table.setRootVisible(false);
			table.setAddCPMenuItems(false);
			table.setRenderOuterCellBorder(false);

			ToolbarColorFadingPanel panel = new ToolbarColorFadingPanel("General");
			panel.addGroupComponent(LNLabel.createText(UIText.DE("Projekt")));
			panel.addGroupComponent(new ExpandUserAction(context, table).createToolbarButton(true));
			LNSwingUtilities.validateAndRepaint(panel);

			this.add(0, 0, panel, FormAlignment.HORIZONTAL_FILL);
			this.add(0, 1, table, FormAlignment.BOTH_FILL);
			this.addRowToFillIfSpaceAvailable(1);
			this.addColToFillIfSpaceAvailable(0);

			// The cast throws ClassCastException if the form panel's border is not a
			// DefaultFormPanelBorder.
			this.setFadingEnabled(false);
			((DefaultFormPanelBorder) getBorder()).setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);
		}
	}

	private static class DescriptionFormPanel extends FormPanel {

		private DescriptionFormPanel(IDEContext context, PanelModel model) {
			super(UIText.DE("Beschreibung"), true);

			// Binds to "propertyDescription", which the model leaves null until an element
			// supplies a value.
			this.add(0, 0, new DescriptionPanel(context, model, "propertyDescription", () -> UIText.DE("Beschreibung")), FormAlignment.BOTH_FILL);
			this.setColToCrunchIfNecessary(0, 50);
			this.addRowToFillIfSpaceAvailable(0);
			this.addColToFillIfSpaceAvailable(0);
		}
	}

	/**
	 * The fixed ROOT object is the invisible tree root whose children are the entries of items;
	 * below that, children come from each node's getProjectChildren.
	 */
	private static class TemplateTreeModel extends AbstractLNTreeTableViewModel {

		private static final Object ROOT = new Object();
		private final ObservableList<AbstractIDENode> items = FXCollections.observableArrayList();
		private final PropertyChangeListener changeListener = this::onPropertyChanged;
		private PanelModel panelModel;
		private String propertyName;

		private TemplateTreeModel() {
			super(ROOT);
			// Any change to items, including one made by setItems, is stored back into the panel
			// model under the bound key; before setModel has run there is nowhere to store it.
			items.addListener((ListChangeListener<AbstractIDENode>) change -> {
				if (panelModel != null) {
					panelModel.set(propertyName, items);
				}
			});
		}

		@Override
		protected boolean setDataItem(Object parent, int column, Object value) {
			return false;
		}

		@Override
		public Object getParent(Object child) {
			// Objects that are not nodes, including ROOT itself, report ROOT as their parent.
			return child instanceof AbstractIDENode ? ((AbstractIDENode) child).getParent() : ROOT;
		}

		@Override
		public Object getChild(Object parent, int index) {
			return parent instanceof AbstractIDENode ? ((AbstractIDENode) parent).getProjectChildren().get(index) : items.get(index);
		}

		@Override
		public int getChildCount(Object node) {
			// ROOT has as many children as items holds; any other object that is not a node counts
			// as a leaf.
			return node instanceof AbstractIDENode ? ((AbstractIDENode) node).getProjectChildren().size() :
					node == ROOT ? items.size() : 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// Non-node parents are searched in items; an absent child yields -1 as with
			// List.indexOf.
			return parent instanceof AbstractIDENode ?
					((AbstractIDENode) parent).getProjectChildren().indexOf(child) :
					items.indexOf(child);
		}

		@Override
		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		@Override
		public Object getDataItem(Object node, int column) {
			// Column 0 hands the node itself to the NodeFormatModel for display; other columns are
			// empty.
			return column == 0 ? node : null;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			// No header rows are shown above the single column.
			return 0;
		}

		@Override
		public Object getColumnLabel(int row, int column) {
			return null;
		}

		/**
		 * Moves the listener from the old model and key to the new ones, then reads the current
		 * value at once so the tree matches the model without waiting for a change event.
		 */
		private void setModel(@Nullable PanelModel newModel, String newPropertyName) {
			if (panelModel != null) {
				panelModel.getPropertyChangeFacade().removePropertyChangeListener(propertyName, changeListener);
			}
			panelModel = newModel;
			propertyName = newPropertyName;
			if (panelModel != null) {
				panelModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, changeListener);
				onPropertyChanged(null);
			}
		}

		/**
		 * Only called with a non-null panelModel. The cast assumes the stored value is a list of
		 * nodes, which the empty-list default in PropertyModel satisfies.
		 */
		private void onPropertyChanged(@Nullable PropertyChangeEvent ignored) {
			// noinspection unchecked
			List<AbstractIDENode> list = (List<AbstractIDENode>) panelModel.get(propertyName);
			// Skips the reset when the model's list equals the shown one, which also ends the
			// cycle started when the items listener writes items back into the model.
			if (!Util.equals(items, list)) {
				setItems(list);
			}
		}

		private void setItems(List<AbstractIDENode> list) {
			// setAll replaces the whole contents, so the tree is reset completely rather than
			// updated row by row.
			items.setAll(list);
			fireTreeTableTotalReset();
		}
	}
}
