/*
 * Declares the history settings of an action configuration, a history type and a clear-history
 * flag, and registers the operations that edit them.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.configuration.ChangeNodeConfigurationDataOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.sections.ui.actionrows.operations.HistoryTypeOperation;

import ln.base_data.other.Bool;

/**
 * Data container for action configurations with a history type and a clear-history flag.
 *
 */
public interface HistoryDataContainer extends NodeConfiguration {

    /**
     * The flag uses the generic ChangeNodeConfigurationDataOperation under keyClearHistory, wired
     * to the getter and setter declared below. The type has its own HistoryTypeOperation.
     */
    static void registerPropertyChangeOperation() {
        IDENodeEditController.registerPropertyChangeOperation(
            new ChangeNodeConfigurationDataOperation<>(
                "keyClearHistory",
                HistoryDataContainer::getClearHistoryFlag,
                HistoryDataContainer::setClearHistoryFlag
            )
        );
        IDENodeEditController.registerPropertyChangeOperation(new HistoryTypeOperation());
    }

    SpecialActionTypes.HistoryType getHistoryType();

    void setHistoryType(SpecialActionTypes.HistoryType historyType);

    Bool getClearHistoryFlag();

    void setClearHistoryFlag(Bool clearHistoryFlag);

}
