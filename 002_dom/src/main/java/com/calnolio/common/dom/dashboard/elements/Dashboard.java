/*
 * Defines the dashboard script: it creates the dashboard's fixed set of root folders and supplies
 * its detail panel section and type name. It also exposes the REST repository folder's schemas,
 * modules and roles as RESTContract resources. Every REST accessor starts from the
 * RepositoryRESTRootFolder child, which initRootFolders adds only when the REST feature preview is
 * activated, so these accessors depend on that flag as it stood when the folders were created.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMRootDPSection;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.dashboard.sections.LNDashRootDPSection;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.root.IMDBModuleElement;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.elements.classes.ClassFolderRootElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionFolderRootElement;
import com.calnolio.common.dom.script.elements.datamodel.DataModelFolderRootElement;
import com.calnolio.common.dom.script.elements.properties.FormattingRootNode;
import com.calnolio.common.dom.script.elements.properties.VariableFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.timer.TimerRootElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;

import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceModule;
import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;

public class Dashboard extends Script implements RESTContract {

  public Dashboard() {
    super();
  }

  public Dashboard(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
  }

  /**
   * Only context, model and mode reach the section; showHelpText and options are ignored.
   */
  @Override
  public DefaultDOMRootDPSection createDOMDPSection(DOMUIContext context, final DOMDPSectionModel model,
      boolean showHelpText, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    return new LNDashRootDPSection(context, model, mode);
  }

  @NotNull
  @Override
  public Data getTypeName() {
    return UIText.DE("Dashboard");
  }

  @Override
  public ScriptRootElementUI getRootElementUI() {
    // Finds the RootElementUI folder, the first folder added by initRootFolders.
    return getChildByClassType(RootElementUI.class);
  }

  @Override
  public ObjectIterable<? extends ResourceDefinitionRoot> getResourceDefinitionRoots() {
    // The lambda acts as the iterable, so each invocation asks the REST folder again for its
    // current schema elements; map(e -> e) only widens the element type to ResourceDefinitionRoot.
    return ((ObjectIterable<IMDBSchemaElement>) () -> JdkCollectionBridge.asYdkObjectIterator(
            getChildByClassType(RepositoryRESTRootFolder.class).getIMDBSchemaElements()))
        .map(e -> e);
  }


  @Override
  public ObjectIterable<? extends ResourceModule> getResourceModules() {
    // Built the same way as getResourceDefinitionRoots, over the REST folder's module elements.
    return ((ObjectIterable<IMDBModuleElement>) () -> JdkCollectionBridge.asYdkObjectIterator(
            getChildByClassType(RepositoryRESTRootFolder.class).getIMDBModuleElements()))
        .map(e -> e);
  }

  @Override
  public ObjectIterable<ResourceRole> getResourceRoles() {
    // Roles come from the whole subtree of the REST folder, not only its direct children, because
    // the tree iterator is filtered down to RoleElement instances.
    return ((ObjectIterable<RoleElement>) () -> JdkCollectionBridge.asYdkObjectIterator(
            new IteratorUtil.ClassFilterIterator<>(
                getChildByClassType(RepositoryRESTRootFolder.class).getTreeIterator(),
                RoleElement.class
            )
        ))
        .map(e -> e);
  }

  @Override
  protected void initRootFolders() {
    // The folders are added in this order, each with a null first argument; the REST repository
    // folder is inserted just before the description node, and only when its feature preview is
    // active.
    addChild(null, new RootElementUI());
    addChild(null, new VariableFolderRootElement());
    addChild(null, new TaskFolderRootElement());
    addChild(null, new ConnectionFolderRootElement());
    addChild(null, new DataModelFolderRootElement());
    addChild(null, new ClassFolderRootElement());
    addChild(null, new TimerRootElement());
    addChild(null, new UserDefinedDatatypeRootNode());
    addChild(null, new FormattingRootNode());
    if (FeaturePreviewKey.REST.isActivated()) {
      addChild(null, new RepositoryRESTRootFolder());
    }
    addChild(null, new DOMDescriptionRootNode());
  }

  /**
   * Scans the REST folder's schema elements in order and returns the first whose ID equals id, or
   * null when none matches.
   */
  @Override
  public ResourceDefinitionRoot getResourceDefinitionRoot(Identifier id) {
    Iterator<IMDBSchemaElement> it = getChildByClassType(RepositoryRESTRootFolder.class).getIMDBSchemaElements();
    while (it.hasNext()) {
      IMDBSchemaElement e = it.next();
      Text pid = e.propID().get();
      // A schema without an ID counts as Identifier.NIL, so a lookup with Identifier.NIL returns
      // the first schema whose ID is unset.
      if (id.equals((pid == null) ? Identifier.NIL : Identifier.TYPE.convert(pid))) {
        return e;
      }
    }
    return null;
  }
}
