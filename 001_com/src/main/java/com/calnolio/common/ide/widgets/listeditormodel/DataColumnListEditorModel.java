/*
 * Provides the table model for editing a section's list of column configurations, with six columns
 * in this order: row number, primary-key flag, identifier, name, data type and hint. The master
 * column works with Identifier values. A typed identifier is accepted only if it is not NIL and no
 * row already uses it; the new row then gets a unique name derived from the identifier and the
 * data type builder of the row before it. The row-number, name and hint columns read the current
 * list from the section model by the section key, so their numbering and uniqueness checks see
 * every row.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor.ReferenceType;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.datawrapper.data.DataColumn.SpecialColumnFeature;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableCellTypeValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list editor model for data column configurations.
 */
public class DataColumnListEditorModel extends AbstractIDEListEditorModel<ColumnConfiguration> {

    /**
     * Shared hint cell formats, each selected by HintColumn from the row's base data type. Each is
     * cloned from the traversable-left factory format, so the cell editor set on it does not touch
     * the factory's own format. The static block after each field sets the features offered;
     * number types may choose display name or hierarchy level.
     */
    public static final LNCellFormat HINT_NUMBER_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        HINT_NUMBER_FORMAT.setCellEditor(new ListSelectionField(
                Arrays.asList(SpecialColumnFeature.DISPLAY_NAME, SpecialColumnFeature.HIERARCHY_LEVEL)));
    }

    /**
     * Fallback for any resolved type that has no more specific list below: only the display-name
     * feature is offered.
     */
    public static final LNCellFormat HINT_DISPLAY_NAME_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        HINT_DISPLAY_NAME_FORMAT.setCellEditor(new ListSelectionField(
                Collections.singletonList(SpecialColumnFeature.DISPLAY_NAME)));
    }

    public static final LNCellFormat HINT_ROWFORMAT_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        HINT_ROWFORMAT_FORMAT.setCellEditor(new ListSelectionField(
                Arrays.asList(SpecialColumnFeature.DISPLAY_NAME, SpecialColumnFeature.ROW_FORMAT)));
    }

    public static final LNCellFormat HINT_SYMBOL_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        HINT_SYMBOL_FORMAT.setCellEditor(new ListSelectionField(
                Arrays.asList(SpecialColumnFeature.DISPLAY_NAME, SpecialColumnFeature.SYMBOL)));
    }

    /**
     * Bool columns may additionally be marked choosable or not editable.
     */
    public static final LNCellFormat HINT_BOOL_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    static {
        HINT_BOOL_FORMAT.setCellEditor(new ListSelectionField(
                Arrays.asList(SpecialColumnFeature.DISPLAY_NAME, SpecialColumnFeature.CHOOSABLE, SpecialColumnFeature.NOT_EDITABLE)
        ));
    }

    /**
     * Built once in the constructor and returned for the master cell of the empty insertion row.
     */
    private final LNCellFormat emptyRowCellFormat;

    public DataColumnListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String sectionKey) {
        // The argument order is the display order of the columns. The data type column gets the
        // node that is current at construction time, and that node becomes the owner of its
        // reference editor.
        super(context, sectionModel, sectionKey, 2, new RowIndexColumn(sectionModel, sectionKey), new PrimaryKeyColumn(context),
                new DefaultDataValueColumn<>(context, Identifier.TYPE,
                        ColumnConfiguration::getColumnIdentifier,
                        ColumnConfiguration::setColumnIdentifier,
                        i -> UIText.DE("Bezeichner")),
                new NameColumn(context, sectionModel, sectionKey),
                new DataTypeColumn(context, sectionModel.getCurrentNode()),
                new HintColumn(context, sectionModel, sectionKey));
        emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Identifier.TYPE);
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return this.emptyRowCellFormat;
    }

    @Override
    public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return DataFieldCellFormatFactory.getCellType(Identifier.TYPE);
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        // Converts the raw cell input to an Identifier before checking it. For example, if a row
        // already has identifier Price, typing Price again is rejected here, as is input that
        // converts to NIL.
        Identifier id = DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Identifier.TYPE), value);
        return !id.isNIL() && !hasColumnIdentifier(id);
    }

    @Override
    protected ColumnConfiguration createNewRowObject(int index, Object value) {
        // The value is cast to Identifier below, so any other value type throws
        // ClassCastException.
        List<ColumnConfiguration> configurations = getList();
        DataTypeBuilder dataTypeBuilder;
        if (index == 0) {
            // The first row defaults to a string data type
            dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        } else {
            // For index 3, the builder of the row at index 2 is reused. This makes a run of
            // inserted columns keep the type chosen for the row above. Index 0 has no predecessor,
            // which is why it takes the VarChar builder instead.
            ColumnConfiguration prevColumnConfiguration = configurations.get(index - 1);
            dataTypeBuilder = prevColumnConfiguration.getDataTypeBuilder();
        }
        Identifier newColumnId = (Identifier) value;
        // Existing names are passed as plain strings so the helper can choose a name derived from
        // the identifier that is not yet in use.
        Name newColumnName = InternalIDEUtil.createUniqueName(newColumnId, getList().stream()
                .map(ColumnConfiguration::getColumnName)
                .map(Name::stringValue)
                .collect(Collectors.toList()));
        // Binds the new row to the node and node resolver that are current now rather than at
        // model construction.
        return ColumnConfiguration.createBuilder()
                .setOwner(getDPSectionModel().getCurrentNode())
                .setColumnIdentifier(newColumnId)
                .setColumnName(newColumnName)
                .setDataTypeBuilder(dataTypeBuilder)
                .setNodeResolver(getIDEContext().getExternalAccessManager().getNodeResolver())
                .build();
    }

    @Override
    protected ColumnConfiguration createCopy(ColumnConfiguration source) {
        // The copy is rebound to the current node and resolver, not the source's.
        return source.createCopy(getDPSectionModel().getCurrentNode(), getIDEContext().getExternalAccessManager().getNodeResolver());
    }

    /**
     * Predicate.isEqual compares with equals and tolerates null identifiers in the list.
     */
    private boolean hasColumnIdentifier(Identifier id) {
        return getList().stream()
                .map(ColumnConfiguration::getColumnIdentifier)
                .anyMatch(Predicate.isEqual(id));
    }

    /**
     * A column with an integer number per row, indicating the row index.
     */
    public static class RowIndexColumn implements Column<ColumnConfiguration> {

        private final LNCellFormat rowIndexCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

        private final IDEDPSectionModel sectionModel;

        private final String sectionKey;

        public RowIndexColumn(IDEDPSectionModel sectionModel, String sectionKey) {
            this.sectionModel = sectionModel;
            this.sectionKey = sectionKey;
        }

        @Override
        public Data getColumnLabel(int cpos) {
            return Text.valueOf("#");
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int cpos) {
            // indexOf uses equals, and the +1 makes the numbering 1-based. A row that is not in
            // the list shows 0 because indexOf returns -1.
            return sectionModel.<List<?>>get(sectionKey).indexOf(rowObject) + 1;
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object value, int cpos) {
            // The column is read-only: edits are never applied and no change is reported.
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            return rowIndexCellFormat;
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    /**
     * The column to define the primary key column(s).
     */
    public static class PrimaryKeyColumn implements Column<ColumnConfiguration> {

        private final LNCellFormat primaryKeyCellFormat;

        public PrimaryKeyColumn(IDEContext context) {
            primaryKeyCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Bool.TYPE);
        }

        @Override
        public Data getColumnLabel(int cpos) {
            return UIText.DE("PS");
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int cpos) {
            return rowObject.isPrimaryKeyColumn();
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object value, int cpos) {
            // Any value that is not a Bool, including null, clears the flag. Returning false when
            // nothing changed reports no modification.
            Bool primaryKeyColumn = value instanceof Bool ? (Bool) value : Bool.FALSE;
            if (rowObject.isPrimaryKeyColumn().equals(primaryKeyColumn)) {
                return false;
            }
            rowObject.setPrimaryKeyColumn(primaryKeyColumn);
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            return primaryKeyCellFormat;
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
        }
    }

    /**
     * The column for the data column name.
     */
    public static class NameColumn implements Column<ColumnConfiguration> {

        private final LNCellFormat nameCellFormat;

        private final @NotNull IDEDPSectionModel sectionModel;

        private final @NotNull String sectionKey;

        public NameColumn(IDEContext context, @NotNull IDEDPSectionModel sectionModel, @NotNull String sectionKey) {
            nameCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
            this.sectionModel = sectionModel;
            this.sectionKey = sectionKey;
        }

        @Override
        public Data getColumnLabel(int cpos) {
            return UIText.DE("Name");
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int cpos) {
            return rowObject.getColumnName();
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object value, int cpos) {
            Name name = DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Name.TYPE), value);
            // A rename is applied only if it differs from the current name, is not NIL and is
            // unused. The first test matters because hasColumnName also checks this row; without
            // it, re-entering a row's own name would count as taken. For example, renaming to
            // Total when another row is Total is rejected.
            if (!rowObject.getColumnName().equals(name) && !name.isNIL() && !hasColumnName(name)) {
                rowObject.setColumnName(name);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            return nameCellFormat;
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            return DataFieldCellFormatFactory.getCellType(Name.TYPE);
        }

        private boolean hasColumnName(Name name) {
            return getColumnConfigurations().stream()
                    .map(ColumnConfiguration::getColumnName)
                    .anyMatch(Predicate.isEqual(name));
        }

        private List<ColumnConfiguration> getColumnConfigurations() {
            // Reads the live list on each call, so rows added after construction are included.
            return sectionModel.get(sectionKey);
        }
    }

    /**
     * The column for the data type definition.
     */
    public static class DataTypeColumn extends AbstractDataTypeColumn<ColumnConfiguration> {

        private final LNCellFormat editorCellFormat;

        public DataTypeColumn(IDEContext ideContext, IDENode node) {
            super(ideContext);
            // The inherited cellFormat is cloned so that the reference editor is attached only to
            // this copy and the base format stays unchanged.
            editorCellFormat = cellFormat.cloneFormat();
            @SuppressWarnings({"unchecked", "rawtypes"})
            final IDEReferenceCellEditor cellEditor
                    = new IDEReferenceCellEditor.Builder(ReferenceType.DATA_TYPE).owner(node).build(ideContext);
            editorCellFormat.setCellEditor(cellEditor);
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int cpos) {
            return rowObject.getDataTypeBuilder();
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object value, int cpos) {
            // Applies the value only if it is a valid data type source and differs from the
            // current one. The inherited ideContext is passed along to set it.
            if (DataTypeBuilder.isValidSource(value)
                    && !rowObject.getDataTypeBuilder().hasEqualSource(value)) {
                rowObject.setDataTypeSource(ideContext, value);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            // Only rows whose value source is Input get the format with the data type reference
            // editor. All other rows get the base format.
            return rowObject.getValueSourceConfiguration().getValueSource() == ValueSourceType.Input ? editorCellFormat : cellFormat;
        }
    }

    /**
     * The column for data columns features like the display name etc.
     */
    public static class HintColumn implements Column<ColumnConfiguration> {

        /**
         * The converter passes values through unchanged and is compatible only with this same
         * instance, so hint values match only other hint cells. The self-reference inside the
         * anonymous class is evaluated when called, after the field is assigned.
         */
        private static final LNTableCellType featureCellType = new LNTableCellType(
                "SpecialColumnFeature", new LNTableCellTypeValueConverter() {
            @Override
            public @Nullable Object convertValue(@Nullable Object value) {
                return value;
            }

            @Override
            public boolean isCompatibleWith(@Nullable LNTableCellType cellType) {
                return cellType == featureCellType;
            }
        });

        private final IDEContext context;

        private final IDEDPSectionModel sectionModel;

        private final String sectionKey;

        public HintColumn(IDEContext context, IDEDPSectionModel sectionModel, String sectionKey) {
            this.context = context;
            this.sectionModel = sectionModel;
            this.sectionKey = sectionKey;
        }

        @Override
        public Data getColumnLabel(int cpos) {
            return UIText.DE("Besonderheit");
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int cpos) {
            return rowObject.getHint();
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object value, int cpos) {
            // Compares by reference. A non-null value that is not a SpecialColumnFeature throws
            // ClassCastException in the cast. Setting null clears the hint, because isFeatureInUse
            // accepts null as unused. A feature already held by any other row is refused, so each
            // feature appears on at most one row.
            if (rowObject.getHint() != value && !isFeatureInUse((SpecialColumnFeature) value)) {
                rowObject.setHint((SpecialColumnFeature) value);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            // If the row's type cannot be resolved, or its base type is Unknown, null is returned
            // and no hint format is offered.
            UserDefinedDataType type = rowObject.getDataTypeBuilder()
                    .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
            if (type != null && !Util.equals(type.getBaseDataType(), Unknown.TYPE)) {
                // The number category is tested first, so it takes precedence over the specific
                // type checks that follow.
                if (Objects.requireNonNull(type.getBaseDataType()).getCategory() == ParameterCategory.NUMBER) {
                    return HINT_NUMBER_FORMAT;
                } else if (Util.equals(type.getBaseDataType(), RowFormat.TYPE)) {
                    return HINT_ROWFORMAT_FORMAT;
                } else if (Util.equals(type.getBaseDataType(), Symbol.TYPE)) {
                    return HINT_SYMBOL_FORMAT;
                } else if (Util.equals(type.getBaseDataType(), Bool.TYPE)) {
                    return HINT_BOOL_FORMAT;
                }
                return HINT_DISPLAY_NAME_FORMAT;
            }
            return null;
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            return featureCellType;
        }

        private boolean isFeatureInUse(SpecialColumnFeature feature) {
            if (feature == null) {
                return false;
            }
            // Scans every row. The row being edited cannot match, because updateRowObject has
            // already ruled out a value equal to its current hint.
            return sectionModel.<List<ColumnConfiguration>>getValue(sectionKey)
                    .stream()
                    .anyMatch(def -> def.getHint() == feature);
        }
    }
}
