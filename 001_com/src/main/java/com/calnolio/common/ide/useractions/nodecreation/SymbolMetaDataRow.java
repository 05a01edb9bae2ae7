/*
 * Adds a symbol field to the new-node dialog. The field is prefilled with the meta info's default
 * node symbol, and the chosen symbol is copied into the configuration builder when the dialog data
 * is collected.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;

public class SymbolMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<NewNodeConfigurationContainer.Builder<?>> {

    public static final MetaDataQueryDialogCreator.MetaDataRowBuilder<NewNodeConfigurationContainer.Builder<?>> BUILDER = SymbolMetaDataRow::new;

    private final DataField symbolField;

    private SymbolMetaDataRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo) {
        // Typing the field with the Symbol data type is what makes the cast to Symbol in fillData
        // hold.
        this.symbolField = new DataField(ideContext, UserDefinedDataType.valueOf(Symbol.TYPE));
        this.symbolField.setData(nodeMetaInfo.getDefaultNodeSymbol());
    }

    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        rowAddingMethod.addRow(UIText.DE("Symbol:"), symbolField, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public void fillData(NewNodeConfigurationContainer.Builder<?> builder) {
        builder.setSymbol((Symbol) symbolField.getData());
    }
}
