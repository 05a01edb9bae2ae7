/*
 * Configures a DOM section whose root is a Script, supplying the framework with the new-document
 * root, XML stream handler, detail panel controller, explorer view model, search provider,
 * perspectives and password checks. fillToolBar adds an "execution" group holding a whole-script
 * run action (through the overridable addAdditionalToolBarButtons) and a task run action whose
 * label and visibility follow the tree selection. Both actions commit pending edits and then start
 * a ScriptProcessTask in a process logger dialog. That task copies user, serial, release,
 * database, script name and owner OID from the execution properties map into system variables and
 * hands them to a script engine. Two static helpers shape explorer behaviour: a validator that
 * restricts delete and activation when provider elements are selected, and a node-list builder
 * that orders deletions from the last child to the first.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMAdditionalDetailPerspective;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.widgets.UIConfigurationPerspective;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.providers.ProviderElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.perspectives.DebugPerspective;
import com.calnolio.common.dom.script.perspectives.ScriptDesignerPreviewPerspective;
import com.calnolio.common.dom.script.util.AbstractRefreshingScriptDataProvider;
import com.calnolio.common.dom.script.xml.ScriptXMLStreamHandler;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDialogCreator;
import com.calnolio.lisa.widgets.search.SearchProvider;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.Nullable;

/**
 * <code>ScriptDesignerSectionConfig</code> configures the appearance and
 * behavior of a Script Designer implementation.
 */
public class ScriptDesignerSectionConfig extends AbstractDOMSectionConfig {


    /**
     * Raw text turned into the section's display name by getDOMSectionName; the no-arg and
     * map-only constructors set it to "script.lnscript".
     */
    private final String sectionName;

    /**
     * Returned by getOwnerOID and also passed to the preview perspective and to every script run
     * as the SCRIPT_OID system variable; 0 when either shorter constructor is used.
     */
    private final long ownerOID;

    /**
     * Create a new <code>ScriptDesignerSectionConfig</code>. Used for default
     * parameters.
     */
    public ScriptDesignerSectionConfig() {
        // Delegates with a null execution properties map, so this instance gets the "Application"
        // design key, section name "script.lnscript" and owner 0.
        this(null);
    }

    /**
     * Create a new <code>ScriptDesignerSectionConfig</code>.
     */
    public ScriptDesignerSectionConfig(Map<String, Object> executionPropertiesMap) {
        // Uses a fixed design key, the default section name and owner OID 0; only the property map
        // comes from the caller.
        super("Application", executionPropertiesMap);
        sectionName = "script.lnscript";
        ownerOID = 0l;
    }

    /**
     * Create a new <code>ScriptDesignerSectionConfig</code>.
     */
    public ScriptDesignerSectionConfig(String designShortKey, String sectionName, long ownerOID,
            Map<String,Object> executionPropertiesMap) {
        super(designShortKey, executionPropertiesMap);
        this.sectionName = sectionName;
        this.ownerOID = ownerOID;
    }

    /** {@inheritDoc} */
    @Override
    public NameData getDOMSectionName() {
        // Built fresh on each call from sectionName; createAdditionalDetailPerspectives and
        // ScriptProcessTask cast the result to Data to get its display text.
        return Name.safeValueOf(sectionName);
    }

    /** {@inheritDoc} */
    @Override
    public AbstractDOMRootNode createNewDOM() {
        // A new document's root is a Script, which both run actions later cast back from
        // getCurrentDOMRoot.
        return new Script();
    }

    /** {@inheritDoc} */
    @Override
    public String getFileExtension() {
        // Matches the suffix of the default section name "script.lnscript".
        return "lnscript";
    }

