/*
 * Adds URL parameter and HTTP header inputs to a caller's FormLayout for either the source or the
 * target side. fill creates the widgets, binds them to side-specific model keys and lays them out
 * over two rows. It also registers a listener that shows the header table only while the header
 * checkbox is set. The table is driven by HeaderListEditorModel, which keeps HTTPHeader key/value
 * pairs in the model list and empties that list whenever the checkbox is cleared.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.csv;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static ln.base_data.i18n.UIText.DE;

/**
 * Static helper only; the private constructor prevents instances.
 */
public final class HTTPFilePanel {

    private HTTPFilePanel() {
    }

    /**
     * Füllt die übergebene FormLayout Komponente mit Inhalt um im DetailPanel externe URLs
     * mit individuellen HTTP - Headern ein zu richten.
     *
     * @param layout die zu füllende Komponente
     * @param row    die Zeile, ab der gefüllt werden soll
     * @param model  target properties
     * @param source ist die source-seite immer andernfalls immer target
     * @return die nächste freie zeile
     */
    public static int fill(final FormLayout layout, final int row, final DOMDPSectionModel model, final boolean source) {
        final PanelCheckBox httpHeaderCheckBox = new PanelCheckBox(DE("HTTP-Header setzen"));
        final ListEditor listEditor = new ListEditor();
        final LNLabel httpLabel = LNLabel.createCaption(DE("URL-Parameter:"));
        // The source flag selects one of two key sets: SourceURLParams, httpHeaderEnabled and
        // httpHeaderList on the source side, or TargetURLParams, useHeader and headerList on the
        // target side.
        final PanelStringArea panelLabelField =
                new PanelStringArea(model, source ? "SourceURLParams" : "TargetURLParams");
        httpHeaderCheckBox.setModel(new PanelCheckBoxModel(model, source ? "httpHeaderEnabled" : "useHeader", TRUE, FALSE));
        final HeaderListEditorModel listEditorModel =
                new HeaderListEditorModel(model, source ? "httpHeaderList" : "headerList");
        listEditor.setModel(listEditorModel);
        // Header rows cannot be reordered.
        listEditor.setMoveAvailable(false);
        // Layout example with row = 3: URL parameters go on row 3, the header checkbox and table
        // on row 4, and the method returns 5.
        layout.add(0, row, httpLabel, FormAlignment.LABEL_WEST);
        layout.add(1, row + 0, panelLabelField, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, row + 1, httpHeaderCheckBox, FormLayout.NORTHWEST);
        layout.add(1, row + 1, listEditor);
        // A new listener is added on every fill call; it re-evaluates the table whenever the
        // enable key changes.
        model.getPropertyChangeFacade().addPropertyChangeListener(source ? "httpHeaderEnabled" : "useHeader", event -> updateEditorVisibility(listEditor, httpHeaderCheckBox, listEditorModel));
        // Initial sync, so the table matches the stored checkbox state before any change event
        // arrives.
        updateEditorVisibility(listEditor, httpHeaderCheckBox, listEditorModel);
        return row + 2;
    }

    /**
     * Besides hiding the table, clearing the checkbox empties the header list, so a disabled
     * header option leaves no headers behind; this also happens on the initial sync when the box
     * is unchecked.
     */
    private static void updateEditorVisibility(final ListEditor listEditor, final PanelCheckBox httpHeaderCheckBox, final HeaderListEditorModel listEditorModel) {
        listEditor.setVisible(httpHeaderCheckBox.isSelected());
        if (!httpHeaderCheckBox.isSelected()) {
            listEditorModel.clearHeaders();
        }
    }

    /**
     * Two-column table model: column 0 is the header name and column 1 its value; any other column
     * index throws IllegalStateException.
     */
    private static class HeaderListEditorModel extends AbstractPanelModelListEditorModel<HTTPHeader> {

        /**
         * Shared by all instances and both columns; the static block gives it a plain StringField
         * editor.
         */
        private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        static {
            cellFormat.setCellEditor(new StringField());
        }

        private HeaderListEditorModel(final DOMDPSectionModel panelModel, final String listName) {
            super(panelModel, 0, 2, new LNTableCellType("theType"), listName);
        }

        @Override
        @NotNull
        public Data getColumnLabel(final int column, final int model) {
            switch (column) {
                case 0:
                    return Text.valueOf("Header");
                case 1:
                    return DE("Wert");
                default:
                    throw new IllegalStateException("snh");
            }
        }

        @Override
        public boolean isMasterColumnValueInsertable(final Object newMasterColumnValue) {
            // Only String input can start a new row, and it becomes the header name.
            return newMasterColumnValue instanceof String;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void insertRow(final int row, final Object newMasterColumnValue) {
            // New rows get a null value until column 1 is edited; fireModelChanged then tells
            // listeners to refresh.
            getList().add(row, new HTTPHeader((String) newMasterColumnValue, null));
            fireModelChanged();
        }

        @Override
        public Object getValue(final int row, final int column) {
            switch (column) {
                case 0:
                    return getList().get(row).getKey();
                case 1:
                    return getList().get(row).getValue();
                default:
                    throw new IllegalStateException("snh");
            }
        }

        @Override
        public void setValue(final int row, final int column, final Object value) {
            // Values are cast to String, so a non-String value fails with ClassCastException;
            // every successful edit notifies listeners once, after the switch.
            switch (column) {
                case 0:
                    getList().get(row).setKey((String) value);
                    break;
                case 1:
                    getList().get(row).setValue((String) value);
                    break;
                default:
                    throw new IllegalStateException("snh: this cannot happen! " + column);
            }

            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(final int row, final int column) {
            return cellFormat;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        /**
         * Removes all headers and notifies the listeners.
         */
        private void clearHeaders() {
            getList().clear();
            fireModelChanged();
        }
    }
}
