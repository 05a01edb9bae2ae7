/*
 * Resource-node data structure entry that adds a customized flag and a set of base entry UUIDs
 * linking it to entries of the owner's base interfaces. A non-empty UUID set marks the entry as
 * inherited. copyFor creates such a link from a base entry to a copy on a new owner, and the
 * package-private mutators let classes in this package change the flag and links later. When the
 * entry has no own description, example or details and has more than one base, it merges those of
 * the base entries that streamBaseEntries finds. Both extra fields are carried through persistence
 * and through the copy constructor.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * Data structure entry of a resource node, which may be inherited from entries of base interfaces
 * (identified by their UUIDs) and may be marked as customized.
 */
public class IDEResourceDataStructureEntry extends IDEDataStructureEntry<IDEResourceDataStructureEntry> {

  /**
   * Keys under which addAdditionalProperties writes the extra fields and loadAdditionalProperties
   * reads them back; both methods must use the same strings.
   */
  private static final String CUSTOMIZED_PROPERTY_KEY = "isCustomized";
  private static final String BASE_UUID_LIST_PROPERTY_KEY = "baseUUIDList";

  /**
   * Starts as not customized; loading and copying overwrite it.
   */
  private Bool customized = Bool.FALSE;

  /**
   * UUIDs of the base entries this entry derives from; an empty set means the owner itself
   * declares the entry.
   */
  private final Set<UUID> baseUuids = new HashSet<>();

  public <T extends AbstractIDENode & ResourceNode> IDEResourceDataStructureEntry(T node, Name name) {
    super(node, name);
  }

  public <T extends AbstractIDENode & ResourceNode> IDEResourceDataStructureEntry(T node, ImportHandler importer,
    ReadableDataMap<Text, Data> objRepresentation) {
    super(node, importer, objRepresentation);
    // Runs after the superclass constructor has read the shared fields, and adds the customized
    // flag and base UUIDs from the same map.
    loadAdditionalProperties(objRepresentation);
  }

  public <T extends AbstractIDENode & ResourceNode> IDEResourceDataStructureEntry(T node, IDEResourceDataStructureEntry original,
    NodeResolver nodeResolver) {
    super(node, original, nodeResolver);
    customized = original.isCustomized();
    // The UUIDs are added into this entry's own set, so later link changes on either entry do not
    // affect the other's set.
    baseUuids.addAll(original.getBaseUuids());
  }

