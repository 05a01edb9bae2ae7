/*
 * Job node that holds a list of configuration containers, each an object id with a description,
 * together with a chosen connection node. In XML the connection is saved by its element id and set
 * again after loading through a reference setter on the import handler, while each container
 * becomes a child element. As a node listener it registers the connection as its subject, and when
 * a registered node is killed it drops the connection and reports a change. The edit controller
 * exposes both values by operation id and marks the container list as a forced property.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ExecuteObjectsJobElement extends AbstractJobElement implements DOMNodeListener {
  /**
   * Also the name of the child element written for each container in XML.
   */
  public static final String CONFIG_CONTAINER = "configContainer";
  public static final String CONNECTION = "connection";
  private static final Data typeName = UIText.DE("Objekt ausf\u00fchren");
  static final DOMUserActions.NewNodeConfiguration<ExecuteObjectsJobElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(ExecuteObjectsJobElement.class, (Data) UIText.DE("Objekt ausf\u00fchren"), TASK_ELEMENT_SYMBOL);

  private final DOMEditController editController = new ExecuteObjectsEditController(this);

  /**
   * Starts empty, so a new element fails validation until containers are set.
   */
  private List<AutoExecutableConfigContainer> configContainers = new ArrayList<>();
  /**
   * Null until chosen in the editor or resolved after import, and validation reports the null
   * case.
   */
  private ConnectionElement connection;

  public ExecuteObjectsJobElement() {
  }

  public ExecuteObjectsJobElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
    readXMLAttributes(importHandler, element);
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public Object getDataItem(DOMUIContext uiContext, int row) {
    return this;
  }

  /**
   * The connection is the only subject registered, so any kill notification clears it.
   */
  @Override
  public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode node, AbstractDOMNode parent) {
    this.connection = null;
    nodeChanged(executionContext);
  }

  @Override
  public void register(Set<Subject> subjectsOut) {
    subjectsOut.add(connection);
  }

  /**
   * Changes made to the connection node need no action here.
   */
  @Override
  public void subjectChanged(DOMExecutionContext executionContext, Subject subject) {
  }

  /**
   * Compared by equality rather than identity, and a change is reported only when the value
   * differs.
   */
  public void setConnection(DOMUIContext uiContext, ConnectionElement connection) {
    boolean attributeChanged = !Util.equals(this.connection, connection);
    this.connection = connection;

    if (attributeChanged) {
      nodeChanged(uiContext);
    }
  }

  @Override
  public Map<String, Object> getExecutionParameters() {
    Map<String, Object> parameters = new HashMap<>();

    // The stored list is put in directly rather than copied.
    parameters.put(CONFIG_CONTAINER, configContainers);
    // The connection's own map adds its entries at the same level as the container list.
    parameters.putAll(connection.toMap());

    return parameters;
  }

  @NotNull
  @Override
  public Data getDebugDetails() {
    StringBuilder detailsBuilder = new StringBuilder();
    detailsBuilder.append("connection:").append("\n");
    // Connection details are only listed when a connection is set.
    if (connection != null) {
      detailsBuilder.append("\t").append("use current server: ").append(connection.isUseCurrentServer()).append("\n");
      detailsBuilder.append("\t").append("databse: ").append(connection.getDatabaseName()).append("\n");
      detailsBuilder.append("\t").append("user: ").append(connection.getUserName()).append("\n");
    }
    detailsBuilder.append("config containers: ").append(CollectionUtil.buildListString(configContainers));

    return TextBlock.safeValueOf(detailsBuilder);
  }

  @NotNull
  @Override
  protected Data doGetTypeName() {
    return typeName;
  }

  /**
   * The two checks are independent, so an element lacking both gets two messages.
   */
  @Override
  protected void doValidateNode(List<Data> invalidGroundsOut) {
    if (this.connection == null) {
      invalidGroundsOut.add(UIText.DE("Bitte w\u00e4hlen Sie eine Verbindung aus."));
    }
    if (configContainers == null || configContainers.isEmpty()) {
      invalidGroundsOut.add(UIText.DE("Bitte geben Sie eine OID an."));
    }
  }

  @Override
  protected void doFillXMLElement(LNElement out) {
    super.doFillXMLElement(out);

    if (connection != null) {
      // will automatically resolve the reference when read xml again
      out.setAttribute("connectionUUID", XMLUtil.toString(connection.getElementID()));
    }

    // Each container becomes its own child element with oid and description attributes, the layout
    // that readXMLAttributes reads back.
    for (AutoExecutableConfigContainer container : configContainers) {
      LNElement configElement = new LNElement(CONFIG_CONTAINER);
      configElement.setAttribute("oid", XMLUtil.toString(container.getOID()));
      configElement.setAttribute("description", XMLUtil.toString(container.getDescription()));
      out.addChild(configElement);
    }
  }

  @NotNull
  @Override
  protected JobPriority getJobPriority() {
    return JobPriority.DEFAULT;
  }

  private void readXMLAttributes(DOMImportExportHandler importHandler, LNElement element) {
    UUID connectionUUID = XMLUtil.getUUIDOrNull(element, "connectionUUID");
    // needed to read the connection node itself.
    if (connectionUUID != null) {
      // The connection node may not have been read yet, so the handler sets the field later, or
      // sets it to null if the id is never found.
      importHandler.addReferenceSetter(connectionUUID, new DOMImportExportHandler.ReferenceSetter<ConnectionElement>() {
        @Override
        public void setReference(ConnectionElement element) {
          connection = element;
        }

        @Override
        public void referenceNotFound() {
          connection = null;
        }
      });
    }

    // Replaces the list from the field initializer; with no child elements the list stays empty.
    configContainers = new ArrayList<>();
    // The double cast turns the result of getChildren into a list of LNElement.
    List<LNElement> configElements = (List<LNElement>) (List) element.getChildren(CONFIG_CONTAINER);
    for (LNElement configElement : configElements) {
      long oid = XMLUtil.getLong(configElement, "oid");
      String description = XMLUtil.getString(configElement, "description");
      configContainers.add(new AutoExecutableConfigContainer(oid, description));
    }
  }

  /**
   * Stores the given list as it is and always reports a change, even when the contents are equal.
   */
  private void setConfigContainers(DOMUIContext uiContext, List<AutoExecutableConfigContainer> configContainers) {
    this.configContainers = configContainers;
    nodeChanged(uiContext);
  }

  /**
   * Mutable holder for one object id and its description; the one-argument constructor leaves the
   * description null.
   */
  public static class AutoExecutableConfigContainer {
    private long oid;
    private String description;

    public AutoExecutableConfigContainer(long oid, String description) {
      this.oid = oid;
      this.description = description;
    }

    public AutoExecutableConfigContainer(long oid) {
      this(oid, null);
    }

    public long getOID() {
      return oid;
    }

    public void setOID(long oid) {
      this.oid = oid;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    @Override
    public String toString() {
      // For example, oid 42 without a description prints as "oid: 42; description: null".
      return "oid: " + oid + "; description: " + description;
    }
  }

  @SuppressWarnings("CloneableClassWithoutClone")
  private static class ExecuteObjectsEditController extends JobElementEditController<ExecuteObjectsJobElement> {

    protected ExecuteObjectsEditController(ExecuteObjectsJobElement element) {
      super(element);
    }

    @Override
    protected Object doGetValue(DOMUIContext uiContext, ExecuteObjectsJobElement element, String operationId) {
      // Returns the stored list itself, not a copy.
      if (Util.equals(operationId, CONFIG_CONTAINER)) {
        return element.configContainers;
      } else if (Util.equals(operationId, CONNECTION)) {
        return element.connection;
      }

      return super.doGetValue(uiContext, element, operationId);
    }

    @Override
    protected List<String> doSetValue(DOMUIContext uiContext, ExecuteObjectsJobElement element, String operationId, Object value) {
      if (Util.equals(operationId, CONFIG_CONTAINER)) {
        element.setConfigContainers(uiContext, (List<AutoExecutableConfigContainer>) value);
      } else if (Util.equals(operationId, CONNECTION)) {
        element.setConnection(uiContext, (ConnectionElement) value);
      } else {
        return super.doSetValue(uiContext, element, operationId, value);
      }

      return Collections.singletonList(operationId);
    }

    /**
     * The container list is always reported as forced; every other id is decided by the base
     * controller.
     */
    @Override
    public boolean doIsForcedProperty(String operationId) {
      if (Util.equals(operationId, CONFIG_CONTAINER)) {
        return true;
      }

      return super.doIsForcedProperty(operationId);
    }
  }
}
