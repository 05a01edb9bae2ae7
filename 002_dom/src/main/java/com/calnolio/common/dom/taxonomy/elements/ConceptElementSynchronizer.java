/*
 * Keeps the property values of one concept element consistent with its surroundings when its field
 * type or data type changes, when it is created, or when it references another element. Values are
 * resolved by resolveValue in a fixed order: first the nearest preceding sibling that can supply a
 * compatible value, then the nearest qualifying ancestor from getParentWithProperty, then the
 * property's default for the field type. Whether a property applies is always decided by
 * PropertyEnum.isPropertyAvailable for a field type and data type pair. Writes go through the
 * element's edit controller, and most public methods collect the changed keys it reports and
 * return them to the caller.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ln.base_util.Util;

public class ConceptElementSynchronizer implements Serializable {

  private static final long serialVersionUID = -7923056592405205962L;

  /**
   * The element whose values are read and written; its siblings, ancestors and descendants are
   * reached through its tree links.
   */
  private final ConceptElement conceptElement;


  public ConceptElementSynchronizer(ConceptElement conceptElement) {
    this.conceptElement = conceptElement;
  }


  /**
   * Loops over every property and writes each one that is not available for the new field and data
   * type back to its default for the new field type, gathering the changed keys the edit
   * controller reports.
   */
  public List<String> resetInactiveValues(DOMUIContext context, FieldType newFieldType, DataType newDataType) {
    List<String> changedKeys = new ArrayList<>();
    for (PropertyEnum p : PropertyEnum.values()) {
      if (!isPropertyAvailable(p, newFieldType, newDataType))
        changedKeys.addAll(conceptElement.getEditController().setValue(context, p.getModelKey(), p.getDefaultValue(newFieldType)));
    }
    return changedKeys;
  }


  /**
   * Checks only the listed properties and clears each unavailable one to null rather than to its
   * default; an empty list changes nothing and returns an empty list.
   */
  public List<String> resetInactiveValues(List<PropertyEnum> affectedProperties, DOMUIContext context, FieldType newFieldType, DataType newDataType) {
    List<String> changedKeys = new ArrayList<>();
    for (PropertyEnum p : affectedProperties) {
      if (!isPropertyAvailable(p, newFieldType, newDataType))
        changedKeys.addAll(conceptElement.getEditController().setValue(context, p.getModelKey(), null));
    }
    return changedKeys;
  }


  /**
   * Handles a data type change while the field type stays as it is. A property is re-resolved when
   * it becomes available only under the new data type, or when its current value is not valid for
   * it.
   */
  public List<String> fillDefaultValues(DOMUIContext context, DataType oldDataType, DataType newDataType) {
    List<String> changedKeys = new ArrayList<>();
    FieldType fieldType = conceptElement.getFieldType();
    for (PropertyEnum p : PropertyEnum.values()) {
      if ((!isPropertyAvailable(p, fieldType, oldDataType) && isPropertyAvailable(p, fieldType, newDataType)) ||
          !p.isValidValue(fieldType, newDataType, getCurrentValue(context, p)))
        changedKeys.addAll(conceptElement.getEditController().setValue(context, p.getModelKey(), resolveValue(context, p, fieldType, newDataType)));
      else if (p.equals(PropertyEnum.HIGHLIGHT_FORMULA_RESULT) &&
               newDataType.getGroup() != DataType.DataTypeGroup.NUMBER &&
               newDataType != DataType.TRUE_FALSE)
          changedKeys.addAll(conceptElement.getEditController().setValue(context, p.getModelKey(), false));
    }
    return changedKeys;
  }


  /**
   * Handles a field type change, with the data type read from the element itself. A property is
   * resolved when it is available under the new field type and either has no value yet or was
   * unavailable under the old field type.
   */
  public List<String> fillDefaultValues(DOMUIContext context, FieldType oldFieldType, FieldType newFieldType) {
    List<String> changedKeys = new ArrayList<>();
    DataType dataType = conceptElement.getDataType();
    for (PropertyEnum p : PropertyEnum.values()) {
      if ((getCurrentValue(context, p) == null && isPropertyAvailable(p, newFieldType, dataType)) ||
          (!isPropertyAvailable(p, oldFieldType, dataType) && isPropertyAvailable(p, newFieldType, dataType)))
        changedKeys.addAll(conceptElement.getEditController().setValue(context, p.getModelKey(), resolveValue(context, p, newFieldType, dataType)));
    }
    return changedKeys;
  }


  /**
   * Resolves every available property for the element's current types; unlike the other fill
   * methods, it does not collect the changed keys.
   */
  public void fillDefaultValues(DOMUIContext context) {
    FieldType fieldType = conceptElement.getFieldType();
    DataType dataType = conceptElement.getDataType();
    for (PropertyEnum p : PropertyEnum.values()) {
      if (isPropertyAvailable(p, fieldType, dataType))
        conceptElement.getEditController().setValue(context, p.getModelKey(), resolveValue(context, p, fieldType, dataType));
    }
  }


  /**
   * Walks up from the nearest concept ancestor, skipping non-concept nodes. An ancestor qualifies
   * only if the property applies to it, would apply to this element under newFieldType with the
   * ancestor's data type, shares this element's synchronizing group, and holds a value valid for
   * newDataType. Returns null when no ancestor qualifies.
   */
  public ConceptElement getParentWithProperty(PropertyEnum property, FieldType newFieldType, DataType newDataType) {
    AbstractDOMNode parent = getParentConceptElement();
    while (parent != null) {
      if (parent instanceof ConceptElement) {
        ConceptElement conceptParent = (ConceptElement) parent;
        if (isPropertyAvailable(property, conceptParent.getFieldType(), conceptParent.getDataType()) &&
            isPropertyAvailable(property, newFieldType, conceptParent.getDataType()) &&
            conceptElement.getFieldType().hasSameSynchronizingGroup(property, conceptParent.getFieldType()) &&
            isValidValueFor(property, conceptParent, newDataType))
          return conceptParent;
      }
      parent = parent.getParent();
    }
    return null;
  }


  /**
   * Pushes a value change down the subtree breadth first. A descendant that still holds the old
   * value from and is eligible receives to, and its own subtree is not visited. A descendant that
   * does not match is looked through to its children. Folders are transparent, and any other node
   * type ends the walk on that branch. Example: changing 2 to 3 sets a child holding 2 to 3, while
   * a child holding 5 passes the check on to its children.
   */
  public void synchronizeChildrenValues(PropertyEnum property, DOMUIContext context, Object from, Object to) {
    Queue<AbstractDOMNode> children = new ArrayDeque<>(conceptElement.getChildren());
    while (!children.isEmpty()) {
      AbstractDOMNode child = children.remove();
      if (child instanceof ConceptElement) {
        ConceptElement conceptChild = (ConceptElement) child;
        Object childValue = conceptChild.getEditController().getValue(context, property.getModelKey());
        if (isPropertyAvailable(property, conceptChild.getFieldType(), conceptChild.getDataType()) &&
            Util.equals(from, childValue) &&
            property.isValidValue(conceptChild.getFieldType(), conceptChild.getDataType(), to) &&
            conceptElement.getFieldType().hasSameSynchronizingGroup(property, conceptChild.getFieldType())) {
          // Drill-down goes through the element's own setter instead of the edit controller.
          if (property.equals(PropertyEnum.DRILL_DOWN)) {
            conceptChild.setDrillDown(context, property.getModelKey(), to, false);
          } else {
            conceptChild.getEditController().setValue(context, property.getModelKey(), to);
          }
        } else {
          children.addAll(child.getChildren());
        }
      } else if (child instanceof ConceptFolderElement) {
        children.addAll(child.getChildren());
      }
    }
  }


  /**
   * The check includes the given node itself, so a position element returns itself.
   */
  public ConceptElement getParentPosition(AbstractDOMNode node) {
    AbstractDOMNode parent = node;
    while (parent != null) {
      if ((parent instanceof ConceptElement) && ((ConceptElement) parent).getFieldType().isPosition()) {
        return (ConceptElement) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }


  /**
   * Copies the value of the first qualifying ancestor, but only when the property applies to this
   * element's own types; otherwise nothing changes and an empty list is returned.
   */
  public List<String> syncFromParent(DOMUIContext context, PropertyEnum p) {
    ConceptElement parent = getParentWithProperty(p, conceptElement.getFieldType(), conceptElement.getDataType());
    if (parent != null && isPropertyAvailable(p, conceptElement.getFieldType(), conceptElement.getDataType())) {
      Object value = parent.getEditController().getValue(context, p.getModelKey());
      return conceptElement.getEditController().setValue(context, p.getModelKey(), value);
    }
    return Collections.emptyList();
  }


  /**
   * With a referenced element, its data type, decimals and selected enum are copied. When the
   * element uses the reference name and the labels differ, the label is taken over as a fresh map,
   * and its two keys are added by hand because that write bypasses the edit controller. Without a
   * referenced element, the data type is cleared.
   */
  public List<String> synchronizeReferenceValues(DOMUIContext context, ConceptElement referencedConceptElement) {
    List<String> changedKeys = new ArrayList<>();

    if (referencedConceptElement != null) {
      changedKeys.addAll(conceptElement.getEditController().setValue(context, "keyDataTypeNoReset", referencedConceptElement.getDataType()));
      changedKeys.addAll(conceptElement.getEditController().setValue(context, "keyDecimals", referencedConceptElement.getDecimalsAsFormattedNumber()));
      changedKeys.addAll(conceptElement.getEditController().setValue(context, "keySelectionFromEnum", referencedConceptElement.getSelectedEnum()));
      if (conceptElement.isUseReferenceName()) {
        Map<String, String> referenceAttributeMap = new HashMap<>(referencedConceptElement.getAttributeMap().get("label"));
        if (!Util.equals(conceptElement.getAttributeMap().get("label"), referenceAttributeMap)) {
          conceptElement.getAttributeMap().put("label", referenceAttributeMap);
          changedKeys.add("keyAttributeMap");
          changedKeys.add("keyElementName");
        }
      }
      conceptElement.fireNodeChanged(context);
    } else {
      changedKeys.addAll(conceptElement.getEditController().setValue(context, "keyDataType", null));
    }

    return changedKeys;
  }


  ConceptElement getParentConceptElement() {
    // Falls back to the future parent, so lookups also work for an element that has not yet been
    // inserted.
    AbstractDOMNode parentNode = conceptElement.getParent() != null ? conceptElement.getParent() : conceptElement.getFutureParent();
    return findConceptElement(parentNode);
  }


  /**
   * Example: if no earlier sibling qualifies but the grandparent does, the grandparent's value is
   * used; if neither qualifies, the default is used.
   */
  private Object resolveValue(DOMUIContext context, PropertyEnum p, FieldType fieldType, DataType dataType) {
    ConceptElement precedingSibling = findPrecedingSibling(p, fieldType, dataType);
    if (precedingSibling != null)
      return precedingSibling.getEditController().getValue(context, p.getModelKey());
    else {
      ConceptElement parent = getParentWithProperty(p, fieldType, dataType);
      if (parent != null)
        return parent.getEditController().getValue(context, p.getModelKey());
    }
    return p.getDefaultValue(fieldType);
  }


  private ConceptElement findPrecedingSibling(PropertyEnum property, FieldType newFieldType, DataType newDataType) {
    AbstractDOMNode parentNode = conceptElement.getParent() != null ? conceptElement.getParent() : conceptElement.getFutureParent();
    if (parentNode == null)
      return null;

    List<AbstractDOMNode> childrenOfParent = parentNode.getChildren();
    int index = childrenOfParent.indexOf(conceptElement);
    // An element not yet in the list (index -1, as when only the future parent is known) treats
    // all existing children as preceding and scans from the last one. Otherwise the scan runs
    // backwards from the child just before it, so the closest qualifying sibling wins.
    int startIndex = (index >= 0) ? (index - 1) : (childrenOfParent.size() - 1);
    for (int i = startIndex; i >= 0; i--) {
      AbstractDOMNode node = childrenOfParent.get(i);
      if (node instanceof ConceptElement) {
        ConceptElement siblingConceptElement = (ConceptElement) node;
        if (isPropertyAvailable(property, siblingConceptElement.getFieldType(), siblingConceptElement.getDataType()) &&
            isPropertyAvailable(property, newFieldType, siblingConceptElement.getDataType()) &&
            conceptElement.getFieldType().hasSameSynchronizingGroup(property, siblingConceptElement.getFieldType()) &&
            isValidValueFor(property, siblingConceptElement, newDataType))
          return siblingConceptElement;
      }
    }
    return null;
  }


  /**
   * Tests the other element's stored value against this element's field type and the given data
   * type.
   */
  private boolean isValidValueFor(PropertyEnum property, ConceptElement siblingConceptElement, DataType newDataType) {
    return property.isValidValue(conceptElement.getFieldType(),
                                 newDataType,
                                 siblingConceptElement.getEditController().getValue(null, property.getModelKey()));
  }


  /**
   * Returns the given node itself if it is a concept element, otherwise its closest concept
   * ancestor, or null.
   */
  private ConceptElement findConceptElement(AbstractDOMNode node) {
    AbstractDOMNode parent = node;
    while (parent != null) {
      if (parent instanceof ConceptElement)
        return (ConceptElement) parent;
      parent = parent.getParent();
    }
    return null;
  }


  private Object getCurrentValue(DOMUIContext context, PropertyEnum p) {
    return conceptElement.getEditController().getValue(context, p.getModelKey());
  }


  private boolean isPropertyAvailable(PropertyEnum p, FieldType type, DataType dataType) {
    return p.isPropertyAvailable(type, dataType);
  }

}
