package com.calnolio.common.dom.base.xml.version_2013_10;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Rewrites the package prefix of one class-name attribute on elements with a given name; the
 * element name is the registry key.
 */
public class MoveClassContentHandler
{
  private final String handledContentName;
  private final String classNameAttribute;


  protected MoveClassContentHandler(String handledContentName, String classNameAttribute)
  {
    this.handledContentName = handledContentName;
    this.classNameAttribute = classNameAttribute;
  }


  public final String getHandledContentName()
  {
    return handledContentName;
  }


  public void validateClassName(LNElement currentNode, String legacyPackage, String currentPackage)
  {

    final String attribute = XMLUtil.getString(currentNode, classNameAttribute);
    // This is a plain string prefix test, so a name like "com.calnolio.domx.A" also matches and
    // becomes "com.calnolio.common.domx.A".
    if (attribute.startsWith(legacyPackage))
    {
      // For example, "com.calnolio.dom.X" becomes "com.calnolio.common.dom.X", and the downgrade
      // reverses it.
      currentNode.setAttribute(classNameAttribute, currentPackage + attribute.substring(legacyPackage.length()));
    }
  }
}
