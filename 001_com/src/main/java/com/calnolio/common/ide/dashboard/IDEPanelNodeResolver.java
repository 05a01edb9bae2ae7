/*
 * Chooses which dashboard element an IDE panel shows, based on the current element, an optional
 * fixed element and one of three modes. When an element is fixed it replaces the current element
 * as the input to the mode. The mode then returns that element unchanged, climbs to the nearest
 * panel, scene, stage or theater ancestor, or climbs to the topmost element. Each change of mode
 * or fixed element runs the optional before and after callbacks around it. A listener on the fixed
 * node clears the fixation when that node is killed. Mode and fixed UUID are saved to and restored
 * from a view properties map, and the popup actions call the same setters.
 */
package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.elements.IDEPanelNode;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.StageDashboardElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The <tt>IDEPanelNodeResolver</tt> class is the {@link DashboardPanel.DashboardElementResolver} to be used with a
 * DashboardPanel node.
 */
public class IDEPanelNodeResolver implements DashboardPanel.DashboardElementResolver {

    /**
     * The listener accepts events for all IDENode classes.
     */
    private static final NodeClassSet nodeClasses = NodeClassSet.of(IDENode.class);

    /**
     * Either may be null; both run around every call of setMode and setFixedNode.
     */
    private final Runnable onBeforeChange, onAfterChange;
    /**
     * Used until a stored mode is loaded or a mode action is executed.
     */
    private PanelMode mode = PanelMode.PARENT_CONTAINER;
    /**
     * Null means the panel follows the current element.
     */
    private DashboardElement fixedElement;
    private final IDENodeListener nodeListener = new IDENodeListener() {

        @Override
        public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
            // Unfixing also deregisters this listener from the killed node and runs both
            // callbacks.
            setFixedNode(null);
        }

