/*
 * Edits free multi-line text for an instance-document field. create wraps a default display model
 * for the field key, and the constructor hands it to a string area bound to the model under the
 * VALUE_CHANGED key. The editor asks its form layout to fill in both directions so the area can
 * grow. The table variant returns a plain left-aligned, traversable cell format with no custom
 * cell editor set.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

public class MultiLineTextValueEditor extends ComponentValueEditor {
    public static MultiLineTextValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel =
                AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new MultiLineTextValueEditor(panelModel);
    }

    public MultiLineTextValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        setComponent(new PanelStringArea(getPanelModel(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED));
    }

    public static List<LNCellFormat> getCellFormatList() {
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        return Arrays.asList(cellFormat);
    }

    @Override
    public FormAlignment getPreferredFormAlignment() {
        return FormAlignment.BOTH_FILL;
    }
}
