/*
 * Lets the user pick a data type from a category tree in a popup field, and hands back a data type
 * builder as the selected value. Every factory method goes through the five-argument constructor,
 * which stores the configuration. After that, a DataTypeSelectionModel is built over a
 * DataTypeTreeViewModel and initSelectionField installs it. The selection model converts tree
 * nodes to builders and back, and it rejects folder rows. When dynamic types are allowed and a UI
 * context exists, a popup link creates a new user-defined type, after which the whole model is
 * rebuilt and the new node is selected and committed.
 */
package com.calnolio.common.dom.base;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.DynamicDataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModelIterator;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Selection Field with a hierarchical data type model where you can select Static Data types or user defined Dynamic Data Types.
 */
public class DataTypeTreeSelectionField extends TreeSelectionField {

    /**
     * Not final because refreshModelAfterCreate replaces it after a type is created. The
     * constructors assign it only after the chained constructor returns, so it is null until then.
     */
    private DataTypeSelectionModel selectionModel;
    /**
     * Kept so that the tree rebuilt after a type is created shows the same categories as the first
     * one.
     */
    private final Iterable<ParameterCategory> categories;
    private final boolean staticOnly;
    /**
     * Null when built through createForStaticDataTypes; then no create link is added, which
     * matters because NewDataTypeUserAction reads the current DOM section from it.
     */
    private final DOMUIContext context;
    /**
     * Panel model and key are bound to the selection only when both are non-null, both at init and
     * again after a rebuild.
     */
    private final PanelModel model;
    private final String selectionKey;

    /**
     * Iteration order fixes the order of the category folders, since DataTypeRootNode adds one
     * subfolder per category in this order.
     */
    private static final Iterable<ParameterCategory> DEFAULT_CATEGORIES = ObjectIterable.of(
            ParameterCategory.STRING,
            ParameterCategory.NUMBER,
            ParameterCategory.TIME,
            ParameterCategory.CONNECTION,
            ParameterCategory.OTHER);

    /**
     * No panel binding and dynamic types included; the create link appears only if context is
     * non-null. The argument named model is the DOM root, not a panel model.
     */
    public static DataTypeTreeSelectionField createDefault(@NotNull final AbstractDOMRootNode model, final DOMUIContext context) {
        return new DataTypeTreeSelectionField(null, null, DEFAULT_CATEGORIES, model, false, context);
    }

    /**
     * Static types only, with the extra validator; the DOM root and context are null, so no
     * user-defined branch or create link exists.
     */
    public static DataTypeTreeSelectionField createForStaticDataTypes(@NotNull final PanelModel panelModel, @NotNull final String selectionKey, @NotNull final DataTypeSelectionValidator dataTypeSelectionValidator) {
        return new DataTypeTreeSelectionField(panelModel, selectionKey, DEFAULT_CATEGORIES, null, true, dataTypeSelectionValidator, null);
    }

    public static DataTypeTreeSelectionField create(final AbstractDOMRootNode model, @NotNull final PanelModel panelModel, @NotNull final String selectionKey, final boolean staticOnly, final DOMUIContext context) {
        return new DataTypeTreeSelectionField(panelModel, selectionKey, DEFAULT_CATEGORIES, model, staticOnly, context);
    }

    public static DataTypeTreeSelectionField createForCategories(final AbstractDOMRootNode model,
                                                                 final Iterable<ParameterCategory> categories,
                                                                 final DOMUIContext context) {
        return new DataTypeTreeSelectionField(null, null, categories, model, false, context);
    }

    public static DataTypeTreeSelectionField createForCategories(final AbstractDOMRootNode model,
                                                                 final PanelModel panelModel,
                                                                 final String selectionKey,
                                                                 final Iterable<ParameterCategory> categories,
                                                                 final boolean staticOnly, final DOMUIContext context) {
        return new DataTypeTreeSelectionField(panelModel, selectionKey, categories, model, staticOnly, context);
    }

    /**
     * The chained constructor stores the configuration first. The selection model must be assigned
     * before initSelectionField, which dereferences it.
     */
    private DataTypeTreeSelectionField(final PanelModel panelModel, final String selectionKey,
                                           final Iterable<ParameterCategory> categories,
                                           final AbstractDOMRootNode model, final boolean staticOnly,
                                           final DataTypeSelectionValidator dataTypeSelectionValidator, final DOMUIContext context) {
        this(categories, staticOnly, context, panelModel, selectionKey);
        this.selectionModel = new DataTypeSelectionModel(new DataTypeTreeViewModel(model, categories, staticOnly), dataTypeSelectionValidator);
        initSelectionField(panelModel, selectionKey);
    }

