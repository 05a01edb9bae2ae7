package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.sections.styles.StyleConfigDPSection;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * The class {@code AbstractStyleConfigurationPanel} bundles some functionalities used by
 * more than one view for the dom design.
 */
public class AbstractStyleConfigurationPanel extends InnerFormPanel {

    /**
     * Die statische, abstrakte Klasse {@code ListEditorModelWrapper} erweitert ein
     * {@code ListEditorModel} um das Aktivieren bzw. Deaktivieren dieses.
     *
     * @param <T> der Typ des gekapselten {@code ListEditorModel}
     */
    protected static abstract class ListEditorModelWrapper<T extends ListEditorModel> {

        private final T editorModel;

        /**
         * Erzeugt einen neuen {@code ListEditorModelWrapper} für das übergebene
         * {@code ListEditorModel}.
         *
         * @param editorModel das gekapselte {@code ListEditorModel}
         */
        protected ListEditorModelWrapper(T editorModel) {
            // activate and deactivate are always routed to this wrapped model, so a wrapper stands
            // for exactly one model.
            this.editorModel = editorModel;
        }

        /**
         * Liefert das gekapselte {@code ListEditorModel}
         *
         * @return das gekapselte {@code ListEditorModel}
         *
         * @see #editorModel
         */
        protected T getListEditorModel() {
            return editorModel;
        }

        /**
         * Aktiviert diesen Wrapper.
         */
        protected abstract void activate();

        /**
         * Deaktiviert diesen Wrapper.
         *
         * @see #activate()
         */
        protected abstract void deactivate();
    }

    /**
     * Ein {@link AbstractStyleConfigurationPanel.ListEditorModelWrapper ListEditorModelWrapper}
     * mit einem leeren {@link EmptyListEditorModel}.
     *
     * @see ListEditorModelWrapper
     * @see EmptyListEditorModel
     */
    protected static class EmptyListEditorModelWrapper extends ListEditorModelWrapper<EmptyListEditorModel> {

        /**
         * Erzeugt einen neuen {@code EmptyListEditorModelWrapper} mit einem {@code EmptyListEditorModel}.
         *
         * @see ListEditorModelWrapper
         * @see EmptyListEditorModel
         */
        protected EmptyListEditorModelWrapper() {
            super(new EmptyListEditorModel());
        }

        @Override
        protected void activate() {
            /* is no need to do any things */
        }

        @Override
        protected void deactivate() {
            /* is no need to do any things */
        }
    }

    /**
     * Wrapper für das Tabellen-Modell der lokalen Zellenwertänderungen
     */
    protected static class LocalPropertyValuesListEditorModelWrapper
        extends ListEditorModelWrapper<AbstractLocalPropertyValueListEditorModel> {

        /**
         * Erzeugt einen neuen {@code LocalPropertyValuesListEditorModelWrapper} mit dem übergebenen
         * {@code AbstractLocalPropertyValueListEditorModel}.
         *
         * @param editorModel das gekapselte {@code AbstractLocalPropertyValueListEditorModel}
         */
        protected LocalPropertyValuesListEditorModelWrapper(AbstractLocalPropertyValueListEditorModel editorModel) {
            super(editorModel);
        }

        @Override
        protected void activate() {
            // Activation registers the preview listener; deactivation delegates to the model's
            // deactivate, which must unregister it to keep the pair symmetric.
            getListEditorModel().registerPreviewListener();
        }

        @Override
        protected void deactivate() {
            getListEditorModel().deactivate();
        }
    }

    /**
     * Abstraktes Modell für die Anzeige von {@link ColumnStyleConfigurationContainer}'s als Tabelle
     */
    protected abstract static class AbstractStyleClassListEditorModel
        extends AbstractColumnBasedPanelModelListEditorModel<ColumnStyleConfigurationContainer> {

        private final List<SpannedColumn> columns = new ArrayList<SpannedColumn>();
        private final PanelModel panelModel;

        /**
         * Erzeugt einen neuen {@code AbstractStyleClassListEditorModel}.
         *
         * @param domUiContext der benutzte {@link DOMUIContext}
         * @param model das {@link PanelModel} dieser Tabelle
         * @param key der Schlüssel für die Tabelle
         * @param isPropName wird nicht ausgewertet
         * @param toListkey die weiteren Schlüssel für die Liste
         */
        protected AbstractStyleClassListEditorModel(DOMUIContext domUiContext, PanelModel model, String key,
                                                    boolean isPropName, String... toListkey) {
            // isPropName is accepted but not passed on or stored.
            super(model, 0, key, toListkey);
            panelModel = model;
        }

        /**
         * Liefert das Zellformat der Masterspalte für eine leere Zeile.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            // Row -1 asks the master column for its format with no real row; columns used as
            // master must accept a negative row.
            return getColumnList().get(getMasterColumnIndex()).getCellFormat(-1, true);
        }

        @Override
        public int getColumnLabelCellSpanning(int column, int row) {
            // Header spanning follows the column's own spanning value.
            return getColumnList().get(column).getColumnSpanning();
        }

        /**
         * Liefert die Spalten zurück.
         */
        @Override
        protected List<SpannedColumn> getColumnList() {
            return columns;
        }

        /**
         * Fügt eine Spalte zu dieser Tabelle hinzu.
         *
         * @param column die hinzuzufügende Spalte
         */
        protected void addColumn(SpannedColumn column) {
            columns.add(column);
        }
    }

