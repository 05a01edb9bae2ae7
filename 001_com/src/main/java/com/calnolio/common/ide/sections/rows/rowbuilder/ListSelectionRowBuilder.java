package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;

/**
 * A row with a selection field whose items are provided by a supplier and whose value is bound to a
 * panel model key.
 */
public class ListSelectionRowBuilder<T> implements RowBuilder {

    private final UIText caption;
    private final String key;
    private final boolean nullAllowed;
    private final Supplier<List<T>> itemSupplier;

    /**
     * @param caption caption for row
     * @param itemSupplier supplier for the combobox items
     * @param nullAllowed whether to allow the null option for the combobox
     */
    public ListSelectionRowBuilder(UIText caption,
            String key,
            Supplier<List<T>> itemSupplier,
            boolean nullAllowed) {
        this.caption = caption;
        this.key = key;
        this.itemSupplier = itemSupplier;
        this.nullAllowed = nullAllowed;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        // The combobox value is read from and written to the model under key.
        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, key);
        // The supplier is queried once, when the row is created.
        comboBoxModel.setItemList(itemSupplier.get());
        ListSelectionField selectionField = new ListSelectionField(comboBoxModel);
        // When null is allowed the user can clear the selection back to no value.
        selectionField.setNullAllowed(nullAllowed);
        rowPanel.addRow(
                LNLabel.createCaption(caption),
                new DefaultActivatableMainComponent(selectionField),
                FormAlignment.WEST);
    }

}
