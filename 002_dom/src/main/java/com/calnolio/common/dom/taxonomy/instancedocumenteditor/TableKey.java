/*
 * Addresses one table cell as a ValueKey by table UUID, column UUID and row index. Reads and
 * writes go through the value manager's table-specific lookups. The column element, its data type
 * and the table are resolved from a TaxonomyDependencyCache only when asked for, so the key itself
 * holds identifiers alone.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableKey extends ValueKey implements Serializable {

    private final UUID tableUUID;
    private final UUID columnUUID;
    private final Integer row;

    /**
     * Package-private: keys are built inside this package from resolved table and column elements,
     * and only their UUIDs are kept.
     */
    TableKey(@NotNull final TableElement tableElement, @NotNull final TableColumnElement columnElement, final int row) {
        this.tableUUID = tableElement.getUUID();
        this.columnUUID = columnElement.getUUID();
        this.row = row;
    }

    public UUID getTableUUID() {
        return tableUUID;
    }

    public UUID getColumnUUID() {
        return columnUUID;
    }

    public Integer getRow() {
        return row;
    }

    @Override
    protected InstanceDocumentEntry getValueEntryToRead(final InstanceDocumentValueManager valueManager) {
        return valueManager.getTableEntryToRead(this);
    }

    @Override
    protected InstanceDocumentEntry getValueEntryToWrite(final InstanceDocumentValueManager valueManager) {
        return valueManager.getTableEntryToWrite(this);
    }

    /**
     * The column, not the table, serves as the entry element, so a cell's data type is its
     * column's.
     */
    @Override
    public TableColumnElement getValueEntryElement(final TaxonomyDependencyCache dependencyCache) {
        return (TableColumnElement) dependencyCache.getElement(this.columnUUID);
    }

    public TableElement getTable(final TaxonomyDependencyCache dependencyCache) {
        return (TableElement) dependencyCache.getElement(this.tableUUID);
    }

    @Override
    @Nullable
    public DataType getDataType(final TaxonomyDependencyCache dependencyCache) {
        return getValueEntryElement(dependencyCache).getDataType();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because this uses instanceof, a subclass instance with the same table, column and row
        // compares equal.
        if (!(o instanceof TableKey)) return false;
        TableKey tableKey = (TableKey) o;
        return Objects.equals(tableUUID, tableKey.tableUUID) && Objects.equals(columnUUID, tableKey.columnUUID) && Objects.equals(row, tableKey.row);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableUUID, columnUUID, row);
    }
}
