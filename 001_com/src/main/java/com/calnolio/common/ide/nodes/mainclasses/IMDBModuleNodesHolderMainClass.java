/*
 * Abstract main-class node that keeps a list of references to IMDB module nodes and a flag saying
 * whether modules are used. The import constructor restores both from persistent properties, and
 * fillInAdditionalProperties writes them back under the same keys. Edits run through property
 * change operations. Clearing the flag clears the list, and each change to the list schedules
 * validation of the RQL resource accessors linked to the referenced modules. When a referenced
 * module is killed or re-keyed, undoable row actions remove or update the matching references.
 * Validation asks for at least one module while the flag is set, and for aliases that are unique
 * across modules.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ClearComplexListAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceModule;

public abstract class IMDBModuleNodesHolderMainClass extends AbstractMainClass implements KillAwareNode {

  public static final String PROPERTY_IMDB_MODULE_LIST = "propertyIMDBModuleList";
  public static final String PROPERTY_USES_IMDB_MODULES = "propertyUsesIMDBModules";

  /**
   * Passes both the flag operation and the list operation to ensurePropertyChangeOperation, after
   * the superclass has registered its own.
   */
  public static void initEditControllerProperties() {
    AbstractMainClass.initEditControllerProperties();
    IDENodeEditController.ensurePropertyChangeOperation(
        USES_IMDB_MODULES_OPERATION, new ModuleListChangeOperation());
  }

  /**
   * Reads the field directly but writes through setUsesIMDBModules, so an edit that turns the flag
   * off also clears the module list.
   */
  private final static DefaultPropertyChangeOperation<IMDBModuleNodesHolderMainClass, Bool> USES_IMDB_MODULES_OPERATION =
      new DefaultPropertyChangeOperation<>(PROPERTY_USES_IMDB_MODULES,
          node -> node.usesIMDBModules,
          (DefaultPropertyChangeOperation.ComplexWriteFunction<IMDBModuleNodesHolderMainClass, Bool>) IMDBModuleNodesHolderMainClass::setUsesIMDBModules);

  private Bool usesIMDBModules = Bool.FALSE;
  /**
   * Each entry stores a reference, not the node, and is resolved through a NodeResolver on each
   * use.
   */
  private final List<NodeReferenceComplexProperty<IMDBModuleNode>> moduleReferences = new ArrayList<>();

  protected IMDBModuleNodesHolderMainClass(IDEContext ideContext, NewNodeConfigurationContainer creationContext) {
    super(ideContext, creationContext);
  }

  protected IMDBModuleNodesHolderMainClass(ImportHandler importHandler, Map<String, Data> persistentProperties) {
    super(importHandler, persistentProperties);
    usesIMDBModules = PropertyData.get(Bool.TYPE, persistentProperties, PROPERTY_USES_IMDB_MODULES);

    ReadableDataList persistentModuleReferences = PropertyData.get(ReadableDataList.TYPE,
        persistentProperties, PROPERTY_IMDB_MODULE_LIST);

    // Each element must be a ReadableDataMap, in the form getPersistentRepresentation exports; any
    // other element fails the cast.
    for (Object moduleReferenceMap : persistentModuleReferences) {
      moduleReferences.add(new NodeReferenceComplexProperty<>(importHandler, this, (ReadableDataMap) moduleReferenceMap));
    }
  }

  /**
   * Maps each stored reference through the project's resolver. Other methods here check getNode
   * results for null, so callers should expect unresolved entries.
   */
  public ObjectIterable<? extends ResourceModule> getResourceModules() {
    NodeResolver nodeResolver = getProjectNode().getNodeResolver();
    return JdkCollectionBridge.asYdkObjectIterable(moduleReferences)
        .map(nodeReference -> nodeReference.getNode(nodeResolver));
  }

  public boolean containsResourceModule(DashboardDataKey dashboardDataKeyOfModuleNode) {
    return moduleReferences.stream().anyMatch(reference -> reference.pointsToNode(dashboardDataKeyOfModuleNode));
  }

  @Override
  public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
    // Iterates over a copy because each executed removal action changes moduleReferences while the
    // loop runs.
    for (NodeReferenceComplexProperty<IMDBModuleNode> property : new ArrayList<>(moduleReferences)) {
      if (property.pointsToNode(killContext.getDashboardDataKey())) {
        RemoveComplexListRowAction<?> action = new RemoveComplexListRowAction<>(
            this, PROPERTY_IMDB_MODULE_LIST, property);
        ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, action, true);
      }
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
    // Lets each reference update its stored key inside one list-change action. executeIfNotEmpty
    // runs it only when there is something to apply.
    ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_IMDB_MODULE_LIST, moduleReferences,
        property -> property.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(ideContext);
  }

  @Override
  public boolean prepareKill(IDEContext ideContext) {
    return true;
  }

  @Override
  public void killAborted(IDEContext ideContext) {
  }

  @Override
  public void killingUndone(IDEContext ideContext) {
    // Deferred with invokeLater, so after undo each restored reference gets its module's linked
    // accessors revalidated.
    LNSwingUtilities.invokeLater(() -> moduleReferences.forEach(property -> scheduleSchemaValidation(ideContext, property)));
  }

  protected void setUsesIMDBModules(IDEContext ideContext, Bool usesIMDBModules) {
    // changed is computed before the assignment. The list is cleared only on a true-to-false
    // transition: setting FALSE while already FALSE, or setting TRUE, leaves the references as
    // they are.
    boolean changed = !this.usesIMDBModules.equals(usesIMDBModules);
    this.usesIMDBModules = usesIMDBModules;
    if (changed && usesIMDBModules.isFalse()) {
      ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
          new ClearComplexListAction(this, PROPERTY_IMDB_MODULE_LIST));
    }
  }

  @Override
  protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    super.doValidate(result, externalAccessManager);
    // The checks are exclusive. An empty list while the flag is set reports only the
    // missing-module error and skips the alias check. The alias check also runs when the flag is
    // off.
    if (usesIMDBModules.booleanValue() && moduleReferences.isEmpty()) {
      result.error(UIText.DE("Bitte wählen Sie mindestens ein IMDB-Modul!"));
    } else if (hasDuplicateAlias(externalAccessManager.getNodeResolver())) {
      result.error(UIText.DE("Der verwendete Bezeichner muss über alle IMDB-Module eindeutig sein!"));
    }
  }

  @Override
  protected void doKill(IDEContext ideContext) {
    // Schedules accessor validation for each referenced module and then kills that reference.
    moduleReferences.forEach(reference -> {
      scheduleSchemaValidation(ideContext, reference);
      reference.kill(ideContext);
    });
  }

  @Override
  protected void fillInAdditionalProperties(Map<String, Data> propertiesForExport) {
    super.fillInAdditionalProperties(propertiesForExport);
    // Exported as a list of each reference's persistent map, which is the shape the import
    // constructor reads back.
    propertiesForExport.put(PROPERTY_IMDB_MODULE_LIST, ReadableDataList.valueOf(IList.ofAll(
        JdkCollectionBridge.asYdkObjectIterable(moduleReferences)
            .map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    propertiesForExport.put(PROPERTY_USES_IMDB_MODULES, usesIMDBModules);
  }

  /**
   * References that don't resolve are skipped. The method returns at the first repeated alias
   * string, so for aliases "a", "b", "a" it returns true on the third entry.
   */
  private boolean hasDuplicateAlias(NodeResolver nodeResolver) {
    Set<String> foundAliases = new HashSet<>();
    for (NodeReferenceComplexProperty<IMDBModuleNode> property : moduleReferences) {
      IMDBModuleNode moduleNode = property.getNode(nodeResolver);
      if (moduleNode != null) {
        if (foundAliases.contains(moduleNode.getAlias().stringValue())) {
          return true;
        } else {
          foundAliases.add(moduleNode.getAlias().stringValue());
        }
      }
    }
    return false;
  }

  private void scheduleSchemaValidation(IDEContext ideContext, NodeReferenceComplexProperty<IMDBModuleNode> property) {
    // Accessor revalidation happens only when the reference resolves and the module's schema is an
    // IMDBSchemaNode. Any other schema is ignored.
    IMDBModuleNode moduleNode = property.getNode(ideContext.getExternalAccessManager().getNodeResolver());
    if (moduleNode != null) {
      ResourceDefinitionRoot schema = moduleNode.getSchema();
      if (schema instanceof IMDBSchemaNode) {
        // we need to validate rest rql resource accessors that are linked to this imdb module
        ((IMDBSchemaNode) schema).scheduleValidationOfLinkedRQLResourceAccessors(ideContext);
      }
    }
  }

  /**
   * List operation for PROPERTY_IMDB_MODULE_LIST that works directly on the node's live reference
   * list.
   */
  private static class ModuleListChangeOperation
      extends AbstractListPropertyChangeOperation<IMDBModuleNodesHolderMainClass, NodeReferenceComplexProperty<IMDBModuleNode>> {

    @Override
    protected List<NodeReferenceComplexProperty<IMDBModuleNode>> getList(
        IDEContext ideContext, IMDBModuleNodesHolderMainClass node) {
      return node.moduleReferences;
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_IMDB_MODULE_LIST;
    }

    @Override
    protected void setList(IDEContext ideContext, IMDBModuleNodesHolderMainClass node,
        List<NodeReferenceComplexProperty<IMDBModuleNode>> list) {
      // After the new list is stored, only modules still in the list are revalidated. References
      // that were dropped by this change get no validation here.
      super.setList(ideContext, node, list);
      node.moduleReferences.forEach(property -> node.scheduleSchemaValidation(ideContext, property));
    }
  }
}
