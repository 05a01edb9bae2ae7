/*
 * setValue reads the old value, lets doSetValue apply the new one, and only when a change is
 * reported schedules validation for validation-relevant properties. It then fires a property
 * change event carrying the old and new values.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

/**
 * Abstract base class for {@link PropertyChangeOperation}.
 *
 */
public abstract class AbstractPropertyChangeOperation<T extends IDENode, V>
    implements PropertyChangeOperation<T, V> {

  @Override
  public final boolean setValue(IDEContext context, T t, V v) {
    V oldValue = getValue(context, t);
    // Subclasses get the value read just before the write, so they can compare it or diff it
    // without reading it again.
    boolean changed = doSetValue(context, t, oldValue, v);
    if (changed) {
      if (isValidationRelevantProperty()) {
        context.getNodeManager().scheduleValidation(t);
      }
      t.firePropertyChangeEvent(context, getPropertyName(), oldValue, v);
    }
    return changed;
  }

  protected abstract boolean doSetValue(IDEContext context, T t, V oldValue, V newValue);
}
