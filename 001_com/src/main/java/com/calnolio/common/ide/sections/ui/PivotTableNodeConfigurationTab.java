/*
 * Builds a pivot table configuration tab with two mandatory table pickers, one for rows and one
 * for columns, plus a one-row, four-column sheet that edits the value table and the row, column
 * and value IDs held in the section model. The sheet stores no data of its own:
 * SectionModelCellFormula reads and writes each cell straight from the model by column index.
 * Model listeners keep the sheet current: they rebuild the ID cell editors when the value table
 * changes and redraw the sheet when any of the three IDs changes.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

/**
 * Detail panel tab for editing a pivot table node.
 */
public class PivotTableNodeConfigurationTab extends AbstractIDEDetailPanelTab
{
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = PivotTableNodeConfigurationTab::new;

    private final NodeReferencePanel rowTablePanel;
    private final NodeReferencePanel columnTablePanel;
    private final Sheet sheet;
    private final SheetTable sheetTable;
    /**
     * Format for the value-table cell; it is a clone, so the table reference editor set in the
     * constructor goes on this copy and not on the factory's shared format.
     */
    private final LNCellFormat valueCellFormat;

    public PivotTableNodeConfigurationTab(IDEContext context, IDEDPSectionModel model)
    {
        super(context, model, UIText.DE("Konfiguration"));

        sheet = new Sheet();
        sheetTable = new SheetTable(sheet);
        valueCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        rowTablePanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY, Collections.singletonList(NodeClassType.TABLE))
                        .modelAndKey(model, "pivotTableRowTableNode")
                        .hintMessage(UIText.DE("Bitte wählen Sie eine Tabelle!")).build(context);

        columnTablePanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY, Collections.singletonList(NodeClassType.TABLE))
                        .modelAndKey(model, "pivotTableColumnTableNode")
                        .hintMessage(UIText.DE("Bitte wählen Sie eine Tabelle!")).build(context);

        valueCellFormat.setCellEditor(new IDENodeReferenceCellEditor(context, Collections.singletonList(NodeClassType.TABLE), null));

        // Runs last because it reads the panels, the sheet and valueCellFormat, which must all be
        // assigned first.
        buildRows();
    }

    @Override
    public void activate()
    {
        // nothing to do
    }

    @Override
    public void deactivate()
    {
        // nothing to do
    }

    private void buildRows()
    {
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Zeilen:")), rowTablePanel);

        addRowWithLabel(LNLabel.createCaption(UIText.DE("Spalten:")), columnTablePanel);

        addRowWithLabel(LNLabel.createCaption(UIText.DE("Werte:")), sheetTable);

        initSheetLayout();

        // A new value table changes which column names the three ID cells offer, so their editors
        // are rebuilt.
        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("pivotTableValueTableNode",
                (PropertyChangeEvent propertyChangeEvent) ->
                {
                    refreshValueCellEditors();
                });

        // Shared by the three ID keys; it only redraws, since the formula fetches fresh values
        // from the model.
        PropertyChangeListener bodyChangeListener = (PropertyChangeEvent propertyChangeEvent) ->
        {
            sheet.fireSheetChanged();
        };

        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("pivotTableRowID",
                bodyChangeListener);

        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("pivotTableColumnID",
                bodyChangeListener);

        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("pivotTableValueID",
                bodyChangeListener);
    }

    private void initSheetLayout()
    {
        // Clearing first leaves exactly four columns and one row, whatever the sheet held before.
        sheet.removeAllColumns();
        sheet.removeAllColumnLabels();
        sheet.removeAllRows();

        // Four columns match the indexes 0 to 3 that SectionModelCellFormula maps to model keys.
        for (int i = 0; i < 4; i++)
        {
            sheet.addColumn();
        }

        ColumnLabels columnLabels = sheet.addColumnLabels();
        columnLabels.getLabelCell(0).setValue(UIText.DE("Tabelle (DE:Darstellung)"));
        columnLabels.getLabelCell(1).setValue(UIText.DE("Zeilen-ID"));
        columnLabels.getLabelCell(2).setValue(UIText.DE("Spalten-ID"));
        columnLabels.getLabelCell(3).setValue(UIText.DE("Wert"));

        // The single row takes its cell values from the model through the formula rather than
        // storing them.
        sheet.addRow().setFormula(new SectionModelCellFormula(getDPSectionModel()));

        Cell valuesCell = sheet.getCell(0, 0);
        valuesCell.setFormat(valueCellFormat);

        // Called here too, so the ID cells start with editors that match the value table already
        // stored in the model.
        refreshValueCellEditors();
    }

    /**
     * Sets the format of the three ID cells in row 0 from the current value table. Without a table
     * they get the shared plain format. With a table they share a single list editor of its column
     * names, so a table with columns ARTIKEL and MENGE offers exactly those two names in each ID
     * cell.
     */
    private void refreshValueCellEditors()
    {
        IDETableNode selectedValueTable = (IDETableNode) getDPSectionModel().getValue("pivotTableValueTableNode");

        if (selectedValueTable == null)
        {
            sheet.getCell(0, 1).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT);
            sheet.getCell(0, 2).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT);
            sheet.getCell(0, 3).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT);
        }
        else
        {
            List<String> cellEditorItems = new ArrayList<>();

            for (ColumnConfiguration column : selectedValueTable.getColumnMetaData().getColumnList())
            {
                cellEditorItems.add(column.getColumnName().stringValue());
            }

            LNCellFormat listSelectionCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            listSelectionCellFormat.setCellEditor(new ListSelectionField(cellEditorItems));

            sheet.getCell(0, 1).setFormat(listSelectionCellFormat);
            sheet.getCell(0, 2).setFormat(listSelectionCellFormat);
            sheet.getCell(0, 3).setFormat(listSelectionCellFormat);
        }

        // Redraws in both branches, so clearing the table also removes the list editors at once.
        sheet.fireSheetChanged();
    }

    /**
     * Maps sheet columns to section model keys: 0 to the value table, 1 to the row ID, 2 to the
     * column ID and 3 to the value ID.
     */
    private static class SectionModelCellFormula implements CellFormula
    {
        private final IDEDPSectionModel model;

        private SectionModelCellFormula(IDEDPSectionModel model)
        {
            this.model = model;
        }

        @Override
        public Object getValue(Cell cell)
        {
            try
            {
                switch (cell.getColumnIndex())
                {
                case 0:
                    return model.get("pivotTableValueTableNode");
                case 1:
                    return model.get("pivotTableRowID");
                case 2:
                    return model.get("pivotTableColumnID");
                case 3:
                    return model.get("pivotTableValueID");
                default:
                    // Any column outside 0 to 3 is rejected with an IllegalArgumentException,
                    // unlike setValue, which returns false.
                    throw new IllegalArgumentException("invalid column index: " + cell.getColumnIndex() + "!");
                }
            }
            catch (IllegalArgumentException e)
            {
                throw passThroughException(e);
            }
        }

        /**
         * Writes the edited value to the key for the cell's column and returns true. Column 0
         * stores the value as given, and any other column index changes nothing and returns false.
         */
        public boolean setValue(Cell cell, Object value)
        {
            try
            {
                switch (cell.getColumnIndex())
                {
                case 0:
                    model.set("pivotTableValueTableNode", value);
                    return true;
                case 1:
                    // ID cells are stored as Name data
                    model.set("pivotTableRowID", DataFieldUtil.convertToData(Name.TYPE, value));
                    return true;
                case 2:
                    model.set("pivotTableColumnID", DataFieldUtil.convertToData(Name.TYPE, value));
                    return true;
                case 3:
                    model.set("pivotTableValueID", DataFieldUtil.convertToData(Name.TYPE, value));
                    return true;
                default:
                    break;
                }
                return false;
            }
            catch (IllegalArgumentException e)
            {
                throw passThroughException(e);
            }
        }

        /**
         * Returns its argument unchanged, so both catch blocks rethrow the very same exception,
         * including ones raised by the model or by the conversion.
         */
        private static IllegalArgumentException passThroughException(IllegalArgumentException toPass)
        {
            return toPass;
        }
    }
}
