/*
 * Adds a row-format field to the new-node dialog. The field is prefilled with the meta info's
 * default row format, and its value is written into the configuration builder when the dialog data
 * is collected.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.RowFormat;
import ln.base_data.other.UserDefinedDataType;

public class RowFormatMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<NewNodeConfigurationContainer.Builder<?>> {

    public static final MetaDataQueryDialogCreator.MetaDataRowBuilder<NewNodeConfigurationContainer.Builder<?>> BUILDER = RowFormatMetaDataRow::new;

    private final DataField rowFormatField;

    private RowFormatMetaDataRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo) {
        // The field is typed with the RowFormat user-defined data type, which is what lets
        // fillData cast its data back to RowFormat.
        this.rowFormatField = new DataField(ideContext, UserDefinedDataType.valueOf(RowFormat.TYPE));
        this.rowFormatField.setData(nodeMetaInfo.getDefaultRowFormat());
    }

    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        rowAddingMethod.addRow(UIText.DE("Formatierung:"), rowFormatField, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public void fillData(NewNodeConfigurationContainer.Builder<?> builder) {
        builder.setRowFormat((RowFormat)rowFormatField.getData());
    }
}
