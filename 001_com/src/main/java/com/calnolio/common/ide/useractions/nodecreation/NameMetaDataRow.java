/*
 * Adds a name row to the new-node dialog. It holds a data field restricted to the Identifier type,
 * and the field's value becomes the new node's name in the builder.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;

public class NameMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<NewNodeConfigurationContainer.Builder<?>> {

    /**
     * The constructor reference fits MetaDataRowBuilder's signature, and the meta info argument is
     * ignored.
     */
    public static final MetaDataQueryDialogCreator.MetaDataRowBuilder<NewNodeConfigurationContainer.Builder<?>> BUILDER = NameMetaDataRow::new;

    private final DataField nameField;

    private NameMetaDataRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo) {
        nameField = new DataField(ideContext, UserDefinedDataType.valueOf((DataType) Identifier.TYPE));
    }

    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        rowAddingMethod.addRow(UIText.DE("Bezeichner:"), nameField, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public void fillData(NewNodeConfigurationContainer.Builder<?> newNodeConfigurationBuilder) {
        // The field data is cast to Identifier. This runs at every commit attempt and again when
        // the container is built.
        newNodeConfigurationBuilder.setName((Identifier) nameField.getData());
    }
}
