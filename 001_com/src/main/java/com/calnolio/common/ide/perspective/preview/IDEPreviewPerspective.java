package com.calnolio.common.ide.perspective.preview;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.dashboard.IDEPanelNodeResolver;
import com.calnolio.common.ide.dashboard.IDEPreviewDashboardDataProvider;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePane;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Standard implementation of an {@link IDEPerspective} within the {@link IDEPanel} which acts as the central preview
 * panel for the dashboards.
 *
 */
public class IDEPreviewPerspective extends InnerFormPanel implements IDEPerspective {

    // Resolves the dashboard element to show for the current node.
    private final IDEPanelNodeResolver nodeResolver;
    private final DashboardPanel dashboardPanel;
    private final PreviewOverlay designController;
    private final IDEContext ideContext;
    private final IDEPreviewDashboardDataProvider dataProvider;

    private final ValueChangeListener<IDENodeValidationState> validationListener;
    private final ValueChangeListener<IDENode> nodeListener;
    private final boolean standalone;

    /**
     * Public constructor for tabbed (i.e. not standalone) preview panel.
     * @param ideContext The IDE context.
     */
    public IDEPreviewPerspective(IDEContext ideContext) {
        // A tabbed preview also registers the accelerator for opening an additional standalone
        // preview.
        this(ideContext, false);
    }

    /**
     * Constructor to create a preview panel.
     * @param ideContext The IDE context.
     * @param standalone If <code>true</code> create a standalone panel.
     */
    public IDEPreviewPerspective(final IDEContext ideContext, boolean standalone) {
        this.ideContext = ideContext;
        this.standalone = standalone;

        // Create the node resolver
        nodeResolver = new IDEPanelNodeResolver(
                () -> updateValidationListeners((IDENode) ideContext.getIDEPanel().propCurrentNode().get(), null),
                () -> updateValidationListeners(null, (IDENode) ideContext.getIDEPanel().propCurrentNode().get())
        );

        // Create the preview data provider for customized data queries of the dashboard-framework
        this.dataProvider = new IDEPreviewDashboardDataProvider(ideContext);

        // Create the dashboard-panel instance with the node-resolver
        this.dashboardPanel = new DashboardPanel(ideContext, createDashboardConfig(ideContext), nodeResolver,
                UIName.NIL, null);

        designController = new PreviewOverlay(ideContext, dashboardPanel);

        // Validation listener
        this.validationListener = (obs, oldVal, newVal) -> refresh();
        // The node change listener moves the validation listener from the old node to the new one,
        // so only the shown element triggers refreshes.
        this.nodeListener = (obs, old, newVal) -> updateValidationListeners(old, newVal);

        // Now layout the panel with the dashboard inside
        layoutComponents();

        // Now, add node-listener, which will set the current-node to the resolver and also attach/detach the validation-listeners to the current dashboard-element
        ideContext.getIDEPanel().propCurrentNode().addChangeListener(this.nodeListener);

        // Initially register listeners (normally this is done trough the node-listener, but here it needs to be done manually)
        updateValidationListeners(null, (IDENode) ideContext.getIDEPanel().propCurrentNode().get());

        // Register additional preview action, if we are not standalone
        if(!standalone)
            ideContext.getAcceleratorManager().registerKeyAccelerator(new AdditionalPreviewAction(ideContext));
    }

    @Override
    public void loadViewConfigurationProperties(Map<String, Object> properties) {
        // The resolver settings are nested under the "nodeResolver" key written by
        // storeViewConfigurationProperties; if the key is missing, the resolver keeps its
        // defaults.
        @SuppressWarnings("unchecked")
        Map<String, Object> nodeResProps = (Map<String, Object>) properties.get("nodeResolver");
        if (null != nodeResProps) {
            nodeResolver.loadViewConfigurationProperties(nodeResProps, ideContext);
        }

        designController.restoreState(properties);
    }

    @Override
    public void storeViewConfigurationProperties(Map<String, Object> properties) {
        Map<String, Object> m = new HashMap<>();
        nodeResolver.storeViewConfigurationProperties(m);
        properties.put("nodeResolver", m);

        designController.saveState(properties);
    }

