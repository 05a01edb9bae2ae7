package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.DOMCuttedNodesManager;
import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;

import java.util.HashMap;
import java.util.Map;

import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An context available throughout the whole DOM.
 * 
 *
 */
public class DOMUIContext extends DefaultUIContext implements ExplorerContext, DOMExecutionContext {

    /**
     * Each context owns its own listener manager, so listeners never leak between dialogs.
     */
    private final DOMListenerManager listenerManager = new DOMListenerManager();
    private final DOMCuttedNodesManager cuttedNodesManager = new DOMCuttedNodesManager();
    private final Map<String, Object> executionProperties = new HashMap<>();
    /**
     * Holds local UI properties such as ROOT_NODE. These are kept separate from the execution
     * properties exposed as external parameters.
     */
    private final Map<String, Object> properties = new HashMap<>();

    private DefaultDOMNodeValidationManager nodeValidationManager;
    private DOMExplorerDetailSection currentDOMSection;

    /**
     * Overwritten if a different XWindow should be returned by {@link #getXWindow()}.
     */
    private XWindow xWindow;

    /**
     * Constructor.
     * 
     * @param parent The XWindow, if one is available.
     * @param uiContainer The UIContainer to create for, if one is available.
     */
    public DOMUIContext(XWindow parent, UIContainer uiContainer) {
        this(parent, uiContainer, null);
    }

    /**
     * Constructor.
     * 
     * @param parent The XWindow, if one is available.
     * @param uiContainer The UIContainer to create for, if one is available.
     * @param executionPropertiesMap The map containing all execution properties. May be <code>null</code> if
     * properties are not needed.
     */
    public DOMUIContext(XWindow parent, UIContainer uiContainer, Map<String, Object> executionPropertiesMap) {
        super(parent, uiContainer);
        // The cut nodes manager is registered at construction, so it sees every node event from
        // the start.
        listenerManager.addGlobalNodeListener(cuttedNodesManager);

        if (executionPropertiesMap != null) {
            // Copies the passed map. Null gives an empty map.
            executionProperties.putAll(executionPropertiesMap);
        }
    }

    /**
     * Overwrites the returned {@link XWindow} with the passed option.
     * 
     * @param xWindow The {@link XWindow} to use. Must not be <code>null</code>.
     */
    public void setXWindow(@NotNull XWindow xWindow) {
        this.xWindow = xWindow;
    }

    /**
     * Returns the XWindow. An overwritten value (see {@link #xWindow}), if set, is always preferred over a default one
     * from any existing UIContext.
     *
     * @return The {@link XWindow}. Must not be <code>null</code>, if no UIContext exists or an overwritten
     * application-wide one hasn't been set.
     */
    @Override
    @NotNull
    public XWindow getXWindow() {
        // An explicitly set window always takes precedence over the inherited one.
        return xWindow == null ? super.getXWindow() : xWindow;
    }

    /**
     * Adds a property to the context.
     *
     * @param key Propertyname.
     * @param obj Propertyvalue.
     */
    public void addProperty(String key, Object obj) {
        properties.put(key, obj);
    }

    /**
     * Getting the property of the context.
     *
     * @param key Propertyname. Should not be <code>null</code>.
     * @return Propertyvalue.
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * {@link ExternalParameterHandler#getExternalParameter(String)} implementation that retrieves the parameter from the
     * {@link #getExecutionPropertiesMap()} if found.
     * 
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public <T> T getExternalParameter(@NotNull String parameterKey) {
        // Unchecked cast. A caller expecting the wrong type gets a ClassCastException at the point
        // of use. A missing key returns null.
        return (T)executionProperties.get(parameterKey);
    }

    /**
     * Adds an external parameter to this handler.
     * 
     * @param key The key to store the object under.
     * @param value The value to store.
     */
    public void addExternalParameter(@NotNull String key, @NotNull Object value) {
        executionProperties.put(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getExecutionPropertiesMap() {
        // Returns the live map, so callers' changes affect getExternalParameter.
        return executionProperties;
    }

    /**
     * Explicitly sets the current dom section by the given one. This can be either a section that contains
     * the active rootNode, or any section that can be reached deep inside the popup if that section is in 
     * edit mode.
     * @param detailSection The section to set as the active detailSection.
     */
    public final void setCurrentDOMSection(DOMExplorerDetailSection detailSection) {
        currentDOMSection = detailSection;
    }

    /*
     * Returns the current dom section.
     *
     * @return The current dom section.
     */
    public final DOMExplorerDetailSection getCurrentDOMSection() {
        return currentDOMSection;
    }

    /** {@inheritDoc} */
    @Override
    public final DOMListenerManager getDOMListenerManager() {
        return listenerManager;
    }

    /**
     * We allow lazy instantiation. Do not overwrite this method unless you have a good reason.
     * 
     * {@inheritDoc}
     */
    @Override
    public DOMNodeValidationManager getNodeValidationManager() {
        // Created on first use and registered as a global listener only once. A subclass that
        // overrides this method skips that registration.
        if (nodeValidationManager == null) {
            nodeValidationManager = new DefaultDOMNodeValidationManager();
            listenerManager.addGlobalNodeListener(nodeValidationManager);
        }

        return nodeValidationManager;
    }

    /**
     * Returns a reference to the mechanism to cut nodes through the dialog.
     *
     * @return The manager.
     */
    public final DOMCuttedNodesManager getCuttedNodesManager() {
        return cuttedNodesManager;
    }

    /**
     * Does nothing.
     *
     * @see ExplorerContext#expandPathes(LNTreeTableExpansionController)
     */
    public void expandPathes(LNTreeTableExpansionController treeTableController) {
    }

    /* (non-Javadoc)
     * @see com.calnolio.common.dom.base.DOMExecutionContext#isEditMode()
     */
    @Override
    public boolean isEditMode() {
        // Throws a NullPointerException if no current section has been set yet.
        return getCurrentDOMSection().isUsable();
    }
}
