/*
 * Converts script elements between the rt and runtime script packages. Each import part that names
 * one of five known classes, or the rt wildcard, is rewritten to the same name in the other
 * package. Any other part passes through unchanged as a one-element list. Upward conversion first
 * runs the base content conversion and then marks a resulting JavaCode element with
 * compilationState DEPRECATED. Downward content conversion is left entirely to the base class.
 */
package com.calnolio.common.dom.script.xml.version_1811;

import com.calnolio.common.dom.script.xml.AbstractJavaCodeOwnerElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

/**
 * Maps imports between the "rt" and the "runtime" script package and marks converted JavaCode elements as deprecated.
 */
class RuntimeImportJavaCodeConverter extends AbstractJavaCodeOwnerElementConverter {
  
  @Override
  protected List<String> convertImportPartToNextVersion(String importPart) {
    // Matching is on the exact whole string. For example,
    // com.calnolio.common.dom.script.rt.DynamicJavaTask becomes the runtime name, while an rt
    // class not listed here falls to the default and keeps its rt package.
    switch (importPart) {
      case "com.calnolio.common.dom.script.rt.AbstractDOMDynamicJava":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.AbstractDOMDynamicJava");
      case "com.calnolio.common.dom.script.rt.DynamicJavaDataRowProvider":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.DynamicJavaDataRowProvider");
      case "com.calnolio.common.dom.script.rt.DynamicJavaDataRowTransformer":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.DynamicJavaDataRowTransformer");
      case "com.calnolio.common.dom.script.rt.DynamicJavaTask":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.DynamicJavaTask");
      case "com.calnolio.common.dom.script.rt.DynamicOutputDataRow":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.DynamicOutputDataRow");
      case "com.calnolio.common.dom.script.rt.*":
        return Collections.singletonList("com.calnolio.common.dom.script.runtime.*");
      default:
        return Collections.singletonList(importPart);
    }
  }
  
  @Override
  protected List<String> convertImportPartToPreviousVersion(String importPart) {
    // This table is the exact inverse of the upward one, so converting any listed name up and then
    // back down restores the original string.
    switch (importPart) {
      case "com.calnolio.common.dom.script.runtime.AbstractDOMDynamicJava":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.AbstractDOMDynamicJava");
      case "com.calnolio.common.dom.script.runtime.DynamicJavaDataRowProvider":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.DynamicJavaDataRowProvider");
      case "com.calnolio.common.dom.script.runtime.DynamicJavaDataRowTransformer":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.DynamicJavaDataRowTransformer");
      case "com.calnolio.common.dom.script.runtime.DynamicJavaTask":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.DynamicJavaTask");
      case "com.calnolio.common.dom.script.runtime.DynamicOutputDataRow":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.DynamicOutputDataRow");
      case "com.calnolio.common.dom.script.runtime.*":
        return Collections.singletonList("com.calnolio.common.dom.script.rt.*");
      default:
        return Collections.singletonList(importPart);
    }
  }
  
  @Override
  protected LNElement convertContentToNextVersion(LNElement elementToConvert, ScriptXMLTransformerContext ctx) {
    // The base conversion runs first and builds the converted element.
    LNElement convertedElement = super.convertContentToNextVersion(elementToConvert, ctx);
    // The deprecation mark is set only after the base conversion, so that conversion cannot undo
    // it. Elements with any other name are returned exactly as the base class produced them.
    if ("JavaCode".equals(convertedElement.getName())){
      convertedElement.setAttribute("compilationState", "DEPRECATED");
    }
    return convertedElement;
  }
}
