/*
 * Base form panel for one cube element on a dashboard. It registers itself with the dashboard
 * context when constructed, and on activate and deactivate it hands the context's view property
 * map to load and save hooks that subclasses override. Focus requests go through setFocus, which
 * turns a request aimed at the cube itself into one for the first field concept beneath it before
 * calling the subclass's navigateTo. Usability is kept in a flag and pushed to child components
 * through the Swing utility.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import calnolio.api.dashboard.ActivatableDashboardComponent;

import org.jetbrains.annotations.NotNull;

/**
 * {@link InnerFormPanel} showing a cube element.
 */
public abstract class AbstractCubeElementPanel
        extends InnerFormPanel
        implements ActivatableDashboardComponent, Usable, Usable.Callback {
    private static final long serialVersionUID = -7754800774931220221L;

    private final CubeElement cubeElement;
    private final DashboardUIContext dashboardContext;

    /**
     * Starts false until setUsable is called; isUsable only reports this flag.
     */
    private boolean usable = false;

    protected AbstractCubeElementPanel(CubeElement cubeElement, DashboardUIContext dashboardContext) {
        this.cubeElement = cubeElement;
        this.dashboardContext = dashboardContext;

        // Registration happens in the constructor, so the context holds this reference before any
        // subclass fields are initialised.
        dashboardContext.addActivatableComponent(this);
    }

    @Override
    public void activate() {
        // Load hooks get a read-only view of the context's map, while deactivate passes the same
        // map unwrapped for saving.
        loadViewProperties(Collections.unmodifiableMap(getViewProperties()));
    }

    @Override
    public void deactivate() {
        saveViewProperties(getViewProperties());
    }

    @Override
    public void setUsable(boolean u) {
        // The flag is stored before the update call, so isUsable already reports the new state
        // while children are being updated.
        this.usable = u;
        LNSwingUtilities.updateUsability(this, this, u);
    }

    @Override
    public final boolean isUsable() {
        return usable;
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean enabled) {
        // Default keeps whatever state was requested for each child component.
        return enabled;
    }

    public final void setFocus(UUID elementID, DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus) {
        // A request for the cube element itself is redirected to the first field concept in its
        // subtree, and keeps the cube's ID if there is none. Requests for any other element pass
        // through unchanged.
        if (elementID.equals(getCubeElement().getElementID())) {
            UUID findElementID = findFirstFieldElementID();

            if (findElementID != null) {
                elementID = findElementID;
            }
        }

        navigateTo(elementID, componentFocus);
    }

    protected final CubeElement getCubeElement() {
        return cubeElement;
    }

    protected abstract void navigateTo(UUID elementID,
            DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus);

    protected final @NotNull InstanceDocumentValueManager getInstanceDocumentValueManager() {
        // Looked up from the context's property store under a fixed key on every call rather than
        // cached.
        InstanceDocumentValueManager valueManager
                = (InstanceDocumentValueManager) dashboardContext.getProperty("keyValueManager");
        assert valueManager != null;
        return valueManager;
    }

    protected final UIContext getUIContext() {
        return dashboardContext.getUIContext();
    }

    /**
     * Empty default hook; receives the read-only map from activate.
     */
    protected void loadViewProperties(Map<String, Object> viewProperties) {
        // do nothing
    }

    /**
     * Empty default hook; receives the map returned by the context without wrapping, so writes go
     * into that map.
     */
    protected void saveViewProperties(Map<String, Object> viewProperties) {
        // do nothing
    }

    private @NotNull Map<String, Object> getViewProperties() {
        return dashboardContext.getViewProperties();
    }

    private UUID findFirstFieldElementID() {
        AbstractDOMNode root = cubeElement;
        // Walks the subtree rooted at the cube element in the order the tree iterator yields and
        // stops at the first ConceptElement whose field type is a field. Returns null if no node
        // matches.
        Iterator<AbstractDOMNode> it = new IteratorUtil.FilterIterator<AbstractDOMNode>(IteratorUtil.getTreeIterator(
                new Tree<AbstractDOMNode>() {
                    @Override
                    public AbstractDOMNode getRoot() {
                        return root;
                    }

                    @Override
                    public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode node) {
                        return node.getChildren().iterator();
                    }
                })) {
            @Override
            public boolean accept(AbstractDOMNode object) {
                return object instanceof ConceptElement && ((ConceptElement) object).getFieldType().isField();
            }
        };
        if (it.hasNext()) {
            AbstractDOMNode nextNode = it.next();
            return nextNode.getElementID();
        }
        return null;
    }
}
