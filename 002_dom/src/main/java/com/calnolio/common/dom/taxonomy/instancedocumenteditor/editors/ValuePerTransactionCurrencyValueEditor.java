/*
 * Edits a field that holds one value per transaction currency, shown as a list editor over a
 * ValuePerTransactionCurrencyListEditorModel built from the panel model. create builds that panel
 * model through the default list-model factory, with a FieldKeySupplier for the same manager and
 * key. getComponent builds the model, the list editor and its user actions, and stores the model
 * and editor in fields. navigateTo reads those fields, so getComponent must have run before it is
 * called. The nested width support sizes columns differently when the concept element uses the
 * debit/credit look and feel.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;

import java.util.Arrays;
import java.util.List;

import ln.base_data.other.UUID;
import ln.ui_x.XComponent;

/**
 * Editor for value properties per transaction currency fields.
 */
public final class ValuePerTransactionCurrencyValueEditor extends AbstractValueEditor {

    /**
     * Both fields are replaced on each getComponent call and stay null before the first one.
     */
    private ValuePerTransactionCurrencyListEditorModel listEditorModel;
    private ListEditor listEditor;

    /**
     * Creates a new instance.
     *
     * @param idgManager The InstanceDocumentManager to create the model with.
     * @param fieldKey   The FieldKey to create the model with.
     * @return the newly created instance.
     */
    public static ValuePerTransactionCurrencyValueEditor create(InstanceDocumentValueManager idgManager,
                                                                FieldKey fieldKey,
                                                                CubeContext cubeContext) {
        return new ValuePerTransactionCurrencyValueEditor(
                AbstractInstanceDocumentValueEditorModel.createDefaultListModel(idgManager, fieldKey,
                        new AbstractDetailOutlineEditor.FieldKeySupplier(idgManager, fieldKey), cubeContext));
    }

    private ValuePerTransactionCurrencyValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
    }

    /**
     * Selects the value cell (column 1) of the first row whose currency in column 0 matches the
     * navigation point's currency UUID, then focuses the editor. With no currency UUID, or no
     * matching row, nothing changes.
     */
    @Override
    public void navigateTo(InstanceDocumentNavigationPoint navigationPoint) {
        UUID currencyID = navigationPoint.getCurrencyUUID();
        if (currencyID != null) {
            for (int i = 0; i < listEditorModel.getRowCount(); i++) {
                InstanceDocumentCurrency idCurrency = (InstanceDocumentCurrency) listEditorModel.getValue(i, 0);
                if (idCurrency.getCurrencyID().equals(currencyID)) {
                    listEditor.setSelection(new LNTableCell(i, 1));
                    listEditor.requestFocus();
                    return;
                }
            }
        }
    }

    // **************************************************
    // component
    // **************************************************

    @Override
    public XComponent getComponent() {
        // A new model is built for each component, so an editor returned earlier keeps its own
        // model.
        listEditorModel = new ValuePerTransactionCurrencyListEditorModel(getPanelModel());

        // list editor
        DebitCreditColumnWidthSupport widthSupport = new DebitCreditColumnWidthSupport(getPanelModel());
        listEditor = new TaxonomyListEditor(listEditorModel, listEditorModel, widthSupport, true);

        // The model gets its reference to the editor before the user actions are built from the
        // model for that editor.
        listEditorModel.setListEditor(listEditor);

        // list editor user buttons
        listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        listEditor.addListEditorUserAction(listEditorModel.getUserActionList(listEditor));

        return listEditor;
    }

    /**
     * Returns a list of LNCellFormat instances used for displaying this value's value in a table.
     */
    public static List<LNCellFormat> getCellFormatList() {
        // Returns the right-aligned format first and the centered one second, each cloned from the
        // factory format on every call.
        return Arrays.asList(LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat(),
                LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat());
    }

    /**
     * Column 1 is always a value column. With the debit/credit look, column 2 is its debit/credit
     * column, column 3 a second value column and column 4 that column's debit/credit column.
     * Without that look, column 2 is the second value column.
     */
    private static final class DebitCreditColumnWidthSupport extends DefaultColumnWidthSupport {

        private static final int MIN_COLUMN_WIDTH = 50;
        private final AbstractInstanceDocumentValueEditorModel model;

        private DebitCreditColumnWidthSupport(AbstractInstanceDocumentValueEditorModel panelModel) {
            this.model = panelModel;
        }

        /**
         * In debit/credit mode, dragging column 2 or 4 resizes the column before it; for example,
         * column 4 returns 3. Every other case uses the default resize index.
         */
        @Override
        public int getResizeColumnIndex(int column) {
            boolean drcrlook = model.getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();
            if (drcrlook) {
                if (column == 2) {
                    // the debit/credit columns resize their preceding column
                    return column - 1;
                }
                if (column == 4) {
                    return column - 1;
                }
            }

            return super.getResizeColumnIndex(column);
        }

        @Override
        public int getColumnWidth(int column) {
            boolean drcrlook = model.getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();

            // Example: if the default width of column 1 is 30, the result is 50; if it is 80, the
            // result stays 80.
            if ((column == 1) || (drcrlook && column == 3) || (!drcrlook && column == 2)) {
                // make sure it's at least that wide but grows if necessary.
                return Math.max(super.getColumnWidth(column), MIN_COLUMN_WIDTH);
            }

            // in debit/credit mode the debit/credit column (second, resp. fourth) is separately configurable width
            if (drcrlook && (column == 2 || column == 4)) {
                // Both debit/credit columns take the same width from the locale manager, whatever
                // the default width would be.
                return UILocaleManager.getInstance().calcActualDebitCreditWidth();
            }
            else {
                return super.getColumnWidth(column);
            }
        }
    }
}