    @Override
    public void initIDEPerspective(IDEContext ideContext) {
        // nothing to do
    }

    @Override
    public final void refresh() {
        // A hidden perspective is not updated; the dashboard is set again when a node change is
        // handled while visible.
        if (ideContext.getIDEPanel().isPerspectiveVisible(this))
        {
            // Deferred to the Swing event thread because validation changes may be reported from
            // other threads.
            SwingUtilities.invokeLater(() -> {
                // only update the dashboard view if we're actually visible.
                IDENode currentNode = ideContext.getIDEPanel().propCurrentNode().get();
                dashboardPanel.setCurrentDashboardElement(
                        currentNode instanceof DashboardElement ? (DashboardElement<?>)currentNode : null, true);
            });
        }
    }

    @Override
    public String getShowActionID() {
        return "SHOW_PREVIEW";
    }

    @Override
    public LNPanel getComponent() {
        return this;
    }

    @NotNull
    @Override
    public Data getPerspectiveTitle() {
        return UIText.DE("Vorschau");
    }

    @Override
    public UserActionList getAdditionalPopupUserActions() {
        UserActionList menuItems = new UserActionList();
        menuItems.add(new AdditionalPreviewAction(ideContext).createUserAction());
        return menuItems;
    }

    @Override
    public IDEContext getUIContext() {
        return ideContext;
    }

    @Override
    public List<AbstractUserAction> getAdditionalTitleUserActions() {
        return Collections.singletonList(new ViewConfigAction(ideContext, this));
    }

