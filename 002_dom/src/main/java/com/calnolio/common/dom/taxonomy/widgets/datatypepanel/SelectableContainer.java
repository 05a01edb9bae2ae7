/*
 * Handles one optional setting row in the data-type panel: a caption, an override checkbox and a
 * nullable list of enum items, all bound to model keys. bind must run first, because it creates
 * the selection field and stores the model that setItems, addRow, updateState and deactivateField
 * use. updateState shows the row only when its property is available for the current data type and
 * field type. It then decides between caption and checkbox from whether an ancestor concept
 * element offers the same property.
 */
package com.calnolio.common.dom.taxonomy.widgets.datatypepanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementPanelModel;
import com.calnolio.common.dom.taxonomy.widgets.SelectableListSelectionField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * The items are enum constants that also implement Selectable, so the list can offer them with a
 * default item.
 */
public class SelectableContainer<T extends Enum & Selectable> {
    private final PropertyEnum property;
    private final String checkBoxKey;
    private final String listKey;
    private final T[] items;
    private final T defaultItem;
    private final LNLabel label;
    private final PanelCheckBox checkBox;
    private final DataTypePanel ownerPanel;
    private SelectableListSelectionField selectionField;
    private PanelModel model;

    SelectableContainer(PropertyEnum property, String checkBoxKey, String listKey, T[] items, T defaultItem, UIText caption, DataTypePanel ownerPanel) {
        this.property = property;
        this.checkBoxKey = checkBoxKey;
        this.listKey = listKey;
        this.items = items;
        this.defaultItem = defaultItem;
        this.ownerPanel = ownerPanel;
        this.label = LNLabel.createCaption((Data)caption);
        this.checkBox = new PanelCheckBox((Data)caption);
    }

    /**
     * Replaces the list's choices, as the panel does for drill-down options after a data-type
     * change.
     */
    void setItems(T[] items) {
        this.selectionField.setItemList(items);
    }

    T getDefaultItem() {
        return this.defaultItem;
    }

    void deactivateField() {
        this.selectionField.deactivate();
    }

    /**
     * The label and checkbox share one cell and updateState shows at most one of them; the field
     * spans a single column.
     */
    void addRow(FormLayout layout, SequenceCounter rowCounter) {
        layout.add(0, rowCounter.next(), this.label, FormAlignment.LABEL_WEST);
        layout.add(0, rowCounter.current(), this.checkBox, FormAlignment.LABEL_WEST);
        layout.add(1, rowCounter.current(), 1, 1, this.selectionField);
    }

    /**
     * Creates the nullable selection field for the list key and activates it; it must precede
     * every other use of the field or model.
     */
    void bind(ConceptElementPanelModel model) {
        this.model = model;
        this.checkBox.setModelAndKey(model, this.checkBoxKey);
        this.selectionField = SelectableListSelectionField.createNullableSelectableListSelectionField(this.items, this.defaultItem, model, this.listKey);
        this.selectionField.activate();
        this.selectionField.setPopupSizeController(new PreferredSizePopupSizeController(this.selectionField));
    }

    void updateState() {
        boolean customConfig = ((Boolean)this.model.get("keyCustomConfiguration")).booleanValue();
        boolean fieldAvailable = this.isAvailable((DataType)this.model.get("keyDataType"), (FieldType)this.model.get("keyFieldType"));
        boolean synchronizedProperty = this.hasAvailableAncestor(this.property, this.ownerPanel.getSelectedNode());
        // Example: with the property available, synchronized and custom configuration on, the
        // checkbox shows instead of the label. If custom configuration is off, the label shows
        // instead.
        this.label.setVisible(fieldAvailable && (!synchronizedProperty || !customConfig));
        this.checkBox.setVisible(fieldAvailable && synchronizedProperty && customConfig);
        this.checkBox.setUsable(this.ownerPanel.isUsable());
        this.selectionField.setVisible(fieldAvailable);
        // A synchronized property is editable only while its checkbox is ticked; this rule does
        // not check the custom-configuration flag.
        this.selectionField.setUsable(this.ownerPanel.isUsable() && (!synchronizedProperty || this.checkBox.isSelected()));
    }

    private boolean isAvailable(DataType dataType, FieldType fieldType) {
        return this.property.isPropertyAvailable(fieldType, dataType);
    }

    /**
     * Walks from the node to the root. It returns true at the first ConceptElement whose own field
     * type and data type make the property available, and false for a null node or when no
     * ancestor matches.
     */
    private boolean hasAvailableAncestor(PropertyEnum propertyEnum, AbstractDOMNode _node) {
        AbstractDOMNode node = _node;

        while(node != null) {
            if(node instanceof ConceptElement) {
                ConceptElement element = (ConceptElement)node;
                if(propertyEnum.isPropertyAvailable(element.getFieldType(), element.getDataType())) {
                    return true;
                }
            }

            node = node.getParent();
        }

        return false;
    }
}