    /**
     * Die Klasse {@code AbstractStyleClassColumn} kapselt eine Spalte mit Stilklassen.
     *
     * @see StyleConfigDPSection#getStyleClassSelectionField(DOMUIContext)
     */
    protected abstract static class AbstractStyleClassColumn implements SpannedColumn {

        private final LNTableCellType cellType;
        private final LNCellFormat cellFormat;

        /**
         * Erzeugt eine neue {@code AbstractStyleClassColumn} und initialisiert den {@link LNCellEditor} mit einem
         * {@link StyleConfigDPSection#getStyleClassSelectionField(DOMUIContext) Auswahlfeld für Stilklassen}.
         *
         * @param domUiContext der benutzte {@link DOMUIContext}
         */
        protected AbstractStyleClassColumn(DOMUIContext domUiContext) {
            cellType = new LNTableCellType("StyleClass");
            // The shared traversable format is cloned before a cell editor is attached, so the
            // editor does not leak into every other column using that constant.
            cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            // One editor instance is created per column and reused for all rows.
            cellFormat.setCellEditor(StyleConfigDPSection.getStyleClassSelectionField(domUiContext));
        }

        @Override
        public int getColumnSpanning() {
            return 1;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            return (Data) UIText.DE("Stilklasse");
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return cellType;
        }
    }

    /**
     * Die Klasse {@code AbstractCheckBoxColumn} kapselt eine Spalte mit Checkboxen.
     */
    protected abstract static class AbstractCheckBoxColumn implements SpannedColumn {

        /**
         * Erzeugt eine neue {@code AbstractCheckBoxColumn}.
         */
        protected AbstractCheckBoxColumn() {
        }

        @Override
        public int getColumnSpanning() {
            // Checkbox columns span two header cells, unlike the other columns here, which span
            // one.
            return 2;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            // Checkbox and condition columns carry the same header label.
            return (Data) UIText.DE("Bedingung");
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
            return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }
    }

    /**
     * Die Klasse {@code AbstractConditionColumn} kapselt eine Spalte mit Bedingungen.
     */
    protected abstract static class AbstractConditionColumn implements SpannedColumn {

        private final LNTableCellType cellType;
        private final LNCellFormat cellFormat;
        private final UIContext uiContext;

        /**
         * Erzeugt eine neue {@code AbstractConditionColumn}.
         *
         * @param uiContext der benutzte {@link UIContext}
         */
        protected AbstractConditionColumn(UIContext uiContext) {
            this.cellType = new LNTableCellType("valueConditionType");
            // This clone is the one format object handed out for all editable rows.
            this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            this.uiContext = uiContext;
        }

        @Override
        public int getColumnSpanning() {
            return 1;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            return (Data) UIText.DE("Bedingung");
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
            if (isEditable(row)) {
                // The shared format gets a new editor on every call, so a returned format is only
                // valid for the row it was requested for; holding it across calls would show
                // another row's editor.
                cellFormat.setCellEditor(createConditionalCellEditor(uiContext, row));
                return cellFormat;
            }
            // Non-editable rows get the unmodified shared constant, which carries no row-specific
            // editor.
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return cellType;
        }

        /**
         * Liefert, ob die Zelle dieser Spalte in der übergebenen Reihe editierbar ist.
         *
         * @param row die übergebene Reihe
         *
         * @return <strong>true</strong> wenn die Zelle editierbar ist, ansonsten <strong>false</strong>.
         */
        protected abstract boolean isEditable(int row);

        /**
         * Erzeugt einen neuen CellEditor für {@link #getCellFormat(int, boolean)} in Abhängigkeit von der
         * übergebenen Reihe
         *
         * @param uiContext der benutzte uiContext
         * @param row die Reihe
         *
         * @return einen bedingten CellEditor für diese Spalte
         */
        protected abstract LNCellEditor createConditionalCellEditor(UIContext uiContext, int row);
    }
}
