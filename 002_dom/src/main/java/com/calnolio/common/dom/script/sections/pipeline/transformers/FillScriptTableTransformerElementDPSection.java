/*
 * Provides the detail-panel section for a transformer that fills a script table, working entirely
 * through keys of the shared DOMDPSectionModel. In detail-panel mode it adds a configuration tab.
 * That tab binds a tree selection field to "scriptTableElement", check boxes to "clearTable" and
 * "useAllColumns", and a list editor to ColumnListEditorModel. The list model reads
 * "inputDataColumnList", "scriptTableElement", "useAllColumns" and "columnNames", and refreshes
 * whenever any of them changes. It writes check box ticks back into the "columnNames" set. With a
 * table selected the editor shows five columns (tick, input name and type, table name and type);
 * without one it shows three.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class FillScriptTableTransformerElementDPSection extends AbstractTransformerDPSection
{
  /**
   * Creates a new {@code FillScriptTableTransformerElementDPSection} for the specified detail panel model and GUI
   * controller and sets the corresponding help ID.
   */
  public FillScriptTableTransformerElementDPSection(final DOMUIContext context, final DOMDPSectionModel model,
      final DOMGUIController.Mode mode, final DOMGUIController.Options... options)
  {
    super(context, model, HelpID.create("ScriptDesigner.FillScriptTableTransformer"), mode, options);
    // The configuration tab is built only in detail-panel section mode, and index 0 places it
    // before any tab already present.
    if (mode.isDPSection())
    {
      insertTab(0, new FillScriptTableConfigTab(model, context));
    }
  }


  @Override
  protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, final DOMDPSectionModel model)
  {
    return new InputEqualsOutputTab(model, context);
  }


  /**
   * Rows are the input columns in input order; when a table is selected, table columns that are
   * not also input columns follow them. Row indexes below the input column count therefore address
   * input column i directly.
   */
  private static class ColumnListEditorModel extends AbstractListEditorModel<String>
  {
    private DOMDPSectionModel model;


    private ColumnListEditorModel(DOMDPSectionModel model)
    {
      super(0, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
      this.model = model;
      // One listener serves all four keys, so any change re-reads rows, values and formats; the
      // column count itself switches between 3 and 5 when a table is chosen or cleared.
      final PropertyChangeListener l = new PropertyChangeListener()
      {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
          fireModelChanged();
        }
      };
      model.getPropertyChangeFacade().addPropertyChangeListener("useAllColumns", l);
      model.getPropertyChangeFacade().addPropertyChangeListener("scriptTableElement", l);
      model.getPropertyChangeFacade().addPropertyChangeListener("inputDataColumnList", l);
      model.getPropertyChangeFacade().addPropertyChangeListener("columnNames", l);
    }


    @Override
    protected List<String> getList()
    {
      // The LinkedHashSet keeps the input names first in their order and appends only unseen table
      // names. For example, inputs A, B and table columns B, C give A, B, C. Without a table the
      // plain input name list is returned, duplicates included.
      if (hasScriptTable())
      {
        List<ColumnConfiguration> inputColumns = getInputColumns();
        ScriptTable scriptTable = ((ScriptTableElement)model.get("scriptTableElement")).getValue();

        Set<String> columns = new LinkedHashSet<String>();

        for (ColumnConfiguration column : inputColumns)
        {
          columns.add(column.getColumnName());
        }
        for (DataColumn column : scriptTable.getMetaData().toDataColumnList())
        {
          columns.add(column.getColumnName());
        }
        return new ArrayList<String>(columns);
      }
      List<ColumnConfiguration> inputColumns = getInputColumns();
      final int size = inputColumns.size();
      List<String> columnNames = new ArrayList<String>(size);
      for (ColumnConfiguration column : inputColumns)
      {
        columnNames.add(column.getColumnName());
      }
      return columnNames;
    }


    /**
     * Rows are never inserted here; the editor also has add, remove and move switched off.
     */
    @Override
    public void insertRow(int i, Object value)
    {
      throw new UnsupportedOperationException();
    }


    @SuppressWarnings("unchecked")
    @Override
    public void setValue(int row, int column, Object value)
    {
      List<ColumnConfiguration> inputColumns = getInputColumns();
      if (row >= inputColumns.size() || column != 0)
      {
        return;
      }
      ColumnConfiguration columnConfiguration = inputColumns.get(row);
      Set<String> columnNames = (Set<String>)model.get("columnNames");
      if (((Boolean)value).booleanValue())
      {
        columnNames.add(columnConfiguration.getColumnName());
      }
      else
      {
        columnNames.remove(columnConfiguration.getColumnName());
      }
      // The set was changed in place, so the change is announced explicitly; this also reaches
      // this model's own listener and refreshes the editor.
      model.firePropertyChange("columnNames");
    }


    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
      return null;
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object getValue(int row, int column)
    {
      List<ColumnConfiguration> inputColumns = getInputColumns();
      if (hasScriptTable())
      {
        ColumnMetaData columnMetaData = ((ScriptTableElement)model.get("scriptTableElement")).getColumnMetaData();
        if (row < inputColumns.size())
        {
          ColumnConfiguration inputColumn = inputColumns.get(row);
          switch (column)
          {
            case 0:
            {
              // No tick value when the table lacks a column of that name, matching the plain
              // format getCellFormat gives such a cell.
              if (!columnMetaData.containsColumn(inputColumn.getColumnName()))
              {
                return null;
              }
              // "useAllColumns" shows every matching row as ticked regardless of the stored set;
              // otherwise the tick reflects membership in "columnNames".
              return ((Boolean)model.get("useAllColumns"))
                  .booleanValue()
                  ? Boolean.TRUE
                  : ((Set<String>)model.get("columnNames"))
                      .contains(inputColumn.getColumnName());
            }
            case 1:
            {
              return inputColumn.getColumnName();
            }
            case 2:
            {
              return inputColumn.getDataTypeBuilder();
            }
            case 3:
            {
              return columnMetaData.containsColumn(inputColumn.getColumnName()) ? inputColumn.getColumnName() : null;
            }
            case 4:
            {
              return columnMetaData.containsColumn(inputColumn.getColumnName())
                  ? columnMetaData.getDataTypeBuilder(inputColumn.getColumnName())
                  : null;
            }
            default:
            {
              return null;
            }
          }
        }
        // Rows past the input columns come from the table-only tail of getList, so only the table
        // name and type cells are filled.
        String column_ = getList().get(row);
        switch (column)
        {
          case 3:
          {
            return column_;
          }
          case 4:
          {
            return columnMetaData.getDataTypeBuilder(column_);
          }
          default:
          {
            return null;
          }
        }
      }
      // Without a table only the input name and type columns carry values.
      ColumnConfiguration inputColumn = inputColumns.get(row);
      switch (column)
      {
        case 1:
        {
          return inputColumn.getColumnName();
        }
        case 2:
        {
          return inputColumn.getDataTypeBuilder();
        }
        default:
        {
          return null;
        }
      }
    }


    /**
     * A table counts as selected whenever the "scriptTableElement" key holds any non-null value.
     */
    private boolean hasScriptTable()
    {
      return model.get("scriptTableElement") != null;
    }


    /**
     * Every format is a clone, so per-cell changes such as the orange foreground never alter the
     * shared factory formats.
     */
    @Override
    public LNCellFormat getCellFormat(final int row, final int column)
    {
      final List<ColumnConfiguration> inputColumns = getInputColumns();
      switch (column)
      {
        case 0:
        {
          if (hasScriptTable())
          {
            DataRowMetaData columnMetaData = ((ScriptTableElement)model.get("scriptTableElement")).getValue()
                .getMetaData();

            if (row < inputColumns.size())
            {
              ColumnConfiguration inputColumn = inputColumns.get(row);

              // Tick cells exist only for input rows whose name also appears in the table's
              // metadata.
              if (!columnMetaData.containsColumn(inputColumn.getColumnName()))
              {
                // no checkbox if target table doesn't contain destination column
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
              }
              if (((Boolean)model.get("useAllColumns")).booleanValue())
              {
                // non-editable checkbox (ticked) if all columns are being used
                return OLAPFormatFactory.NON_EDITABLE_CHECK_BOX_FORMAT.cloneFormat();
              }
              // editable checkbox
              return OLAPFormatFactory.CHECK_BOX_FORMAT.cloneFormat();
            }
          }
          // no checkbox in empty row and if not using a script table as the target
          return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        }
        case 1:
        case 3:
        {
          return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        }
        case 2:
        case 4:
        {
          final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
          // Both data type cells of a row turn orange together when the input and table types
          // differ.
          applyTypeMismatchFormat(row, inputColumns, format);
          return format;
        }
        default:
        {
          throw new IllegalArgumentException("invalid column index: " + column + "!");
        }
      }
    }


    /**
     * Leaves the format unchanged unless a table is selected, the row is an input row, the table
     * has a column of that name, and Util.equals finds the two data type builders different.
     */
    private void applyTypeMismatchFormat(final int row, final List<ColumnConfiguration> inputColumns,
        final LNCellFormat format)
    {
      if (!hasScriptTable() || row >= inputColumns.size())
      {
        return;
      }
      final ColumnMetaData columnMetaData = ((ScriptTableElement)model.get("scriptTableElement")).getColumnMetaData();
      final ColumnConfiguration inputColumn = inputColumns.get(row);
      if (!columnMetaData.containsColumn(inputColumn.getColumnName()))
      {
        return;
      }
      if (Util.equals(inputColumn.getDataTypeBuilder(), columnMetaData.getDataTypeBuilder(inputColumn.getColumnName())))
      {
        return;
      }
      format.setForeground(LookAndFeel.COLOR_FOREGROUND_ORANGE);
    }


    @Override
    public int getColumnLabelRowCount()
    {
      // Two header rows: a group row above a per-column row.
      return 2;
    }


    /**
     * In header row 0, columns 1 and 3 each span two cells. That lets "Eingabe" cover the input
     * name and type columns, and the table heading cover the table name and type columns.
     */
    @Override
    public int getColumnLabelCellSpanning(final int i, final int j)
    {
      if (j == 0)
      {
        switch (i)
        {
          case 1:
          case 3:
          {
            return 2;
          }
        }
      }
      return 1;
    }


    @Override
    @NotNull
    public UIText getColumnLabel(final int columnIndex, final int rowIndex)
    {
      // Row 0 returns the group headings; the texts for columns 2 and 4 sit under the spans of
      // columns 1 and 3.
      if (rowIndex == 0)
      {
        switch (columnIndex)
        {
          case 0:
          {
            return UIText.NIL;
          }
          case 1:
          case 2:
          {
            return UIText.DE("Eingabe");
          }
          case 3:
          case 4:
          {
            return UIText.DE("Tabelle (DE:Darstellung)");
          }
          default:
          {
            throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
          }
        }
      }
      switch (columnIndex)
      {
        case 0:
        {
          return UIText.NIL;
        }
        case 1:
        case 3:
        {
          return UIText.DE("Spaltenname");
        }
        case 2:
        case 4:
        {
          return UIText.DE("Datentyp");
        }
        default:
        {
          throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
        }
      }
    }


    @SuppressWarnings("unchecked")
    private List<ColumnConfiguration> getInputColumns()
    {
      return (List<ColumnConfiguration>)model.get("inputDataColumnList");
    }


    @Override
    public int getColumnCount()
    {
      // Five columns with a table (tick plus table name and type), three without.
      return hasScriptTable() ? 5 : 3;
    }


  }


  private class FillScriptTableConfigTab extends DOMDPSectionTab
  {
    private final PanelCheckBox allColumnsCheckBox = new PanelCheckBox(UIText.DE("Alle Spalten übernehmen"));
    private final ListEditor columnListEditor = new ListEditor();
    private final DOMTreeSelectionField tableSelectionField;
    private final PanelCheckBox clearTableCheckBox = new PanelCheckBox(UIText.DE("Tabelle leeren"));


    private FillScriptTableConfigTab(final DOMDPSectionModel model, final DOMUIContext context)
    {
      // The selection field offers the variable root folder elements of the current root, checked
      // by a validator built for script table elements.
      final AbstractUIRootNode root = (AbstractUIRootNode)context.getCurrentDOMSection().getCurrentDOMRoot();
      this.tableSelectionField = new DOMTreeSelectionField(model,
          "scriptTableElement",
          AbstractValueElementValidator.createForScriptTableElement(model), root.getVariableRootFolderElements());
      LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat().setCellEditor(new StringField());
      this.columnListEditor.setModel(new ColumnListEditorModel(model));
      // The row set follows the model's columns, so adding, removing and moving rows are disabled.
      this.columnListEditor.setAddAndRemoveAvailable(false);
      this.columnListEditor.setMoveAvailable(false);
      // Binding to "useAllColumns" means toggling this box also refreshes the list editor through
      // the listener registered by ColumnListEditorModel.
      this.allColumnsCheckBox.setModelAndKey(model, "useAllColumns");
      this.clearTableCheckBox.setModelAndKey(model, "clearTable");
      this.layoutComponents();
    }


    @Override
    @NotNull
    public Symbol getSymbol()
    {
      return Symbol.NIL;
    }


    @Override
    public Data getTabName()
    {
      return UIName.DE("Konfiguration");
    }


    @Override
    protected Data getTooltip()
    {
      return Text.NIL;
    }


    @Override
    protected void kill()
    {
      // nothing to be cleaned up
    }


    private void layoutComponents()
    {
      // Grid layout: labels in column 0, editors in column 1; table selection on row 0, clear box
      // on row 1, column editor on row 2, all-columns box on row 3.
      add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Darstellung):")));
      add(1, 0, this.tableSelectionField);
      add(1, 1, this.clearTableCheckBox);
      add(0, 2, LNLabel.createCaption(UIText.DE("Spalten:")), FormLayout.LABEL_WEST);
      add(1, 2, this.columnListEditor);
      add(1, 3, this.allColumnsCheckBox);
      setVerticalGapBefore(this.clearTableCheckBox, FormGap.MINOR_GAP);
    }
  }
}
