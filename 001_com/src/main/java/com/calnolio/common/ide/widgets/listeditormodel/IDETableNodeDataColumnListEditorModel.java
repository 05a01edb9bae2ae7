/*
 * Provides the list-editor model for the columns of a table node, where each row is a
 * ColumnConfiguration and the columns are handed to the superclass in the order given in the
 * constructor. The value-source column lets the user pick one of three value-source types, and
 * picking one replaces the row's configuration with a new one created for the current table node.
 * The details column then reads that row's value source to choose its format, cell type, value and
 * editor. ScriptTable rows reference another table node, and FI_DataModel rows are edited through
 * a dialog. Setting a table reference also copies the referenced table's primary-key column data
 * type into the row, so the value source has to be chosen before the details are edited.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.FIValueSourceConfigurationTableDialogCreator;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public class IDETableNodeDataColumnListEditorModel extends TableDataColumnListEditorModel {
    /**
     * Column showing each row's value-source type, edited through a list selection field holding a
     * fixed set of types.
     */
    private static class ValueSourceColumn implements Column<ColumnConfiguration> {
        /**
         * This column's own format instance; configureEditor attaches the selection editor to it
         * during construction.
         */
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNTableCellType cellType = new LNTableCellType("ValueSource");
        private final IDEContext context;
        private final IDEDPSectionModel sectionModel;

        private ValueSourceColumn(IDEContext context, IDEDPSectionModel sectionModel) {
            this.context = context;
            this.sectionModel = sectionModel;
            configureEditor();
        }

        @Override
        public Data getColumnLabel(int index) {
            return (Data) UIText.DE("Werteherkunft");
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            return cellType;
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int rowIndex) {
            // Returns the ValueSourceType itself, the same kind of value that the selection field
            // offers and that updateRowObject accepts.
            return rowObject.getValueSourceConfiguration().getValueSource();
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject, Object newValue, int rowIndex) {
            // Only ValueSourceType values are accepted; any other value leaves the row as it was
            // and returns false.
            if (newValue instanceof ValueSourceType) {
                // The section's current node is read at each update and cast, so it must be an
                // IDETableNode at that moment or the cast throws ClassCastException.
                ValueSourceConfiguration configuration =
                        ValueSourceConfiguration.create((ValueSourceType) newValue,
                        (IDETableNode) sectionModel.getCurrentNode());
                rowObject.setValueSourceConfiguration(context, configuration);
                return true;
            }
            return false;
        }

        private void configureEditor() {
            // Resource is not offered here, although DetailsColumn.getValue also handles Resource
            // rows.
            ValueSourceType[] types = {ValueSourceType.Input, ValueSourceType.ScriptTable,
                    ValueSourceType.FI_DataModel};

            ListSelectionField selectionField
                    = new ListSelectionField(new DefaultLNComboBoxModel(types));
            cellFormat.setCellEditor(selectionField);
        }
    }

    /**
     * Column whose format, cell type, shown value and accepted edits all depend on the row's
     * current value source, as read through valueSourceOf.
     */
    private static class DetailsColumn implements Column<ColumnConfiguration> {
        /**
         * plainFormat carries the FI dialog editor for FI_DataModel rows, and tableFormat carries
         * the table-node reference editor for ScriptTable rows; both are set in bindEditors.
         */
        private final LNCellFormat plainFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNCellFormat tableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNTableCellType cellType;

        private final IDEContext context;

        private DetailsColumn(IDEContext context,
                              IDENode currentNode,
                              Predicate<IDENode> qualifier) {
            this.context = context;

            bindEditors(currentNode, qualifier);
            // The cell type name embeds the encoded editor UUID of the IDE panel, so each editor
            // gets a distinct ScriptTable reference cell type.
            cellType = new LNTableCellType("IDETableReference of IDE" +
                    context.getIDEPanel().getEditorUUID().encode());
        }

        @Override
        public Data getColumnLabel(int index) {
            return (Data) UIText.DE("Details");
        }

        @Override
        public LNCellFormat getCellFormat(ColumnConfiguration rowObject) {
            // Input rows, and any source other than the two listed cases, get a null format.
            switch (valueSourceOf(rowObject)) {
                case ScriptTable:
                    return tableFormat;
                case FI_DataModel:
                    return plainFormat;
                default: return null;
            }
        }

        @Override
        public LNTableCellType getCellType(ColumnConfiguration rowObject) {
            // Only ScriptTable rows get the panel-specific cell type; every other source uses
            // NO_COPY_PASTE_SUPPORTED.
            switch (valueSourceOf(rowObject)) {
                case ScriptTable:
                    return cellType;
                default: return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
            }
        }

        @Override
        public Object getValue(ColumnConfiguration rowObject, int rowIndex) {
            ValueSourceConfiguration valueSourceConfiguration =
                    rowObject.getValueSourceConfiguration();
            switch (valueSourceConfiguration.getValueSource()) {
                case ScriptTable:
                    ScriptTableValueSourceConfiguration tableConfig =
                            (ScriptTableValueSourceConfiguration) valueSourceConfiguration;
                    // Shows the referenced table node, resolved through the external access
                    // manager's node resolver on every read.
                    return tableConfig.getTableReference(context.getExternalAccessManager().getNodeResolver());
                case Resource:
                // Resource and FI_DataModel rows show the configuration object itself, which
                // FIValueSourceCellEditor treats as content only if it is an
                // FIValueSourceConfiguration.
                case FI_DataModel:
                    return valueSourceConfiguration;
            }
            // Input rows fall through the switch and show null.
            return null;
        }

        @Override
        public boolean updateRowObject(ColumnConfiguration rowObject,
                                       Object newValue,
                                       int rowIndex) {
            ValueSourceConfiguration valueSourceConfiguration =
                    rowObject.getValueSourceConfiguration();
            switch (valueSourceConfiguration.getValueSource()) {
                case ScriptTable:
                    ScriptTableValueSourceConfiguration tableConfig =
                            (ScriptTableValueSourceConfiguration) valueSourceConfiguration;
                    // For ScriptTable rows the new value is expected to be the IDETableNode chosen
                    // in the reference editor.
                    IDETableNode node = (IDETableNode) newValue;
                    // If setTableReference returns false, the code breaks out to return false and
                    // the row's data type stays unchanged.
                    if (tableConfig.setTableReference(context, node)) {
                        // Takes the primary-key column data type of the referenced table; when it
                        // is null, the row keeps its current data type source.
                        DataTypeBuilder typeBuilder =
                                ScriptTableValueSourceConfiguration.getPrimaryKeyColumnDataType(node);
                        if (typeBuilder != null)
                            rowObject.setDataTypeSource(context, typeBuilder);
                        return true;
                    }
                    break;
                case FI_DataModel:
                    // The old configuration is killed before the dialog result replaces it on the
                    // row.
                    valueSourceConfiguration.kill(context);
                    rowObject.setValueSourceConfiguration(context, (ValueSourceConfiguration) newValue);
                    return true;
                // Input, Resource and any other source throw here instead of returning false.
                default: throw new UnsupportedOperationException(
                        "snh: set details is not supported for value source: " +
                                valueSourceConfiguration.getValueSource());
            }
            return false;
        }

        private void bindEditors(IDENode node,
                                 Predicate<IDENode> qualifier)
        {
            // The table editor offers only TABLE nodes, filtered further by the caller's qualifier
            // and resolved relative to the node captured at construction.
            tableFormat.setCellEditor(
                    new IDENodeReferenceCellEditor(context, Collections
                            .singletonList(NodeClassType.TABLE), qualifier, node));
            plainFormat.setCellEditor(
                    new FIValueSourceCellEditor(context, node));
        }

        private ValueSourceType valueSourceOf(ColumnConfiguration rowObject) {
            return rowObject.getValueSourceConfiguration().getValueSource();
        }
    }

    /**
     * Complex-data cell editor that edits an FIValueSourceConfiguration in a dialog bound to the
     * context and node given at construction.
     */
    private static class FIValueSourceCellEditor
        extends ComplexDataCellEditor<FIValueSourceConfiguration>
    {
        private final IDEContext context;
        private final IDENode node;

        private FIValueSourceCellEditor(IDEContext context, IDENode node) {
            super(context);
            this.context = context;
            this.node = node;
        }

        /**
         * Null, or any object that is not an FIValueSourceConfiguration, counts as empty.
         */
        public boolean isEmptyContent(Object o) {
            return getValidContent(o) == null;
        }

        @Override protected FIValueSourceConfiguration getValidContent(Object o) {
            return o instanceof FIValueSourceConfiguration? (FIValueSourceConfiguration) o : null;
        }
        @Override
        protected ComplexDataResult<FIValueSourceConfiguration> showDialog(
                UIContext callingLocation,
                @NotNull Data label,
                Mode mode,
                boolean changeName,
                FIValueSourceConfiguration content)
        {
            // The dialog receives the stored context and node, not the calling UI location.
            return FIValueSourceConfigurationTableDialogCreator
                    .showDialog(context, node, label, mode, content);
        }
    }

    public IDETableNodeDataColumnListEditorModel(IDEContext context,
                                                 IDEDPSectionModel sectionModel,
                                                 String successorUUID,
                                                 Predicate<IDENode> tableNodeQualifier)
    {
        // DetailsColumn and DataTypeColumn take the section's current node once, here, while
        // ValueSourceColumn asks the section model for it on every update. The third column edits
        // the row's identifier through the ColumnConfiguration getter and setter references.
        super(context, sectionModel, successorUUID, 2,
                new DataColumnListEditorModel.RowIndexColumn(sectionModel, successorUUID),
                new DataColumnListEditorModel.PrimaryKeyColumn(context),
                new DefaultDataValueColumn<>(
                        context,
                        Identifier.TYPE,
                        ColumnConfiguration::getColumnIdentifier,
                        ColumnConfiguration::setColumnIdentifier,
                        i -> (Data) UIText.DE("Bezeichner")),
                new DataColumnListEditorModel.NameColumn(context, sectionModel, successorUUID),
                new ValueSourceColumn(context, sectionModel),
                new DetailsColumn(context, sectionModel.getCurrentNode(), tableNodeQualifier),
                new DataColumnListEditorModel.DataTypeColumn(context, sectionModel.getCurrentNode()),
                new DataColumnListEditorModel.HintColumn(context, sectionModel, successorUUID)
        );
    }
}
