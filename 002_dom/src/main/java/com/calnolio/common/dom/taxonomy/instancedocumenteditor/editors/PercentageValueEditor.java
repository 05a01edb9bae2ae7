/*
 * Edits a percentage value for an instance-document field, either as a form field or as a table
 * cell editor. The form field gets its decimal count from InstanceDocumentEditorUtil for the
 * concept element, while the cell variant takes the count as an argument. The form field is bound
 * to the panel model's "value" entry and is reloaded from it on each VALUE_CHANGED event, so
 * changes made outside the field are shown.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelPercentageNumberField;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

public class PercentageValueEditor extends ComponentValueEditor {
    public static PercentageValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel =
                AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new PercentageValueEditor(panelModel);

    }

    public PercentageValueEditor(AbstractInstanceDocumentValueEditorModel model) {
        super(model);

        int decimals = InstanceDocumentEditorUtil
                .getDecimals(getPanelModel().getValueManager(), model.getConceptElement());
        // Two digits are added to the concept's decimals: if getDecimals returns 2, the number
        // carries 4 digits.
        PercentageNumber number = new PercentageNumber(0L, decimals + 2, false, false);
        PanelPercentageNumberField percentageNumberField =
                new PanelPercentageNumberField(PercentageNumberField.WIDTH_LARGE_NUMBER_FIELD, number,
                        getPanelModel(), "value");
        percentageNumberField.setShowStandardTooltip(false);
        percentageNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        getPanelModel().getPropertyChangeFacade()
                .addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED,
                        e -> percentageNumberField.setValue(getPanelModel().get("value")));
        setComponent(percentageNumberField);
    }

    /**
     * Unlike the form field, this uses decimals exactly as passed and sets the upper bound at
     * Double.MAX_VALUE instead of infinity. It returns one right-aligned, traversable format.
     */
    public static List<LNCellFormat> getCellFormatList(int decimals) {
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        PercentageNumberField cellEditor = new PercentageNumberField(
                new PercentageNumber(0L, decimals, false, false),
                Double.NEGATIVE_INFINITY,
                Double.MAX_VALUE);
        cellFormat.setCellEditor(cellEditor);
        return Arrays.asList(cellFormat);
    }
}
