/*
 * Forwards node change events into a panel model, firing the changed property's name so listeners
 * bound to that key react.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListenerAdapter;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.beans.PropertyChangeEvent;

import org.jetbrains.annotations.NotNull;

public class ModelNodeListener extends IDENodeListenerAdapter {

  private final PanelModel panelModel;

  public ModelNodeListener(PanelModel panelModel) {
    this.panelModel = panelModel;
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
    // Fires only the key, so listeners must reread the value from the model.
    panelModel.firePropertyChange(evt.getPropertyName());
  }
}
