/*
 * Defines the program node that, when run, resolves its referenced theater and builds a dashboard
 * panel for it, then hands that panel to the execution context's dashboard handler. Besides the
 * theater reference it owns a help configuration and an ExecuteTaskConfiguration holding initial
 * and delete task references. It passes saving, validation and reactions to deleted or re-keyed
 * nodes on to those two. A node is either created empty or loaded from a property map through an
 * ImportHandler, and fillInAdditionalProperties writes the same keys back.
 * initEditControllerProperties registers the editing operation and tab layout for this node type
 * after running the superclass registration.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.mainclasses.AppMainClassConfigurationTab;
import com.calnolio.common.ide.sections.mainclasses.rowbuilder.MainClassRowKey;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.DashboardPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of a client program node.
 * <p>
 * The semantic of this type of program is to display a dashboard based on a theater-dashboard.
 * After the client is started the theater-dashboard is opened and the corresponding stage-dashboard
 * in case of multiple stages or the theater-dashboard itself is displayed for user interaction.
 * </p>
 * <p>
 * The node type "Theater" is used for this.
 * </p>
 */
public class AppMainClass extends IMDBModuleNodesHolderMainClass implements NodeConfigurationHolder<ExecuteTaskConfiguration> {

  /**
   * Key under which the theater reference is saved in the property map, and also the property name
   * used by the change, kill and key-update actions, so loading, saving and editing must all use
   * this same string.
   */
  public static final String PROPERTY_THEATER_REFERENCE = "propertyTheaterReference";
  
