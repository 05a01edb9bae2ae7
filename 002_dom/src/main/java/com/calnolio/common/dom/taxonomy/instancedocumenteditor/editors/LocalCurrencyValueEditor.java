/*
 * Edits a local-currency amount in an instance document, either as a standalone form field or as a
 * table cell editor. Both variants take their number of decimal places from the value manager's
 * local currency and set no finite lower or upper bound. create first derives a default display
 * model for the field key. The constructor passes that model up and then builds the field, which
 * writes to the model's "value" entry and is reloaded from it whenever the model reports a value
 * change.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingConstants;

public class LocalCurrencyValueEditor extends ComponentValueEditor {
    public static LocalCurrencyValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new LocalCurrencyValueEditor(panelModel);
    }

    public LocalCurrencyValueEditor(AbstractInstanceDocumentValueEditorModel model) {
        super(model);
        buildField();
    }

    /**
     * Builds one right-aligned, traversable cell format whose editor is a number field that starts
     * at zero and has as many decimals as the value manager's local currency.
     */
    public static List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager valueManager) {
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        FormattedNumberField cellField = new FormattedNumberField(
                new FormattedNumber(0L, valueManager.getLocalCurrency().getDecimalDigits(), false),
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY);
        cellFormat.setCellEditor(cellField);
        return Collections.singletonList(cellFormat);
    }

    private void buildField() {
        PanelFormattedNumberField field = new PanelFormattedNumberField(
                PanelFormattedNumberField.WIDTH_LARGE_NUMBER_FIELD,
                new FormattedNumber(0L, getValueManager().getLocalCurrency().getDecimalDigits(), false),
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY);
        // Binding to "value" carries typed input into the model, and the listener registered below
        // carries changes in the other direction.
        field.setModelAndKey(getPanelModel(), "value");
        field.setShowStandardTooltip(false);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each VALUE_CHANGED event reloads the "value" entry into the field, so edits made
        // elsewhere in the model show up here.
        getPanelModel().getPropertyChangeFacade()
                .addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, e -> {
                    field.setValue(getPanelModel().get("value"));
                });
        setComponent(field);
    }

}
