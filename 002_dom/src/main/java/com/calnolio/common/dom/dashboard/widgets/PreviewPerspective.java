/*
 * Shows a live preview of the selected dashboard component inside a DefaultDOMDashboardTargetPanel
 * that fills the whole panel. It acts as that target panel's PanelConfig, supplying the root node,
 * the view key and the element to show, and it listens to the target panel so that dashboard
 * changes are passed on to PreviewChangeListeners. It is registered as a global node listener from
 * construction until kill and reacts to edits anywhere in the DOM. Component and table column
 * changes reschedule the preview, style-folder changes invalidate and reapply styles, and taxonomy
 * changes rebuild the panel, while selection changes arrive through setCurrentNode.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMAdditionalDetailPerspective;
import com.calnolio.common.dom.base.style.DOMStyleManager;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreviewPerspective extends InnerFormPanel implements DOMAdditionalDetailPerspective,
        DOMNodeListener, DefaultDOMDashboardTargetPanel.PanelConfig, DefaultDOMDashboardTargetPanel.DashboardChangedListener {

    /**
     * Returned by getDetailPerspectiveKey to identify this perspective.
     */
    public static final String DETAIL_PERSPECTIVE_KEY = "key_PreviewPerspective";

    /**
     * Receives this object as its config, so it calls back into getRootNode, getValidElement and
     * the other PanelConfig methods.
     */
    private final DefaultDOMDashboardTargetPanel targetPanel;
    private final DOMUIContext context;

    /**
     * Plain list: a listener added twice is notified twice, and remove drops one occurrence at a
     * time.
     */
    private final List<PreviewChangeListener> previewChangeListeners = new ArrayList<PreviewChangeListener>();

    public PreviewPerspective(DOMUIContext context) {
        // Assigned first because the target panel is built from it on the next line.
        this.context = context;

        this.targetPanel = new DefaultDOMDashboardTargetPanel(this.context, this);
        this.targetPanel.addDashboardChangedListener(this);

        // From here on, every node change in the DOM reaches subjectChanged and nodeKilled; kill
        // must be called to remove this registration.
        this.context.getDOMListenerManager().addGlobalNodeListener(this);

        // The target panel occupies the single cell, and its row and column absorb any extra
        // space, so it fills the whole perspective.
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, this.targetPanel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
        this.targetPanel.setUsable(true);
    }

    /********************************************************************************************************/
    /*      DOMAdditionalDetailPerspective Members                                                         */
    /********************************************************************************************************/

    @Override
    public PerspectivePaneModel.Location getInitialPerspectiveLocation() {
        return PerspectivePaneModel.Location.CENTER;
    }

    @Override
    public String getDetailPerspectiveKey() {
        return DETAIL_PERSPECTIVE_KEY;
    }

    /**
     * Any selection other than a dashboard component clears the preview; the flag is false here,
     * while the change handlers below pass true.
     */
    @Override
    public void setCurrentNode(DOMUIContext uiContext, AbstractDOMNode newNode, DOMDPSectionModel sectionModel) {
        if (newNode instanceof DashboardComponentElement) {
            targetPanel.scheduleNewNode((DashboardComponentElement) newNode, false);
        } else {
            targetPanel.scheduleNewNode(null, false);
        }
    }

    public LNPanel getComponent() {
        return this;
    }

    @NotNull
    @Override
    public Data getPerspectiveTitle() {
        return UIText.DE("Vorschau");
    }

    /********************************************************************************************************/
    /*      DOMNodeListener Members                                                                         */
    /********************************************************************************************************/

    @Override
    public void register(Set<Subject> nodes) {
    }

    /**
     * This object is only registered as a global listener, where register takes no subjects;
     * asking it for an element ID throws.
     */
    @Override
    public UUID getElementID() {
        throw new UnsupportedOperationException("not meant to be called");
    }

    /**
     * Fires on the removal of any node in the DOM, not just the previewed one.
     */
    @Override
    public void nodeKilled(DOMExecutionContext sourceContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // Always try to remove any preview, if it still exists---it is rebuilt if still there.
        targetPanel.scheduleNewNode(null, true);
    }

    @Override
    public void subjectChanged(DOMExecutionContext uiContext, final DOMNodeListener.Subject changedSubject) {
        // Changes made while the listener manager is deactivated are ignored entirely, so nothing
        // is rescheduled or restyled for them.
        if (uiContext.getDOMListenerManager().getActivationState() == DOMListenerManager.ActivationState.DEACTIVE) {
            return;
        }

        if (changedSubject instanceof DashboardComponentElement) {
            // The callback ignores the new data source and passes the changed subject to
            // updateDataSource.
            targetPanel.scheduleNewNode((DashboardComponentElement) changedSubject, true,
                    newDataSource -> updateDataSource(changedSubject));
        } else if (changedSubject instanceof TableColumnElement) {
            // A column edit previews its enclosing table, since a column that reaches this branch
            // is not itself a dashboard component.
            targetPanel.scheduleNewNode(((TableColumnElement) changedSubject).getParentTable(), true,
                    newDataSource -> updateDataSource(changedSubject));
        } else if (changedSubject instanceof AbstractDOMNode) {
            // Any other node is checked for membership in the style data of the open document.
            AbstractDOMRootNode currentDOMRoot = context.getCurrentDOMSection().getCurrentDOMRoot();

            // The cache is invalidated before styles are reapplied so the reapplication does not
            // use stale styles; without a dashboard context, only the invalidation happens.
            if (currentDOMRoot instanceof StyleableDOMRootNode
                    && isInStyleFolder((StyleableDOMRootNode) currentDOMRoot, (AbstractDOMNode) changedSubject)) {
                ((StyleableDOMRootNode) currentDOMRoot).invalidateStyleCache();

                // re-apply all styles for this dashboard
                DashboardUIContext dashboardUIContext = targetPanel.getDashboardContext();
                if (dashboardUIContext != null) {
                    dashboardUIContext.getStyleManager().applyStyles();
                }
            }
            // Checked independently of the style branch, and only when getRebuildTargetPanelStatus
            // allows it, which it always does here; a subclass can override that method to skip
            // rebuilds.
            if ((changedSubject instanceof Taxonomy || changedSubject instanceof AbstractLNTaxNode)
                    && getRebuildTargetPanelStatus()) {
                rebuildTargetPanel();
            }
        }
    }

    /**
     * Does nothing here; it is public and non-final, so a subclass can override it to act after a
     * component or column change has been rescheduled.
     */
    public void updateDataSource(Subject subject) {
    }

    /********************************************************************************************************/
    /*      Public Methods                                                                                  */
    /********************************************************************************************************/

    @Override
    public AbstractUIRootNode getRootNode() {
        // Throws ClassCastException if the open section's root is not a UI root node.
        return (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();
    }

    @Override
    public DOMVariableDataProvider getDataProvider() {
        // This perspective supplies no variable data provider.
        return null;
    }

    @Override
    public String getViewPropertiesKey() {
        return context.getCurrentDOMSection().getSectionConfig().getSectionPropertiesKey();
    }

    @Nullable
    public DOMStyleManager getCurrentDOMStyleManager() {
        // Null until the target panel has a dashboard context.
        DashboardUIContext dashboardUIContext = targetPanel.getDashboardContext();
        if (dashboardUIContext == null) {
            return null;
        } else {
            return dashboardUIContext.getStyleManager();
        }
    }

    @Nullable
    @Override
    public DashboardComponentElement getValidElement(DashboardComponentElement currentElement) {
        // A missing element, or one with no parent, is replaced by the first component of the
        // dashboard; an attached element goes to getValidDashboardElement, which keeps it as it is
        // here.
        if (currentElement == null || currentElement.getParent() == null) {
            return getDefaultDashboardComponentElement(context);
        } else {
            return getValidDashboardElement(currentElement, context);
        }
    }

    @Override
    public void dashboardChanged() {
        firePreviewChanged();
    }

    public void addPreviewChangeListener(PreviewChangeListener listener) {
        previewChangeListeners.add(listener);
    }

    public void removePreviewChangeListener(PreviewChangeListener listener) {
        previewChangeListeners.remove(listener);
    }

    /**
     * Undoes both registrations made in the constructor and disposes of the target panel.
     */
    @Override
    public void kill() {
        targetPanel.removeDashboardChangedListener(this);
        targetPanel.kill();
        context.getDOMListenerManager().removeGlobalNodeListener(this);
    }

    /********************************************************************************************************/
    /*      Protected Methods                                                                               */
    /********************************************************************************************************/

    protected boolean getRebuildTargetPanelStatus() {
        return true;
    }

    @Nullable
    protected DashboardComponentElement getDefaultDashboardComponentElement(DOMUIContext context) {
        // With no current root there is nothing to search, so null is returned.
        final AbstractUIRootNode rootNode = (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();
        if (rootNode == null) {
            return null;
        }

        // The walk starts from the root UI element rather than from the document root itself.
        Tree<AbstractDOMNode> t = new Tree<AbstractDOMNode>() {
            @Override
            public AbstractDOMNode getRoot() {
                return rootNode.getRootElementUI();
            }

            @Override
            public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode n) {
                return n.getChildren().iterator();
            }
        };

        // Breadth-first, so the shallowest component wins: with one component directly under the
        // root UI element and another two levels down, the direct child is returned.
        Iterator<AbstractDOMNode> it1 = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Breadth_First, t);
        Iterator<DashboardComponentElement> it2 = new IteratorUtil.TypeFilterIterator<DashboardComponentElement, DOMNode>(
                it1) {
            @Override
            public DashboardComponentElement filter(DOMNode domNode) {
                if (domNode instanceof DashboardComponentElement) {
                    return (DashboardComponentElement) domNode;
                } else {
                    return null;
                }
            }
        };

        // Returns null when the tree holds no dashboard component at all.
        if (it2.hasNext()) {
            return it2.next();
        } else {
            return null;
        }
    }

    /**
     * Overridable check; here the element is returned unchanged.
     */
    protected DashboardComponentElement getValidDashboardElement(DashboardComponentElement currentElement, DOMUIContext context) {
        return currentElement;
    }

    protected DOMUIContext getContext() {
        return context;
    }

    /**
     * Passes the property straight to the target panel's dashboard context.
     */
    protected final void addDashboardContextProperty(String key, Object value) {
        targetPanel.addDashboardContextProperty(key, value);
    }

    protected final void firePreviewChanged() {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // previewChanged.
        for (PreviewChangeListener l : previewChangeListeners) {
            l.previewChanged();
        }
    }

    protected final void rebuildTargetPanel() {
        targetPanel.rebuildTargetPanel();
    }

    /********************************************************************************************************/
    /*      Private Methods                                                                                 */
    /********************************************************************************************************/

    private boolean isInStyleFolder(StyleableDOMRootNode currentRoot, AbstractDOMNode node) {
        // True when the node lies under the style folder, the resource folder or the style class
        // folder of the root.
        return (currentRoot.getStyleFolderRootElement().isAncestorOf(node) ||
                currentRoot.getResourceFolderRootElement().isAncestorOf(node)) ||
                currentRoot.getStyleClassFolderRootElement().isAncestorOf(node);
    }

    /********************************************************************************************************/
    /*      Interface for Preview Change Listener                                                           */
    /********************************************************************************************************/

    public interface PreviewChangeListener {

        void previewChanged();

    }
}
