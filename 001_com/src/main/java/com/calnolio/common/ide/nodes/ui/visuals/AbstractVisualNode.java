/*
 * Keeps the settings that every visual dashboard element shares (enabled policy, enable flag,
 * visible flag and two field references) and turns the node into a live Visual. createVisual swaps
 * in a hint label when the node is invalid, otherwise calls the subclass's doCreateVisual. It then
 * applies the enabled policy and enable flag, and registers the result on the DashboardContext for
 * activation. The import constructor and fillInAdditionalProperties read and write the same
 * property keys. The nested change operations registered in initEditControllerProperties give the
 * edit controller read and write access to these private fields. The kill and key-change callbacks
 * keep the two field references consistent when their target nodes change.
 */
package com.calnolio.common.ide.nodes.ui.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.changeoperations.NodeReferenceReadFunction;
import com.calnolio.common.ide.nodes.ui.elements.IDECaptionOwnerNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.ui_node.EnabledPolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.Label;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractVisualNode<D extends DashboardElementConfiguration, C extends CreationContext> extends AbstractIDENode implements VisualIDENode<D, C>, IDENodeListener, IDECaptionOwnerNode, DashboardElement<D> {

    /**
     * This property is computed on each read and cannot be written; its operation throws when set.
     */
    public static final String AVAILABLE_DISABLING_TYPES = "visualAvailableDisablingTypes";
    public static final String PROPERTY_ENABLED_POLICY = "visualEnabledPolicy";
    public static final String PROPERTY_ENABLE = "visualEnable";
    public static final String PROPERTY_ENABLE_NODE_REFERENCE = "visualEnableNodeReference";
    public static final String PROPERTY_VISIBLE = "visualVisible";
    public static final String PROPERTY_VISIBLE_NODE_REFERENCE = "visualVisibleNodeReference";

    /**
     * Defaults used for nodes created new; the import constructor overwrites all four values from
     * the property map.
     */
    private EnabledPolicy enabledPolicy = EnabledPolicy.AS_ENABLE_OR_PARENT;
    private Bool enable = Bool.NIL;
    private final NodeReference<IDEFieldNode> enableNodeReference = new NodeReference<>(this);
    private Bool visible = Bool.NIL;
    private final NodeReference<IDEFieldNode> visibleNodeReference = new NodeReference<>(this);

    public AbstractVisualNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
    }

    public AbstractVisualNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // Each value is read under the same key that fillInAdditionalProperties writes, so
        // renaming a key breaks loading of saved nodes.
        enableNodeReference.initByUUID(importHandler, propertyMap, PROPERTY_ENABLE_NODE_REFERENCE, this);
        enable = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_ENABLE);
        enabledPolicy = PropertyData.getEnum(EnabledPolicy.class, Text.TYPE, propertyMap, PROPERTY_ENABLED_POLICY);

        visible = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_VISIBLE);
        visibleNodeReference.initByUUID(importHandler, propertyMap, PROPERTY_VISIBLE_NODE_REFERENCE, this);
    }

    /**
     * Registers one operation per property key. Two instances of FieldNodeReferenceChangeOperation
     * serve the enable and visible references, told apart only by their read function.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(
                new EnabledPolicyChangeOperation(),
                new DefaultPropertyChangeOperation<AbstractVisualNode<?, ?>, Bool>(PROPERTY_ENABLE, AbstractVisualNode::getEnable, AbstractVisualNode::setEnable),
                new FieldNodeReferenceChangeOperation(PROPERTY_ENABLE_NODE_REFERENCE, node -> node.enableNodeReference),
                new AvailableDisablingTypesChangeOperation(),

                new VisibleChangeOperation(),
                new FieldNodeReferenceChangeOperation(PROPERTY_VISIBLE_NODE_REFERENCE, node -> node.visibleNodeReference)
        );
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Either reference is set to null when the node it points to is killed. The change joins
        // the current action, so it is undone together with the kill.
        if (enableNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ENABLE_NODE_REFERENCE, null);
        }
        if (visibleNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VISIBLE_NODE_REFERENCE, null);
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {

    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // When a referenced node gets a new key, the reference is moved to it now, as a step
        // undone after the current action.
        if (enableNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_ENABLE_NODE_REFERENCE, keyChangeContext));
        }
        if (visibleNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_VISIBLE_NODE_REFERENCE, keyChangeContext));
        }
    }

    /**
     * Returns if this node is valid
     *
     * @return if this node is valid
     */
    @Override
    public boolean isValid() {
        // Both conditions must hold: the last validation result is VALID and the life cycle state
        // is alive. A killed node therefore counts as invalid even if its validation result is
        // still VALID.
        return propNodeValidationResult().get().getValidationState() == IDENodeValidationState.VALID && getLifeCycleState().isAlive();
    }

    @Override
    public void textTypeChanged(IDEContext context, TextType textType) {

    }

    @Override
    @Nullable
    public DashboardElement getParentElement() {
        AbstractIDENode parent = getParent();
        // Only a parent that is itself a DashboardElement counts; any other parent, or none, gives
        // null.
        return parent instanceof DashboardElement ? (DashboardElement) parent : null;
    }

    @Override
    @NotNull
    public DashboardBuilder<? super D> getDashboardBuilder() {
        return new VisualDashboardBuilder<>();
    }

    @Override
    @NotNull
    public Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig parentConfig) {
        // Visual nodes contribute no dashboard children here.
        return IteratorUtil.getEmptyIterator();
    }


    @NotNull
    @Override
    public Visual createVisual(DashboardContext context, NodeResolver resolver, C creationContext) {
        // an invalid node shows a hint label instead of its visual
        ActivatableVisual activatableVisual;
        // An invalid node never reaches doCreateVisual; the user sees a label asking them to
        // finish configuring the element, with the node's name filled in.
        if (!isValid()) {
            activatableVisual = new ActivatableVisual(new Label(Identifier.valueOf("invalidLabel"), UIText.textDE("Bitte vervollständigen Sie zuerst die Konfiguration des Elements '%1'!").param("%1", getName()).build()));
        } else {
            activatableVisual = doCreateVisual(context, resolver, creationContext);
        }

        Visual vis = activatableVisual.getVisual();
        // Set after creation, so these values replace any enabled policy or enable value that
        // doCreateVisual put on the visual.
        vis.propEnabledPolicy().set(enabledPolicy);
        vis.propEnable().set(enable);

        // register activatable visual on context
        context.addActivatableComponent(activatableVisual);
        // Returns the plain visual, while the context keeps the wrapper so its activate and
        // deactivate actions can run later.
        return vis;
    }

    /**
     * Creates the visual
     * <p>
     * Actions to run on activation and deactivation can be passed to
     * {@link ActivatableVisual#ActivatableVisual(Visual, java.util.function.Consumer, java.util.function.Consumer)}
     *
     * @param context         The dashboard context
     * @param resolver        The node resolver
     * @param creationContext The creation context
     * @return The created visual
     */
    @NotNull
    protected abstract ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver resolver, C creationContext);

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {

    }

    @Override
    protected void doKill(IDEContext context) {

    }

    @NotNull
    protected List<EnabledPolicy> getAvailableUsabilityTypes(NodeResolver resolver) {
        EnumSet<EnabledPolicy> set;
        // Example: inside a scene every EnabledPolicy is offered. Elsewhere AS_ENABLE_OR_SURFACE
        // and AS_ENABLE_OR_NOT_SURFACE are removed from the full set, and the rest are returned in
        // enum order.
        if (hasAncestorOfClass(IDESceneNode.class)) {
            set = EnumSet.allOf(EnabledPolicy.class);
        } else {
            set = EnumSet.complementOf(EnumSet.of(EnabledPolicy.AS_ENABLE_OR_SURFACE, EnabledPolicy.AS_ENABLE_OR_NOT_SURFACE));
        }

        return new ArrayList<>(set);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        // Writes the same keys the import constructor reads.
        enableNodeReference.fillPropertiesMap(PROPERTY_ENABLE_NODE_REFERENCE, propertyMap);
        visibleNodeReference.fillPropertiesMap(PROPERTY_VISIBLE_NODE_REFERENCE, propertyMap);

        propertyMap.put(PROPERTY_ENABLE, enable);
        // The policy is stored by its enum name and read back with getEnum, so renaming a constant
        // breaks nodes saved with it.
        propertyMap.put(PROPERTY_ENABLED_POLICY, Text.valueOf(enabledPolicy.name()));
        propertyMap.put(PROPERTY_VISIBLE, visible);
    }

    /**
     * Protected so that subclasses and the registered default change operation can change the
     * flag; getEnable below is its private counterpart for reading.
     */
    protected void setEnable(Bool enable) {
        this.enable = enable;
    }

    private Bool getEnable() {
        return enable;
    }

    /**
     * Supplies the list the editor offers for the enabled policy; each read recomputes it from
     * where the node currently sits in the tree.
     */
    private static class AvailableDisablingTypesChangeOperation extends AbstractPropertyChangeOperation<AbstractVisualNode<?, ?>, List<EnabledPolicy>> {
        @Override
        public String getPropertyName() {
            return AVAILABLE_DISABLING_TYPES;
        }

        @Override
        public List<EnabledPolicy> getValue(IDEContext context, AbstractVisualNode<?, ?> node) {
            return node.getAvailableUsabilityTypes(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractVisualNode<?, ?> node, List<EnabledPolicy> oldValue, List<EnabledPolicy> newValue) {
            throw new UnsupportedOperationException("Available usability types can't be set!");
        }
    }

    /**
     * doSetValue always assigns the new value but reports a change only when it differs. For
     * example, setting AS_ENABLE_OR_PARENT again returns false.
     */
    private static final class EnabledPolicyChangeOperation extends AbstractPropertyChangeOperation<AbstractVisualNode, EnabledPolicy> {

        @Override
        public String getPropertyName() {
            return PROPERTY_ENABLED_POLICY;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractVisualNode node, EnabledPolicy oldValue, EnabledPolicy newValue) {
            node.enabledPolicy = newValue;
            return !Util.equals(oldValue, newValue);
        }

        @Override
        public EnabledPolicy getValue(IDEContext context, AbstractVisualNode node) {
            return node.enabledPolicy;
        }

    }

    /**
     * Works like the enabled policy operation: assigns the new value and returns true only when it
     * differs from the old one.
     */
    private static final class VisibleChangeOperation extends AbstractPropertyChangeOperation<AbstractVisualNode, Bool> {

        @Override
        public String getPropertyName() {
            return PROPERTY_VISIBLE;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractVisualNode node, Bool oldValue, Bool newValue) {
            node.visible = newValue;
            return !Util.equals(oldValue, newValue);
        }

        @Override
        public Bool getValue(IDEContext context, AbstractVisualNode node) {
            return node.visible;
        }
    }

    /**
     * Gives the base reference operation access to one of the two private field references through
     * the read function it is given.
     */
    private static final class FieldNodeReferenceChangeOperation extends AbstractNodeReferencePropertyChangeOperation<AbstractVisualNode, IDEFieldNode> {
        private final NodeReferenceReadFunction<AbstractVisualNode, IDEFieldNode> readFunction;

        public FieldNodeReferenceChangeOperation(String propertyName, NodeReferenceReadFunction<AbstractVisualNode, IDEFieldNode> readFunction) {
            super(propertyName);
            this.readFunction = readFunction;
        }

        @Override
        public final NodeReference<IDEFieldNode> getNodeReference(NodeResolver resolver, AbstractVisualNode node) {
            return readFunction.read(node);
        }
    }
}