  @NotNull
  @Override
  public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
    return (context, parent, objRepresentation) -> {
      // The import handler is closed by try-with-resources as soon as the entry is built; the
      // parent must be both an AbstractIDENode and a ResourceNode for the cast.
      try (PartialImportHandler importer =
        new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
        return new IDEResourceDataStructureEntry((AbstractIDENode & ResourceNode) parent, importer, objRepresentation);
      }
    };
  }

  /**
   * Is the data structure entry inherited from an interface instance method or node ?
   */
  public Bool isInherited() {
    return Bool.valueOf(!baseUuids.isEmpty());
  }

  public Bool isCustomized() {
    return customized;
  }

  @Override
  public Text getDescription() {
    // Merging applies only with two or more base UUIDs; with a single base the entry's own,
    // possibly NIL, description is returned. E.g. bases described as "A", NIL and "B" give "A; B".
    if (super.getDescription().isNIL() && baseUuids.size() > 1) {
      return Text.TYPE.convert(VarChar.valueOf(streamBaseEntries()
        .map(IDEResourceDataStructureEntry::getDescription)
        .filter(vc -> !vc.isNIL())
        .map(Text::stringValue)
        .collect(Collectors.joining("; "))));
    } else {
      return super.getDescription();
    }
  }

  @Override
  public VarChar getExampleData() {
    // Same merge rule as the description, joining the non-NIL examples of the base entries with ";
    // ".
    if (super.getExampleData().isNIL() && baseUuids.size() > 1) {
      return VarChar.valueOf(streamBaseEntries()
        .map(IDEResourceDataStructureEntry::getExampleData)
        .filter(vc -> !vc.isNIL())
        .map(VarChar::stringValue)
        .collect(Collectors.joining("; ")));
    } else {
      return super.getExampleData();
    }
  }

  @Override
  public String getExample() {
    // Delegates to getExampleData, so the string follows the merged example when a merge applies.
    return getExampleData().stringValue();
  }

  @Override
  public MediaDocument getDetails() {
    // Each non-empty base document is passed through MediaPartExternalizer to bytes and back, and
    // the top-level blocks of the result are appended in the order the base entries are streamed.
    if (super.getDetails().isEmpty() && baseUuids.size() > 1) {
      final MediaDocument mergedDocument = new MediaDocument();
      streamBaseEntries()
        .map(IDEResourceDataStructureEntry::getDetails)
        .filter(doc -> !doc.isEmpty())
        .map(MediaPartExternalizer::toByteArray)
        .map(MediaPartExternalizer::toMediaPart)
        .flatMap(part -> Arrays.stream(((MediaDocument) part).getBlockChildren()))
        .forEach(mergedDocument::addBlock);
      return mergedDocument;
    } else {
      return super.getDetails();
    }
  }

  @Override
  public boolean equals(Object otherObj) {
    // Adds the customized flag and the base UUID set to the superclass comparison, which runs
    // first.
    if (!super.equals(otherObj)) {
      return false;
    }
    if (!(otherObj instanceof IDEResourceDataStructureEntry)) {
      return false;
    }
    IDEResourceDataStructureEntry other = (IDEResourceDataStructureEntry) otherObj;
    if (!customized.equals(other.customized)) {
      return false;
    }
    if (!baseUuids.equals(other.baseUuids)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Reuses the superclass hash and leaves out the two fields added here.
    return super.hashCode();
  }

  <T extends AbstractIDENode & ResourceNode> IDEResourceDataStructureEntry copyFor(T newOwner, NodeResolver nodeResolver) {
    // The copy starts from the name only and takes every other attribute from this entry's
    // getters, so a merged description, example or details value becomes the copy's own stored
    // value.
    final IDEResourceDataStructureEntry resultEntry =
      new IDEResourceDataStructureEntry(newOwner, getName());

    final RepositoryTypeBuilder thisBuilder = this.getTypeBuilder();
    // A missing type builder stays missing; otherwise the builder is copied against the new owner.
    resultEntry.setTypeBuilder(thisBuilder == null ? null : thisBuilder.createCopy(newOwner, nodeResolver));
    resultEntry.setLegacyNames(getLegacyNameList());
    resultEntry.setIsArray(isArray());
    resultEntry.setCreateRequirement(this.getCreateOperationRequirement());
    resultEntry.setReadRequirement(this.getReadOperationRequirement());
    resultEntry.setUpdateRequirement(this.getUpdateOperationRequirement());
    resultEntry.setExample(this.getExampleData());
    resultEntry.setDescription(this.getDescription());
    // Details are round-tripped through saveDetails and loadDetails rather than passed on as the
    // same object reference.
    resultEntry.setDetails(loadDetails(saveDetails()));

    // set base informations
    resultEntry.customized = Bool.FALSE;
    // The copy links back only to this entry, not to this entry's own bases, so it becomes
    // inherited with exactly one base UUID.
    resultEntry.addBaseUuid(this.getUUID());

    return resultEntry;
  }

  void setCustomized(Bool val) {
    this.customized = val;
  }

  Set<UUID> getBaseUuids() {
    // Callers get a read-only view; changes go through the package-private add, remove and clear
    // methods.
    return Collections.unmodifiableSet(baseUuids);
  }

  void clearBaseUuids() {
    this.baseUuids.clear();
  }

  void addBaseUuid(UUID uuid) {
    this.baseUuids.add(uuid);
  }

  void removeBaseUuid(UUID uuid) {
    this.baseUuids.remove(uuid);
  }

  @Override
  protected void addAdditionalProperties(Map<String, Data> entries) {
    entries.put(CUSTOMIZED_PROPERTY_KEY, customized);
    // Stored as a data list of UUIDs, which loadAdditionalProperties iterates back into the set.
    entries.put(BASE_UUID_LIST_PROPERTY_KEY, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(baseUuids))));
  }

  private void loadAdditionalProperties(ReadableDataMap<Text, Data> objRepresentation) {
    final Map<String, Data> objRepr = PropertyMapDataUtil.unwrapPropertyMap(objRepresentation);

    // Both keys are expected: without the UUID list the loop below has nothing to iterate and
    // fails, and a value of another data type fails the casts.
    customized = (Bool) objRepr.get(CUSTOMIZED_PROPERTY_KEY);

    ReadableDataList<UUID> baseUuidList = (ReadableDataList<UUID>) objRepr.get(BASE_UUID_LIST_PROPERTY_KEY);
    for (UUID uuid : baseUuidList) {
      baseUuids.add(uuid);
    }
  }

  private Stream<IDEResourceDataStructureEntry> streamBaseEntries() {
    // Looks only at the direct base interfaces of the owner, which must be a ResourceNode,
    // resolves them with the owner's project resolver, and keeps the entries whose UUID is one of
    // this entry's base UUIDs.
    final NodeResolver nodeResolver = getOwner().getProjectNode().getNodeResolver();
    return ((ResourceNode<?>) getOwner()).getBaseInterfaces()
      .stream()
      .map(i -> i.getNode(nodeResolver))
      .flatMap(i -> i.getDataStructureEntries().stream())
      .filter(baseEntry -> baseUuids.contains(baseEntry.getUUID()));
  }

}
