/*
 * Base for script elements whose connection is configured through a referenced variable node. The
 * element stores that reference, saves it in XML by element ID and restores it through a reference
 * setter during loading. As a node listener, it registers the referenced node as its subject, so a
 * change to that node or its removal marks this element changed; a removal also drops the
 * reference. Validation checks that a reference exists when one is required, that its static data
 * type matches getNecessaryDataType, and that the referenced node's structure is valid.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.lisa.util.Resources;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a connection to a variable in a script.
 *
 */
public abstract class ConnectionElement<T extends Data> extends ScriptElement implements DOMNodeListener {

  /**
   * Property key for the read-only flag, used by the JDBC edit controller.
   */
  public static final String READ_ONLY = "readOnly";

  /**
   * May be null: never set, cleared when the referenced node is killed, or not yet resolved while
   * loading.
   */
  private FieldValueElement connectionElement;

  protected ConnectionElement() {

  }

  protected ConnectionElement(DOMImportExportHandler handler, LNElement xmlElem) {
    super(handler, xmlElem);
    loadConnectionElement(xmlElem, handler);
  }

  public abstract Connection createConnection(Map<String, Object> data, @NotNull T refObject) throws
      InvalidConnectionConfigException;

  public abstract DataType getNecessaryDataType();

  @Override
  public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode oldParent) {
    // The reference is dropped whichever node was killed, and validation then reports the missing
    // connection.
    connectionElement = null;
    nodeChanged(context);
  }

  @Override
  public void subjectChanged(DOMExecutionContext context, Subject subject) {
    nodeChanged(context);
  }

  @Override
  public void register(Set<Subject> subjects) {
    subjects.add(connectionElement);
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_CONTENT_BLUE;
  }

  public final void setConnectionElement(DOMExecutionContext context, @Nullable FieldValueElement fieldValueElement) {
    // Returns early only for an equal non-null value; passing null always assigns and fires
    // nodeChanged, even if the reference was already null.
    if (fieldValueElement != null && fieldValueElement.equals(connectionElement)) {
      return;
    }
    connectionElement = fieldValueElement;
    nodeChanged(context);
  }

  @Nullable
  public final FieldValueElement getConnectionElement() {
    return connectionElement;
  }

  @Override
  public void validateNode(List<Data> errorList) {
    Variable varElem = getConnectionElement();

    // If there is no connection element but one is needed -> invalid
    if (varElem == null) {
      // Subclasses can override isConnectionElementNecessary to allow a missing reference without
      // an error.
      if (isConnectionElementNecessary()) {
        errorList.add(UIText.DE("Bitte geben Sie eine Verbindungsinformation an!"));
      }
    }
    else if (!Util.equals(varElem.getStaticDataType(), getNecessaryDataType())) {
      // A mismatch reports both types by their parameter display names, filled into the %1 and %2
      // placeholders.
      final String contentDataTypeDisplayString = DisplayDataFormatContextManager.toDisplayString(
          ParameterDataType.getParameterDataTypeFor(varElem.getStaticDataType()).getDisplayName()
      );
      final String necessaryDataTypeDisplayString = DisplayDataFormatContextManager.toDisplayString(
          ParameterDataType.getParameterDataTypeFor(getNecessaryDataType()).getDisplayName()
      );
      errorList.add(
          UIText.textDE("Der Datentyp der Verbindungsinformation (%1) entspricht nicht dem erforderlichen " +
              "Datentyp (%2)!")
              .param("%1", Text.safeValueOf(contentDataTypeDisplayString))
              .param("%2", Text.safeValueOf(necessaryDataTypeDisplayString))
              .build()
      );
    }

    // The structure check runs for any reference, even after a type mismatch, so both errors can
    // be listed.
    if (varElem != null) {
      if (!DefaultDOMNodeValidationManager.isStructureValid((AbstractDOMNode) varElem)) {
        errorList.add(UIText.DE("Die Verbindungsinformation ist ung\u00fcltig!"));
      }
    }
  }

  public String replace(String originalString) {
    if (this.getScript() != null) {
      return getScript().replace(originalString);
    }
    else {
      return originalString;
    }
  }

  @Override
  protected DOMVersion getLeastAvailableElementVersion() {
    // The reported least version depends only on whether a reference is set.
    if (connectionElement == null) {
      return DOMVersion.V9_1;
    }
    else {
      return DOMVersion.V8_0;
    }
  }

  @Override
  protected void doFillXMLElement(LNElement xmlElem) {
    // A null reference writes no attribute, and loadConnectionElement reads that back as no
    // reference.
    if (connectionElement != null) {
      xmlElem.setAttribute("connectionVariableElement", connectionElement.getElementID().encode());
    }
  }

  protected boolean isConnectionElementNecessary() {
    return true;
  }

  private void loadConnectionElement(LNElement xmlElem, DOMImportExportHandler handler) {
    UUID elementID = XMLUtil.getUUIDOrNull(xmlElem, "connectionVariableElement");

    if (elementID != null) {
      // The handler resolves the ID later and calls the setter with the matching node; the field
      // stays null until then.
      handler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<FieldValueElement>() {
        @Override
        public void setReference(FieldValueElement ref) {
          connectionElement = ref;
        }
      });
    }
  }
}
