/*
 * Builds the "Felder" row of a data structure section: a list editor over the section model's
 * "propertyEntryList" entries. The editor model holds nine real columns and maps them onto the
 * visible ones according to three flags. A row component keeps those flags in step with the
 * section model's RQL, SQL and view properties while it is active, and re-applies the model after
 * each change. Helper column classes add two-row header labels, unique-name and unique-feature
 * checks, and a special-feature cell whose format depends on the entry's data type.
 */
package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.CreateRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.FieldTypeColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.IsArrayColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ReadRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.UpdateRequirementColumn;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractColumnHidingIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.DataColumnListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableCellTypeValueConverter;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class DataStructureRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel sectionModel) {
        // One editor, model and row component are created per call and tied together through the
        // component's constructor.
        ListEditor listEditor = new ListEditor();
        EntryListEditorModel entryListEditorModel = new EntryListEditorModel(ctx, sectionModel);
        EntryListRowComponent entryListRowComponent = new EntryListRowComponent(sectionModel, entryListEditorModel, listEditor);
        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Felder")), entryListRowComponent, FormAlignment.WEST);
    }

    /**
     * Keeps the editor model's flags in sync with the section model while the row is active.
     */
    private static class EntryListRowComponent implements RowMainComponent {
        private final ListEditor listEditor;
        private final IDEDPSectionModel model;
        /**
         * The listeners are kept in fields because deactivate must remove the same instances that
         * activate registered.
         */
        private final PropertyChangeListener rqlListener;
        private final PropertyChangeListener sqlListener;
        private final PropertyChangeListener viewListener;

        private EntryListRowComponent(IDEDPSectionModel model, EntryListEditorModel entryListEditorModel, ListEditor listEditor) {
            this.model = model;
            this.listEditor = listEditor;
            listEditor.setModel(entryListEditorModel);
            this.rqlListener = evt -> {
                // After a flag changes, the same model is set on the editor again so it picks up
                // the new column count and mapping.
                entryListEditorModel.rqlSupported = ((Bool) evt.getNewValue()).booleanValue();
                listEditor.setModel(entryListEditorModel);
            };
            this.sqlListener = evt -> {
                entryListEditorModel.sqlSupported = ((Bool) evt.getNewValue()).booleanValue();
                listEditor.setModel(entryListEditorModel);
            };
            this.viewListener = evt -> {
                entryListEditorModel.viewSupported = ((Bool) evt.getNewValue()).booleanValue();
                listEditor.setModel(entryListEditorModel);
            };
        }

        @Override
        public Component getComponent() {
            return listEditor;
        }

        @Override
        public void activate() {
            // Registers each listener through registerAndExecutePropertyChangeListener on the
            // section model, one per support flag.
            this.model.registerAndExecutePropertyChangeListener("propertyRQLSupported", rqlListener);
            this.model.registerAndExecutePropertyChangeListener("propertySQLSupported", sqlListener);
            this.model.registerAndExecutePropertyChangeListener("propertyViewSupported", viewListener);
        }

        @Override
        public void deactivate() {
            // Removes the listeners through the model's property change facade, so flag changes
            // have no effect while the row is inactive.
            this.model.getPropertyChangeFacade().removePropertyChangeListener(rqlListener);
            this.model.getPropertyChangeFacade().removePropertyChangeListener(sqlListener);
            this.model.getPropertyChangeFacade().removePropertyChangeListener(viewListener);
        }

    }

    /**
     * Column order is fixed: 0 type, 1 array, 2 identifier, 3 name, 4 RQL, 5 read and 6 update
     * requirements, 7 primary key, 8 special feature. The three flags hide groups of these by
     * remapping indices.
     */
    private static class EntryListEditorModel extends AbstractColumnHidingIDEListEditorModel<IDEDataStructureEntry> {
        private boolean rqlSupported;
        private boolean sqlSupported;
        private boolean viewSupported;

        /**
         * Creates an {@link AbstractColumnHidingIDEListEditorModel} with the given {@link IDEContext} and the property key and list of columns in the given {@link IDEDPSectionModel}.
         *
         * @param ctx          context
         * @param sectionModel model of section
         */
        protected EntryListEditorModel(IDEContext ctx, IDEDPSectionModel sectionModel) {
            // The primary-key column's header reads "SQL" in label row 0 and "PS" in row 1.
            super(ctx, sectionModel, "propertyEntryList", 2, new GeneralTypeColumn(ctx, sectionModel.getCurrentNode()), new IsArrayColumn(),
                    new DefaultDataValueColumn<>(ctx, Identifier.TYPE, IDEDataStructureEntry::getIdentifier, IDEDataStructureEntry::setIdentifier, i -> UIText.DE("Bezeichner")),
                    new NameColumn(ctx, sectionModel),
                    new RqlRequirementColumn(),
                    new ReadRequirementColumn(),
                    new UpdateRequirementColumn(),
                    new DefaultDataValueColumn<>(ctx, Bool.TYPE, IDEDataStructureEntry::isPrimaryKey, IDEDataStructureEntry::setIsPrimaryKey, i -> i == 0 ? UIText.DE("SQL") : UIText.DE("PS")),
                    new SpecialFeatureColumn(ctx, sectionModel));
        }

        /**
         * Every column supplies two header labels, indexed 0 and 1 by getColumnLabel.
         */
        public int getColumnLabelRowCount() {
            return 2;
        }

        @Override
        public int getMasterColumnIndex() {
            // With RQL off, actual index 1 maps to virtual index 2, the identifier column, so that
            // column stays the master.
            return rqlSupported ? super.getMasterColumnIndex() : 1;
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object value) {
            final Identifier newIdentifier = (Identifier) DataFieldUtil.convertToData(Identifier.TYPE, value);
            // A value is accepted only if it converts to a non-NIL identifier that no existing
            // entry already uses.
            return !newIdentifier.isNIL() && getList().stream().map(IDEDataStructureEntry::getIdentifier)
                    .noneMatch(Predicate.isEqual(newIdentifier));
        }

        @Override
        public int getColumnLabelCellSpanning(int columnIdx, int rowIdx) {
            // Header row 0 groups columns. With RQL on, the general group spans virtual 0 to 3 (4
            // cells) and the requirement group spans 4 to 6 (3 cells). With RQL off, the general
            // group spans 3 cells and the requirement group is gone. The SQL and view headers span
            // one cell each or vanish with their flag.
            if (rowIdx == 0) {
                switch (getVirtualColumnIndex(columnIdx)) {
                    case 0:
                        return rqlSupported ? 4 : 3;
                    case 4:
                        return rqlSupported ? 3 : 0;
                    case 7:
                        return sqlSupported ? 1 : 0;
                    case 8:
                        return viewSupported ? 1 : 0;
                    default:
                        return 0;
                }
            } else if (columnIdx == 0) {
                // In header row 1, the first column's label covers the array column as well when
                // RQL is on, and only itself otherwise.
                return rqlSupported ? 2 : 1;
            }
            return super.getColumnLabelCellSpanning(columnIdx, rowIdx);
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), Identifier.TYPE);
        }

        @Override
        protected IDEDataStructureEntry createNewRowObject(int rowIndex, Object masterColumnValue) {
            final Identifier newIdentifier = (Identifier) DataFieldUtil.convertToData(Identifier.TYPE, masterColumnValue);
            // The new entry's name is derived from its identifier and made unique against the
            // names of all current entries.
            final Name name = InternalIDEUtil.createUniqueName(newIdentifier, getList().stream().map(IDEDataStructureEntry::getName).map(Name::stringValue).collect(Collectors.toList()));

            // The owner is the section's current node, which must be both an AbstractIDENode and
            // an IDENodeListener.
            return new IDEDataStructureEntry((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), newIdentifier, name);
        }

        @Override
        protected IDEDataStructureEntry createCopy(IDEDataStructureEntry element) {
            // Copies keep the original's owner and use the IDE's node resolver.
            return new IDEDataStructureEntry((AbstractIDENode & IDENodeListener) element.getOwner(), element, getIDEContext().getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected int getVirtualColumnCount(int actualColumnCount) {
            // Example: with all three flags off, 9 - 4 - 1 - 1 = 3 visible columns: type,
            // identifier and name.
            int result = actualColumnCount;
            if (!this.rqlSupported) {
                result = result - 4;
            }
            if (!this.sqlSupported) {
                result--;
            }
            if (!this.viewSupported) {
                result--;
            }
            return result;
        }

        @Override
        protected int getVirtualColumnIndex(int actualColumnIndex) {
            // Maps a visible index to a real column index. With RQL off, indices above 0 skip the
            // array column, and indices past 3 skip the three requirement columns. Example:
            // visible 3 becomes 4, then 7. With SQL off, indices past 6 skip the primary-key
            // column. The view flag needs no shift because its column is last.
            int result = actualColumnIndex;
            if (!this.rqlSupported) {
                if (result > 0) {
                    result++;
                }
                if (result > 3) {
                    result += 3;
                }
            }
            if (result > 6 && !this.sqlSupported) {
                result++;
            }

            return result;
        }
    }

    private static class GeneralTypeColumn extends FieldTypeColumn<IDEDataStructureEntry> {

        private GeneralTypeColumn(IDEContext ctx, IDENode node) {
            super(ctx, false, false, node);
        }

        @Override
        public Data getColumnLabel(int rowIndex) {
            // The type column serves as the "Allgemein" group header in row 0 and as its own
            // "Datentyp" label in row 1.
            return rowIndex == 0 ? UIText.DE("Allgemein") : UIText.DE("Datentyp");
        }
    }

    private static class NameColumn extends DefaultDataValueColumn<IDEDataStructureEntry, Name> {

        private final IDEDPSectionModel sectionModel;

        public NameColumn(IDEContext ctx, IDEDPSectionModel sectionModel) {
            super(ctx, Name.TYPE, IDEDataStructureEntry::getName, IDEDataStructureEntry::setName, i -> UIText.DE("Name"));
            this.sectionModel = sectionModel;
        }

        @Override
        public boolean updateRowObject(IDEDataStructureEntry object, Object data, int rowIndex) {
            // Rejects a name already held by any entry, including this entry's current name, so
            // setting an unchanged name returns false.
            final List<IDEDataStructureEntry> currentList = (List<IDEDataStructureEntry>) sectionModel.get("propertyEntryList");
            return !currentList.stream().map(IDEDataStructureEntry::getName).anyMatch(Predicate.isEqual(data)) &&
                    super.updateRowObject(object, data, rowIndex);
        }
    }

    private static class RqlRequirementColumn extends CreateRequirementColumn<IDEDataStructureEntry> {
        @Override
        public Data getColumnLabel(int rowIndex) {
            // Row 0 carries the "RQL" group header; row 1 keeps the inherited requirement label.
            return rowIndex == 0 ? UIText.DE("RQL") : super.getColumnLabel(rowIndex);
        }
    }

    private static class SpecialFeatureColumn implements Column<IDEDataStructureEntry> {

        /**
         * Cells of this type are compatible only with this exact type instance, and values pass
         * through unconverted.
         */
        private static final LNTableCellType featureCellType = new LNTableCellType("SpecialColumnFeature", new LNTableCellTypeValueConverter() {
            public Object convertValue(Object value) {
                return value;
            }

            public boolean isCompatibleWith(@Nullable LNTableCellType o) {
                return o == SpecialFeatureColumn.featureCellType;
            }
        });
        private final IDEContext context;
        private final IDEDPSectionModel model;

        private SpecialFeatureColumn(IDEContext context, IDEDPSectionModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public Object getValue(IDEDataStructureEntry entry, int rowIndex) {
            return entry.getHint();
        }

        @Override
        public boolean updateRowObject(IDEDataStructureEntry entry, Object value, int rowIndex) {
            // A feature is applied only if it differs by reference from the current hint and no
            // entry already has it. Null always passes the in-use check.
            if (entry.getHint() != value && !isFeatureInUse((DataColumn.SpecialColumnFeature) value)) {
                entry.setHint((DataColumn.SpecialColumnFeature) value);
                return true;
            }
            return false;
        }

        @Override
        public LNCellFormat getCellFormat(IDEDataStructureEntry entry) {
            // The cell format follows the entry's resolved type source. Number-category types,
            // RowFormat, Symbol and Bool each get their own hint format, and any other known
            // DataType gets the display-name format. Null is returned when there is no type
            // builder, no DataType, or the Unknown type.
            RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();
            if (typeBuilder != null) {
                final Object type = typeBuilder.getTypeSource(this.context.getExternalAccessManager().getNodeResolver());
                if (type instanceof DataType && !Util.equals(type, Unknown.TYPE)) {
                    if (Objects.requireNonNull((DataType) type).getCategory() == ParameterCategory.NUMBER) {
                        return DataColumnListEditorModel.HINT_NUMBER_FORMAT;
                    }
                    if (Util.equals(type, RowFormat.TYPE)) {
                        return DataColumnListEditorModel.HINT_ROWFORMAT_FORMAT;
                    }
                    if (Util.equals(type, Symbol.TYPE)) {
                        return DataColumnListEditorModel.HINT_SYMBOL_FORMAT;
                    }
                    if (Util.equals(type, Bool.TYPE)) {
                        return DataColumnListEditorModel.HINT_BOOL_FORMAT;
                    }
                    return DataColumnListEditorModel.HINT_DISPLAY_NAME_FORMAT;
                }
            }
            return null;
        }

        @Override
        public Data getColumnLabel(int rowIndex) {
            return rowIndex == 0 ? UIText.DE("Anzeige") : UIText.DE("Besonderheit");
        }

        @Override
        public LNTableCellType getCellType(IDEDataStructureEntry entry) {
            return featureCellType;
        }

        private boolean isFeatureInUse(DataColumn.SpecialColumnFeature featureToCheck) {
            if (featureToCheck == null) {
                return false;
            }
            // Scans every entry in the list, so at most one entry can receive a given feature
            // through this column.
            return ((List<IDEDataStructureEntry>) this.model.getValue("propertyEntryList")).stream().anyMatch(e -> e.getHint() == featureToCheck);
        }
    }
}