        @Override
        public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
            // not applicable
        }

        @Override
        public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
            // not applicable
        }

        @Override
        public NodeClassSet getSupportedNodeClasses() {
            return nodeClasses;
        }
    };
    
    /**
     * Creates a new resolver to be used with a DashboardPanel node.
     */
    public IDEPanelNodeResolver() {
        // Builds a resolver with no callbacks.
        this(null, null);
    }

    /**
     * Creates a new resolver with callbacks to execute before and after resolver modification.
     * @param onBeforeChange the callback to execute before the resolver changes
     * @param onAfterChange the callback to execute after the resolver changes
     */
    public IDEPanelNodeResolver(@Nullable Runnable onBeforeChange, @Nullable Runnable onAfterChange) {
        this.onBeforeChange = onBeforeChange;
        this.onAfterChange = onAfterChange;
    }

    /**
     * Loads the resolver configuration from a view configuration properties map.
     * @param properties the properties to load from
     * @param context the IDE context to use to resolve a fixed node UUID (if any)
     */
    public void loadViewConfigurationProperties(Map<String, Object> properties, IDEContext context) {
        // The mode is stored as its enum name, and a missing key keeps the present mode. An
        // unknown name makes valueOf throw IllegalArgumentException. setMode runs the callbacks
        // even when the mode does not change.
        setMode(PanelMode.valueOf((String) properties.getOrDefault("mode", mode.name())));
        // Without this key the existing fixation is kept. A UUID that resolves to a node that is
        // not a DashboardElement clears the fixation.
        if (properties.containsKey("fixedElementUUID")) {
            setFixedNode(NodeResolver.findNodeCurrentProject(context, (UUID) properties.get("fixedElementUUID")));
        }
        // The panel is refreshed once both settings are applied.
        context.getIDEPanel().refresh(); // repaint
    }

    /**
     * Stores the resolver configuration to a view configuration properties map.
     * @param properties the properties to store to
     */
    public void storeViewConfigurationProperties(Map<String, Object> properties) {
        // The enum name is written so that the valueOf call in loadViewConfigurationProperties can
        // read it back.
        properties.put("mode", mode.name());
        // The UUID is written only when an element is fixed.
        if (fixedElement != null) {
            properties.put("fixedElementUUID", fixedElement.getUUID());
        }
    }

    public DashboardElement getElementToShow(@Nullable DashboardElement currentElement) {
        // The fixed element, when set, overrides the current one. For example, in ROOT_CONTAINER
        // mode with nothing fixed, a field inside a panel inside a stage resolves to the element
        // at the top of its parent chain.
        return mode.resolveElement(fixedElement == null ? currentElement : fixedElement);
    }

    /**
     * Creates a new user action list for the resolver-dependent IDE panel popup menu.
     * @param context the associated IDE context
     * @return the new user action list
     */
    public UserActionList createUserActionList(IDEContext context) {
        // The list holds one radio action per mode, a separator, a preview checkbox only when an
        // element is fixed, and always the action that fixes the current element.
        UserActionList userActionList = new UserActionList();
        // mode
        for (PanelMode mode : PanelMode.values()) {
            userActionList.add(new ModeAction(context, this, mode));
        }
        // fix element
        userActionList.addSeparator();
        if (fixedElement != null) {
            userActionList.add(FixElementAction.createPreviewAction(context, this));
        }
        userActionList.add(new FixElementAction(context, this));
        return userActionList;
    }

    /**
     * The <tt>kill()</tt> method deregisters the instance from its fixed node's event listener (if any).
     */
    public void kill() {
        // Clearing the fixation deregisters the listener from the fixed node and also runs both
        // callbacks.
        setFixedNode(null);
    }

    /**
     * The order matters: the before callback runs, the listener is moved from the old node to the
     * new one, and then the after callback runs. A node that is not a DashboardElement is stored
     * as null.
     */
    private void setFixedNode(@Nullable IDENode node) {
        if (onBeforeChange != null) {
            onBeforeChange.run();
        }
        // Listeners are only attached to AbstractIDENode elements; other fixed elements get no
        // kill notification.
        if (fixedElement instanceof AbstractIDENode) {
            ((AbstractIDENode)fixedElement).deregisterIDENodeListener(nodeListener);
        }
        fixedElement = node instanceof DashboardElement ? (DashboardElement) node : null;
        if (fixedElement instanceof AbstractIDENode) {
            ((AbstractIDENode)fixedElement).registerIDENodeListener(nodeListener);
        }
        if (onAfterChange != null) {
            onAfterChange.run();
        }
    }

    /**
     * The mode is set without an equality check, so both callbacks always run.
     */
    private void setMode(PanelMode mode) {
        if (onBeforeChange != null) {
            onBeforeChange.run();
        }
        this.mode = mode;
        if (onAfterChange != null) {
            onAfterChange.run();
        }
    }

    private enum PanelMode {
        ELEMENT(UIText.DE("Element")) {
            @Override
            DashboardElement resolveElement(DashboardElement element) {
                // show the given element
                return element;
            }
        },
        PARENT_CONTAINER(UIText.DE("Übergeordneter Container")) {
            @Override
            DashboardElement resolveElement(DashboardElement element) {
                // Null ends the recursion, so an element without a panel, scene, stage or theater
                // ancestor resolves to null.
                if (element == null) {
                    return null;
                }
                // find closest panel-related parent container
                return element instanceof IDEPanelNode || element instanceof SceneNode || element instanceof StageDashboardElement ||
                        element instanceof IDETheater ? element : resolveElement(element.getParentElement());
            }
        },
        ROOT_CONTAINER(UIText.DE("Wurzelcontainer")) {
            @Override
            DashboardElement resolveElement(DashboardElement element) {
                if (element == null) {
                    return null;
                }
                // go all the way up to the node having no parent element
                DashboardElement rootElement = element;
                DashboardElement parentElement;
                // The loop climbs until getParentElement returns null; a null input returns null.
                while ((parentElement = rootElement.getParentElement()) != null) {
                    rootElement = parentElement;
                }
                return rootElement;
            }
        };

        /**
         * Shown as the action name and through toString.
         */
        private final @NotNull UIText label;

        PanelMode(@NotNull UIText label) {
            this.label = label;
        }

        abstract DashboardElement resolveElement(DashboardElement element);

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString((Data) label);
        }
        
        public Data toData() {
            return label;
        }
    }

    // actions

    private static class ModeAction extends AbstractUserAction {

        private final IDEContext context;
        private final IDEPanelNodeResolver resolver;
        private final PanelMode mode;

        private ModeAction(IDEContext context, IDEPanelNodeResolver resolver, PanelMode mode) {
            // The action is a radio button, and its selection reflects the resolver's mode at the
            // time the list is built.
            super(context, mode.toData());
            this.context = context;
            this.resolver = resolver;
            this.mode = mode;
            setRadioButton(true);
            setSelected(resolver.mode == mode);
        }

        protected void execute(ActionEvent actionEvent) {
            resolver.setMode(mode);
        }
    }

    private static class FixElementAction extends AbstractUserAction {

        private final IDEContext context;
        private final IDEPanelNodeResolver resolver;
        private boolean previewMode = true;

        /**
         * The preview action is a checkbox that is checked while an element is fixed; with
         * previewMode false, executing it unfixes when an element is fixed.
         */
        private static FixElementAction createPreviewAction(IDEContext context, IDEPanelNodeResolver resolver) {
            FixElementAction action = new FixElementAction(context, resolver);
            action.setCheckBox(true);
            action.setSelected(resolver.fixedElement != null);
            action.setName((Data) UIText.DE("Vorschau fixieren"));
            action.previewMode = false;
            return action;
        }

        private FixElementAction(IDEContext context, IDEPanelNodeResolver resolver) {
            super(context, (Data) UIText.DE("Aktuelles Element fixieren"));
            this.context = context;
            this.resolver = resolver;
            // Enabled only when the panel's current node is a DashboardElement at construction
            // time.
            setEnabled(context.getIDEPanel().propCurrentNode().get() instanceof DashboardElement);
        }

        protected void execute(ActionEvent actionEvent) {
            // The plain action always fixes the current node and replaces any earlier fixation;
            // the preview action toggles instead.
            if (previewMode || resolver.fixedElement == null) {
                resolver.setFixedNode((IDENode) context.getIDEPanel().propCurrentNode().get());
            } else {
                resolver.setFixedNode(null);
            }
        }
    }
}
