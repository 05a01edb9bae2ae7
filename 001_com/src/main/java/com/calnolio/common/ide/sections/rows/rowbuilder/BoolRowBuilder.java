/*
 * Builds one form row whose main component is an inner form panel holding a boolean data field for
 * each BoolRow, in the order the collection iterates. create makes the optional caption label,
 * then for each BoolRow asks createPanelDataField for a field bound to that row's action key,
 * adding its checkbox hint when one is set. When a row key holder property is given, each field is
 * bound through LateModelBinder with the stored row key; otherwise each field is bound directly.
 * setRowKey has to run before create, since both the binder and rowPanel.addRow read the key at
 * that point.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.Nullable;

/**
 * Creates a row with one or more boolean data fields stacked in an inner form panel.
 */
public class BoolRowBuilder implements RowBuilder {

    private final UIText caption;
    /**
     * Own list; the constructor copies the passed collection's elements into it, so later changes
     * to that collection don't change the rows built.
     */
    private final ArrayList<BoolRow> rows = new ArrayList<>();
    private final String rowKeyHolderProperty;
    /**
     * Null until setRowKey is called; create passes it to rowPanel.addRow and, with a holder
     * property, to LateModelBinder.
     */
    private Object rowKey;

    public BoolRowBuilder(BoolRow row) {
        // Single-row shortcut with no holder property and no caption, so the field is bound
        // directly and the row has no label.
        this(null, null, Collections.singleton(row));
    }

    /**
     * Constructor for cases where there is a rowKey holder.
     */
    public BoolRowBuilder(@Nullable String rowKeyHolderProperty,
            @Nullable UIText caption,
            Collection<BoolRow> rows) {
        this.caption = caption;
        this.rows.addAll(rows);
        this.rowKeyHolderProperty = rowKeyHolderProperty;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        LNLabel label = caption != null ? LNLabel.createCaption(caption) : null;
        IDERowInnerFormPanel fieldPanel = new IDERowInnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(fieldPanel);
        // Index that grows by one per field, so three BoolRows go into the layout at 0, 1 and 2
        // and appear stacked in that order.
        int i = 0;
        for (BoolRow row : rows) {
            PanelDataField field = createPanelDataField(ctx, model, row);
            final UIText hint = row.getCheckBoxRenderingHint();
            // Rows without a hint get a plain field with no BoolCheckBoxRenderingHint.
            if (hint != null) {
                field.addRenderingHint(new BoolCheckBoxRenderingHint(hint));
            }
            layout.add(0, i++, field, FormAlignment.WEST);
        }
        rowPanel.addRow(rowKey, label, new DefaultMainComponent(fieldPanel), FormAlignment.WEST);
    }

    /**
     * Protected so subclasses can change how each field is made; every field gets the Bool type
     * through UserDefinedDataType.valueOf(Bool.TYPE).
     */
    protected PanelDataField createPanelDataField(IDEContext ctx, IDEDPSectionModel model,
            BoolRow boolRow) {
        PanelDataField field = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
        // With a holder property, the row key, property name, field, model and action key go to
        // LateModelBinder together with PanelDataField::setModelAndKey as the method applied to
        // the field.
        if (rowKeyHolderProperty != null) {
            LateModelBinder.bind(
                    getRowKey(),
                    rowKeyHolderProperty,
                    field,
                    model,
                    boolRow.getActionKey(),
                    PanelDataField::setModelAndKey
            );
        } else {
            field.setModelAndKey(model, boolRow.getActionKey());
        }
        return field;
    }

    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }

    protected Object getRowKey() {
        return rowKey;
    }

    public static final class BoolRow {
        private final String actionKey;
        private final UIText checkBoxRenderingHint;

        public BoolRow(String actionKey, UIText checkBoxRenderingHint) {
            this.actionKey = actionKey;
            this.checkBoxRenderingHint = checkBoxRenderingHint;
        }

        public String getActionKey() {
            return actionKey;
        }

        public UIText getCheckBoxRenderingHint() {
            return checkBoxRenderingHint;
        }
    }
}
