/*
 * Drives a table editor for the list of ColumnConfiguration entries that the section model holds
 * under a given key. Each table column is a Column strategy object kept in the columns list.
 * getValue, setValue, getCellFormat and getCellType dispatch to the strategy at the requested
 * column index, so the list order is the on-screen column order. Each edit reads the live list
 * from getList(), changes an entry in place, then writes the same list back with
 * sectionModel.set(key, ...). The special-feature column picks one of four shared editors by the
 * row's data type, and validators limit which feature each editor accepts.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataColumnListEditorModel extends AbstractPanelModelListEditorModel<ColumnConfiguration>
{
    /**
     * Instance formats: nameFormat, typeFormat and checkBoxFormat get their editors in
     * initCellEditors, which depends on this model's section node and type filter; rowIndexFormat
     * is used with no editor set here.
     */
    private final LNCellFormat rowIndexFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
    private final LNCellFormat nameFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat typeFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    private final LNCellFormat checkBoxFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    /**
     * These feature formats are static and shared by every instance of this class; their editors
     * depend on no instance state, so the static block configures them once when the class loads.
     */
    private static final LNCellFormat numberFeatureFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat stringFeatureFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat rowFormatFeatureFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat symbolFeatureFormat =
            LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    /**
     * Each feature editor offers the same SCRIPT_DESIGNER_FEATURES list but attaches a validator
     * that accepts only the features fitting one kind of type: number, Unicode string, row format
     * or symbol.
     */
    static
    {
        numberFeatureFormat.setCellEditor(
                new ListSelectionField(
                        DataColumn.SpecialColumnFeature.SCRIPT_DESIGNER_FEATURES,
                        new DisplayNameOrHierarchyValidator()));
        stringFeatureFormat.setCellEditor(
                new ListSelectionField(
                        DataColumn.SpecialColumnFeature.SCRIPT_DESIGNER_FEATURES,
                        new DisplayNameValidator()));
        rowFormatFeatureFormat.setCellEditor(
                new ListSelectionField(
                        DataColumn.SpecialColumnFeature.SCRIPT_DESIGNER_FEATURES,
                        new RowFormatValidator()));
        symbolFeatureFormat.setCellEditor(
                new ListSelectionField(
                        DataColumn.SpecialColumnFeature.SCRIPT_DESIGNER_FEATURES,
                        new SymbolValidator()));
    }

    private final DOMDPSectionModel sectionModel;

    private final String key;
    private final DOMUIContext uiContext;
    /**
     * Column strategies by table column index; the constructor fills indexes 0 to 4, and
     * subclasses may replace the whole set through setColumnList.
     */
    private List<Column> columns = new ArrayList<>();


    public DataColumnListEditorModel(DOMDPSectionModel model,
                                     String key,
                                     DOMUIContext uiContext)
    {
        // Without a type filter the type editor offers the default data type tree.
        this(model, key, null, uiContext);
    }

    public DataColumnListEditorModel(DOMDPSectionModel model,
                                     String key,
                                     @Nullable Iterable<ParameterCategory> dataTypeFilter,
                                     DOMUIContext uiContext)
    {
        // The initial visible row count defaults to 5.
        this(model, key, dataTypeFilter, 5, uiContext);
    }

    protected DataColumnListEditorModel(DOMDPSectionModel model,
                                        String key,
                                        int defaultRowCount,
                                        DOMUIContext uiContext)
    {
        this(model, key, null, defaultRowCount, uiContext);
    }

    private DataColumnListEditorModel(DOMDPSectionModel model,
                                      String key,
                                      @Nullable Iterable<ParameterCategory> dataTypeFilter,
                                      int defaultRowCount,
                                      DOMUIContext uiContext)
    {
        super(model, 2, defaultRowCount, LNTableCellType.STRING_CELL_TYPE, key, new String[0]);
        this.sectionModel = model;
        this.key = key;
        this.uiContext = uiContext;

        // The insertion order here is the table's column order: 0 row number, 1 primary-key flag,
        // 2 name, 3 data type, 4 special feature.
        columns.add(new RowIndexColumn());
        columns.add(new PrimaryKeyColumn());
        columns.add(new NameColumn());
        columns.add(new TypeColumn());
        columns.add(new SpecialFeatureColumn());

        // Must run after sectionModel and uiContext are assigned, because the type editor is built
        // from the section's current DOM root node and the UI context.
        initCellEditors(dataTypeFilter);
    }

    /**
     * Rejects a new name that equals any existing column name, compared case-sensitively. The
     * value becomes text through String.valueOf, so null is compared as the string "null". With
     * entries a and b, inserting b returns false and c returns true.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean isMasterColumnValueInsertable(Object value)
    {
        // return false on duplicate column names
        String varName = String.valueOf(value);
        for (ColumnConfiguration config : (List<ColumnConfiguration>)getList())
        {
            if (config.getColumnName().equals(varName))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds an entry with the given name at the index. It reuses the type builder of the entry just
     * above, or VarChar at index 0. Example: inserting at row 2 into [id: Integer, name: VarChar]
     * gives the new entry the VarChar builder of name. A non-String master value fails the cast.
     * The hook runs after the entry is in the list, before the list is written back.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void insertRow(int row, Object masterColumnValue)
    {
        List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
        DataTypeBuilder type;
        if (row == 0)
        {
            type = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        }
        else
        {
            type = modList.get(row - 1).getDataTypeBuilder();
        }

        String text = (String)masterColumnValue;
        modList.add(row, new ColumnConfiguration(text, type));

        columnConfigurationAdded(text);
        sectionModel.set(key, modList);
    }

    /**
     * Dispatches to the strategy at the column index; an index outside the columns list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getValue(int row, int column)
    {
        return columns.get(column).getValue(row);
    }

    /**
     * The strategy changes the entry in place; storing the list under the key again is what lets
     * the section model see the change.
     */
    @Override
    public void setValue(int row, int column, Object value)
    {
        List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
        columns.get(column).setValue(row, value);
        sectionModel.set(key, modList);
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column)
    {
        return columns.get(column).getCellFormat(row);
    }

    /**
     * Empty rows below the data use the name format, so a new entry starts as plain text in the
     * StringField editor.
     */
    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
        return nameFormat;
    }

    @Override
    public LNTableCellType getCellType(int row, int column)
    {
        return columns.get(column).getCellType();
    }

    @Override
    public @NotNull Data getColumnLabel(int row, int column)
    {
        return columns.get(row).getColumnLabel();
    }

    /**
     * Expects row indexes in ascending order. Each removal shifts later entries down by one, so
     * offset subtracts the number already removed. For rows [1, 3] this removes index 1, then
     * index 3 - 1 = 2, which is the entry that was originally at 3.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void removeRows(List<Integer> rows)
    {
        int offset = 0;
        List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();

        for (Integer row : rows)
        {
            modList.remove(row + (offset--));
        }
        sectionModel.set(key, modList);
    }

    /**
     * Called when an existing column name gets modified in the model.
     */
    protected void columnNameChanged(String oldName, String newName) {}

    /**
     * Called when a new column name is added to the model.
     */
    protected void columnConfigurationAdded(String columnName) {}

    /**
     * Clears and refills the existing list, so all dispatch methods use the given strategies, in
     * the given order, from then on.
     */
    protected void setColumnList(List<Column> columns)
    {
        this.columns.clear();
        this.columns.addAll(columns);
    }

    // Initializes the field editors for working with the actual (variable) table content, consisting of
    // name and type plus a check box for primary-key membership.
    private void initCellEditors(@Nullable Iterable<ParameterCategory> dataTypeFilter)
    {
        // the cell editor fields for the 2 (variable) content colums
        nameFormat.setCellEditor(new StringField());
        // A null filter selects the default type tree; otherwise only types from the given
        // parameter categories are offered.
        if (dataTypeFilter == null)
        {
            typeFormat.setCellEditor(
                DataTypeTreeSelectionField.createDefault(
                        sectionModel.getCurrentNode().getDOMRootNode(),
                        uiContext));
        }
        else
        {
            typeFormat.setCellEditor(
                DataTypeTreeSelectionField.createForCategories(
                        sectionModel.getCurrentNode().getDOMRootNode(),
                        dataTypeFilter,
                        uiContext));
        }

        // the boolean check box for the PK column
        LNCheckBox checkBox = new LNCheckBox();
        // One check box object is both the editor and, through its renderer, the display for the
        // primary-key cells.
        checkBoxFormat.setCellEditor(checkBox);
        checkBoxFormat.setCellRenderer(checkBox.getCellRenderer());
    }

    /**
     * Strategy for one table column; row is an index into the model's configuration list, and the
     * label takes no row.
     */
    protected interface Column
    {
        @NotNull Data getColumnLabel();

        LNCellFormat getCellFormat(int row);

        LNTableCellType getCellType();

        Object getValue(int row);

        void setValue(int row, Object value);
    }

    /**
     * Read-only column: setValue ignores input, and getCellType returns null instead of a cell
     * type.
     */
    public class RowIndexColumn implements Column
    {
        @Override
        public @NotNull Data getColumnLabel()
        {
            return Text.valueOf("#");
        }

        @Override
        public LNCellFormat getCellFormat(int row)
        {
            return rowIndexFormat;
        }

        @Override
        public LNTableCellType getCellType()
        {
            return null;
        }

        @Override
        public Object getValue(int row)
        {
            // Shows the one-based position, so row 0 shows 1 and row 4 shows 5.
            return new FormattedNumber(row + 1, 0, true);
        }

        @Override
        public void setValue(int row, Object value) {}
    }

    public class PrimaryKeyColumn implements Column
    {
        @Override
        public @NotNull Data getColumnLabel()
        {
            return UIText.DE("PS");
        }

        @Override
        public LNCellFormat getCellFormat(int row)
        {
            return checkBoxFormat;
        }

        @Override
        public LNTableCellType getCellType()
        {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(int row)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            return modList.get(row).isPrimaryKeyColumn();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(int row, Object value)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            // Anything other than a Boolean, including null, clears the primary-key flag.
            Boolean flag = value instanceof Boolean ? (Boolean)value : Boolean.FALSE;
            modList.get(row).setPrimaryKeyColumn(flag);
        }
    }

    public class NameColumn implements Column
    {
        @Override
        public @NotNull Data getColumnLabel()
        {
            return UIText.DE("Spaltenname");
        }

        @Override
        public LNCellFormat getCellFormat(int row)
        {
            return nameFormat;
        }

        @Override
        public LNTableCellType getCellType()
        {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public String getValue(int row)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            return modList.get(row).getColumnName();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(int row, Object value)
        {
            // The old name is read before the change, so columnNameChanged receives both the
            // previous and the new name.
            String oldName = getValue(row);
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            ColumnConfiguration config = modList.get(row);
            String newName = (String)value;
            config.setColumnName(newName);

            columnNameChanged(oldName, newName);
        }
    }

    public class TypeColumn implements Column
    {
        @Override
        public @NotNull Data getColumnLabel()
        {
            return UIText.DE("Datentyp");
        }

        @Override
        public LNCellFormat getCellFormat(int row)
        {
            return typeFormat;
        }

        @Override
        public LNTableCellType getCellType()
        {
            return LNTableCellType.DATA_TYPE_BUILDER_CELL_TYPE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(int row)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            return modList.get(row).getDataTypeBuilder();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(int row, Object value)
        {
            if (value != null) // ignore null values
            {
                List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
                DataTypeBuilder type = (DataTypeBuilder)value;
                ColumnConfiguration config = modList.get(row);
                config.setDataTypeBuilder(type);

                // keep the current hint only if it is still allowed for the new type
                UserDefinedDataType baseType = type.getDataType();
                DataColumn.SpecialColumnFeature oldFeature = null;
                DataColumn.SpecialColumnFeature feature = config.getHint();
                // The hint survives only when one is set, the new builder yields a data type and
                // the feature accepts that type's base type. In all other cases oldFeature stays
                // null and the hint is cleared, so a hint that isAllowedFor rejects never outlives
                // a type change.
                if (feature != null && baseType != null && feature.isAllowedFor(baseType.getBaseDataType()))
                {
                    oldFeature = feature;
                }
                config.setHint(oldFeature);
            }
        }
    }

    public class SpecialFeatureColumn implements Column
    {
        @Override
        public @NotNull Data getColumnLabel()
        {
            return UIText.DE("Besonderheit");
        }

        /**
         * Chooses the editor from the row's base type. The NUMBER category gets the number editor.
         * The STRING category gets the string editor only when the type's NIL value is
         * UnicodeData. RowFormat and Symbol get their own editors. The category checks come before
         * the type checks. A missing or Unknown base type, and every other type, return null,
         * which leaves the cell without a feature editor.
         */
        @Override
        public LNCellFormat getCellFormat(int row)
        {
            @SuppressWarnings("unchecked")
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            DataTypeBuilder typeBuilder = modList.get(row).getDataTypeBuilder();
            UserDefinedDataType baseType = typeBuilder.getDataType();
            if (baseType == null || Util.equals(baseType.getBaseDataType(), Unknown.TYPE))
            {
                return null;
            }

            ParameterCategory cat = baseType.getBaseDataType().getCategory();

            if (cat == ParameterCategory.NUMBER)
            {
                return numberFeatureFormat;
            }
            else if (cat == ParameterCategory.STRING)
            {
                // A string type whose NIL value is not UnicodeData gets no feature editor.
                return baseType.NIL() instanceof UnicodeData ? stringFeatureFormat : null;
            }
            else if (Util.equals(baseType.getBaseDataType(), RowFormat.TYPE))
            {
                return rowFormatFeatureFormat;
            }
            else if (Util.equals(baseType.getBaseDataType(), Symbol.TYPE))
            {
                return symbolFeatureFormat;
            }

            return null;
        }

        @Override
        public LNTableCellType getCellType()
        {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(int row)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            return modList.get(row).getHint();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(int row, Object value)
        {
            List<ColumnConfiguration> modList = (List<ColumnConfiguration>) getList();
            ColumnConfiguration config = modList.get(row);
            DataColumn.SpecialColumnFeature feature = (DataColumn.SpecialColumnFeature)value;
            // Null skips the uniqueness scan and clears this row's hint. Example: if row 0 already
            // has DISPLAY_NAME, setting it on row 2 leaves row 2 unchanged, and setting it again
            // on row 0 also returns without change.
            if (feature != null)
            {
                // avoid setting the same 'special feature' multiple times
                for (ColumnConfiguration cfg : modList)
                {
                    if (cfg.getHint() == feature)
                    {
                        return;
                    }
                }
            }

            config.setHint(feature);
        }
    }

    /**
     * Used for number columns: passes DISPLAY_NAME or HIERARCHY_LEVEL by identity, and any other
     * selection, including null, raises a SelectionException carrying a user-facing message.
     */
    private static class DisplayNameOrHierarchyValidator implements SelectionFieldValidator
    {
        @Override
        public void checkSelection(Object obj)
                throws SelectionException
        {
            if (obj == DataColumn.SpecialColumnFeature.DISPLAY_NAME) return;
            if (obj == DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL) return;

            throw new SelectionException(UIText.DE("Bitte " +
                    "wählen Sie die Besonderheit 'Anzeigename' oder 'Hierarchieebene'!"));
        }
    }

    /**
     * Used for Unicode string columns: only DISPLAY_NAME passes.
     */
    private static class DisplayNameValidator implements SelectionFieldValidator
    {
        @Override
        public void checkSelection(Object obj)
                throws SelectionException
        {
            if (obj == DataColumn.SpecialColumnFeature.DISPLAY_NAME) return;

            throw new SelectionException(UIText.DE("Bitte " +
                    "wählen Sie die Besonderheit 'Anzeigename'!"));
        }
    }

    /**
     * Used for row-format columns: only ROW_FORMAT passes.
     */
    private static class RowFormatValidator implements SelectionFieldValidator
    {
        @Override
        public void checkSelection(Object obj)
                throws SelectionException
        {
            if (obj == DataColumn.SpecialColumnFeature.ROW_FORMAT) return;

            throw new SelectionException(UIText.DE("Bitte " +
                    "wählen Sie die Besonderheit 'Zeilenformat'!"));
        }
    }

    /**
     * Used for symbol columns: only SYMBOL passes.
     */
    private static class SymbolValidator implements SelectionFieldValidator
    {
        @Override
        public void checkSelection(Object obj)
                throws SelectionException
        {
            if (obj == DataColumn.SpecialColumnFeature.SYMBOL) return;

            throw new SelectionException(UIText.DE("Bitte " +
                    "wählen Sie die Besonderheit 'Symbol'!"));
        }
    }
}