  /**
   * Registers the inherited edit operations, then the operation that lets the editor change the
   * theater reference, then the tab layout: a configuration tab, a row-builder tab showing the
   * theater reference and help rows, and a description tab.
   */
  public static void initEditControllerProperties() {
    IMDBModuleNodesHolderMainClass.initEditControllerProperties();
    
    IDENodeEditController.registerPropertyChangeOperation(
        new TheaterReferenceOperation());
    
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_APP_MAIN_CLASS,
        AppMainClassConfigurationTab.TAB_META_INFO,
        (c, m) -> new DefaultRowBuilderTab(c, m,
            UIText.DE("Benutzeroberfläche"),
            Arrays.asList(MainClassRowKey.THEATER_REFERENCE, MainClassRowKey.HELP)),
        IDEDescriptionTab.TAB_META_INFO);
  }
  
  /**
   * Connects the generic node-reference property change to this node by returning the private
   * theaterReference field, so setting PROPERTY_THEATER_REFERENCE through the edit controller
   * changes that field.
   */
  private static class TheaterReferenceOperation extends 
    AbstractNodeReferencePropertyChangeOperation<AppMainClass, IDETheater> {

    public TheaterReferenceOperation() {
      super(PROPERTY_THEATER_REFERENCE);
    }

    @Override
    public NodeReference<IDETheater> getNodeReference(NodeResolver nodeResolver, AppMainClass node) {
      return node.theaterReference;
    }
    
  }
  
  /**
   * Node classes reported by getSupportedNodeClasses: theaters, IMDBModuleNode nodes and task
   * nodes, which cover the theater and task references this program can hold.
   */
  private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(
      IDETheater.class,
      IMDBModuleNode.class,
      TaskNode.class
      );
  
  
  /**
   * Reference to the theater to display. It starts unset, is filled from a saved UUID on import,
   * and is checked by doValidate before run resolves it.
   */
  private final NodeReference<IDETheater> theaterReference = new NodeReference<>(this);
  
  private final HelpConfiguration<AppMainClass> helpConfiguration;
  private final ExecuteTaskConfiguration executeTaskConfiguration;

  /**
   * Creates a new node whose theater reference is unset and whose task configuration starts with
   * no task references.
   */
  public AppMainClass(IDEContext context, NewNodeConfigurationContainer config) {
    super(context, config);
    helpConfiguration = new HelpConfiguration<>(this);
    executeTaskConfiguration = new ExecuteTaskConfiguration(this);
  }

  /**
   * Restores a saved node. Each configuration reads its own keys from the same properties map, and
   * the theater reference is resolved from the UUID stored under PROPERTY_THEATER_REFERENCE.
   */
  public AppMainClass(ImportHandler handler, Map<String, Data> properties) {
    super(handler, properties);
    helpConfiguration = new HelpConfiguration<>(handler, this, properties);
    executeTaskConfiguration = new ExecuteTaskConfiguration(this, handler, properties);
    
    theaterReference.initByUUID(handler, properties, PROPERTY_THEATER_REFERENCE, this);
  }

  @Override
  public void run(IDEExecutionContext ctx, ProcessLogger logger,
      @NotNull NodeResolver nodeResolver) throws ScriptExecutionException {
    
    // The theater is resolved through the resolver passed to this run.
    IDETheater theater = theaterReference.getNode(nodeResolver);
    
    // Assertions only run when enabled with -ea, so in a normal run a null theater would instead
    // fail inside createDashboardPanel when it asks the theater for its stage node; doValidate
    // reports an unset reference for this reason.
    assert theater != null : "Theater node was not set, this must be validated before!";
    
    // Builds the panel the same way GUIRunnable does, then gives it to the context's dashboard
    // handler, which decides where it appears; the HEAD_LESS handler ignores it.
    DashboardPanel dahsboardPanel = GUIRunnable.createDashboardPanel(ctx, getProjectNode(),
        theater, nodeResolver);
    
    ctx.getDashboardHandler().dashboardPanelCreated(dahsboardPanel, ctx);
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_APP_MAIN_CLASS;
  }
  
  @Override
  public @NotNull NodeClassType getNodeClassType() {
    return NodeClassType.NONE;
  }
  
  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
    super.nodeKilled(context, nodeKillContext);
    
    // If the killed node is the referenced theater, the reference is set to null by a property
    // change run with the current action. Otherwise the kill is passed to the help and task
    // configurations so they can clear their own references.
    if(theaterReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_THEATER_REFERENCE, null);
    } else {
      helpConfiguration.nodeKilled(context, nodeKillContext);
      executeTaskConfiguration.nodeKilled(context, nodeKillContext);
    }
  }
  
  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    super.nodeKeyChanged(context, keyChangeContext);
    
    // A re-keyed theater has its stored key updated by a NodeKeyUpdateAction executed after the
    // current action; any other key change is forwarded to both configurations, which check their
    // own references.
    if(theaterReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new NodeKeyUpdateAction(this, PROPERTY_THEATER_REFERENCE,
              keyChangeContext));
    } else {
      helpConfiguration.nodeKeyChanged(context, keyChangeContext);
      executeTaskConfiguration.nodeKeyChanged(context, keyChangeContext);
    }
  }
  
  /**
   * Other changes to nodes are ignored; only kills and key changes are handled above.
   */
  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
    // NO-OP
  }

  @Override
  public NodeClassSet getSupportedNodeClasses() {
    return SUPPORTED_NODE_CLASSES;
  }


  @Override
  public ProgramType getProgramType() {
    return ProgramType.APP;
  }

  @Override
  public HelpConfiguration<AppMainClass> getHelpConfiguration() {
    return helpConfiguration;
  }
  
  @Override
  public ExecuteTaskConfiguration getNodeConfiguration() {
    return executeTaskConfiguration;
  }
  
  /**
   * Writes the theater reference and both configurations under the same keys the import
   * constructor reads, so a saved node reloads with the same references.
   */
  @Override
  protected void fillInAdditionalProperties(Map<String, Data> properties) {
    super.fillInAdditionalProperties(properties);

    theaterReference.fillPropertiesMap(PROPERTY_THEATER_REFERENCE, properties);
    
    helpConfiguration.fillPropertiesMap(properties);
    executeTaskConfiguration.fillPropertyMap(properties);
  }
  
  @Override
  protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager extAccessManager) {
    super.doValidate(validationResult, extAccessManager);
    
    // An unset theater is an error, which is what lets run assume a non-null theater. The help
    // configuration validates next; the task configuration's validate adds nothing.
    if(!theaterReference.isSet()) {
      validationResult.error(UIText.DE("Bitte wählen Sie ein Theater, das angezeigt werden soll!"));
    }
    helpConfiguration.validate(validationResult);
    executeTaskConfiguration.validate(validationResult, extAccessManager.getNodeResolver());
  }

}
