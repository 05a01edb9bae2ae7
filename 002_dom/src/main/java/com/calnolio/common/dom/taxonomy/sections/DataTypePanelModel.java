package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Wrapping model for the DataTypePanel.
 * All property changes are fired twice (one time from wrapped model, another time from
 * its self). This ensures that you could listen both on the DOMModel and this model
 * which you get from your TypePanel, without the risk to loose some value changed events.<br>
 * Because all getter-methods simply redirect to wrappedModel cache consistency issues should
 * not be a problem.
 */
public abstract class DataTypePanelModel extends AbstractPanelModel implements DOMDPSectionModel, PropertyChangeListener {

  protected final DOMUIContext context;
  private final DOMDPSectionModel wrappedModel;
  private final AbstractDOMNode currentNode;

  protected DataTypePanelModel(DOMUIContext context, DOMDPSectionModel wrappedModel, AbstractDOMNode currentNode) {
    this.context = context;
    this.wrappedModel = wrappedModel;
    this.currentNode = currentNode;
    // Listens to the wrapped model so its changes are re-fired to listeners on this model.
    wrappedModel.getPropertyChangeFacade().addPropertyChangeListener(this);
  }

  @Override
  public void set(String key, Object obj) {
    wrappedModel.set(key, obj);
  }

  @Override
  public Object get(String key) {
    return wrappedModel.get(key);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Re-fires only on this model; calling the overridden firePropertyChange here would echo the
    // event back into the wrapped model and loop.
    super.firePropertyChange(evt.getPropertyName());
  }

  @Override
  public void firePropertyChange(String property) {
    // Fires on both models so listeners on either one see changes made through this wrapper.
    super.firePropertyChange(property);
    wrappedModel.firePropertyChange(property);
  }

  @Override
  public AbstractDOMNode getCurrentNode() {
    return currentNode;
  }

}
