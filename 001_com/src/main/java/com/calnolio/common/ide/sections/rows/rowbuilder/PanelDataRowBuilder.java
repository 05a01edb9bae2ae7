/*
 * Builds a row with a caption label and one PanelDataField of the given data type bound directly
 * to a model key. The four constructors differ only in taking a DataType, wrapped with
 * UserDefinedDataType.valueOf, or a UserDefinedDataType, and in the alignment, which defaults to
 * WEST. create makes the label and field, binds the field, then hands everything to addRow
 * together with the row key set earlier.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;

/**
 * Creates a row with a caption label and a panel data field bound to a single key.<br/> If
 * customization is needed, {@link #addRow} can be overridden to change the layout.
 */
public class PanelDataRowBuilder<T extends Data> implements RowBuilder {

    private final UIText caption;
    private final UserDefinedDataType<T> dataType;
    private final String key;
    private final FormAlignment alignment;
    /**
     * Null unless setRowKey runs before create.
     */
    private Object rowKey;

    public PanelDataRowBuilder(UIText caption, DataType<T> dataType, String key) {
        // Wraps the plain data type and uses WEST alignment.
        this(caption, UserDefinedDataType.valueOf(dataType), key, FormAlignment.WEST);
    }

    public PanelDataRowBuilder(UIText caption, UserDefinedDataType<T> dataType, String key) {
        this(caption, dataType, key, FormAlignment.WEST);
    }

    public PanelDataRowBuilder(UIText caption,
            UserDefinedDataType<T> dataType,
            String key,
            FormAlignment alignment) {
        this.caption = caption;
        this.dataType = dataType;
        this.key = key;
        this.alignment = alignment;
    }

    public PanelDataRowBuilder(UIText caption,
            DataType<T> dataType,
            String key,
            FormAlignment alignment) {
        this(caption, UserDefinedDataType.valueOf(dataType), key, alignment);
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        LNLabel label = LNLabel.createCaption(caption);
        PanelDataField panelDataField = new PanelDataField(ctx, dataType);
        // The field is bound before addRow, so overrides receive a field that already has its
        // model and key set.
        panelDataField.setModelAndKey(model, key);
        addRow(model, rowPanel, rowKey, label, panelDataField, alignment);
    }

    /**
     * Sets the outside rowKey object that is later passed to the <code>addRow</code> call
     */
    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }

    /**
     * Override point that also receives the model, which this default version does not use.
     */
    protected void addRow(IDEDPSectionModel model,
            IDERowPanel rowPanel,
            Object rowKey,
            LNLabel label,
            PanelDataField panelDataField,
            FormAlignment alignment) {
        rowPanel.addRow(rowKey,
                label,
                new DefaultMainComponent(panelDataField),
                alignment);
    }
}
