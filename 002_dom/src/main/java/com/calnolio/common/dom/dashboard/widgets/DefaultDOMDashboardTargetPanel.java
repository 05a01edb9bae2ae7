/*
 * Shows the Swing GUI built for a dashboard element inside this panel. When the element has no
 * displayable root, a "no details" caption appears in its place. The content panel and the
 * no-details panel are stacked in the same layout cell, and only their visibility decides which
 * one is seen. setCurrentNode checks that the element is still attached to the configured root and
 * maps it to a valid element and then its root. It rebuilds the stage only when forced or when the
 * root's element ID differs from the shown component's ID, and then moves focus to the element.
 * scheduleNewNode merges several requests into one NodeUpdateTask that is queued through
 * LNSwingUtilities.invokeLater, with pendingLock guarding the hand-off between callers and the
 * task. Scene dialogs are tracked so that setUsable and kill reach them, and listeners are told of
 * every rebuild and every style change.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.SceneDialogCreator;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.StagePanel;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// PDoc <html>
// PDoc+
// PDoc+  <P>Panel to display the GUI for a Dashboard Object Model.
// PDoc+  This will instantiate a stage and include its GUI in the panel
// PDoc+  for display.</P>
// PDoc+
// PDoc+ </html>
public final class DefaultDOMDashboardTargetPanel extends InnerFormPanel implements DOMDashboardTarget, Usable {

    /**
     * Passed on to UIComponent.requestFocusFor; scheduled updates and rebuildTargetPanel always
     * use STANDARD.
     */
    public enum ComponentFocus {
        STANDARD, CONCEPT_ELEMENT_VALUE
    }
    
    /** Config of the panel to be displayed */
    public interface PanelConfig {        
        /**
         * The root node is used to check whether a requested element is still attached, and its
         * variables are scanned for reference tables.
         */
        AbstractUIRootNode getRootNode();
        DOMVariableDataProvider getDataProvider();
        String getViewPropertiesKey();
        /**
         * A null result makes setCurrentNode build no GUI and show the no-details panel instead.
         */
        @Nullable
        DashboardComponentElement getValidElement(DashboardComponentElement element);
    }

    /**
     * Fixed configuration whose getValidElement passes every element through unchanged, so only a
     * null element leads to the no-details view.
     */
    public static class DefaultPanelConfig implements PanelConfig {

        private final AbstractUIRootNode rootNode;
        private final DOMVariableDataProvider dataProvider;
        private final String viewPropertiesKey;

        public DefaultPanelConfig(AbstractUIRootNode rootNode, DOMVariableDataProvider dataProvider, String viewPropertiesKey) {
            this.rootNode = rootNode;
            this.dataProvider = dataProvider;
            this.viewPropertiesKey = viewPropertiesKey;
        }

        @Override
        public String getViewPropertiesKey() {
            return viewPropertiesKey;
        }

        @Override
        public AbstractUIRootNode getRootNode() {
            return rootNode;
        }

        @Override
        public DOMVariableDataProvider getDataProvider() {
            return dataProvider;
        }

        @Override
        public DashboardComponentElement getValidElement(DashboardComponentElement element) {
            return element;
        }
    }

    /** For finding a valid root element for a requested element.*/
    public interface RootElementResolver {        
        DashboardComponentElement getRootElementFor(DashboardComponentElement element);
    }

    /**
     * Walks getParentComponent up to the topmost component; for C under B under A it returns A.
     * setCurrentNode only calls it with a non-null element.
     */
    public static class DefaultRootElementResolver implements RootElementResolver {
        @Override
        public DashboardComponentElement getRootElementFor(DashboardComponentElement element) {
            DashboardComponentElement root = element;
            while (root.getParentComponent() != null) {
                root = root.getParentComponent();
            }
            return root;
        }
    }

    /**
     * A single queued update that absorbs every scheduleNewNode call made before it runs; the
     * constructor queues it at once, and the setters only change what the queued run will apply.
     */
    private class NodeUpdateTask implements Runnable {

        private DashboardComponentElement element;
        private boolean forceRefresh;
        /**
         * No-op default, so run can always call the consumer.
         */
        private Consumer<Object> dataSourceUpdater = (o) -> {};

        private NodeUpdateTask() {
            LNSwingUtilities.invokeLater(this);
        }

        private void setElement(DashboardComponentElement element) {
            this.element = element;
        }

        @Override
        public void run() {
            // The pending reference is cleared before the update is applied, so a scheduleNewNode
            // call arriving during the run queues a new task instead of changing this one.
            synchronized (pendingLock) {
                pendingNodeUpdate = null;
            }
            // Scheduled updates only make the element visible and never take focus; the flag is
            // set back to true afterwards, not to its earlier value.
            setRequestFocusOnNodeChange(false);
            setCurrentNode(element, forceRefresh, ComponentFocus.STANDARD, null, dataSourceUpdater, null);
            setRequestFocusOnNodeChange(true);
        }

        private void markForceRefresh(boolean forceRefresh) {
            // The flag is OR-combined, so one forcing request is enough: schedule(A, true)
            // followed by schedule(B, false) runs B with a forced rebuild.
            this.forceRefresh |= forceRefresh;
        }

        public void setDataSourceUpdater(Consumer<Object> dataSourceUpdater) {
            this.dataSourceUpdater = dataSourceUpdater;
        }
    }

    /**
     * change listener.
     */
    public interface DashboardChangedListener {

        /** called when the dashboard changed */
        void dashboardChanged();
    }

    // the panel showing that no details are available
    private final FormPanel noDetailsPanel = new FormPanel(true);
    // the master panel containing the dashboard
    private final InnerFormPanel contentPanel = new InnerFormPanel();

    /**
     * Copied into every new dashboard context in createStage, so additions take effect only at the
     * next rebuild.
     */
    private final Map<String, Object> contextProperties = new HashMap<>();
    /**
     * Filled through addSceneDialog and removeSceneDialog; setUsable and kill walk this list.
     */
    private final List<XDialog> sceneDialogs = new ArrayList<>();
    private final List<DashboardChangedListener> changeListeners = new ArrayList<>();
    /**
     * Guards pendingNodeUpdate and the fields of the task it points to, between scheduleNewNode
     * callers and the queued run.
     */
    private final Object pendingLock = new Object();
    private final RootElementResolver rootElementResolver;
    private final SceneDialogCreator.DashboardDialogContext dialogContext;

    /**
     * Non-null exactly while a stage is built; clearStage uses it as its "something to tear down"
     * marker.
     */
    private StagePanel stagePanel;
    private final PanelConfig panelConfig;
    private final UIContext uiContext;

    private boolean usable = true;
    private boolean requestFocusOnNodeChange = true;
    private DashboardUIContext dashboardContext;
    /**
     * Component of the shown root; its element ID is compared with the new root's ID to decide on
     * a rebuild, and null means no GUI exists.
     */
    private UIComponent currentComponent;
    /**
     * Stored for every attached request, even when no GUI results, so that rebuildTargetPanel can
     * replay it.
     */
    private DashboardComponentElement currentElement;
    private NodeUpdateTask pendingNodeUpdate;

    public DefaultDOMDashboardTargetPanel(UIContext uiContext, PanelConfig panelConfig) {
        // Uses the parent-walking resolver and no dialog context.
        this(uiContext, panelConfig, new DefaultRootElementResolver(), null);
    }

    public DefaultDOMDashboardTargetPanel(UIContext uiContext,
            PanelConfig panelConfig,
            RootElementResolver rootElementResolver,
            @Nullable  SceneDialogCreator.DashboardDialogContext dialogContext) {

        this.uiContext = uiContext;
        this.panelConfig = panelConfig;
        this.rootElementResolver = rootElementResolver;
        this.dialogContext = dialogContext;
        initLayout();
    }

    /**
     * sets the views focus to an element.
     */
    @Override
    public void setCurrentNode(DashboardComponentElement element,
            final boolean forceNewGUI,
            final ComponentFocus componentFocus,
            AbstractDOMNode objectToFocus,
            Integer page) {

        // Same as the full overload, with a consumer that ignores the data source update.
        setCurrentNode(element, forceNewGUI, componentFocus, objectToFocus, dataSourceUpdate -> {}, page);
    }

    public void setCurrentNode(DashboardComponentElement element, boolean forceNewGUI, 
            final ComponentFocus componentFocus, AbstractDOMNode objectToFocus,
            Consumer<Object> dataSourceUpdate, Integer page) {
        
        // make sure the element to be displayed is still attached to the root node
        if(!isAttachedToRoot(element)) {
            // A detached element changes nothing, not even currentElement. A null element passes
            // this check and ends up in the no-details view.
            return;
        }
        
        currentElement = element;
        DashboardComponentElement validatedElement = panelConfig.getValidElement(element);
        // With the default config, a null element gives a null valid element, so no root is
        // resolved.
        DashboardComponentElement rootElement = (validatedElement != null) ? this.rootElementResolver.getRootElementFor(validatedElement) : null;

        final UUID currentRootId = (currentComponent != null) ? currentComponent.getElementID() : null;
        final UUID newRootId = (rootElement != null) ? rootElement.getElementID() : null;
        // Example: the shown root has ID X and the new root also has X, with no force; no rebuild
        // happens and only focusElement runs.
        final boolean guiUpdateNeeded = (forceNewGUI || !Util.equals(currentRootId, newRootId));

        // Toggles between the two stacked panels, since both occupy cell (0,0).
        contentPanel.setVisible(rootElement != null);
        
        noDetailsPanel.setVisible(rootElement == null);

        if (guiUpdateNeeded) {
            // The old stage, context and component are torn down first; the consumer then receives
            // the requested element, not the validated one, and only on a rebuild.
            clearStage();
            dataSourceUpdate.accept(element);

            if (rootElement != null) {
                // createStage assigns dashboardContext and stagePanel, which the following steps
                // depend on.
                createStage();
                registerReferenceTables(dashboardContext, panelConfig.getRootNode());
                FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
                // A scene root is hosted in the stage panel, which starts at that scene. Any other
                // root is built directly by its builder, and the stage panel stays out of the
                // layout.
                if (rootElement instanceof SceneElement) {
                    layout.add(0, 0, stagePanel, FormAlignment.BOTH_FILL);
                    // This is the scene to start in.
                    stagePanel.setCurrentScene((SceneElement)rootElement);
                    currentComponent = stagePanel.getCurrentSceneComponent();
                } else {
                    AbstractDashboardBuilder rootBuilder = rootElement.getDashboardBuilder();
                    // Registered so that dashboardContext.activate below also reaches this
                    // builder.
                    dashboardContext.addActivatableComponent(rootBuilder);
                    currentComponent = rootBuilder.createComponent(dashboardContext, rootElement.getLayoutConfiguration());
                    layout.add(0, 0, currentComponent, FormAlignment.BOTH_FILL);
                }

                // Lets the single cell take all the space the content panel has.
                layout.addRowToFillIfSpaceAvailable(0);
                layout.addColumnToFillIfSpaceAvailable(0);
            }
            
            if (rootElement != null) {
                // Activated only after the layout is complete; setUsable then applies the current
                // usability to the new components and to the dialogs.
                dashboardContext.activate();
                setUsable(isUsable());
                LNSwingUtilities.validateAndRepaint(contentPanel);
            }

            // Listeners hear of every rebuild, including a switch to the no-details view.
            notifyDashboardChanged();
        }

        // Runs on every accepted call, whether or not a rebuild happened. A null valid element
        // makes it do nothing.
        focusElement(validatedElement, componentFocus, objectToFocus, page);
    }

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        // Applied to this panel and then to each scene dialog's delegate, which is treated as an
        // AWT Container.
        LNSwingUtilities.updateUsability(this, null, usable);
        for (XDialog dialog : sceneDialogs) {
            LNSwingUtilities.updateUsability((Container) dialog.getDelegate(), null, usable);
        }
    }

    @Override
    public boolean isUsable() {
        return usable;
    }
    
    public void addDashboardContextProperty(String key, Object value) {
        contextProperties.put(key, value);
    }

    public void setRequestFocusOnNodeChange(boolean requestFocusOnNodeChange) {
        this.requestFocusOnNodeChange = requestFocusOnNodeChange;
    }

    /**
     * Closes all scene dialogs and clears the stage.
     */
    public void kill() {
        // A copy is iterated, so removeSceneDialog calls made while dialogs close cannot disturb
        // the loop.
        for (XDialog dialog : new ArrayList<>(sceneDialogs)) {
            dialog.close();
        }

        clearStage();
    }
    
    public void rebuildTargetPanel() {
        setRequestFocusOnNodeChange(false);
        // Forces a rebuild of the last element without taking focus.
        setCurrentNode(currentElement, true, ComponentFocus.STANDARD);
        setRequestFocusOnNodeChange(true);
    }

    public void scheduleNewNode(DashboardComponentElement element, boolean forceNewGUI) {
        scheduleNewNode(element, forceNewGUI, datasourceSetter -> {});
    }
    
    public void scheduleNewNode(DashboardComponentElement element, boolean forceNewGUI, Consumer<Object> datasourceSetter) {
        synchronized (pendingLock) {
            // Merges requests: schedule(A) then schedule(B) before the task runs gives a single
            // update to B, with B's setter and the OR of both force flags.
            if (pendingNodeUpdate == null) {
                pendingNodeUpdate = new NodeUpdateTask();
            }
            pendingNodeUpdate.setElement(element);
            pendingNodeUpdate.markForceRefresh(forceNewGUI);
            pendingNodeUpdate.setDataSourceUpdater(datasourceSetter);
        }
    }

    @Override
    public void addSceneDialog(XDialog dialog) {
        this.sceneDialogs.add(dialog);
    }

    @Override
    public void removeSceneDialog(XDialog dialog) {
        this.sceneDialogs.remove(dialog);
    }

    @Override
    public XComponent getComponent() {
        return this;
    }

    @Nullable
    public DashboardUIContext getDashboardContext() {
        return dashboardContext;
    }
    
    /**
     * @return true if a GUI has been built for the current element
     */
    public boolean hasGUI() {
        // True while a root component exists; it is reset only by clearStage.
        if (currentComponent != null) {
            return true;
        }
        return false;
    }

    @Override
    public void stylesChanged() {
        // repaint our components
        repaint();

        // Listeners also hear about style changes, not only rebuilds.
        notifyDashboardChanged();
    }

    public void addDashboardChangedListener(DashboardChangedListener listener) {
        changeListeners.add(listener);
    }

    public void removeDashboardChangedListener(DashboardChangedListener listener) {
        changeListeners.remove(listener);
    }

    /* <internal methods> */

    private void initLayout() {
        // Stacks both panels in cell (0,0) with full fill; setCurrentNode later shows one and
        // hides the other.
        FormLayout layout = FormLayout.createEmbeddedDefault(this);

        layout.add(0, 0, contentPanel, FormAlignment.BOTH_FILL);

        layout.add(0, 0, noDetailsPanel, FormAlignment.BOTH_FILL);

        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);

        // setting up the noDetailsPanel
        noDetailsPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Details verfügbar.")), FormAlignment.CENTER);
        // Fills the row and column so the centered caption sits in the middle of the panel.
        noDetailsPanel.addColToFillIfSpaceAvailable(0);
        noDetailsPanel.addRowToFillIfSpaceAvailable(0);
        
        // Gives the panel a small, non-zero minimum size.
        setMinimumSize(new Dimension(10, 10));                
    }

    private void createStage() {
        DOMVariableDataProvider dataProvider = panelConfig.getDataProvider();
        // A new context is created for each stage, with this panel passed as its target; the
        // configured properties are copied into it next.
        DefaultDashboardUIContext dashboardUIContext = new DefaultDashboardUIContext(uiContext, this, panelConfig.getRootNode(), dataProvider, panelConfig.getViewPropertiesKey());
        
        Iterator<Map.Entry<String, Object>> iterator = contextProperties.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> property = iterator.next();
            dashboardUIContext.setProperty(property.getKey(), property.getValue());
        }
        
        dashboardContext = dashboardUIContext;
        if (dataProvider != null) {
            // Read after the copy loop, so the context already holds the added properties when the
            // provider's map is set; a null provider skips this step.
            dataProvider.setExecutionPropertiesMap((Map) dashboardContext.getProperty("ExecutionPropertiesMap"));
        }
        
        // This shall be displayed on stage.
        StageElement stageElement = new StageElement();

        // A fresh StageElement hosts the scenes; the dialog context may be null when the short
        // constructor was used.
        stagePanel = new StagePanel(dashboardContext, true, stageElement, stageElement.getLayoutConfiguration(), dialogContext); 
    }
    
    private void clearStage() {
        // A no-op when no stage is built, so kill and repeated rebuilds can call it freely.
        if (stagePanel != null) {
            stagePanel.close();

            // Deactivated before it is killed, mirroring the activate call after the build.
            dashboardContext.deactivate();
            dashboardContext.kill();
            contentPanel.removeAll();
            currentComponent = null;
            stagePanel = null;
        }
    }
    
    /**
     * Looks for the element's ID in the shown component tree, then tries each ancestor in turn.
     * For C under B under A, where only B has a component, B's component is returned; without a
     * GUI the result is null.
     */
    private UIComponent findComponentFor(DashboardComponentElement element) {
        
        DashboardComponentElement search = element;
        if (currentComponent != null) {
            do {
                UIComponent result = findComponentById(currentComponent, search.getElementID());
                if (result != null) {
                    return result;
                }
                search = search.getParentComponent();
            } while (search != null);
        }
        return null;
    }
    
    /**
     * Depth-first search that returns the first component whose element ID matches; only
     * UIContainers are searched below themselves.
     */
    private UIComponent findComponentById(@NotNull UIComponent container, UUID elementID) {
        if (container.getElementID().equals(elementID)) {
            return container;
        } else if (container instanceof UIContainer) {
            for (UIComponent component: (List<UIComponent>) ((UIContainer) container).getChildComponents()) {
                UIComponent result = findComponentById(component, elementID);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
        else return null;
    }

    /**
     * Follows getParent up the DOM tree. A null element counts as attached, and a parentless node
     * counts only if it equals the configured root node.
     */
    private boolean isAttachedToRoot(@Nullable DOMNode element) {
        if (element == null) {
            return true;
        }
        if (element.getParent() == null) {
            return element.equals(panelConfig.getRootNode());
        } else {
            return isAttachedToRoot(element.getParent());
        }
    }
    
    /**
     * The matched delegate may be an ancestor's component, yet focus is still requested for the
     * element's own ID. With focus requests switched off, the delegate is only made visible.
     */
    private void focusElement(DashboardComponentElement component, ComponentFocus componentFocus, @Nullable AbstractDOMNode objectToFocus, @Nullable Integer page) {
        if (component != null) {
            UIComponent delegate = findComponentFor(component);
            if (delegate != null) {
                if (requestFocusOnNodeChange) {
                    delegate.setChildNodeToFocus(objectToFocus);
                    delegate.requestFocusFor(component.getElementID(), componentFocus, objectToFocus, page);
                } else {
                    delegate.makeVisible();
                }
            }
        }
    }
    
    /**
     * Registers with the context's selection handler each script table whose value source is taken
     * from selected or shown columns or rows, or from selected cells, and that has a reference
     * element. Each is keyed by the table's element ID.
     */
    private void registerReferenceTables(DashboardUIContext dashboardContext, AbstractUIRootNode rootNode) {
        Iterator iterator = new IteratorUtil.TypeFilterIterator<ScriptTableElement, DOMNode>(rootNode.getVariableIterator()) {

            @Override
            public ScriptTableElement filter(DOMNode node) {
                // Returns null for every other node; the derived value sources are the ones read
                // here through ReferenceValueSourceConfiguration.
                if (node instanceof ScriptTableElement) {
                    ScriptTableElement pivotTable = (ScriptTableElement)node;
                    ValueSourceCapable.ValueSource valueSource = pivotTable.getValueSourceConfiguration().getValueSource();
                    boolean valueSourceIsColumn = valueSource == ValueSourceCapable.ValueSource.SelectedColumns || valueSource == ValueSourceCapable.ValueSource.ShownColumns;
                    boolean valueSourceIsRow = valueSource == ValueSourceCapable.ValueSource.SelectedRows || valueSource == ValueSourceCapable.ValueSource.ShownRows;
                    boolean valueSourceIsCell = valueSource == ValueSourceCapable.ValueSource.SelectedCells;
                    boolean valueSourceIsDerived = valueSourceIsColumn || valueSourceIsRow || valueSourceIsCell;
                    
                    if (valueSourceIsDerived) {
                        ReferenceValueSourceConfiguration config = (ReferenceValueSourceConfiguration) pivotTable.getValueSourceConfiguration();
                        boolean hasReference = config.getReferenceElement() != null;
                        if (hasReference) {
                            return pivotTable;
                        }
                    }
                }
                return null;
            }
        };

        while (iterator.hasNext()) {
            // The configuration is read again because the iterator only yields the table itself.
            ScriptTableElement pivotTable = (ScriptTableElement) iterator.next();
            ReferenceValueSourceConfiguration config = (ReferenceValueSourceConfiguration) pivotTable.getValueSourceConfiguration();
            DashboardReferenceElement reference = config.getReferenceElement();            
            DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper pivotHelper = new DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper(reference);
            
            dashboardContext.getScriptTableSelectionhandler().addReferenceTable(pivotHelper, pivotTable.getElementID());
        }
    }

    /**
     * Calls listeners in the order they were registered, on the live list.
     */
    private void notifyDashboardChanged() {
        for (DashboardChangedListener listener : changeListeners) {
            listener.dashboardChanged();
        }
    }
    
}
