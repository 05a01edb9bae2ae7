/*
 * Previews the script's dashboard inside the Script Designer and gives the preview a data provider
 * filled with the script's system variable values. The component shown comes from the root UI
 * element's "Show by" settings, falling back to the first root child inside a panel. An element
 * chosen elsewhere is kept only if it lies within a panel. A provider refresh turns off
 * current-node and subject updates, schedules validation of the changed variables and then of
 * previewValidatable. Current-node updates return when the refresh ends; subject updates return
 * only when validationListener reports that validation finished.
 */
package com.calnolio.common.dom.script.perspectives;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.util.AbstractRefreshingScriptDataProvider;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.Nullable;

/**
 * Specialization of a {@link PreviewPerspective} for use in the Script Designer.<br/><br/>
 * The main difference lies in the way the dashboard component to be used for preview is obtained,
 * namely the component configured in the "Show by" settings of the script's root UI element.
 */
public class ScriptDesignerPreviewPerspective extends PreviewPerspective {

    private final String scriptName;
    private final String userName;
    private final String serialId;
    private final String release;
    private final String databaseName;
    private final long scriptOid;
    /**
     * While false, setCurrentNode ignores calls; doRefresh clears it at its start and sets it
     * again at its end.
     */
    private boolean currentNodeUpdatesEnabled = true;
    /**
     * While false, subjectChanged ignores calls; doRefresh clears it but only validationListener
     * sets it again, so it is not restored when doRefresh returns.
     */
    private boolean subjectUpdatesEnabled = true;
    /**
     * A Validatable that is scheduled for validation after refreshing script node property data;
     * once validation finishes, subject updates are enabled again.
     */
    private final Validatable previewValidatable = new Validatable() {
        // Adds no errors, so the scheduled validation of this object only marks a point whose
        // completion validationListener observes.
        @Override
        public void validateNode(List<Data> errorOutput) {
        }

        @Override
        public boolean validationPossible() {
            return true;
        }
        @Override
        public boolean shouldSaveValidationState() {
            return false;
        }
    };
    /**
     * Detail panel property that doRefresh refreshes when the selected node is one of the changed
     * variables.
     */
    public static final String PREVIEW_VALUE = "keyPreviewValue";
    /**
     * Ignores the outcome and manager state, so subject updates come back whether the validation
     * succeeded or failed.
     */
    private final DOMNodeValidationManager.ValidationListener validationListener =
            new DOMNodeValidationManager.ValidationListener() {
        @Override
        public void validationFinished(Validatable validatable,
                                       boolean validationWasSuccessful,
                                       DOMNodeValidationManager.ValidationState validationManagerState) {
            subjectUpdatesEnabled = true;
        }
    };

    public ScriptDesignerPreviewPerspective(DOMUIContext context,
                                            Map<String, Object> executionPropertiesMap,
                                            String scriptName,
                                            String userName,
                                            String serialId,
                                            String release,
                                            String databaseName,
                                            long scriptOid) {
        super(context);
        this.scriptName = scriptName;
        this.userName = userName;
        this.serialId = serialId;
        this.release = release;
        this.databaseName = databaseName;
        this.scriptOid = scriptOid;
        // Exposes the caller's execution properties to the dashboard under the name
        // "ExecutionPropertiesMap".
        addDashboardContextProperty("ExecutionPropertiesMap", executionPropertiesMap);
        // Registers validationListener against previewValidatable, the object doRefresh schedules
        // last.
        context.getNodeValidationManager().addValidationListener(previewValidatable, validationListener);
    }

