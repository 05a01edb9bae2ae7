/*
 * Builds the configuration tab of an XML text transformer, binding its widgets to section model
 * keys: a combo for the text column ("inputColumn", options from "inputColumnList"), a checkbox
 * "useAtttributes" with a list editor of attribute names ("attributesList"), and a checkbox
 * "useHTML". The attribute editor is visible only while the attributes checkbox is selected. The
 * constructor sets the initial visibility once, and a property listener on "useAtttributes"
 * repeats the check when that model value changes.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class XMLTextTransformerConfigurationTab extends DOMDPSectionTab {

    private final PanelCheckBox attributesCheckBox = new PanelCheckBox((Data) UIText.DE("Attribute einlesen"));

    private final PanelCheckBox htmlCheckBox = new PanelCheckBox((Data) UIText.DE("Eingabe enthält HTML anstelle von XML"));

    private final ListSelectionField inputColumnField;

    private final ListEditor attributesEditor;

    /**
     * Starts from cloneFormat rather than the shared constant before giving the format a
     * StringField editor for the attribute cells.
     */
    private static LNCellFormat createTraversableFormat() {
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(new StringField());
        return format;
    }

    XMLTextTransformerConfigurationTab(DOMDPSectionModel model) {
        // The key spelled "useAtttributes" must match the one the property listener registers for
        // below, or visibility stops following the checkbox.
        attributesCheckBox.setModel(new PanelCheckBoxModel(model, "useAtttributes", Boolean.TRUE, Boolean.FALSE));
        htmlCheckBox.setModel(new PanelCheckBoxModel(model, "useHTML", Boolean.TRUE, Boolean.FALSE));
        SimplePanelModelListEditorModel attributesListModel = new SimplePanelModelListEditorModel(model, "attributesList", (Data) UIText.DE("Attribut"), createTraversableFormat(), LNTableCellType.STRING_CELL_TYPE);
        attributesEditor = new ListEditor();
        attributesEditor.setModel(attributesListModel);
        PanelComboBoxModel inputColumnModel = new PanelComboBoxModel(model, "inputColumn");
        // The selectable columns are read once from the model, so later changes to
        // "inputColumnList" are not offered.
        inputColumnModel.setItemList((List) model.get("inputColumnList"));
        inputColumnField = new ListSelectionField(inputColumnModel);
        inputColumnField.activate();
        layoutComponents();
        // Runs after the checkbox model is set, so the editor starts hidden or shown according to
        // the stored value.
        updateAttributesVisibility();
        model.getPropertyChangeFacade().addPropertyChangeListener("useAtttributes", propertyListener);
    }

    @Override
    public Data getTabName() {
        return (Data) UIName.DE("Konfiguration");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return (Data) Text.NIL;
    }

    @Override
    protected void kill() {
    }

    private void updateAttributesVisibility() {
        // The editor's visibility follows the checkbox's current selection state.
        attributesEditor.setVisible(attributesCheckBox.isSelected());
    }

    private void layoutComponents() {
        // Widens the minimum to 100 pixels while keeping the field's own minimum height.
        inputColumnField.setMinimumSize(new Dimension(100, inputColumnField.getMinimumSize().height));
        add(0, 0, LNLabel.createCaption((Data) UIText.DE("Textspalte:")), FormLayout.LABEL_WEST);
        add(1, 0, inputColumnField, FormLayout.WEST);
        add(0, 1, attributesCheckBox, FormLayout.NORTHWEST);
        add(1, 1, attributesEditor, FormLayout.NORTH_FILL);
        add(0, 2, htmlCheckBox, FormLayout.WEST);
        // The attributes editor takes spare width and may shrink in both directions when space is
        // short.
        addColToFillIfSpaceAvailable(attributesEditor);
        setColToCrunchIfNecessary(attributesEditor, 10);
        setRowToCrunchIfNecessary(attributesEditor, 10);
    }

    /**
     * Ignores the event's details and rereads the checkbox, so any change to "useAtttributes"
     * updates the editor.
     */
    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateAttributesVisibility();
        }
    };

}