    private DataTypeTreeSelectionField(final PanelModel panelModel, final String selectionKey,
                                       final Iterable<ParameterCategory> categories,
                                       final AbstractDOMRootNode model, final boolean staticOnly, final DOMUIContext context) {
        this(categories, staticOnly, context, panelModel, selectionKey);
        this.selectionModel = new DataTypeSelectionModel(new DataTypeTreeViewModel(model, categories, staticOnly));
        initSelectionField(panelModel, selectionKey);
    }

    /**
     * Stores the configuration only; selectionModel stays null until the calling constructor sets
     * it.
     */
    private DataTypeTreeSelectionField(final Iterable<ParameterCategory> categories,
                                       final boolean staticOnly,
                                       final DOMUIContext context,
                                       final PanelModel panelModel,
                                       final String selectionKey) {
        this.context = context;
        this.categories = categories;
        this.staticOnly = staticOnly;
        this.model = panelModel;
        this.selectionKey = selectionKey;
    }

    /**
     * Being final, it cannot be overridden, so the constructors that call it always run this body.
     * Without both a panel model and a key, the field keeps its selection locally.
     */
    public final void initSelectionField(final PanelModel panelModel, final String selectionKey) {
        if (panelModel != null && selectionKey != null) {
            selectionModel.setObjectSelectionDelegate(panelModel, selectionKey);
        }
        setPopupSizeController(new DefaultPopupSizeController());

        // Installed before the create link and renderer are set, and only once selectionModel has
        // been assigned.
        setTreeSelectionFieldModel(selectionModel);

        // add UserActionCommand for creating new UserDefinedDataType via creating a new node
        if (!staticOnly && context != null) {
            final LNHyperlink newButton = new LNHyperlink((Data) UIText.DE("Benutzerdefinierten Datentyp hinzufügen"));
            newButton.addActionListener(new NewDataTypeUserAction());
            this.setPopupBottomComponent(newButton);
        }

        setRenderer(new StaticDataTypeCellRenderer());
        setExpandAllOnPopupShow(true);
    }

