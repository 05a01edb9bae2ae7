/*
 * Supplies the table model for the resource entry editor in the RQL wizard, showing the list
 * property "propFieldUsageAndAliasMapping" of the current node in four columns. Only the use flag
 * and the alias can be edited and written back into the row objects. Name and data type are worked
 * out on every read from the current node and the IDE's node resolver, so they stay read-only.
 * Rows can't be created or removed, so the list only ever holds what the property already has.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.ResourceEntryConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * List editor model used within the
 * {@link RQLQueryWizardPanel} displaying the available
 * {@link com.calnolio.common.ide.nodes.pipeline.provider.rql.ResourceEntryConfiguration ResourceEntryConfigurations}
 * of a {@link com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode}.
 * */
public class ResourceEntryConfigurationListEditorModel extends AbstractIDEListEditorModel<ResourceEntryConfiguration> {

    /**
     * Constructs a new {@link ResourceEntryConfigurationListEditorModel}.
     * @param ideContext The current context.
     * @param dpSectionModel The model of the current property panel section.
     * */
    public ResourceEntryConfigurationListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        // Binds the model to the list property that holds the ResourceEntryConfiguration rows.
        super(ideContext, dpSectionModel, "propFieldUsageAndAliasMapping", 1);
        // The index passed to addColumn sets the column's position, so the table reads from left
        // to right: use flag, name, data type, alias.
        addColumn(0, new UseEntryColumn());
        addColumn(1, new NameColumn());
        addColumn(2, new DataTypeColumn());
        addColumn(3, new AliasColumn());
    }

    /**
     * A copy of the non-traversable left-aligned format, so focus skips the master column in an
     * empty row.
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
    }

    @Override
    protected ResourceEntryConfiguration createNewRowObject(int i, Object o) {
        // Any attempt to create a row fails with UnsupportedOperationException, so row creation
        // has to stay unavailable in the owning editor.
        throw new UnsupportedOperationException("snh - not implemented yet: createNewRowObject");
    }

    @Override
    protected ResourceEntryConfiguration createCopy(ResourceEntryConfiguration resourceEntryConfiguration) {
        // Only these four values go into the copy; name and data type aren't stored here, because
        // the columns compute them on demand.
        return new ResourceEntryConfiguration(resourceEntryConfiguration.getUseEntry(),
                resourceEntryConfiguration.getEntryPathUUIDs(),
                resourceEntryConfiguration.getAlias(),
                resourceEntryConfiguration.getIsIndex());
    }

    /**
     * Left empty on purpose, so removal requests from the list editor don't change the property's
     * list.
     */
    @Override
    public void removeRows(List list) {
        // Nothing to do here; rows are never removed.
    }

    // A column for the usage of a Resource Entry.
    private class UseEntryColumn implements Column<ResourceEntryConfiguration> {

        @Override
        public Object getValue(ResourceEntryConfiguration resourceEntryConfiguration, int i) {
            return resourceEntryConfiguration.getUseEntry();
        }

        @Override
        public boolean updateRowObject(ResourceEntryConfiguration resourceEntryConfiguration, Object val, int i) {
            // A null cell value, such as a cleared checkbox, is stored as Bool.FALSE, so the use
            // flag is never null; the return value is the setter's result.
            return resourceEntryConfiguration.setUseEntry((val == null) ? Bool.FALSE : (Bool)val);
        }

        @Override
        public LNCellFormat getCellFormat(ResourceEntryConfiguration resourceEntryConfiguration) {
            // Uses the same cell format as a plain Bool data field, a checkbox cell, taken as a
            // copy from the shared factory format.
            return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), Bool.TYPE).cloneFormat();
        }

        @Override
        public Data getColumnLabel(int i) {
            // Text.NIL leaves the checkbox column without a header caption.
            return Text.NIL;
        }

        @Override
        public LNTableCellType getCellType(ResourceEntryConfiguration resourceEntryConfiguration) {
            return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
        }
    }

    // A column displaying the name of a Resource Entry.
    private class NameColumn implements Column<ResourceEntryConfiguration> {

        @Override
        public Object getValue(ResourceEntryConfiguration resourceEntryConfiguration, int i) {
            // The cast assumes the section shows an RQLQueryProviderNode; any other node type
            // makes this throw ClassCastException.
            return resourceEntryConfiguration.getName(
                    (RQLQueryProviderNode)getDPSectionModel().getCurrentNode(),
                    getIDEContext().getExternalAccessManager().getNodeResolver()
            );
        }

        @Override
        public boolean updateRowObject(ResourceEntryConfiguration resourceEntryConfiguration, Object o, int i) {
            // This column is display-only, and its editor is removed in getCellFormat, so a write
            // here throws rather than changing anything.
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(ResourceEntryConfiguration resourceEntryConfiguration) {
            LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // Removing the cell editor keeps the cell traversable but stops editing, which keeps
            // updateRowObject from being reached.
            format.setCellEditor(null);
            return format;
        }

        @Override
        public Data getColumnLabel(int i) {
            return UIText.DE("Name");
        }

        @Override
        public LNTableCellType getCellType(ResourceEntryConfiguration resourceEntryConfiguration) {
            // The name can't be pasted into, because it is computed and not stored.
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    // A column displaying the data type of a Resource Entry.
    private class DataTypeColumn implements Column<ResourceEntryConfiguration> {

        @Override
        public Object getValue(ResourceEntryConfiguration resourceEntryConfiguration, int i) {
            // Resolved the same way as the name column, through the current node and the node
            // resolver, so it has the same cast requirement.
            return resourceEntryConfiguration.getDataType(
                    (RQLQueryProviderNode)getDPSectionModel().getCurrentNode(),
                    getIDEContext().getExternalAccessManager().getNodeResolver()
            );
        }

        @Override
        public boolean updateRowObject(ResourceEntryConfiguration resourceEntryConfiguration, Object o, int i) {
            throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
        }

        @Override
        public LNCellFormat getCellFormat(ResourceEntryConfiguration resourceEntryConfiguration) {
            LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            format.setCellEditor(null);
            // The formatter turns the data type value into display text, in the same way as
            // reference cells elsewhere in the IDE.
            format.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(getIDEContext()));
            return format;
        }

        @Override
        public Data getColumnLabel(int i) {
            return UIText.DE("Datentyp");
        }

        @Override
        public LNTableCellType getCellType(ResourceEntryConfiguration resourceEntryConfiguration) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }

    // A column allowing the user to define an alias for a Resource Entry.
    private class AliasColumn implements Column<ResourceEntryConfiguration> {

        @Override
        public Object getValue(ResourceEntryConfiguration resourceEntryConfiguration, int i) {
            return resourceEntryConfiguration.getAlias();
        }

        @Override
        public boolean updateRowObject(ResourceEntryConfiguration resourceEntryConfiguration, Object val, int i) {
            // A cleared alias cell is stored as Name.NIL instead of null.
            return resourceEntryConfiguration.setAlias((val == null) ? Name.NIL : (Name)val);
        }

        @Override
        public LNCellFormat getCellFormat(ResourceEntryConfiguration resourceEntryConfiguration) {
            // Editing uses the standard Name data field format, so alias input is checked as a
            // Name.
            return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), Name.TYPE).cloneFormat();
        }

        @Override
        public Data getColumnLabel(int i) {
            return UIText.DE("Alias");
        }

        @Override
        public LNTableCellType getCellType(ResourceEntryConfiguration resourceEntryConfiguration) {
            return DataFieldCellFormatFactory.getCellType(Name.TYPE);
        }
    }
}
