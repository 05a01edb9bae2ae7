package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableContainer;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.translation.TranslatableIDENode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ln.base_data.other.Bool;

public interface IDETableView extends IDENode, TranslatableIDENode, IDENodeListener {

    /**
     * Property names of debug data and table key values, which are meant to be left out of
     * table-view property handling.
     */
    List<String> IGNORED_PROPERTY_NAMES = Collections.unmodifiableList(Arrays.asList(
            DebugDataCarryingIDENode.PROPERTY_DEBUG_ENABLED,
            DebugTableDataCarryingIDENode.TRANSIENT_PROPERTY_DEBUG_DATA,
            "keyValuesForTable"));

    /**
     * Get the associated table node of this view. Once should assume that the table node is not mandatory (therefore
     * may return {@code null}).
     *
     * @param nodeResolver
     *         The node resolver to use for the resolution
     * @return The table node of this view
     */
    AbstractTableNode getTableNode(NodeResolver nodeResolver);

    /**
     * Get the module which contains the current table view node.
     *
     * @return The module node which contains the current table view node
     */
    ModuleNode getModuleNode();

    /**
     * Get the associated table container of this view, if there is one.
     *
     * @return The table container of this view
     */
    Optional<AbstractTableContainer> getTableContainer();

    Bool isMoveAvailable();

    boolean setMoveAvailable(final Bool value);

    Bool isAddAndRemoveAvailable();

    boolean setAddAndRemoveAvailable(IDEContext context, final Bool value);

    Bool isSortedByUser();

    boolean setSortedByUser(IDEContext context, final Bool value);

    Bool isMultiSelectionAllowed();

    boolean setMultiSelectionAllowed(final Bool value);

}
