package com.calnolio.common.dom.base.xml.version_2013_10;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Changes the package of class names stored in attributes of DOM nodes between "com.calnolio.dom" and
 * "com.calnolio.common.dom". The names of the attributes containing the class names may differ and are
 * given by the registered handlers.
 * <p/>
 * The XML tree is traversed recursively and each element is checked against a map of all handlers.
 */
public class MoveClassXMLElementConverter<T extends XMLTransformerContext> extends AbstractXMLElementConverter<T>
{
  private static final String LEGACY_PACKAGE = "com.calnolio.dom";
  private static final String CURRENT_PACKAGE = "com.calnolio.common.dom";
  private static final String JAVA_CLASS_NAME_ATTRIBUTE = "javaClassName";
  private static final String CLASS_NAME_ATTRIBUTE = "classname";

  /**
   * Handlers are keyed by element name, so a later registration for the same name replaces an
   * earlier one; matching is case-sensitive, hence both "DataType" and "dataType".
   */
  private final Map<String, MoveClassContentHandler> handlersByElementName =
      new HashMap<String, MoveClassContentHandler>();


  public MoveClassXMLElementConverter()
  {
    super();

    registerHandler(new MoveClassContentHandler("DataType", JAVA_CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("dataType", JAVA_CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("keyDataTypeBuilder", JAVA_CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("OutputDataType", JAVA_CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("FixedDataType", JAVA_CLASS_NAME_ATTRIBUTE));

    // Part nodes store the class name in "name" rather than in a class-name attribute.
    registerHandler(new MoveClassContentHandler("Part", "name"));

    registerHandler(new MoveClassContentHandler("MapEntry", JAVA_CLASS_NAME_ATTRIBUTE));

    //Conditions
    registerHandler(new MoveClassContentHandler("Condition", CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("ValueCondition", CLASS_NAME_ATTRIBUTE));

    registerHandler(new MoveClassContentHandler("ScenePassValue", JAVA_CLASS_NAME_ATTRIBUTE));

    registerHandler(new MoveClassContentHandler("RequestElementNode", JAVA_CLASS_NAME_ATTRIBUTE));
    registerHandler(new MoveClassContentHandler("ResponseElementNode", JAVA_CLASS_NAME_ATTRIBUTE));

    registerHandler(new MoveClassContentHandler("RepositoryTypeField", JAVA_CLASS_NAME_ATTRIBUTE));

    // Java code
    registerHandler(new JavaCodeContentHandler());
  }


  @Override
  public Iterable<String> getHandledClassNames()
  {
    // This converter is applied as a default to every element and is not looked up by class name.
    throw new UnsupportedOperationException("Use as default converter only");
  }


  @Override
  protected void convertAttributesToNextVersion(LNElement from, LNElement to, T context)
  {
    // All attributes are copied first, and then the "classname" attribute of the element itself is
    // rewritten, whatever its element name.
    copyAttributes(from, to);
    renamePackagePrefix(to, LEGACY_PACKAGE, CURRENT_PACKAGE);
  }


  @Override
  protected LNElement convertContentToNextVersion(LNElement from, @Nullable T context)
  {
    final LNElement to = super.convertContentToNextVersion(from, context);
    // The content is converted first, and then every descendant is rewritten according to its
    // registered handler.
    renamePackagePrefixInTree(to, LEGACY_PACKAGE, CURRENT_PACKAGE);
    return to;
  }


  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement from, LNElement to,
                                                    T transformerContext)
  {
    copyAttributes(from, to);
    renamePackagePrefix(to, CURRENT_PACKAGE, LEGACY_PACKAGE);
  }


  @Override
  protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement from,
                                                      T transformerContext)
  {
    final LNElement to = super.convertContentToPreviousVersion(context, from, transformerContext);
    // The same tree walk runs with the package arguments swapped, so "com.calnolio.common.dom" is
    // mapped back to "com.calnolio.dom".
    renamePackagePrefixInTree(to, CURRENT_PACKAGE, LEGACY_PACKAGE);
    return to;
  }


  private static void renamePackagePrefix(LNElement currentNode, String legacyPackage, String currentPackage)
  {
    final String attribute = XMLUtil.getString(currentNode, CLASS_NAME_ATTRIBUTE);
    // Because the legacy package is a prefix of the current one only in the upgrade direction,
    // each direction needs its own pair of arguments.
    if (attribute.startsWith(legacyPackage))
    {
      currentNode.setAttribute(CLASS_NAME_ATTRIBUTE,
                               XMLUtil.toString(currentPackage + attribute.substring(legacyPackage.length())));
    }
  }


  /**
   * Checks whether the current tag is configured for class name conversion and replaces the old class
   * name with the new one. Then the method processes recursively all sub-tags of this XML node.
   */
  private void renamePackagePrefixInTree(LNElement currentNode, String legacyPackage, String currentPackage)
  {
    // Elements without a registered handler are left unchanged, but their children are still
    // visited.
    final MoveClassContentHandler handler = handlersByElementName.get(currentNode.getName());
    if (handler != null)
    {
      handler.validateClassName(currentNode, legacyPackage, currentPackage);
    }

    // The recursion is as deep as the element tree.
    for (final LNElement child : (List<LNElement>) (List) currentNode.getChildren())
    {
      renamePackagePrefixInTree(child, legacyPackage, currentPackage);
    }
  }


  private void registerHandler(MoveClassContentHandler handler)
  {
    handlersByElementName.put(handler.getHandledContentName(), handler);
  }

}
