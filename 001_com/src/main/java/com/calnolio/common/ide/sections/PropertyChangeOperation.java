package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

/**
 * Specifies the interface that must be implemented to perform operations when
 * certain properties of a certain class of nodes are changed
 */
public interface PropertyChangeOperation<T extends IDENode, V> {

  /**
   * Specifies what instance property is represented
   * 
   * @return an instance property name
   */
  String getPropertyName();

  /**
   * Returns the current value of the property
   * 
   * @param context
   *          the {@link IDEContext}
   * @param node
   *          the node whose property value is read
   * @return the property value
   */
  V getValue(IDEContext context, T node);

  /**
   * Implements logic when property has changed
   * <p>
   * Must return false, if it performed no operation.
   * 
   * @param context
   *          the {@link IDEContext}
   * @param node
   *          the node of interest, whose property is to be changed
   * @param newValue
   *          the re-set value
   *          
   * @return true if operation changed value / performed some operation
   */
  boolean setValue(IDEContext context, T node, V newValue);

  /**
   * @return true for properties, whose original value must not be changed
   *         manually. Default is, that every property can be changed manually
   */
  default boolean isReadOnlyProperty() {
    // Every property can be edited unless an implementation overrides this.
    return false;
  }

  /**
   * Returns false if a change of this property value is not relevant for
   * validation, i.e. a revalidation after change is not started.
   * 
   * @return default true
   */
  default boolean isValidationRelevantProperty() {
    // By default a change starts revalidation; an override returning false skips it for this
    // property.
    return true;
  }
}
