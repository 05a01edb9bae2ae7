package com.calnolio.common.dom.base.xml.version_2013_10;

import ln.xml.LNElement;

/**
 * Moves the package of the "javaClassName" attribute of JavaCode nodes like a {@link MoveClassContentHandler}
 * and additionally sets the compilation state of the node to deprecated.
 */
public class JavaCodeContentHandler extends MoveClassContentHandler
{

  public JavaCodeContentHandler()
  {
    // JavaCode nodes keep their class name in the "javaClassName" attribute.
    super("JavaCode", "javaClassName");
  }


  @Override
  public void validateClassName(LNElement currentNode, String legacyPackage, String currentPackage)
  {
    super.validateClassName(currentNode, legacyPackage, currentPackage);
    // This is set on every visited JavaCode node, even when the class name did not start with the
    // legacy package.
    currentNode.setAttribute("compilationState", "DEPRECATED");
  }
}
