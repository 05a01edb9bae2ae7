/*
 * Models a job step that exports data to relational databases. The step holds an ordered list of
 * entries, and each entry pairs a model key with an OID and a description. The entries are read
 * from and written back to "configContainer" child elements of the node's XML. Execution receives
 * them as a shallow copy of the list under RBDMS_EXPORT_CONTAINER, and the edit controller
 * replaces the whole list at once. Validation needs at least one entry and reports, by 1-based
 * row, every entry that lacks a model key or has OID zero. Model key lookups and renames walk the
 * same list.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class RDBMSExportJobElement extends AbstractJobElement {

  /**
   * One key serves both as the execution parameter name and as the edit controller's property name
   * for the whole entry list.
   */
  public static final String RBDMS_EXPORT_CONTAINER = "RDBMSExportContainer";

  public static final Data ELEMENT_NAME = UIText.DE("Datenexport nach RDBMS durchf\u00fchren");

  static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(RDBMSExportJobElement.class,
                                                     UIText.DE("Datenexport nach RDBMS durchf\u00fchren"),
                                                     TASK_ELEMENT_SYMBOL);

  @SuppressWarnings("FieldCanBeLocal")
  private final DOMEditController editController = new RDBMSExportEditController(this);

  /**
   * The list order gives the row numbers in validation messages. setContainers stores the caller's
   * list as given, so the caller and this node then share that list.
   */
  private List<RDBMSExportConfigContainer> containers;

  public RDBMSExportJobElement() {
    // A new node starts with no entries, so it fails validation until at least one entry is added.
    containers = new ArrayList<>();
  }

  public RDBMSExportJobElement(DOMImportExportHandler importer, LNElement element) {
    super(importer, element);
    loadContainers(element);
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public Map<String, Object> getExecutionParameters() {
    Map<String, Object> params = new HashMap<>();
    // A new list is handed out so later changes to this node's list do not reach the parameters,
    // though the entry objects themselves are shared.
    params.put(RBDMS_EXPORT_CONTAINER, new ArrayList<>(containers));
    return params;
  }

  @Override
  public Object getDataItem(DOMUIContext context, int index) {
    // The index is ignored, and the node itself is returned for every position.
    return this;
  }

  public void addRDBMSExportConfigContainer(RDBMSExportConfigContainer container) {
    // The entry class does not override equals, so only the very same instance counts as a
    // duplicate. Two entries with equal fields are both kept.
    if(!containers.contains(container)) {
      containers.add(container);
    }
  }

  @NotNull
  @Override
  public Data getDebugDetails() {
    return TextBlock.safeValueOf(CollectionUtil.buildListString(containers));
  }

  /**
   * Containers without a model key are skipped.
   */
  public boolean usesModelKey(ModelKey modelKey) {
    for (RDBMSExportConfigContainer container : containers) {
      // The null check lets entries built without a key be skipped rather than throw. A null
      // argument therefore never matches any entry.
      if (container.getModelKey() != null && container.getModelKey().equals(modelKey)) {
        return true;
      }
    }
    return false;
  }

  public void updateModelKey(ModelKey oldKey, ModelKey newKey) {
    for (RDBMSExportConfigContainer container : containers) {
      // Every entry with the old key is rewritten, not only the first one found.
      if (container.getModelKey() != null && container.getModelKey().equals(oldKey)) {
        container.setModelKey(newKey);
      }
    }
  }

  @Override
  @NotNull
  protected Data doGetTypeName() {
    return ELEMENT_NAME;
  }

  @Override
  protected void doValidateNode(List<Data> errorDetailsCollector) {
    // A null or empty list produces only the single combined message, with no per-row messages.
    if (containers != null && !containers.isEmpty()) {
      for (int line = 0; line < containers.size(); line++) {
        RDBMSExportConfigContainer container = containers.get(line);
        if (container.getModelKey() == null) {
          // Rows are numbered from 1, so the entry at index 0 is reported as row 1. Both checks
          // run for each entry, so one row can add two messages.
          errorDetailsCollector.add(UIText.textDE("Bitte w\u00e4hlen Sie eine Datenbank in Zeile %1 aus.").param("%1", line + 1)
                                                                                              .build());
        }
        // OID 0 counts as missing, which is what the single-argument entry constructor leaves in
        // the long field.
        if (container.getOID() == 0) {
          errorDetailsCollector.add(UIText.textDE("Bitte geben Sie eine OID in Zeile %1 an.").param("%1", line + 1)
                                                                                      .build());
        }
      }
    } else {
      errorDetailsCollector.add(UIText.DE("Bitte geben Sie eine Kombination aus Datenbank und OID an."));
    }
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    super.doFillXMLElement(element);

    // One child element is written per entry in list order, and loadContainers rebuilds the list
    // in that same order.
    for (RDBMSExportConfigContainer container : containers) {
      LNElement containerElement = new LNElement("configContainer");
      // The key is written in its string form and parsed back by the ModelKey constructor on load.
      containerElement.setAttribute("modelKey", XMLUtil.toString(container.getModelKey().toString()));
      containerElement.setAttribute("oid", XMLUtil.toString(container.getOID()));
      containerElement.setAttribute("description", XMLUtil.toString(container.getDescription()));

      element.addChild(containerElement);
    }
  }

  @Override
  @NotNull
  protected JobPriority getJobPriority() {
    return JobPriority.DEFAULT;
  }

  private void setContainers(DOMUIContext context, List<RDBMSExportConfigContainer> containers) {
    this.containers = containers;
    nodeChanged(context);
  }

  private void loadContainers(LNElement element) {
    containers = new ArrayList<>();
    // The raw cast adapts the untyped child list so it can be iterated as LNElement.
    for (LNElement containerElement : (List<LNElement>) (List) element.getChildren("configContainer")) {
      try {
        // A stored key that the ModelKey constructor rejects becomes an IllegalArgumentException,
        // so one bad entry stops the whole node from loading.
        ModelKey key = new ModelKey(XMLUtil.getString(containerElement, "modelKey"));
        long oid = XMLUtil.getLong(containerElement, "oid");
        String description = XMLUtil.getString(containerElement, "description");

        containers.add(new RDBMSExportConfigContainer(key, oid, description));
      } catch (WrongCharacterException e) {
        throw new IllegalArgumentException("snh: illegal model key", e);
      }
    }
  }

  /**
   * A mutable entry. The one-argument constructor leaves oid at 0 and description null, and
   * validation then reports the OID as missing.
   */
  public static class RDBMSExportConfigContainer {

    private long oid;
    private ModelKey modelKey;
    private String description;

    public RDBMSExportConfigContainer(ModelKey modelKey) {
      this.modelKey = modelKey;
    }

    public RDBMSExportConfigContainer(ModelKey modelKey, long oid, String description) {
      this.oid = oid;
      this.modelKey = modelKey;
      this.description = description;
    }

    public long getOID() {
      return oid;
    }

    public void setOID(long oid) {
      this.oid = oid;
    }

    public ModelKey getModelKey() {
      return modelKey;
    }

    public void setModelKey(ModelKey modelKey) {
      this.modelKey = modelKey;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    @Override
    public String toString() {
      // getDebugDetails builds its text from this form for each entry.
      return "modelKey: " + modelKey + "; oid: " + oid + "; description: " + description;
    }
  }

  /**
   * Exposes the whole entry list as a single editable property and passes every other property to
   * the base controller.
   */
  private static class RDBMSExportEditController extends JobElementEditController<RDBMSExportJobElement> {

    protected RDBMSExportEditController(RDBMSExportJobElement node) {
      super(node);
    }

    @Override
    protected Object doGetValue(DOMUIContext context, RDBMSExportJobElement target, String propertyName) {
      if(Util.equals(propertyName, RBDMS_EXPORT_CONTAINER)) {
        // The live list is returned, not a copy, so changes made to it act on this node directly.
        return target.containers;
      }

      return super.doGetValue(context, target, propertyName);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<String> doSetValue(DOMUIContext context,
                                      RDBMSExportJobElement target,
                                      String propertyName,
                                      Object value) {
      if(Util.equals(propertyName, RBDMS_EXPORT_CONTAINER)) {
        // The cast checks only that the value is a List, not its element type. Only this property
        // is reported back as changed.
        target.setContainers(context, (List<RDBMSExportConfigContainer>) value);
        return Collections.singletonList(propertyName);
      }
      return super.doSetValue(context, target, propertyName, value);
    }

    @Override
    public boolean doIsForcedProperty(String propertyName) {
      if (Util.equals(propertyName, RBDMS_EXPORT_CONTAINER)) {
        return true;
      }

      return super.doIsForcedProperty(propertyName);
    }
  }
}
