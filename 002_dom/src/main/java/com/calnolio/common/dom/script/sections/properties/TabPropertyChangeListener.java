/*
 * Routes model property changes to a VariableValueTab: four property names trigger targeted
 * updates, and "keyValueSource" also reruns the load-and-save update.
 */
package com.calnolio.common.dom.script.sections.properties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates a {@link VariableValueTab} when properties of its model change.
 */
class TabPropertyChangeListener implements PropertyChangeListener {

    final VariableValueTab tab;
    
    TabPropertyChangeListener(VariableValueTab tab) { this.tab = tab;}
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("executeTaskOnValueChange")) {
            this.tab.updateExecuteTaskOnValueChange();
        } else if(evt.getPropertyName().equals("loadAndSaveValues")) {
            this.tab.updateLoadAndSaveValues();
        } else if(evt.getPropertyName().equals("keyValueSource")) {
            this.tab.updateValueSource();
            this.tab.updateLoadAndSaveValues();
        } else if(evt.getPropertyName().equals("Task")) {
            this.tab.taskPanel.updatePanel();
        }

        // After any targeted update, the content panel is refreshed for every property except
        // "value", "scriptTable" and "keyPreviewValue".
        if(!evt.getPropertyName().equals("value") && !evt.getPropertyName().equals("scriptTable") && !evt.getPropertyName().equals("keyPreviewValue")) {
            this.tab.contentPanel.refresh();
        }
        
    }
}
