/*
 * Offers a visibility choice in the new-node dialog only when the node meta info allows visibility
 * to change. The flag read once in the constructor decides three things: whether the field exists,
 * whether the row is added, and whether fillData sets a visibility on the builder.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class VisibilityMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<NewNodeConfigurationContainer.Builder<?>> {

    public static final MetaDataQueryDialogCreator.MetaDataRowBuilder<NewNodeConfigurationContainer.Builder<?>> BUILDER = VisibilityMetaDataRow::new;

    private final boolean visibilityChangeable;
    private final ListSelectionField visibilityField;

    private VisibilityMetaDataRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo) {
        visibilityChangeable = nodeMetaInfo.isVisibilityChangeable();
        if (visibilityChangeable) {
            // Every Visibility constant is offered and the meta info's default is preselected, so
            // the field already holds a value before the user touches it.
            visibilityField = new ListSelectionField(Visibility.values());
            visibilityField.getOriginalModel().setSelectedItem(nodeMetaInfo.getDefaultVisibility());
            visibilityField.activate();
        } else {
            // Left null when not changeable. addToDialog and fillData test the flag first, so in
            // that case the field is never read and the builder's visibility stays untouched.
            visibilityField = null;
        }
    }

    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        if (visibilityChangeable) {
            rowAddingMethod.addRow(UIText.DE("Sichtbarkeit:"), visibilityField, FormAlignment.HORIZONTAL_FILL);
        }
    }

    @Override
    public void fillData(NewNodeConfigurationContainer.Builder<?> builder) {
        if (visibilityChangeable) {
            builder.setVisibility((Visibility) visibilityField.getOriginalModel().getSelectedItem());
        }
    }
}