    /**
     * Shows icon and display name for built-in type rows. Other rows (folders and user-defined
     * types) keep the text the default renderer derives from the value.
     */
    private static class StaticDataTypeCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // List values are expected to be tree paths; a null value just leaves the default
            // rendering.
            TreeSelectionFieldTreePath path = (TreeSelectionFieldTreePath) value;
            if (path != null) {
                Object nodeObject = path.getTreePath().getLastPathComponent();

                if (nodeObject instanceof DataTypeTreeViewModel.StaticDataTypeNode) {
                    DataTypeTreeViewModel.StaticDataTypeNode node =(DataTypeTreeViewModel.StaticDataTypeNode) nodeObject;
                    setIcon(IconService.get().createIcon(node.getSymbol()));
                    setText(DisplayDataFormatContextManager.toDisplayString(node.getParameterDataType().getDisplayName()));
                }
            }
            return this;
        }
    }

    /**
     * Hook for extra checks on the chosen builder. It vetoes the selection by throwing
     * SelectionException and runs only after the node-type check has passed.
     */
    public interface DataTypeSelectionValidator {
        void checkSelection(DataTypeBuilder dataTypeBuilder) throws SelectionException;
    }

    /**
     * Model Implementation for the DataTypeTreeSelectionField, to perform additional brushing to select and display the DataType.
     */
    private final class DataTypeSelectionModel extends DefaultTreeSelectionFieldModel {
        /**
         * Kept for getNodeInTree, which toTreePath uses to map builders back to tree nodes.
         */
        private final DataTypeTreeViewModel viewModel;

        private DataTypeSelectionModel(final DataTypeTreeViewModel model) {
            this(model, null);
        }

        private DataTypeSelectionModel(
                final DataTypeTreeViewModel model,
                final @Nullable DataTypeSelectionValidator dataTypeSelectionValidator) {
            super(model, model, new NodeFormatModel(), null, true);
            this.viewModel = model;

            // Set on the outer field during construction, so models rebuilt after a type is
            // created also expand all rows on popup.
            DataTypeTreeSelectionField.this.setExpandAllOnPopupShow(true);
            // super.toObject gives the raw tree node. The two flags are true when the node is not
            // of that leaf kind, so a null node or any folder throws. For example, picking a
            // category folder makes both flags true and the user is asked to choose a data type.
            setSelectionValidator(path -> {
                final Object nodeObject = super.toObject(path);
                final boolean dataTypeIsStatic = !(nodeObject instanceof DataTypeTreeViewModel.StaticDataTypeNode);
                final boolean dataTypeIsDynamic = !(nodeObject instanceof DataTypeTreeViewModel.DynamicDataTypeNode);
                if (nodeObject == null || (dataTypeIsStatic && dataTypeIsDynamic)) {
                    throw new SelectionException((Data) UIText.DE("Bitte wählen Sie einen Datentyp!"));
                }
                if (dataTypeSelectionValidator != null) {
                    // The overridden toObject turns either leaf kind into a builder, so the extra
                    // validator sees a StaticDataTypeBuilder or DynamicDataTypeBuilder.
                    final Object selectedDataTypeObject = toObject(path);
                    if (selectedDataTypeObject instanceof DataTypeBuilder) {
                        dataTypeSelectionValidator.checkSelection((DataTypeBuilder) selectedDataTypeObject);
                    }
                }
            });
        }

        @Override
        public TreeSelectionFieldTreePath toTreePath(final Object object) {
            if (object instanceof DataTypeBuilder) {
                return super.toTreePath(viewModel.getNodeInTree((DataTypeBuilder) object));
            } else {
                return super.toTreePath(object);
            }
        }

        @Override
        public Object toObject(final TreeSelectionFieldTreePath path) {
            final Object nodeObject = super.toObject(path);
            if (nodeObject instanceof DataTypeTreeViewModel.StaticDataTypeNode) {
                return StaticDataTypeBuilder.getStaticDataTypeBuilder(((DataTypeTreeViewModel.StaticDataTypeNode) nodeObject).getDataType());
            } else if (nodeObject instanceof DataTypeTreeViewModel.DynamicDataTypeNode) {
                return new DynamicDataTypeBuilder((((DataTypeTreeViewModel.DynamicDataTypeNode) nodeObject).getDataTypeElement()));
            }
            return nodeObject;
        }
    }

    /**
     * Creates a new user-defined type node under the current DOM root's user-defined datatype
     * root, using the element's new-node configuration.
     */
    private class NewDataTypeUserAction extends DOMUserActions.NewNodeUserAction {

        NewDataTypeUserAction() {
            super(context.getCurrentDOMSection(),
                  context.getCurrentDOMSection().getCurrentDOMRoot().getChildByClassType(
                          UserDefinedDatatypeRootNode.class),
                  UserDefinedDataTypeElement.NEW_NODE_CONFIG);
        }

        @Override
        protected void execute(ActionEvent e) {
            super.execute(e);

            // A canceled creation leaves the current model and selection untouched.
            if (!isCreationCanceled()) {
                refreshModelAfterCreate();
            }
        }

        /**
         * The field is deactivated before its model is swapped and reactivated before the
         * selection is set. The new tree is built from the created node's DOM root with staticOnly
         * false. Committing pushes the new selection to the bound panel model, if any.
         */
        private void refreshModelAfterCreate() {
            // refreshing the model by new object and set the new created node as selected
            DataTypeTreeSelectionField.this.deactivate();
            DataTypeTreeSelectionField.this.selectionModel =
                    new DataTypeSelectionModel(
                            new DataTypeTreeViewModel(getCreatedNode().getDOMRootNode(), categories, false));
            if (DataTypeTreeSelectionField.this.model != null && DataTypeTreeSelectionField.this.selectionKey != null) {
                DataTypeTreeSelectionField.this.selectionModel.setObjectSelectionDelegate(DataTypeTreeSelectionField.this.model, DataTypeTreeSelectionField.this.selectionKey);
            }
            DataTypeTreeSelectionField.this.setTreeSelectionFieldModel(DataTypeTreeSelectionField.this.selectionModel);
            DataTypeTreeSelectionField.this.activate();
            DataTypeTreeSelectionField.this.selectionModel.setSelection(findPathForElement(
                    DataTypeTreeSelectionField.this.selectionModel,
                    (UserDefinedDataTypeElement) getCreatedNode()));
            DataTypeTreeSelectionField.this.commitEditing();

        }

        /**
         * Walks the paths of the new model and returns the one whose user-defined leaf wraps the
         * created element. It throws IllegalStateException when none matches, for instance when
         * the new type's base category is not among the field's categories, because then no leaf
         * is built for it.
         */
        private TreeSelectionFieldTreePath findPathForElement(final DataTypeSelectionModel model, final UserDefinedDataTypeElement element) {
            final Iterator<TreeSelectionFieldTreePath> iterator = new TreeSelectionFieldModelIterator(false, model, 0, true, Collections.<Object>emptySet());
            while (iterator.hasNext()) {
                final TreeSelectionFieldTreePath path = iterator.next();
                if (path.getTreePath().getLastPathComponent() instanceof DataTypeTreeViewModel.DynamicDataTypeNode) {
                    final DataTypeTreeViewModel.DynamicDataTypeNode node =
                            (DataTypeTreeViewModel.DynamicDataTypeNode) path.getTreePath().getLastPathComponent();
                    if (node.getDataTypeElement().equals(element)) {
                        return path;
                    }
                }
            }
            throw new IllegalStateException("snh: there should always be found the according Treepath");
        }
    }
}