    /**
     * Only a standalone preview releases its listener, resolver and data provider when it is
     * closed; the tabbed one is only hidden, so it keeps listening.
     */
    @Override
    public Action createCloseAction(PerspectivePane pane) {
        if(standalone)
        {
            return new AbstractAction()  {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Remove the listeners explicitly when closing this view
                    ideContext.getIDEPanel().propCurrentNode().removeChangeListener(nodeListener);

                    // Release the node resolver and the data provider
                    nodeResolver.kill();
                    dataProvider.kill();

                    // Deregister this perspective from the IDE
                    ideContext.getIDEPanel().deregisterPerspective(IDEPreviewPerspective.this);
                }

            };
        }
        else
            return new Perspective.HidePerspectiveAction(pane, this);
    }

    /**
     * Layout all embedded components
     */
    private void layoutComponents() {
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, designController, FormAlignment.BOTH_FILL);
        // Both components share cell 0,0, so the overlay lies over the dashboard panel in the same
        // space.
        layout.add(0, 0, dashboardPanel, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Called when the current-node in the IDE changes, this will update the validation listeners
     * for the dashboards and force the dashboard view to refresh.
     *
     * @param oldNode the old current-node
     * @param newNode the new current-node
     */
    private void updateValidationListeners(IDENode oldNode, IDENode newNode) {
        // remove the listener for the previous node
        if (oldNode instanceof DashboardElement) {
            // Since the dashboard-elements may be chained via the node-resolver, get the node effectively displayed
            DashboardElement compDashboardElement = nodeResolver.getElementToShow((DashboardElement) oldNode);
            if (compDashboardElement instanceof IDENode) {
                IDENode compIDENode = (IDENode) compDashboardElement;
                compIDENode.getSubTreeValidationState().removeChangeListener(validationListener);
            }
        }

        // Show the new node only while the perspective is visible
        if (ideContext.getIDEPanel().isPerspectiveVisible(this))
            dashboardPanel.setCurrentDashboardElement(newNode instanceof DashboardElement ? (DashboardElement<?>)newNode : null, false);

        // add the listener for the new node
        if (newNode instanceof DashboardElement) {
            // Since the dashboard-elements may be chained via the node-resolver, get the node effectively displayed
            DashboardElement compDashboardElement = nodeResolver.getElementToShow((DashboardElement) newNode);
            if (compDashboardElement instanceof IDENode) {
                IDENode compIDENode = (IDENode) compDashboardElement;
                compIDENode.getSubTreeValidationState().addChangeListener(validationListener);
            }
        }
    }

    /**
     * Creates the default configuration to be used with the {@link DashboardPanel} used for this view.
     *
     * @return a configuration instance suited for use together with the dashboard panel
     */
    private DashboardPanel.DashboardPanelConfig createDashboardConfig(final IDEContext ideContext) {
        return new BasicDashboardPanelConfig(UUID.NIL, ideContext.getExternalAccessManager().getNodeResolver()) {
            @NotNull
            @Override
            public DataProvider getDataProvider() {
                // Return our IDE-data-provider for this custom perspective
                return dataProvider;
            }

            @NotNull
            @Override
            public <T> Iterator<T> getElementIterator(Class<T> type) {
                // IDENode is a DashboardElement
                return new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator((IDENode) ideContext.getIDEPanel().propRootNode().get()), type);
            }

            @Override
            public DashboardElement<?> getDashboardElement(@NotNull DashboardDataKey dashboardDataKey) {
                // Dashboard keys are always resolved against the current root project node.
                return (DashboardElement) ideContext.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), dashboardDataKey);
            }

            @Override
            public boolean isUseDefaultStageBar() {
                return false;
            }
        };
    }

    /**
     * Opens the popup for configuring the view.
     */
    private static class ViewConfigAction extends AbstractUserAction {

        private final IDEContext context;
        private final IDEPreviewPerspective perspective;

        private ViewConfigAction(IDEContext context, IDEPreviewPerspective perspective) {
            super(context, Text.NIL);
            this.context = context;
            this.perspective = perspective;
            setSymbol(Symbol.PADLOCK_WHITE_16);
            setTooltip(UIText.DE("Ansicht konfigurieren"));
        }

        @Override
        protected void execute(ActionEvent evt) {
            final Container source = (Container) evt.getSource();
            UserActionList items = perspective.nodeResolver.createUserActionList(context);
            items.addSeparator();
            items.add(new DesignModeAction(context, perspective));
            PopupManager.showPopup(items, source, 0, source.getHeight(), false);
        }

    }

    private static class DesignModeAction extends AbstractUserAction {
        private final IDEPreviewPerspective perspective;

        private DesignModeAction(IDEContext ideContext, IDEPreviewPerspective perspective)
        {
            super(ideContext, UIText.DE("Designmodus"));
            this.perspective = perspective;
            setSymbol(Symbol.DESIGNMODE_16);
            setCheckBox(true);
            // The checkbox state is read when the popup is built, so it reflects the design mode
            // at opening time.
            setSelected(perspective.designController.isDesignModeActive());
        }

        @Override
        protected void execute(ActionEvent actionEvent) {
            perspective.designController.toggleDesignMode();
        }
    }

    private static class AdditionalPreviewAction extends AbstractIDEActionListener {

        private final IDEContext context;

        private AdditionalPreviewAction(IDEContext ideContext) {
            super(ideContext, "SHOW_ADDITIONAL_PREVIEW");
            context = ideContext;
        }

        @NotNull
        @Override
        public UIText getShortDescription() {
            return UIText.DE("Zus\u00e4tzliche Vorschau einblenden");
        }


        @Override
        public UIText getLongDescription() {
            return UIText.DE("\u00d6ffnet den Dialog f\u00fcr die zus\u00e4tzliche 'Vorschau'.");
        }

        @NotNull
        @Override
        public List<LNKeyStroke> getDefaultAccelerators() {
            return Collections.emptyList();
        }

        @NotNull
        @Override
        public AcceleratorCategory getAcceleratorCategory() {
            return AcceleratorCategory.GENERAL;
        }

        @NotNull
        @Override
        public UIText getSubCategoryName() {
            return UIText.DE("Perspektiven");
        }

        @NotNull
        @Override
        public Symbol getMenuItemSymbol() {
            return Symbol.NIL;
        }

        @Override
        protected void execute(ActionEvent evt) {
            // Each call opens a new standalone preview in a dialog; it cleans itself up through
            // its own close action.
            IDEPerspective additionalPreviewPerspective = new IDEPreviewPerspective(context, true);
            context.getIDEPanel().registerIDEPerspective(additionalPreviewPerspective, PerspectivePaneModel.Location.DIALOG);
        }
    }


}
