/*
 * Adapts a MapPanelModel into a section model for one IDE node. Values are loaded from the node by
 * fill, which looks up a property change operation by name, and edits are written back through an
 * ActionCollector that gathers a change action only for properties whose panel value differs from
 * the node's current value, then executes them together.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.panelwidgets.MapPanelModel;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A simple {@link IDEDPSectionModel} with explicit data fetching */
public class IDENodePanelModel implements IDEDPSectionModel {

  /**
   * Holds the panel values and their listeners; the get, set and fire methods delegate here.
   */
  private final MapPanelModel panelModel = new MapPanelModel();
  @NotNull
  private final AbstractIDENode node;
  @NotNull
  private final IDEContext context;

  public IDENodePanelModel(@NotNull IDEContext context, @NotNull AbstractIDENode node) {
    this.context = context;
    this.node = node;
  }

  public void fill(String property) {
    set(property, getData(property));
  }

  /**
   * Throws when no operation is registered, so every property passed to fill or
   * ActionCollector.add needs one; the result cast is unchecked.
   */
  public <T> T getData(String property) {
    PropertyChangeOperation op = IDENodeEditController.getPropertyChangeOperation(property);
    if (op == null) {
      throw new IllegalStateException("missing operation for property - " + property);
    }
    return (T) op.getValue(context, node);
  }

  public ActionCollector collect() {
    return new ActionCollector();
  }

  @Override
  public AbstractIDENode getCurrentNode() {
    return node;
  }

  @Override
  public void firePropertyChange(String key) {
    panelModel.firePropertyChange(key);
  }

  @Override
  public void set(String key, @Nullable Object value) {
    panelModel.set(key, value);
  }

  @Override
  public Object get(String key) {
    return panelModel.get(key);
  }

  @Override
  public PropertyChangeFacade getPropertyChangeFacade() {
    return panelModel.getPropertyChangeFacade();
  }

  /**
   * Inner class, so it reads the outer panel values, node and context.
   */
  public class ActionCollector {

    private final CompoundAction actions = new CompoundAction();

    public void add(String property) {
      // An unchanged property adds no action, so an unedited form produces an empty compound
      // action.
      if (!Util.equals(get(property), getData(property))) {
        actions.addAction(new PropertyChangeAction(context, node, property, getValue(property)));
      }
    }

    public void add(IDEAction action) {
      actions.addAction(action);
    }

    public void execute() {
      // Skips execution when nothing was collected or the node is no longer alive.
      if (!actions.isEmpty() && node.getLifeCycleState().isAlive()) {
        context.getActionHandler().executeAction(context, actions);
      }
    }
  }
}
