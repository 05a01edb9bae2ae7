/*
 * Edits a plain decimal fact through a single right-aligned number field bound to the default
 * display-value model of one field key. The factory builds the model and passes the key on, since
 * the constructor needs it to find the decimal count. A VALUE_CHANGED listener keeps the field in
 * step with the model, and getCellFormatList gives the matching one-column table format.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Plain Decimal value editor, based on a model that uses display value implementations to handle the value.
 */
public class DecimalValueEditor extends ComponentValueEditor {

    public static DecimalValueEditor create(final InstanceDocumentValueManager manager, final FieldKey key) {
        final AbstractInstanceDocumentValueEditorModel model = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(manager, key);
        return new DecimalValueEditor(model, key);
    }

    public DecimalValueEditor(final AbstractInstanceDocumentValueEditorModel model, final FieldKey key) {
        super(model);
        buildField(key);
    }

    public static List<LNCellFormat> getCellFormatList(final int decimals) {
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        final FormattedNumberField component = new FormattedNumberField(new FormattedNumber(0L, decimals, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        format.setCellEditor(component);
        return Collections.singletonList(format);
    }

    private void buildField(final FieldKey key) {
        // Decimals come from the key's value entry element resolved through the taxonomy cache;
        // they set the fraction digits shown, while the range stays unbounded in both directions.
        final int decimals = InstanceDocumentEditorUtil.getDecimals(getValueManager(), key.getValueEntryElement(getValueManager().getTaxonomyCache()));
        final PanelFormattedNumberField panelFormattedNumberField = new PanelFormattedNumberField(new FormattedNumber(0L, decimals, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        panelFormattedNumberField.setModelAndKey(getPanelModel(), "value");
        panelFormattedNumberField.setShowStandardTooltip(false);
        panelFormattedNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        // After each VALUE_CHANGED the model's current "value" is pushed into the field, so writes
        // made through the same model elsewhere are shown.
        getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED,
                evt -> panelFormattedNumberField.setValue(getPanelModel().get("value")));
        // The number field itself is the editor's component; a single field needs no wrapping
        // panel.
        setComponent(panelFormattedNumberField);
    }
}
