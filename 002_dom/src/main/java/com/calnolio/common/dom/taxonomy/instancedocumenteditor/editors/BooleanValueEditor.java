/*
 * Edits Bool values as a choice between TRUE and FALSE, both in a panel and as a table cell
 * editor. The panel field is bound to the panel model's VALUE_CHANGED property, while the table
 * variant uses a field that reports NIL when nothing is selected. A shared renderer turns each
 * item into display text and leaves non-Bool and NIL values blank.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;

public class BooleanValueEditor extends ComponentValueEditor {

    public static BooleanValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new BooleanValueEditor(panelModel);
    }

    public BooleanValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);

        PanelComboBoxModel booleanListModel = new PanelComboBoxModel(panelModel, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
        // NIL is not offered as an item, so the field lists exactly two choices.
        booleanListModel.setItemList(Arrays.asList(Bool.TRUE, Bool.FALSE));
        ListSelectionField selectionField = new ListSelectionField(booleanListModel);
        selectionField.activate();

        selectionField.setRenderer(new BooleanCellRenderer());

        setComponent(selectionField);
    }

    public static List<LNCellFormat> getCellFormatList() {
        ListSelectionField selectionField = new NilAwareSelectionField(Arrays.asList(Bool.TRUE, Bool.FALSE));
        // The editor is set on the result of cloneFormat, not on the factory constant itself.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(selectionField);
        selectionField.setRenderer(new BooleanCellRenderer());
        return Arrays.asList(format);
    }

    public static String getBooleanTextOrNull(Object value) {
        if (value instanceof Bool && !((Bool) value).isNIL()) {
            Bool boolValue = (Bool) value;
            // Both texts go through the display data format context, e.g. Bool.TRUE yields the
            // display string built from UIText.DE("Wahr").
            return boolValue.isTrue() ? DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Wahr")) : DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Falsch"));
        } else {
            //no bool data type, or is NIL
            return null;
        }
    }

    private static class BooleanCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1098759797018757524L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call applies the selection colors and focus border first, and only
            // the text is replaced afterwards; a null text leaves the cell empty.
            Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(getBooleanTextOrNull(value));
            return listCellRendererComponent;
        }
    }

    /**
     * {@link ListSelectionField} that returns {@link Bool#NIL} instead of null when no value is selected.
     */
    private static class NilAwareSelectionField extends ListSelectionField {

        private NilAwareSelectionField(List<?> itemList) {
            super(itemList);
        }

        @Override
        public Object getCellEditorValue() {
            // Turning null into NIL means a cell with no selection reports a Bool rather than
            // null.
            Object rawValue = super.getCellEditorValue();
            if (rawValue == null) {
                return Bool.NIL;
            } else {
                return rawValue;
            }
        }
    }

}
