/*
 * Edits plain Date values: the panel variant is a day field bound to the panel model's
 * VALUE_CHANGED property, and the table variant puts a day field as cell editor on a centered
 * traversable format.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

import ln.base_data.time.point.Date;
import ln.ui_x.XComponent;

/**
 * Editor for date values. Supports the data type {@link Date}.
 */
public class DateValueEditor extends AbstractValueEditor {

    public static DateValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new DateValueEditor(panelModel);
    }

    public DateValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
    }

    @Override
    public XComponent getComponent() {
        // Each call creates a new field bound to the same model, so the value lives in the panel
        // model rather than in the widget.
        PanelDayField dayField = new PanelDayField(getPanelModel(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
        dayField.setShowStandardTooltip(false);
        return dayField;
    }

    public static List<LNCellFormat> getCellFormatList() {
        // The editor is set on the result of cloneFormat, not on the factory constant itself.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        format.setCellEditor(new DayField(Date.NIL, Date.FIRST, Date.LAST));
        return Arrays.asList(format);
    }

}
