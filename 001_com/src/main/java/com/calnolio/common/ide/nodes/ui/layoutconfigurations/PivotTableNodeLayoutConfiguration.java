/*
 * Holds the layout settings of a pivot table node. By default it uses the standard look and feel,
 * shows the element name as text and fills both ways. It keeps no state of its own. It hands out
 * the data keys, data row metadata and IDs of the three tables the pivot is built from (row,
 * column and value) by asking the owning node. getPivotTableKey builds the pivot's own data key
 * from the module's UUID and the node's UUID.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.PivotTableNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.PivotTableConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class PivotTableNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<
        PivotTableConfiguration.PivotTableLookAndFeelType, PivotTableNode> implements PivotTableConfiguration {
    public PivotTableNodeLayoutConfiguration(@NotNull PivotTableNode owner) {
        super(owner, PivotTableLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    public PivotTableNodeLayoutConfiguration(@NotNull PivotTableNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, PivotTableLookAndFeelType.class);
    }


    /**
     * A new key object is created on each call; any two calls give keys with the same module and
     * node UUIDs.
     */
    public DashboardDataKey getPivotTableKey() {
        PivotTableNode owner = getOwner();
        return new SingleDimensionDashboardDataKey(owner.getModuleNode().getUUID(), owner.getUUID());
    }

    @NotNull
    public DashboardDataKey getRowTableNodeKey() {
        return getOwner().getRowTableNodeKey();
    }

    @NotNull
    public DataRowMetaData getRowTableDataRowMetaData(DashboardContext context) {
        PivotTableNode owner = getOwner();
        NodeResolver nodeResolver = getNodeResolver(context);
        return owner.getRowTableNode(nodeResolver).getColumnMetaData().createDataRowMetaData(nodeResolver);
    }

    @NotNull
    public DashboardDataKey getColumnTableNodeKey() {
        return getOwner().getColumnTableNodeKey();
    }

    @NotNull
    public DataRowMetaData getColumnTableDataRowMetaData(DashboardContext context) {
        PivotTableNode owner = getOwner();
        NodeResolver nodeResolver = getNodeResolver(context);
        return owner.getColumnTableNode(nodeResolver).getColumnMetaData().createDataRowMetaData(nodeResolver);
    }

    @NotNull
    public DashboardDataKey getValueTableNodeKey() {
        return getOwner().getValueTableNodeKey();
    }

    @NotNull
    public DataRowMetaData getValueTableDataRowMetaData(DashboardContext context) {
        PivotTableNode owner = getOwner();
        NodeResolver nodeResolver = getNodeResolver(context);
        return owner.getValueTableNode(nodeResolver).getColumnMetaData().createDataRowMetaData(nodeResolver);
    }

    public Name getRowID() {
        return getOwner().getRowID();
    }

    public Name getColumnID() {
        return getOwner().getColumnID();
    }

    public Name getValueID() {
        return getOwner().getValueID();
    }
}
