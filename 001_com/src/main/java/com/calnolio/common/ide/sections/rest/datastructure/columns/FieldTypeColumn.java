/*
 * Table column that shows a data structure entry's field or parameter type and lets it be changed
 * through ResourceFieldTypeCellEditor. Three factories choose between a full search editor, a
 * static-data-types-only editor and a read-only display. The shown value is the type source
 * resolved from the entry's RepositoryTypeBuilder. A shared formatter renders it for both IDE
 * nodes and DataTypes. Editable cells get a fresh format and editor per row, because the editor
 * keeps that row's entry to filter its search.
 */
package com.calnolio.common.ide.sections.rest.datastructure.columns;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.sections.rest.datastructure.ResourceFieldTypeCellEditor;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import calnolio.api.rest.contract.content.DataStructureContentValueType;

import org.jetbrains.annotations.NotNull;

/**
 * This column displays and edits the field or parameter type of a data structure entry.
 * <p>
 * To edit the field or parameter type a cell editor will be used to search for available
 * resources and data types.
 * </p>
 *
 * @param <T> the type of the data structure entry, must be a subtype of
 *        {@link IDEDataStructureEntry}
 */
public class FieldTypeColumn<T extends IDEDataStructureEntry> implements DataStructureColumn<T> {

    /**
     * Shared by all instances and all rows for read-only display; its formatter is installed once
     * in the static block below.
     */
    private static final LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    /**
     * Renders IDE nodes by node name and DataTypes by their UI name in display format, with
     * matching symbols. Any other value, including null, gives a null string and Symbol.NIL.
     */
    private static final DefaultLNCellContentFormatter displayFormatter = new DefaultLNCellContentFormatter() {
        @Override
        public String toString(Object value) {
            if (value instanceof IDENode) {
                return ((IDENode) value).getNodeName().stringValue();
            } else if (value instanceof DataType) {
                return DisplayDataFormatContextManager.toDisplayString((Data) ((DataType) value).getUIName());
            } else {
                return null;
            }
        }

        @NotNull
        @Override
        public Symbol getSymbol(Object value) {
            if (value instanceof IDENode) {
                return ((IDENode) value).getSymbol();
            } else if (value instanceof DataType) {
                return StaticDataTypeBuilder.getSymbol((DataType) value);
            } else {
                return Symbol.NIL;
            }
        }
    };

    static {
        traversableFormat.setCellContentFormatter((LNCellContentFormatter) displayFormatter);
    }

    private final IDEContext context;
    private final boolean staticDataTypesOnly;
    private final boolean readOnly;
    /**
     * Owner node handed to the full search editor; the static-only editor is created without it.
     */
    private final IDENode node;

    public static <T extends IDEDataStructureEntry> FieldTypeColumn<T> createFieldTypeColumn(IDEContext ctx,
        IDENode node) {
        return new FieldTypeColumn<>(ctx, false, false, node);
    }

    public static <T extends IDEDataStructureEntry> FieldTypeColumn<T> createFieldTypeColumnWithOnlyStaticDataTypesSelectable(
        IDEContext ctx, IDENode node) {
        return new FieldTypeColumn<>(ctx, false, true, node);
    }

    public static <T extends IDEDataStructureEntry> FieldTypeColumn<T> createFieldTypeReadOnly(IDEContext ctx,
        IDENode node) {
        return new FieldTypeColumn<>(ctx, true, false, node);
    }

    protected FieldTypeColumn(IDEContext ctx, boolean readOnly, boolean staticDataTypesOnly, IDENode node) {
        this.context = ctx;
        this.staticDataTypesOnly = staticDataTypesOnly;
        this.readOnly = readOnly;
        this.node = node;
    }

    @Override
    public Object getValue(T rowObject, int side) {
        RepositoryTypeBuilder typeBuilder = rowObject.getTypeBuilder();
        // Null when the entry has no type builder; otherwise the builder's type source resolved
        // through the node resolver, such as a node or a DataType.
        return typeBuilder == null ? null : typeBuilder.getTypeSource(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public boolean updateRowObject(T rowObject, Object value, int side) {
        // setType receives the raw selection from the editor, and the method reports a change
        // unconditionally.
        rowObject.setType(context, value);
        return true;
    }

    @Override
    public LNCellFormat getCellFormat(T rowObject) {
        if (readOnly) {
            return traversableFormat;
        }

        // A new clone per call keeps the per-row editor off the shared template; reusing one
        // format would tie every row's editor to a single entry.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(staticDataTypesOnly
            ? ResourceFieldTypeCellEditor.createWithStaticDataTypesOnly(context, rowObject)
            : ResourceFieldTypeCellEditor.createWithResourcesAndUserDefinedDataTypes(context, node, rowObject));
        // Editable cells use the reference editor's content formatter rather than
        // displayFormatter.
        format.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(context));
        return format;
    }

    @Override
    public Data getColumnLabel(int index) {
        return UIText.DE("Datentyp");
    }

    @Override
    public LNTableCellType getCellType(T rowObject) {
        return LNTableCellType.RQL_DATA_TYPE_BUILDER_CELL_TYPE;
    }

    /**
     * Returns the editable format, editor included, when the entry's builder is a
     * RepositoryNodeTypeBuilder whose content value type in the current user mode is not a
     * DataStructureContentValueType. Every other entry, including one without a builder, gets the
     * shared traversableFormat.
     */
    @Override
    public LNCellFormat getReadOnlyCellFormat(T rowObject) {
        UserMode mode = context.getUserDefinedConfigurationManager().getUserMode();
        if (rowObject.getTypeBuilder() instanceof RepositoryNodeTypeBuilder
            && !(rowObject.getTypeBuilder().createContentValueType(mode) instanceof DataStructureContentValueType)) {
            return getCellFormat(rowObject);
        }

        return traversableFormat;
    }
}