    /** {@inheritDoc} */
    @Override
    public List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection detailSection) {
        List<DOMMenuController> controllerList = new ArrayList<DOMMenuController>();
        // Only a usable detail section gets the password menu entry; otherwise an empty list is
        // returned, never null.
        if (detailSection.isUsable()) {
            controllerList
                    .add(new DOMUserActions.DOMUserActionMenuController(new DOMUserActions.PasswordUserAction(detailSection, detailSection.getCurrentDOMRoot())));
        }

        return controllerList;
    }

    /**
     * Base groups are added first; the "execution" group is then filled through
     * addAdditionalToolBarButtons before the task action, so the task button always comes last in
     * that group.
     */
    @Override
    public void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection detailSection, boolean commitChanges) {
        super.fillToolBar(toolBar, detailSection, commitChanges);

        ToolBarGroup fileGroup = new ToolBarGroup("execution");
        addAdditionalToolBarButtons(fileGroup, detailSection);

        fileGroup.add(new ExecuteTaskAction(detailSection.getUIContext(), detailSection));
        toolBar.addGroup(fileGroup);

    }

    /** {@inheritDoc} */
    @Override
    public DOMExplorerViewModel createDOMExplorerViewModel(DOMUIContext uiContext, AbstractDOMRootNode root, DOMExplorerConfig explorerConfig) {
        // The interaction controller receives the static nodeListBuilder and
        // multiSelectionValidator defined below, which decide delete ordering and which actions
        // are enabled for multiple selections.
        return new ScriptDesignerExplorerViewModel(uiContext, root, explorerConfig,
        		new DefaultDOMUserInteractionController(uiContext.getCurrentDOMSection(),
                        nodeListBuilder, multiSelectionValidator));
    }

    /** {@inheritDoc} */
    @Override
    public DOMXMLStreamHandler createDOMXMLStreamHandler() {
        return new ScriptXMLStreamHandler();
    }

    /** {@inheritDoc} */
    @Override
    public DOMDetailPanelController createDetailPanelController() {
        return new ScriptDesignerDetailPanelController();
    }

    /** {@inheritDoc} */
    @Override
    public Set<DOMSectionConfig.PasswordCheckOption> getPasswordCheckOption() {
        // The password is checked both when a script is loaded and when it is saved.
        return EnumSet.of(DOMSectionConfig.PasswordCheckOption.LOAD, DOMSectionConfig.PasswordCheckOption.SAVE);
    }

    /** {@inheritDoc} */
    @Override
    public DialogBoundsConfig.Type getDialogType() {
        return DialogBoundsConfig.Type.ScriptDesignerDialog;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("ScriptDesigner");
    }

    /** {@inheritDoc} */
    @Override
    public List<DOMAdditionalDetailPerspective> createAdditionalDetailPerspectives(
            DOMUIContext uiContext) {
        // Perspectives are added in a fixed order: debug, then preview, then UI configuration.
        List<DOMAdditionalDetailPerspective> l = new ArrayList<DOMAdditionalDetailPerspective>();
        l.add(new DebugPerspective());
        // These are the same four keys ScriptProcessTask reads; a missing key yields null, and a
        // value that is not a String would throw ClassCastException at the cast.
        String username = (String)getExecutionPropertiesMap().get("userName");
        String serialId = (String)getExecutionPropertiesMap().get("serialID");
        String release = (String)getExecutionPropertiesMap().get("release");
        String db = (String)getExecutionPropertiesMap().get("databaseName");
        // The display form of the section name serves as the script name, the same value a run
        // stores under SCRIPT_NAME.
        String scriptName = DisplayDataFormatContextManager.toDisplayString((Data) getDOMSectionName());
        l.add(new ScriptDesignerPreviewPerspective(uiContext, getExecutionPropertiesMap(),
                scriptName, username, serialId, release, db, ownerOID));
        l.add(new UIConfigurationPerspective());
        return l;
    }

    /** {@inheritDoc} */
    @Override
    public long getOwnerOID() {
        return ownerOID;
    }

    /** {@inheritDoc} */
    @Override
    protected SearchProvider createSearchProvider(DOMExplorerDetailSection explorerDetailSection) {
        return new ScriptDOMSearchProvider(explorerDetailSection);
    }

    @Override
    protected UserAction createOptionsMenuUserAction(DOMExplorerDetailSection filterDetailSection) {
        // The options menu returned here carries the column toggles defined in
        // ScriptDesignerUserActions.
        return new ScriptDesignerUserActions.ScriptOptionsUserAction(filterDetailSection);
    }
    
    /**
     * Overwrite here to add additional buttons to toolbar.
     */
    protected void addAdditionalToolBarButtons(ToolBarGroup toolBarGroup, DOMExplorerDetailSection detailSection){
        // The default adds the whole-script run action; an override that does not call this
        // version leaves that button out of the execution group.
        toolBarGroup.add(new ExecuteScriptAction(detailSection.getUIContext(), detailSection));
    }
    
    /**
     * Runs the entire Script: it passes no task element, so ScriptProcessTask takes the
     * executeScript path without a task.
     */
    private class ExecuteScriptAction extends AbstractUserAction {

        private final DOMExplorerDetailSection detailSection;
        private final DOMUIContext uiContext;

        private ExecuteScriptAction(DOMUIContext uiContext, DOMExplorerDetailSection detailSection) {
            super(uiContext, UIText.DE("Skript ausführen"), Symbol.TRIANGLE_GREEN_16);
            this.detailSection = detailSection;
            this.uiContext = uiContext;
            // Uses the EXECUTE accelerator, distinct from the EXECUTE_TASK key of the task action.
            setAccelerator(LNKeyStroke.EXECUTE);
            setDisplayTextOnButton(true);
        }

        @Override
        protected void execute(ActionEvent e) {
            // Pending edits are committed before the root is read, so the run sees the values
            // currently in the editors.
            LNSwingUtilities.commitChanges(detailSection);
            Script script = (Script) detailSection.getCurrentDOMRoot();

            // The action's current name serves both as dialog title and as the last argument;
            // messages are filed under LOG_CATEGORY.
            ProcessLoggerDialogCreator.startAndShow(
                    detailSection, getUIContext(), getName(), new ScriptProcessTask(uiContext, script, null), LOG_CATEGORY, true, getName());


            // The section's current updatable node is refreshed after the run is started, so
            // values the script changed can be shown.
            uiContext.getCurrentDOMSection().updateCurrentUpdatableDOMNode();
        }
    }

    /**
     * Runs only the task enclosing the current selection; its label and visibility are recomputed
     * whenever the selection changes or any node reports a change.
     */
    private class ExecuteTaskAction extends AbstractUserAction {

        private final DOMExplorerDetailSection detailSection;
        private final DOMUIContext uiContext;

        /**
         * Registered as a global listener in the constructor; it subscribes to nothing specific,
         * refreshes the label on every subjectChanged, ignores node removal, and throws from
         * getElementID.
         */
        private final DOMNodeListener nodeListener = new DOMNodeListener() {
            @Override
            public void register(Set set) {
                // no need to subscribe to anything
            }

            @Override
            public void subjectChanged(DOMExecutionContext ctx, Subject subject) {
                refreshName();
            }

            @Override
            public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode node,
                                   AbstractDOMNode parentNode) {
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public UUID getElementID() {
                throw new UnsupportedOperationException();
            }
        };

        private ExecuteTaskAction(DOMUIContext uiContext, DOMExplorerDetailSection detailSection) {
            super(uiContext, UIText.DE("Aufgabe ausführen"), Symbol.TRIANGLE_GREEN_16);
            this.detailSection = detailSection;
            this.uiContext = uiContext;
            setAccelerator(LNKeyStroke.EXECUTE_TASK);
            setDisplayTextOnButton(true);

            // Update name if anything in the selected element changes.
            uiContext.getDOMListenerManager().addGlobalNodeListener(nodeListener);

            // Update name when selection changes.
            detailSection.addSelectionListener(new LNTreeTableSelectionListener() {
                @Override
                public void selectionWillChange(LNTreeTableSelectionEvent e) throws SelectionVetoException {
                }

                @Override
                public void selectionChanged(LNTreeTableSelectionEvent e) {
                    refreshName();
                }
            });
        }

        /**
         * The synthetic "visible" property change makes listeners query isVisible again before the
         * label is recomputed for the new selection.
         */
        private void refreshName(){            
            //Trigger isVisible()
            propertyChange(new PropertyChangeEvent(this, "visible", null, null));
            setName(computeName());
        }

        /**
         * Picks the label from the selection: task folders get the folder wording, any other
         * TaskableElement gets the single-task wording, and a non-taskable node uses its nearest
         * taskable ancestor. For example, a child inside a task shown as "Import" yields the task
         * wording with "Import" as %1. With no selection or no taskable ancestor, the default name
         * from super is used.
         */
        private Data computeName(){
            final AbstractDOMNode selectedDOMNode = detailSection.getSelectedDOMNode();

            if(null != selectedDOMNode) {

                if (selectedDOMNode instanceof TaskableElement) {
                    if(selectedDOMNode instanceof TaskFolderRootElement || selectedDOMNode instanceof TaskFolderElement){
                        return (Data) UIText.textDE("Aufgaben im Ordner '%1' ausführen").param("%1",
                                Text.safeValueOf(selectedDOMNode.toString())).build();
                    }else{
                        return (Data) UIText.textDE("Aufgabe '%1' ausführen").param("%1",
                                Text.safeValueOf(selectedDOMNode.toString())).build();
                    }

                } else {
                    AbstractDOMNode n = selectedDOMNode;
                    // Stops at the first taskable ancestor; even when that ancestor is a folder,
                    // the single-task wording is used here.
                    while ((n = n.getParent()) != null) {
                        if (n instanceof TaskableElement) {
                            return (Data) UIText.textDE("Aufgabe '%1' ausführen").param("%1",
                                    Text.safeValueOf(n.toString())).build();
                        }
                    }

                    //If nothing is found use default text
                    return super.getName();
                }
      
            }else{
                //if nothing selected use default text
                return super.getName();
            }   
        }

        /**
         * Visible only when the selected node itself is a TaskableElement or a
         * PipelineEntryElement; other nodes below a task hide the button, although computeName and
         * execute would find their ancestor.
         */
        @Override
        public boolean isVisible() {
            return (detailSection.getSelectedDOMNode() != null && detailSection.getSelectedDOMNode() instanceof TaskableElement)
                    || detailSection.getSelectedDOMNode() instanceof PipelineEntryElement
                    ;
        }

        @Override
        protected void execute(ActionEvent e) {
            LNSwingUtilities.commitChanges(detailSection);
            Script script = (Script) detailSection.getCurrentDOMRoot();

            // Stays null when no taskable node is found, which makes ScriptProcessTask run the
            // whole script.
            TaskableElement element = null;

            AbstractDOMNode selectedDOMNode = detailSection.getSelectedDOMNode();
            if (selectedDOMNode instanceof TaskableElement) {
                element = (TaskableElement) selectedDOMNode;
            } else {
                AbstractDOMNode n = selectedDOMNode;
                // The loop body is empty because the condition itself moves n to its parent on
                // each pass, stopping at the first TaskableElement or at null once past the root.
                while (!((n = n.getParent()) instanceof TaskableElement) && n != null) {
                }
                if (n != null) {
                    element = (TaskableElement) n;
                }
            }

            ProcessLoggerDialogCreator.startAndShow(
                    detailSection, getUIContext(), getName(), new ScriptProcessTask(uiContext, script, element), LOG_CATEGORY, true, getName());

            // update DOMTree and DetailSection
            uiContext.getCurrentDOMSection().updateCurrentUpdatableDOMNode();
        }
    }

    /**
     * Runs inside the process logger dialog; a null taskElement means the whole script is
     * executed, otherwise only that task.
     */
    private class ScriptProcessTask extends ProcessLoggerTask {
        private final Script script;
        private final TaskableElement taskElement;
        private final DOMUIContext uiContext;

        private ScriptProcessTask(DOMUIContext uiContext, Script script, TaskableElement element){
            this.script = script;
            this.taskElement = element;
            this.uiContext = uiContext;
        }

        @Override
        public void execute() throws UserAbortedException {
            try {
                final String username = (String)getExecutionPropertiesMap().get("userName");
                final String serialId = (String)getExecutionPropertiesMap().get("serialID");
                final String release = (String)getExecutionPropertiesMap().get("release");
                final String db = (String)getExecutionPropertiesMap().get("databaseName");
                // System variables visible to the script; SCRIPT_OID holds the owner OID boxed as
                // a Long.
                Map<SystemVariableType, Object> scriptProperties = new HashMap<SystemVariableType, Object>();
                scriptProperties.put(SystemVariableType.SCRIPT_NAME, DisplayDataFormatContextManager.toDisplayString((Data) getDOMSectionName()));
                scriptProperties.put(SystemVariableType.USER, username);
                scriptProperties.put(SystemVariableType.SERIAL_ID, serialId);
                scriptProperties.put(SystemVariableType.RELEASE, release);
                scriptProperties.put(SystemVariableType.DATABASE_NAME, db);
                scriptProperties.put(SystemVariableType.SCRIPT_OID, ownerOID);

                // Lets the engine push changes back to the UI: doRefresh notifies listeners for
                // each changed variable ID, then for the root node, and finally redraws the detail
                // panel.
                AbstractRefreshingScriptDataProvider provider = new AbstractRefreshingScriptDataProvider(
                           uiContext.getCurrentDOMSection(), scriptProperties) {

                    @Override
                    protected void doRefresh(DOMExplorerDetailSection detailSection, Collection<UUID> elementIDs) {
                        AbstractUIRootNode rootNode = getUIRootNode();

                        for (UUID uuid: elementIDs) {
                            // Each changed ID is resolved to its variable on the UI root node, and
                            // listeners are notified for that variable.
                            uiContext.getDOMListenerManager().subjectChanged(uiContext, rootNode.getVariable(uuid));
                        }

                        // Notify listeners of the root node as well
                        uiContext.getDOMListenerManager().subjectChanged(uiContext, rootNode);

                        detailSection.refreshDetailPanel();
                    }
                };

                // The two branches differ only in whether the selected task element is passed to
                // the engine.
                if (taskElement == null) {
                    com.calnolio.common.dom.script.elements.ScriptEngine scriptEngine =
                            com.calnolio.common.dom.script.elements.ScriptEngine.createScriptDesignerEngine(uiContext);
                    try {
                        scriptEngine.executeScript(this, script, provider);
                    } catch (ScriptExecutionAbortedException e) {
                        throw asAbortException(e);
                    }
                } else {
                    com.calnolio.common.dom.script.elements.ScriptEngine scriptEngine =
                            com.calnolio.common.dom.script.elements.ScriptEngine.createScriptDesignerEngine(uiContext);
                    try {
                        scriptEngine.executeScript(this, script, taskElement, provider);
                    } catch (ScriptExecutionAbortedException e) {
                        throw asAbortException(e);
                    }
                }
            } catch (ScriptExecutionAbortedException e) {
                // An aborted run becomes a UserAbortedException, which execute declares, so the
                // process logger treats it as a user abort.
                throw new UserAbortedException();
            } catch (ScriptExecutionException e) {
                // Other execution failures are logged once and not rethrown, so the task ends
                // normally.
                ScriptExceptionUtil.logOnce(e, this);
            }
        }

        // Returns the given exception unchanged so it can be rethrown.
        private static ScriptExecutionAbortedException asAbortException(ScriptExecutionAbortedException e) {
            return e;
        }
    }

    /**
     * Category passed to every startAndShow call made by the two run actions.
     */
    public static final String LOG_CATEGORY = "INFO on script processing";

    /**
     * Copy and debug are always enabled; activation is disabled as soon as any provider is
     * selected; delete is allowed without providers, or when the selection covers the whole
     * parent. For example, with 3 children including a provider, selecting all 3 enables delete
     * while selecting 2 does not.
     */
    private static final DefaultDOMUserInteractionController.AbstractMultiSelectionValidator multiSelectionValidator = new DefaultDOMUserInteractionController.AbstractMultiSelectionValidator() {
        @Override
        public boolean isDeleteActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> selectedNodes) {
            return !containsProvider(selectedNodes) || isWholeParentSelected(selectedNodes);
        }

        @Override
        public boolean isCopyActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> selectedNodes) {
            // Always enable copy
            return true;
        }

        @Override
        public boolean isActivationActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> selectedNodes) {
            // Enable Activate/Deactivate
            return !containsProvider(selectedNodes);
        }

        @Override
        public boolean isDebugActionEnabled(DOMUIContext uiContext, List<AbstractDOMNode> selectedNodes) {
            // Enable Debug
            return true;
        }

        // Compares counts only: true when the selection size equals the number of children of the
        // first selected node's parent; a first node without a parent gives false.
        private boolean isWholeParentSelected(List<AbstractDOMNode> selectedNodes) {

            AbstractDOMNode firstSelected = selectedNodes.get(0);

            AbstractDOMNode parent = firstSelected.getParent();
            if (parent != null) {
                int childrenCount = parent.getChildren().size();
                if (childrenCount == selectedNodes.size()) {
                    return true;
                }
            }
            return false;
        }


        // True as soon as any selected node is a ProviderElement.
        private boolean containsProvider(List<AbstractDOMNode> selectedNodes) {
            for (AbstractDOMNode n : selectedNodes) {
                if (n instanceof ProviderElement) {
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Cut, copy and simple lists come unchanged from the default builder; only the delete list is
     * reordered.
     */
    private static final DefaultDOMUserInteractionController.NodeListBuilder nodeListBuilder = new DefaultDOMUserInteractionController.NodeListBuilder() {

        @Override
        public List<AbstractDOMNode> createDeleteNodeList(
                LNTreeTableSelection selection) {
            // Orders nodes by their index within their own parent, descending; nodes without a
            // parent get -1 and sort last. Positions 0, 2, 1 become 2, 1, 0, so removing a node
            // never shifts the index of a sibling still to be removed.
            Comparator<AbstractDOMNode> comparator = new Comparator<AbstractDOMNode>() {
                public int compare(AbstractDOMNode o1, AbstractDOMNode o2) {
                    AbstractDOMNode parent1 = o1.getParent();
                    AbstractDOMNode parent2 = o2.getParent();
                    int position1 = parent1 == null ? -1 : parent1.getChildren().indexOf(o1);
                    int position2 = parent2 == null ? -1 : parent2.getChildren().indexOf(o2);

                    //Reverse ordering in order to remove from last to first
                    return position2 - position1;
                }
            };
            List<AbstractDOMNode> cutOrCopyNodeList = createCutOrCopyNodeList(selection);
            Collections.sort(cutOrCopyNodeList, comparator);
            return cutOrCopyNodeList;
        }

        @Override
        public List<AbstractDOMNode> createCutOrCopyNodeList(
                LNTreeTableSelection selection) {
            return DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER.createCutOrCopyNodeList(selection);
        }

        @Override
        public List<AbstractDOMNode> createSimpleNodeList(LNTreeTableSelection selection) {
            return DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER.createSimpleNodeList(selection);
        }
    };
}
