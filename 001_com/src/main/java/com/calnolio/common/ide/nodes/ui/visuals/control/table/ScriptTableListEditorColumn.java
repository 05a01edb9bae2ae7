/*
 * Provides a list editor column whose cells are read by position from each row wrapper, plus a
 * thread-safe counter of how often the column is attached.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.table;

import com.calnolio.common.ide.nodes.ui.visuals.control.tree.TreeModelNode;

import java.util.concurrent.atomic.AtomicInteger;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_visual.control.grid.listeditor.columns.AbstractNodeChooserListEditorColumn;
import ln.ui_visual.control.grid.listeditor.columns.AttachCountable;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

public class ScriptTableListEditorColumn<T extends Data>
        extends AbstractNodeChooserListEditorColumn<T, InputDataRowPropertyWrapper, TreeModelNode>
        implements AttachCountable
{
    /**
     * Position in the row wrapper's properties; for example, columnIndex 2 makes every cell read
     * rowWrapper.getProperty(2).
     */
    private final int columnIndex;

    /**
     * Atomic so that attach and detach calls from different threads keep one consistent count.
     */
    private final AtomicInteger attachCount = new AtomicInteger(0);

    public ScriptTableListEditorColumn(DataProvider dataProvider,
                                       DashboardDataKey key,
                                       UIName label,
                                       UserDefinedDataType<T> columnType,
                                       int columnIndex)
    {
        // Only the label and column type go to the superclass; its two remaining arguments are
        // null.
        super(label, columnType, null, null);
        this.columnIndex = columnIndex;
    }

    @Override
    public NotNullProperty<T> propCellValue(InputDataRowPropertyWrapper rowWrapper)
    {
        return rowWrapper.getProperty(columnIndex);
    }

    public void attach()
    {
        // The increment that moves the count from 0 to 1 marks the first attachment.
        if (attachCount.incrementAndGet() == 1)
        {

        }
    }

    public void detach()
    {
        // The decrement that brings the count back to 0 marks the last detachment; a detach
        // without a matching attach makes the count negative.
        if (attachCount.decrementAndGet() == 0)
        {

        }
    }
}
