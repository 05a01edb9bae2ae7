/*
 * Converts repository resource elements between the form that keeps a "Placeholder" child and the
 * form that keeps only an "isDynamic" attribute. On upgrade, the attribute step reads the
 * placeholder and the content step then removes it from the source, so attributes must be
 * converted before content. On downgrade, the attribute step stores isDynamic in the transformer
 * context under PlaceholderValue. The content step reads it back there to rebuild the placeholder,
 * so the same order is needed.
 */
package com.calnolio.common.dom.script.xml.version_104;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryStaticDataTypeFieldNode;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Map;

import ln.base_data.text.URIPathSegment;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Element converter for RepositoryResourceElement.
 */
public class RepositoryResourceElementConverter extends AbstractScriptXMLElementConverter {

  /**
   * This context key carries the isDynamic string from the downgrade attribute step to the
   * downgrade content step.
   */
  private static final String PLACEHOLDER_VALUE_KEY = "PlaceholderValue";

  public RepositoryResourceElementConverter() {
    super("com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement");
  }

  @Override
  protected void convertAttributesToNextVersion(final LNElement fromElement,
      final LNElement toElement, final ScriptXMLTransformerContext context) {
    copyAttributes(fromElement, toElement);
    final LNElement placeholderElement = fromElement.getChild("Placeholder");
    // If a Placeholder has name="x", this gives true. A missing Placeholder child, or one with an
    // empty name, gives false.
    final boolean isDynamic = placeholderElement != null && !StringUtil
        .isEmpty(XMLUtil.getString(placeholderElement, "name"));
    toElement.setAttribute("isDynamic", XMLUtil.toString(isDynamic));
  }

  @Override
  protected LNElement convertContentToNextVersion(final LNElement fromElement,
      final ScriptXMLTransformerContext transformerCtx) {
    final LNElement placeholderElement = fromElement.getChild("Placeholder");
    if (placeholderElement != null) {
      // This removes the child from the source element itself, so the base content conversion
      // never copies it. Its information now lives only in isDynamic.
      fromElement.removeChild(placeholderElement);
    }

    return super.convertContentToNextVersion(fromElement, transformerCtx);
  }

  @Override
  protected void convertAttributesToPreviousVersion(final XMLElementConverterContext context,
      final LNElement fromElement, final LNElement toElement, final ScriptXMLTransformerContext transCtx) {
    // The source must come from the newer format. Without isDynamic the downgrade stops with an
    // IllegalStateException.
    if (XMLUtil.containsAttribute(fromElement, "isDynamic")) {
      for (final Map.Entry<String, String> attribute : fromElement.getAttributes().entrySet()) {
        if (attribute.getKey().equals("isDynamic")) {
          // isDynamic is not copied to the older element. Its raw string goes to the context for
          // convertContentToPreviousVersion.
          transCtx.setProperty(PLACEHOLDER_VALUE_KEY, attribute.getValue());
        } else {
          toElement.setAttribute(attribute.getKey(), attribute.getValue());
        }
      }
    } else {
      throw new IllegalStateException("snh! sourceElement does not contain attribute 'isDynamic'.");
    }
  }

  @Override
  protected LNElement convertContentToPreviousVersion(final XMLElementConverterContext context,
      final LNElement fromElement, final ScriptXMLTransformerContext transCtx) {
    // Boolean.valueOf(String) yields true only for "true", ignoring case. A missing property gives
    // null, which yields false.
    Boolean hasPlaceholder = Boolean.valueOf((String) transCtx.getProperty(PLACEHOLDER_VALUE_KEY));

    final LNElement placeholderElement = new LNElement("Placeholder");

    // An empty name for non-dynamic resources matches the upgrade rule, where an empty name means
    // not dynamic, so a round trip keeps isDynamic.
    String name = hasPlaceholder.booleanValue() ? fromElement.getName() : "";
    placeholderElement.setAttribute("name", XMLUtil.toString(name));
    placeholderElement.setAttribute("shortDescription",
        XMLUtil.toString(""));

    // The type field child is added only for dynamic resources.
    if (hasPlaceholder) {
      final LNElement repositoryTypeField = new RepositoryStaticDataTypeFieldNode(
          URIPathSegment.TYPE).createXMLElement("RepositoryTypeField");
      placeholderElement.addChild(repositoryTypeField);

    }
    // The placeholder is attached to the source before the base call, so it is converted along
    // with the rest of the content.
    fromElement.addChild(placeholderElement);

    return super.convertContentToPreviousVersion(context, fromElement, transCtx);
  }
}
