/*
 * Provides a tree selection field for choosing a DataType. The constructor builds a data type
 * folder tree, optionally without MULTI_LINE_TEXT and MULTIPLE_CHOICE, wraps it in a view model
 * and an inner selection model, and binds that model to a property of the panel model. The
 * selection model translates between stored DataType values and tree leaf nodes in both
 * directions. It also validates each pick against the field or column type found under valueKey.
 * The popup size is kept in section properties shared over all DOM, so fields of this class read
 * back the size last stored there.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.combobox.TreeSelectionValidator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;

public class DataTypeTreeSelectionField extends TreeSelectionField {

    private static final long serialVersionUID = -8338442499858571291L;

    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext uiContext;
    /**
     * Key of the property holding the FieldType or ColumnType that constrains the data type; any
     * other value there lets every leaf through.
     */
    private final String valueKey;
    private final DataTypeSelectionModel selectionModel;

    public DataTypeTreeSelectionField(DOMUIContext uiContext, DOMDPSectionModel sectionModel, String propertyKey, String valueKey) {
        this(uiContext, sectionModel, propertyKey, valueKey, false);
    }

    public DataTypeTreeSelectionField(DOMUIContext uiContext, DOMDPSectionModel sectionModel, String propertyKey, String valueKey, boolean withoutMultiDataTypes) {
        super();
        this.sectionModel = sectionModel;
        this.uiContext = uiContext;
        this.valueKey = valueKey;

        // Both variants start from a root folder with no parent and no group, which creates the
        // four group folders.
        if (withoutMultiDataTypes) {
            this.selectionModel = new DataTypeSelectionModel(new TaxonomyDataTypeTreeViewModel(new DataTypeFolderNodeWithoutMultiDataTypes(UIText.DE("Datentypen"), null, null)));
        } else {
            this.selectionModel = new DataTypeSelectionModel(new TaxonomyDataTypeTreeViewModel(new DataTypeFolderNode(UIText.DE("Datentypen"), null, null)));
        }

        initSelectionField(sectionModel, propertyKey);
    }

    /**
     * If the panel model or key is null, the selection model is left unbound; the delegate is set
     * before the model is handed to the field.
     */
    public void initSelectionField(final PanelModel panelModel, final String propertyKey) {
        if (panelModel != null && propertyKey != null) {
            selectionModel.setObjectSelectionDelegate(panelModel, propertyKey);
        }

        setPopupSizeController(new PopupSizeController(uiContext, getUIScaleContext()));

        setTreeSelectionFieldModel(selectionModel);
        setRenderer(new DataTypeCellRenderer());
    }

    @Override
    public Object getSelectedItem() {
        // Leaf nodes are turned into their DataType, so callers see the type itself; folders and
        // other values pass through unchanged.
        Object result = super.getSelectedItem();
        if (result instanceof DataTypeNode) {
            result = ((DataTypeNode)result).getDataType();
        }
        return result;
    }

    private static class DataTypeCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 4097358797516447508L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Values are expected to be tree paths; for folders and null values, the default text
            // set by the superclass call stays.
            TreeSelectionFieldTreePath treeSelectionFieldTreePath = (TreeSelectionFieldTreePath)value;

            if (treeSelectionFieldTreePath != null) {
                Object selection = treeSelectionFieldTreePath.getTreePath().getLastPathComponent();
                if (selection instanceof DataTypeNode) {
                    DataTypeNode node = (DataTypeNode)selection;
                    setIcon(IconService.get().createIcon(node.getSymbol()));
                    setText(node.toString());
                }
            }

            return this;
        }

    }

    public void update() {
        ((AbstractLNTreeTableViewModel) this.selectionModel.getModel(0)).fireTreeTableTotalReset();
    }

    /**
     * An inner class, so that the validator can read sectionModel and valueKey of the enclosing
     * field.
     */
    private final class DataTypeSelectionModel extends DefaultTreeSelectionFieldModel {

        private final TaxonomyDataTypeTreeViewModel viewModel;

        private final TreeSelectionValidator validator = path -> {
                // An empty path means nothing is selected, which is accepted.
                Object selectedNode = path.isEmpty() ? null : path.getTreePath().getLastPathComponent();
                if (selectedNode == null) {
                    return;
                }
                if (!(selectedNode instanceof DataTypeNode)) {
                    throw new SelectionException((Data) UIText.DE("Bitte wählen Sie einen Datentyp!"));
                }
                DataTypeNode dataTypeNode = (DataTypeNode) selectedNode;
                Object fieldType = sectionModel.get(valueKey);
                DataType dataType = dataTypeNode.getDataType();
                // Example: when valueKey holds a FieldType that does not accept the chosen type,
                // its candidates message becomes the error; a ColumnType is checked the same way.
                if (fieldType instanceof FieldType) {
                    FieldType definiteFieldType = (FieldType) fieldType;
                    if (!definiteFieldType.isValidDataType(dataType)) {
                        throw new SelectionException((Data) definiteFieldType.getPossibleCandidatesMessage(dataTypeNode.getDataType()));
                    }
                } else if (fieldType instanceof ColumnType) {
                    ColumnType definiteFieldType = (ColumnType) fieldType;
                    if (!definiteFieldType.isValidDataType(dataType)) {
                        throw new SelectionException((Data) definiteFieldType.getPossibleCandidatesMessage(dataType));
                    }
                }
            };

        private DataTypeSelectionModel(TaxonomyDataTypeTreeViewModel treeModel) {
            super(treeModel, treeModel, new NodeFormatModel(), null, true);
            this.viewModel = treeModel;
            // Expanding everything when the popup opens makes the leaves visible without opening
            // each group folder.
            DataTypeTreeSelectionField.this.setExpandAllOnPopupShow(true);
            setSelectionValidator(validator);
        }

        @Override
        public TreeSelectionFieldTreePath toTreePath(Object item) {
            // DataType values from the panel model are mapped to their node in this tree before
            // the base class builds the path.
            if (item instanceof DataType) {
                item = this.viewModel.getNodeInTree((DataType) item);
            }
            return super.toTreePath(item);
        }

        @Override
        public Object toObject(TreeSelectionFieldTreePath treePath) {
            // This is the reverse of toTreePath, so the panel model receives a DataType rather
            // than a tree node.
            Object selected = super.toObject(treePath);
            if (selected instanceof DataTypeNode) {
                selected = ((DataTypeNode) selected).getDataType();
            }
            return selected;
        }

    }

    private static final class PopupSizeController extends DefaultPopupSizeController {

        /**
         * Used whenever no width and height have been stored yet.
         */
        private final SelectionField.PopupSize defaultPopupSize = new SelectionField.PopupSize(250, 350, 0, 100);

        private final DOMUIContext context;

        /**
         * These keys live in section properties shared over all DOM, so a size chosen in one field
         * is read back by the others.
         */
        private static final String widthKey = "taxonomyDataTypePopupSizeWidth";
        private static final String heightKey = "taxonomyDataTypePopupSizeHeight";

        private PopupSizeController(DOMUIContext context, UIScaleContext uiScaleContext) {
            super();
            this.context = context;
            // uiScaleContext is not declared here, so this sets a field inherited from the default
            // controller.
            this.uiScaleContext = uiScaleContext;
        }

        public SelectionField.PopupSize getPopupSize(UIScaleContext context) {
            Integer width = (Integer) this.context.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().get(widthKey);
            Integer height = (Integer) this.context.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().get(heightKey);
            // The stored size is used only when both values exist; with just one of them, the
            // default applies.
            if (width != null && height != null) {
                return new SelectionField.PopupSize(width, height, 0, 100);
            } else {
                return defaultPopupSize;
            }
        }

        @Override
        public void setPopupSize(SelectionField.PopupSize popupSize) {
            super.setPopupSize(popupSize);
            // Width and height are stored as the size computed under the controller's scale
            // context, and getPopupSize reads them back.
            this.context.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().put(widthKey, popupSize.getSize(uiScaleContext).width);
            this.context.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().put(heightKey, popupSize.getSize(uiScaleContext).height);
        }

    }

}
