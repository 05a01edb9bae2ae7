/*
 * Builds a tree of a debugged VM's values for display: each node keeps its parent, name, JDI value
 * and a display text of the form "name = value". Children are computed on the first getChildren
 * call and cached, so array elements and object fields are read from the VM only when a node is
 * expanded.
 */
package com.calnolio.common.ide.debug;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ShortValue;
import com.sun.jdi.Value;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class DebugVariableNode {

  /**
   * Shared root with no parent and no value.
   */
  public static final DebugVariableNode EMPTY = new DebugVariableNode(null, null, "Root");

  private final DebugVariableNode parent;
  private final String name;
  private final String displayValue;
  private final Value value;
  /**
   * Null until getChildren first runs, then the cached unmodifiable list.
   */
  private List<DebugVariableNode> children;

  public DebugVariableNode(final DebugVariableNode parent, final Value value, String name) {
    this.parent = parent;
    this.value = value;
    assert name != null;
    this.name = name;
    // An empty name gives an empty display text and skips formatting; otherwise formatValue runs
    // here, so an unsupported value type throws from the constructor.
    displayValue = name.isEmpty() ? "" : name + " = " + formatValue(value);
  }

  public String getName() {
    return name;
  }

  public Value getValue() {
    return value;
  }

  public String getDisplayValue() {
    return displayValue;
  }

  public List<DebugVariableNode> getChildren() {
    if (children == null) {
      children = Collections.unmodifiableList(computeChildren());
    }
    return children;
  }

  @Nullable
  public DebugVariableNode getParent() {
    return parent;
  }

  List<DebugVariableNode> computeChildren() {
    if (value instanceof ArrayReference) {
      final ArrayReference arrayRef = (ArrayReference) value;
      final AtomicInteger arrayIdx = new AtomicInteger(0);
      // At most the first 50 elements become children, named "[0]" to "[49]"; the counter is
      // atomic because the lambda needs a mutable index.
      final int max = Math.min(arrayRef.length(), 50);
      return arrayRef.getValues(0, max).stream().map(v -> new DebugVariableNode(this, v, "[" + arrayIdx.getAndIncrement() + "]")).collect(Collectors.toList());
    } else if (value instanceof ObjectReference) {
      final ObjectReference objectReference = (ObjectReference) value;
      // allFields includes inherited fields; the synthetic $assertionsDisabled field is left out.
      return objectReference.referenceType().allFields().stream()
              .filter(field -> !field.name().equals("$assertionsDisabled"))
              .map(field -> new DebugVariableNode(this, objectReference.getValue(field), field.name()))
              .collect(Collectors.toList());
    }
    // Primitive values and null have no children.
    return Collections.emptyList();
  }

  private String formatValue(final Value value) {
    if (value == null) {
      return "Variable nicht gefunden";
    } else if (value instanceof ObjectReference) {
      final String refTypeName = ((ObjectReference) value).referenceType().name();
      return "{" + refTypeName + "@" + value.hashCode() + "}";
    }
    // Primitives are recognised by the JDI implementation class name; any other class, such as a
    // void value, throws.
    switch (value.getClass().getName()) {
      case "com.sun.tools.jdi.BooleanValueImpl":
        return Boolean.toString(((BooleanValue) value).value());
      case "com.sun.tools.jdi.IntegerValueImpl":
        return Integer.toString(((IntegerValue) value).value());
      case "com.sun.tools.jdi.LongValueImpl":
        return Long.toString(((LongValue) value).value());
      case "com.sun.tools.jdi.FloatValueImpl":
        return Float.toString(((FloatValue) value).value());
      case "com.sun.tools.jdi.CharValueImpl":
        return Character.toString(((CharValue) value).value());
      case "com.sun.tools.jdi.DoubleValueImpl":
        return Double.toString(((DoubleValue) value).value());
      case "com.sun.tools.jdi.ShortValueImpl":
        return Short.toString(((ShortValue) value).value());
      case "com.sun.tools.jdi.ByteValueImpl":
        return Byte.toString(((ByteValue) value).value());
      default:
        throw new IllegalStateException("snh: Reference is not expected here.");
    }
  }

}
