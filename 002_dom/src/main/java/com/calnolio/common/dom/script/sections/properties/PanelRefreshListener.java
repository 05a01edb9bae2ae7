package com.calnolio.common.dom.script.sections.properties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Refreshes the content panel of a {@link VariableValueTab} on every property change.
 */
class PanelRefreshListener implements PropertyChangeListener {

    final VariableValueTab tab;
    
    /**
     * Refreshes on every event with no filtering, unlike TabPropertyChangeListener.
     */
    PanelRefreshListener(VariableValueTab tab) { this.tab = tab; }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        this.tab.contentPanel.refresh();
    }
}
