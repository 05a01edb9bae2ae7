/*
 * Section model that exposes the current IDE node and can attach a property listener that fires
 * once right away.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public interface IDEDPSectionModel extends PanelModel {

  <T extends IDENode> T getCurrentNode();

  default void registerAndExecutePropertyChangeListener(String key, PropertyChangeListener listener) {
    getPropertyChangeFacade().addPropertyChangeListener(key, listener);
    // Synthetic event: current node as source, null old value, present value.
    listener.propertyChange(new PropertyChangeEvent(getCurrentNode(), key, null, get(key)));
  }
}