    @Override
    public void setCurrentNode(DOMUIContext context, AbstractDOMNode variableNode,
                               DOMDPSectionModel model) {
        if (currentNodeUpdatesEnabled) {
            super.setCurrentNode(context, variableNode, model);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        if (subjectUpdatesEnabled) {
            super.subjectChanged(context, subject);
        }
    }

    /**
     * @return The dashboard component referenced from the script root element ("Show by"
     * section in UI properties): first the script node panel, then the execution panel,
     * then the use panel; if none of these are specified, the first child of the root UI
     * element that lies within a panel.
     */
    @Nullable
    @Override
    protected DashboardComponentElement getDefaultDashboardComponentElement(DOMUIContext context) {
        // The current root must be a Script; any other root type throws ClassCastException before
        // the null check is reached.
        Script currentDOMRootProxy = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();
        if (currentDOMRootProxy == null) {
            return null;
        }
        ScriptRootElementUI scriptRootElementUI = currentDOMRootProxy.getRootElementUI();
        if (scriptRootElementUI.getShowByScriptNodePanel() != null) {
            return scriptRootElementUI.getShowByScriptNodePanel();
        }
        if (scriptRootElementUI.getShowByExecutionPanel() != null) {
            return scriptRootElementUI.getShowByExecutionPanel();
        }
        if (scriptRootElementUI.getShowByUsePanel() != null) {
            return scriptRootElementUI.getShowByUsePanel();
        }
        // Re-reads the root as an AbstractUIRootNode and searches only its direct children. For
        // example, with children [A with no panel ancestor, B whose parent is an LNPanelElement],
        // B is returned.
        for (AbstractDOMNode child : ((AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot()).getRootElementUI().getChildren()) {
            if (child instanceof DashboardComponentElement && isWithinPanel((DashboardComponentElement) child)) {
                return (DashboardComponentElement)child;
            }
        }
        // Null when no "Show by" panel is set and no direct child lies within a panel.
        return null;
    }

    @Override
    protected DashboardComponentElement getValidDashboardElement(DashboardComponentElement element, DOMUIContext context) {
        // A replaced element outside every panel falls back to the "Show by" default, which can
        // itself be null.
        if (isWithinPanel(element)) {
            return element;
        }
        return getDefaultDashboardComponentElement(context);
    }

    @Override
    public DOMVariableDataProvider getDataProvider() {
        // Each call builds a new map and a new provider from values fixed at construction;
        // scriptOid is stored boxed as a Long.
        Map<SystemVariableType, Object> systemVariableValues = new HashMap<SystemVariableType, Object>();
        systemVariableValues.put(SystemVariableType.SCRIPT_NAME, scriptName);
        systemVariableValues.put(SystemVariableType.USER, userName);
        systemVariableValues.put(SystemVariableType.SERIAL_ID, serialId);
        systemVariableValues.put(SystemVariableType.RELEASE, release);
        systemVariableValues.put(SystemVariableType.DATABASE_NAME, databaseName);
        systemVariableValues.put(SystemVariableType.SCRIPT_OID, scriptOid);
        return new AbstractRefreshingScriptDataProvider(
                getContext().getCurrentDOMSection(), systemVariableValues) {
            @Override
            protected void doRefresh(DOMExplorerDetailSection section, 
                                     Collection<UUID> varNodeIDs) {
                // Both updates are switched off before dataChanged, so setCurrentNode and
                // subjectChanged calls arriving during the refresh are skipped.
                currentNodeUpdatesEnabled = false;
                subjectUpdatesEnabled = false;
                section.dataChanged(true);
                // The preview value row is refreshed only when the selected node's element ID is
                // among the changed variable IDs.
                if (varNodeIDs.contains(section.getSelectedDOMNode().getElementID())) {
                    section.refreshDetailPanelProperty(PREVIEW_VALUE);
                }
                for (UUID nodeID : varNodeIDs) {
                    // IDs for which getVariable finds no node are skipped rather than scheduled.
                    AbstractDOMNode node = getVariable(nodeID);
                    if (node != null) {
                        ScriptDesignerPreviewPerspective.this.getContext().getNodeValidationManager()
                                    .scheduleValidation(node);
                    }
                }
                // Scheduled after all variable nodes; its finished validation is what re-enables
                // subject updates.
                ScriptDesignerPreviewPerspective.this.getContext().getNodeValidationManager()
                            .scheduleValidation(previewValidatable);
                // Only current-node updates are restored here; subject updates stay off until
                // validationListener runs.
                currentNodeUpdatesEnabled = true;
            }
        };
    }

    /**
     * Walks up through getParentComponent until an LNPanelElement is found or the chain ends. The
     * element itself counts, so a panel is within a panel.
     */
    private boolean isWithinPanel(DashboardComponentElement element) {
        if (element instanceof LNPanelElement) {
            return true;
        }
        if (element.getParentComponent() == null) {
            return false;
        }
        return isWithinPanel(element.getParentComponent());
    }
}
