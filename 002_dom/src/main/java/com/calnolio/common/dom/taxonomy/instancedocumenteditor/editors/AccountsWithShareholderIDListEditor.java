/*
 * Detail outline editor whose rows carry an account code, account name and shareholder ID beside
 * the value. create builds a default list model fed by a FieldKeySupplier, so row key caching for
 * the field key starts as soon as the editor is created. Empty rows may be added only when the
 * field key has an account child filter, and the new row then receives that filter's account code.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * List editor with account rows including shareholder ID.
 */
public final class AccountsWithShareholderIDListEditor extends AbstractDetailOutlineEditor<AccountsWithShareholderIDListEditor.ShareholderIdListEditorModel> {

    public static AccountsWithShareholderIDListEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey, CubeContext defaultCube) {
        AbstractInstanceDocumentValueEditorModel listModel = AbstractInstanceDocumentValueEditorModel.createDefaultListModel(valueManager, fieldKey, new AbstractDetailOutlineEditor.FieldKeySupplier(valueManager, fieldKey), defaultCube);
        return new AccountsWithShareholderIDListEditor(listModel);
    }

    private AccountsWithShareholderIDListEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
    }

    @Override
    ShareholderIdListEditorModel createListModel() {
        return new ShareholderIdListEditorModel(getPanelModel());
    }

    @Override
    boolean allowsEmptyRowAdd() {
        return getPanelModel().getFieldKey()
                              .getAccountChildFilter() != null;
    }

    static final class ShareholderIdListEditorModel extends AbstractDetailOutlineListEditorModel {

        private ShareholderIdListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel) {
            super(panelModel, 0, 3);
        }

        @Override
        protected void initEditorColumns() {
            // Columns are added in display order: code, name, shareholder ID, then an optional
            // dimension column, an optional aggregation column, the value and an optional
            // debit/credit column. For example, with drilldown and a debit/credit look but neither
            // reference nor calculation, the table gets six columns, with the dimension column
            // fourth.
            boolean isDebitCreditLook = getPanelModel().getConceptElement()
                                                       .getDebitCreditConf()
                                                       .isDebitCreditLookAndFeel();
            addColumn(new AccountCodeColumn(true));
            addColumn(new AccountNameColumn());
            addColumn(new ShareholderIdColumn());
            boolean multiDimensional = hasDrilldown();
            if (multiDimensional) {
                addColumn(new DimensionColumn(false));
            }
            if (isReferenceOrCalculated()) {
                addColumn(new AggregationColumn());
            }
            // The value column, like the debit/credit column, is told whether a dimension column
            // is present.
            addColumn(new ValueColumn(multiDimensional, false));
            if (isDebitCreditLook) {
                addColumn(new DebitCreditColumn(multiDimensional));
            }
        }

        /**
         * Reads and writes the shareholder ID of each detail row through the value manager; the
         * written value is cast to String, so the cell editor must deliver strings.
         */
        private class ShareholderIdColumn implements DetailOutlineListEditorColumn {

            @Override
            public Object getValue(FieldKey detailFieldKey) {
                return getValueManager().read()
                                        .getDetailShareholderID(detailFieldKey);
            }

            @Override
            public void setValue(FieldKey detailFieldKey, Object newValue) {
                getValueManager().write()
                                 .setDetailShareholderID(detailFieldKey, (String) newValue);
            }

            @Override
            public LNTableCellType getCellType(FieldKey detailFieldKey) {
                return LNTableCellType.STRING_CELL_TYPE;
            }

            @Override
            public LNCellFormat getCellFormat(FieldKey detailFieldKey) {
                // The left-aligned format is used only for unlocked rows of concepts whose field
                // type is FIELD; all other rows get null.
                return detailFieldKey.getConceptElement(getValueManager().getTaxonomyCache()).getFieldType() == FieldType.FIELD && !isLockedRow(detailFieldKey) ? leftCellFormat : null;
            }

            @Override
            public int getColumnLabelCellSpanning() {
                return 1;
            }

            @Override
            public Object getFooterValue(FieldKey detailFieldKey, InstanceDocumentValueManager valueManager) {
                // The footer shows no shareholder value, only the main footer format.
                return null;
            }

            @Override
            public LNCellFormat getFooterCellFormat() {
                return CELL_FORMAT_FOOTER_MAIN;
            }

            @NotNull
            @Override
            public UIText getColumnLabel() {
                return UIText.DE("Gesellschafterschlüssel");
            }

            @Override
            public int getColumnIndexToAdjust(int column) {
                // A resize of this column changes the column itself.
                return column;
            }

            @Override
            public int getColumnWidth(int columnIndex, UIScaleContext uiScaleContext) {
                // The column-width support passes the preferred width as the first argument, so
                // this column keeps that width unchanged.
                return columnIndex;
            }
        }
    }

}
