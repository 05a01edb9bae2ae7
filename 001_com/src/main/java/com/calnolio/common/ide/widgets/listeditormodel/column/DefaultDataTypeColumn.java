package com.calnolio.common.ide.widgets.listeditormodel.column;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;

/**
 * A simple data type column in which the data type is shown for the given {@link DataTypeBuilder}.
 *
 * @param <T> The dashboard object which holds the data type.
 */
public class DefaultDataTypeColumn<T extends DataTypeBuilder.DataTypeOwner> extends AbstractDataTypeColumn<T> {

    /**
     * Creates a new instance.
     *
     * @param context           The IDE context
     * @param ownerObject       The owner object in which the reference has to be resolved.
     * @param referenceType     The type of the items which are shown in the select-list.
     */
    public DefaultDataTypeColumn(IDEContext context, IDENode ownerObject, IDEReferenceCellEditor.ReferenceType referenceType) {
        // The editor resolves references against ownerObject, and only items of referenceType are
        // offered.
        super(context, new IDEReferenceCellEditor.Builder(referenceType).owner(ownerObject).build(context));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(T dataSource, int row) {
        return dataSource.getDataTypeBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateRowObject(T dataSource, Object data, int row) {
        // Invalid sources are ignored, and so is a source equal to the current one, which avoids
        // needless change events.
        if (DataTypeBuilder.isValidSource(data)
            && (dataSource.getDataTypeBuilder() == null || !dataSource.getDataTypeBuilder().hasEqualSource(data))) {
            dataSource.setDataTypeSource(ideContext, data);
            return true;
        }
        return false; // No changes were made.
    }
}
