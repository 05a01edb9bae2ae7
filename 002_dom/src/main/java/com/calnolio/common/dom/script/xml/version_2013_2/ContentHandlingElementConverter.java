/*
 * Converts an element's content to the next version by offering it to an ordered list of content
 * handlers. The first handler that accepts the element fills a new element of the same name. When
 * no handler accepts it, the attributes are copied and each child is converted recursively the
 * same way. Every subclass instance builds its own handler list in the constructor, always in the
 * same order. The conversion method is final, so subclasses only choose, through the constructor
 * arguments, which element classes this logic applies to.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.ChangeOutputContainerContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.ColumnToRowTargetColumnContainerContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.FieldRowContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.FixedOutputToInputMappingContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.OutputMetaDataContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.OutputToInputMappingContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.PassValuesContainerContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.RowToColumnTargetColumnContainerContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.RowToColumnTargetColumnContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.ScenePassValueContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.ScriptContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.TaskConfigurationParameterContentHandler;
import com.calnolio.common.dom.script.xml.version_2013_2.contenthandler.TaskParameterHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;

/**
 * Converts element content with the first matching content handler, or copies it
 * recursively when no handler applies.
 */
abstract class ContentHandlingElementConverter extends AbstractScriptXMLElementConverter {

  /**
   * Handlers are checked in insertion order, so an element that several handlers accept goes to
   * the one added earliest. Reordering the adds below changes which handler runs.
   */
  private final List<ScriptContentHandler> contentHandlers = new ArrayList<>();

  protected ContentHandlingElementConverter(String... elementClassNames) {
    super(elementClassNames);
    contentHandlers.add(new OutputToInputMappingContentHandler());
    contentHandlers.add(new ChangeOutputContainerContentHandler());
    contentHandlers.add(new FixedOutputToInputMappingContentHandler());
    contentHandlers.add(new OutputMetaDataContentHandler());
    contentHandlers.add(new TaskParameterHandler());
    contentHandlers.add(new TaskConfigurationParameterContentHandler());
    contentHandlers.add(new RowToColumnTargetColumnContainerContentHandler());
    contentHandlers.add(new ColumnToRowTargetColumnContainerContentHandler());
    contentHandlers.add(new FieldRowContentHandler());
    contentHandlers.add(new PassValuesContainerContentHandler());
    contentHandlers.add(new ScenePassValueContentHandler());
    contentHandlers.add(new RowToColumnTargetColumnContentHandler());
  }

  @Override
  protected final LNElement convertContentToNextVersion(LNElement oldContent, ScriptXMLTransformerContext context) {
    // The lookup runs for every element visited, including children reached by recursion, so a
    // handler can take over at any depth of the tree.
    ScriptContentHandler handler = findContentHandler(oldContent);
    String elementName = oldContent.getName();
    // The new element keeps the old name and starts empty. A chosen handler is responsible for all
    // of its attributes and children.
    LNElement newContent = new LNElement(elementName);

    if (handler != null) {
      handler.handleContentForNextVersion(context, oldContent, newContent);
    } else {
      // An unhandled element keeps all of its attributes unchanged. The cast assumes the attribute
      // map holds String keys and values.
      for (Map.Entry<String, String> attribute : ((Map<String, String>) oldContent.getAttributes()).entrySet()) {
        newContent.setAttribute(attribute.getKey(), attribute.getValue());
      }
      for (LNElement child : (List<LNElement>) oldContent.getChildren()) {
        // Recursing through this same method means each child of an unhandled element is again
        // checked against every handler before it falls back to copying.
        newContent.addChild(convertContentToNextVersion(child, context));
      }
    }
    return newContent;
  }

  private ScriptContentHandler findContentHandler(LNElement element) {
    for (ScriptContentHandler handler : contentHandlers) {
      if (handler.canHandleElementForNextVersion(element)) {
        return handler;
      }
    }
    // Null signals that no handler applies, and the caller then copies the element.
    return null;
  }
}
