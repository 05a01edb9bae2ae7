package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for nodes that contain a property representing a {@link DataType}.
 */
public interface DataTypeHolder extends DOMNodeListener.Subject, DOMNode
{
  /**
   * Returns the {@link FormulaResultDataType} corresponding to the holder's data type.
   * Usually used for formula processing.
   *
   * @return the corresponding {@link FormulaResultDataType}
   */
  FormulaResultDataType getDataTypeForFormula();

  /**
   * Returns the {@link DataType} of the holder.
   *
   * @return optional data type
   */
  public @Nullable DataType getDataType();
}
