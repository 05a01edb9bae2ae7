package com.calnolio.common.ide.nodes;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.ServiceDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntryUtil;
import com.calnolio.common.ide.sections.rest.service.RequestResponseTab.ResourceContentType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ConfigurationContainer} is a representation of the request or response configuration of a {@link RQLServiceNode}.
 * The {@link ConfigurationContainer} manages a {@link ResourceContentType} and a list of
 * {@link ServiceDataStructureEntry}. If the {@link ResourceContentType} is set to {@link ResourceContentType#NONE},
 * the configuration contains no request/response resource content.
 *
 *
 */
public class ConfigurationContainer implements IDENodeObserver {

  /**
   * {@link ContainerType} describes the type of the configuration container. Secondly property keys are provided that
   * depend on the type of this container.
   *
   */
  public enum ContainerType {
    /**
     * Each container type keys its content type and its entry list under its own property names,
     * so request and response data share one property map.
     */
    REQUEST("propRequestResourceContentType", "propRequestEntryList"),
    RESPONSE("propResponseResourceContentType", "propResponseEntryList");

    private final String resourceContentKey;
    private final String entryKey;

    private ContainerType(String resourceContentKey, String entryKey) {
      this.resourceContentKey = resourceContentKey;
      this.entryKey = entryKey;
    }

    public String getResourceContentValueTypePropertyKey() {
      return resourceContentKey;
    }

    public String getEntryListKey() {
      return entryKey;
    }
  }

  /**
   * A new container starts with content type NONE and an empty entry list.
   */
  private ResourceContentType resourceContentType = ResourceContentType.NONE;
  private List<ServiceDataStructureEntry> entryList = new ArrayList<>();

  private final ContainerType containerType;

  private final RQLServiceNode serviceNode;

  /**
   * C'tor
   * 
   * @param containerType
   *    the type of the container
   * @param serviceNode
   *    the {@link RQLServiceNode}
   */
  public ConfigurationContainer(final ContainerType containerType, final RQLServiceNode serviceNode) {
    this.containerType = containerType;
    this.serviceNode = serviceNode;
  }

  /**
   * C'tor
   * 
   * @param containerType
   *    the type of the container
   * @param serviceNode
   *    the {@link RQLServiceNode}
   * @param importHandler
   *    the {@link ImportHandler}
   * @param propertyMap
   *    the property map
   */
  public ConfigurationContainer(final ContainerType containerType, final RQLServiceNode serviceNode,
      final ImportHandler importHandler, final Map<String, Data> propertyMap) {

    this.containerType = containerType;
    this.serviceNode = serviceNode;
    loadEntries(serviceNode, importHandler, propertyMap);
  }

  /**
   * Get the resource content type of the request/response.
   * 
   * @return
   *    the type
   */
  public ResourceContentType getResourceContentType() {
    return resourceContentType;
  }

  /**
   * Change the resource content type of the request/response.
   * 
   * In case that the type is changed to {@link ResourceContentType#NONE},
   * all the defined {@link IDEDataStructureEntry} are removed.
   * 
   * @param context
   *    the {@link IDEContext}
   * @param resourceContentType
   *    the new resource content type
   * @return
   *    <code>true</code> in case that the new type is not equal to the current type
   */
  public boolean setResourceContentType(final IDEContext context,
      final ResourceContentType resourceContentType) {

    // Util.equals is used rather than ==, so a null type on either side compares without an
    // exception.
    boolean changed = !Util.equals(this.resourceContentType, resourceContentType);

    if (changed) {
      this.resourceContentType = resourceContentType;

      // Switching to NONE queues removal of every entry as one compound undoable action. The field
      // itself is set directly, outside that action.
      if (resourceContentType == ResourceContentType.NONE) {
        CompoundAction action = new CompoundAction();

        // As we are iterating in reverse order (towards the beginning of the list), we have to use the
        // ListIterator to iterate through the list.
        for (ListIterator<ServiceDataStructureEntry> itr = entryList
            .listIterator(entryList.size()); itr.hasPrevious();) {

          ServiceDataStructureEntry element = itr.previous();
          action.addAction(new RemoveComplexListRowAction<>(serviceNode,
              containerType.getEntryListKey(), element));
        }

        context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
      }
    }

    return changed;
  }

  /**
   * Get the {@link List} of {@link ServiceDataStructureEntry}.
   * 
   * @return
   *    the list
   */
  public List<ServiceDataStructureEntry> getEntryList() {
    return entryList;
  }

  /**
   * Set the {@link List} of {@link ServiceDataStructureEntry}.
   * 
   * @param entryList
   *    the list
   */
  public void setEntryList(List<ServiceDataStructureEntry> entryList) {
    // The given list is stored as is, so the caller's list becomes the container's live entry
    // list.
    this.entryList = entryList;
  }


  /**
   * Kill all children {@link ServiceDataStructureEntry} contained by the request/response of the {@link RQLServiceNode}.
   * 
   * @param context
   *    the {@link IDEContext}
   */
  public void doKill(IDEContext context) {
    for (ServiceDataStructureEntry entry : getEntryList()) {
      entry.kill(context);
    }
  }

  /**
   * Fill in all properties of the request/response of the {@link RQLServiceNode}.
   * 
   * @param propertyMap
   *    the property map
   */
  public void fillProperties(Map<String, Data> propertyMap) {
    // Each entry is stored by its persistent representation under the entry list key for this
    // container type.
    IList serviceDataStructureEntries = IList.ofAll(JdkCollectionBridge
        .asYdkObjectIterable(getEntryList())
        .map(IDEDataStructureEntry::getPersistentRepresentation));

    propertyMap.put(containerType.getEntryListKey(), ReadableDataList.valueOf(serviceDataStructureEntries));

    // The content type is written only when it is not null. A container loaded from a map that
    // lacks it would fail in loadEntries.
    if (resourceContentType != null) {
      propertyMap.put(containerType.getResourceContentValueTypePropertyKey(), VarChar.valueOf(resourceContentType.name()));
    }
  }

  /**
   * Check if the request/response defined by the {@link ConfigurationContainer#entryList} is equal to <code>null</code> or contains no entries.
   * @return
   *    <code>true</code> if the condition is fulfilled
   */
  public boolean isEmpty() {
    return getEntryList() == null || getEntryList().isEmpty();
  }


  /**
   * Validate the structure of the {@link ConfigurationContainer#entryList}. For a request container whose
   * {@link ResourceContentType} is not {@link ResourceContentType#NONE}, an empty entry list is reported as error.
   * 
   * @param result
   *    the {@link ValidationResult}
   * @param externalAccessManager
   *    the {@link IDEExternalAccessManager}
   */
  public void validateDataStructureEntries(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    IDEDataStructureEntryUtil.validateDataStructureEntries(entryList, result, externalAccessManager);

    // Only requests require entries. A request with any content type other than NONE and no
    // entries is an error. Responses may be empty.
    if (containerType == ContainerType.REQUEST && resourceContentType != ResourceContentType.NONE && entryList.isEmpty()) {
      result.error((Data) UIText.DE("Bitte wählen Sie einen Datentyp für den Request-Inhalt der Operation!"));
    }
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    CompoundAction action = new CompoundAction();

    // Every entry's reaction to the killed node is collected into one compound action, and entries
    // that report a no-op are skipped. Nothing runs if no entry changed.
    entryList.forEach(entry -> {
      final ComplexProperty.ObjectModifier modifier = entry.nodeKilled(killContext);
      if (!modifier.isNoOp()) {
        action.addAction(new ChangeComplexListRowAction<>(serviceNode,
            containerType == ContainerType.REQUEST ? "propRequestEntryList" : "propResponseEntryList", entry, modifier));
      }
    });

    if (!action.isEmpty()) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    CompoundAction action = new CompoundAction();
    entryList.forEach(entry -> {
      final ComplexProperty.ObjectModifier modifier = entry.nodeKeyChanged(keyChangeContext);
      if (!modifier.isNoOp()) {
        action.addAction(new ChangeComplexListRowAction<>(serviceNode,
            containerType == ContainerType.REQUEST ? "propRequestEntryList" : "propResponseEntryList", entry, modifier));
      }
    });
    if (!action.isEmpty()) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
    }
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {
    CompoundAction action = new CompoundAction();
    entryList.forEach(entry -> {
      final ComplexProperty.ObjectModifier modifier = entry.nodeChanged(ideNode, propertyChangeEvent);
      if (!modifier.isNoOp()) {
        action.addAction(new ChangeComplexListRowAction<>(serviceNode,
            containerType == ContainerType.REQUEST ? "propRequestEntryList" : "propResponseEntryList", entry, modifier));
      }
    });
    if (!action.isEmpty()) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
    }
  }

  private void loadEntries(RQLServiceNode serviceNode, ImportHandler importHandler, Map<String, Data> propertyMap) {
    // The entry list key and the content type key must both be present. A missing list causes a
    // NullPointerException, and an unknown content type name makes valueOf throw
    // IllegalArgumentException.
    final ReadableDataList requestEntryList = (ReadableDataList) propertyMap.get(containerType.getEntryListKey());

    List<ServiceDataStructureEntry> dataEntries = new ArrayList<>();

    for (Object dataStructureEntry : requestEntryList) {
      dataEntries.add(new ServiceDataStructureEntry(serviceNode, importHandler, (ReadableDataMap) dataStructureEntry));
    }

    setEntryList(dataEntries);
    resourceContentType = ResourceContentType.valueOf(propertyMap.get(containerType.getResourceContentValueTypePropertyKey()).encode());
  }
}
