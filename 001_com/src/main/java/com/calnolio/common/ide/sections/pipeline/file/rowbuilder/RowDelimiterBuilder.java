/*
 * Builds the form row for choosing the row separator: a radio group that switches between a combo
 * box of predefined separators (only when enabled in the constructor) and a free-text field. Both
 * editors write the same "rowSeparator" key of the section model, while the radio group writes
 * "useDafaultRowSeparator". A private combo model converts between the stored VarChar value and
 * the DefaultRowSeparator entries the combo lists. The row's components are then tied to
 * ConnectionTypeUsability, so the connection type can disable them.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData.DefaultRowSeparator;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.Nullable;

/**
 * Build a row with all components for a row delimiter.
 */
public class RowDelimiterBuilder implements RowBuilder {

    /** If true a selection of the standard row separators is added to the panel. */
    private final boolean includeStandardSeparator;

    /**
     * Key under which the row is added to the panel; it is set through setRowKey before create
     * runs, otherwise the row is added with a null key.
     */
    private Object rowKey;

    /**
     * Constructor.
     *
     * @param includeStandardSeparator
     *            If true a selection of the standard row separators is added to the panel.
     */
    public RowDelimiterBuilder(boolean includeStandardSeparator) {
        this.includeStandardSeparator = includeStandardSeparator;
    }

    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel dpSectionModel) {
        ListSelectionField rowSeparatorSelectionField = null;
        if (includeStandardSeparator) {
            // The combo model is bound to the same "rowSeparator" key as the text field, so
            // picking an entry stores that separator's value where the custom text also lives.
            RowSeparatorComboModel model = new RowSeparatorComboModel(dpSectionModel, "rowSeparator");
            model.setItemList(DefaultRowSeparator.values());
            rowSeparatorSelectionField = new ListSelectionField(model);
        }

        PanelDataField tfRowSeparator = new PanelDataField(context,
                UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        tfRowSeparator.setModelAndKey(dpSectionModel, "rowSeparator");

        List<Usable> rowSeparatorUsables = new ArrayList<Usable>();
        InnerFormPanel rowSeparatorPanel = new RadioButtonPanelBuilder<Bool>(dpSectionModel,
                "useDafaultRowSeparator").addRadioButton(UIName.DE("Zeilenumbruch"), Bool.TRUE,
                        rowSeparatorSelectionField)
                .addRadioButton(UIName.DE("benutzerdefiniert"), Bool.FALSE, tfRowSeparator)
                .fillUsableComponentList(rowSeparatorUsables)
                .build();

        LNLabel rowSeparatorLabel = LNLabel.createCaption((Data) UIText.DE("Trennzeichen zwischen den Zeilen:"));
        RowMainComponent rowSeparatorPanelComp;
        if (includeStandardSeparator) {
            // The local variable is assigned twice (null, then the field), so it is not
            // effectively final and cannot be captured directly; this final copy lets the
            // anonymous class use it.
            final ListSelectionField finalRowSeparatorSelectionField = rowSeparatorSelectionField;
            // With a combo box present, activate and deactivate are forwarded to it, so it can
            // start and stop whatever it does in those calls together with the row; without a
            // combo box, DefaultMainComponent only wraps the panel.
            rowSeparatorPanelComp = new RowMainComponent() {

                @Override
                public Component getComponent() {
                    return rowSeparatorPanel;
                }

                @Override
                public void deactivate() {
                    finalRowSeparatorSelectionField.deactivate();
                }

                @Override
                public void activate() {
                    finalRowSeparatorSelectionField.activate();
                }
            };
        } else {
            rowSeparatorPanelComp = new DefaultMainComponent(rowSeparatorPanel);
        }
        panel.addRow(rowKey, rowSeparatorLabel, rowSeparatorPanelComp, FormAlignment.WEST);

        // Both radio choices and their fields go into the list, so all of them are disabled for
        // CALNOLIO_READ and CALNOLIO_WRITE connections.
        ConnectionTypeUsability.bindUsabilityList(panel, dpSectionModel, rowSeparatorUsables);
    }

    private static class RowSeparatorComboModel extends PanelComboBoxModel {

        public RowSeparatorComboModel(PanelModel panelModel, String featureName) {
            super(panelModel, featureName);
        }

        /**
         * Only DefaultRowSeparator entries and null reach the underlying model; an entry is stored
         * as its VarChar value via getValue, and any other object is ignored.
         */
        @Override
        public void setSelectedItem(@Nullable Object anItem) {
            if (anItem instanceof DefaultRowSeparator) {
                super.setSelectedItem(((DefaultRowSeparator) anItem).getValue());
            } else if (anItem == null) {
                super.setSelectedItem(null);
            }
        }

        @Override
        public Object getSelectedItem() {
            Object selectedItem = super.getSelectedItem();
            if (selectedItem instanceof VarChar && DefaultRowSeparator.valueOf((VarChar) selectedItem) != null) {
                return DefaultRowSeparator.valueOf((VarChar) selectedItem);
            }
            return selectedItem;
        }

    }

}
