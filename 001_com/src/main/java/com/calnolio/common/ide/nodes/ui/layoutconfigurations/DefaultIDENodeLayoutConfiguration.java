/*
 * Holds the layout settings of a layoutable IDE node and hands them to the dashboard through the
 * constraint and element-configuration interfaces it implements. The settings are horizontal and
 * vertical alignment, an optional fixed preferred width and height, visibility and usability modes
 * with an optional field-node reference each, and a look-and-feel enum constant. A configuration
 * is either built from explicit values or restored from a saved property map, and fillPropertyMap
 * writes the same keys back. Edits go through the change operations registered at class load, each
 * of which reads or writes one field of a node's layout configuration by property key. Rename and
 * removal notifications keep the two references current, and validate reports a mode that needs a
 * field when none is set.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.TranslatableDataContainer;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;

import calnolio.api.dashboard.DashboardComponentLayoutConstraints;
import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.ComponentStateConfiguration;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.ComponentVisibility;
import calnolio.api.dashboard.configuration.DefaultComponentStateConfiguration;
import calnolio.api.dashboard.configuration.LookAndFeelType;
import calnolio.api.dashboard.configuration.SwingDashboardElementConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Basic layout configuration for layoutable IDE nodes. Supports {@link HorizontalAlignment} and
 * {@link VerticalAlignment}.
 *
 */
public class DefaultIDENodeLayoutConfiguration<T extends Enum<T> & LookAndFeelType, N extends AbstractLayoutableIDENode & IDENodeListener>
        extends AbstractLayoutConfiguration<N>
        implements DashboardComponentLayoutConstraints,
        SwingDashboardElementConfiguration<T>, TranslatableDataContainer, IDENodeObserver {
    /**
     * Property key of the horizontal alignment.
     */
    public static final String HORIZONTAL_ALIGNMENT_TYPE = "keyHorizontalAlignmentType";
    /**
     * Property key of the vertical alignment.
     */
    public static final String VERTICAL_ALIGNMENT_TYPE = "keyVerticalAlignmentType";
    /**
     * These keys are used in three places that must stay in step: fillPropertyMap writes under
     * them, the restore constructor reads them, and each change operation returns one from
     * getPropertyName.
     */
    public static final String SHOW_WIDTH = "keyShowWidth";
    public static final String SHOW_HEIGHT = "keyShowHeight";
    public static final String WIDTH = "keyWidth";
    public static final String HEIGHT = "keyHeight";
    public static final String VISIBILITY = "keyVisibility";
    public static final String USABILITY = "keyUsability";
    public static final String VISIBILITY_REFERENCE = "keyVisibilityReference";
    public static final String USABILITY_REFERENCE = "keyUsabilityReference";
    public static final String LOOK_AND_FEEL = "keyLookAndFeel";

    static {
        // Runs once when the class is loaded and registers one operation for each of the eleven
        // property keys above, so the edit controller can look up the getter and setter for a key.
        IDENodeEditController.registerPropertyChangeOperation(
                new HorizontalAlignmentOperation(),
                new VerticalAlignmentOperation(),
                new ShowWidthOperation(),
                new ShowHeightOperation(),
                new WidthOperation(),
                new HeightOperation(),
                new VisibilityOperation(),
                new VisibilityReferenceOperation(),
                new UsabilityOperation(),
                new UsabilityReferenceOperation(),
                new LookAndFeelOperation()
                );
    }

    private HorizontalAlignment horizontalAlignment;

    private VerticalAlignment verticalAlignment;

    /**
     * Created per instance and bound to the owner. Validation requires each one to be set when its
     * mode is REFERENCE or NOT_AS_REFERENCE. getVisibility and getUsability pass on each
     * reference's dashboard data key together with its mode.
     */
    private final NodeReference<IDEFieldNode> visibilityReference;
    private final NodeReference<IDEFieldNode> usabilityReference;

    /**
     * Defaults for a newly built configuration: no fixed size, with a width of 100 and a height of
     * 16 kept ready for when a flag is switched on. The restore constructor replaces all four with
     * the saved values.
     */
    private Bool showWidth = Bool.FALSE;
    private Bool showHeight = Bool.FALSE;
    private Int16 width = Int16.valueOf((short) 100);
    private Int16 height = Int16.valueOf((short) 16);

    /**
     * New configurations follow the parent component until a mode is changed.
     */
    private ComponentVisibility visibility = ComponentVisibility.AS_PARENT;
    private ComponentUsability usability = ComponentUsability.AS_PARENT;

    /**
     * Written directly by the restore constructor, and through a raw cast by LookAndFeelOperation.
     */
    private T lookAndFeelType;

    /**
     * Instantiates the layout configuration with the given look and feel, text type and alignments.
     *
     * @param owner
     *         owner of this layout configuration.
     * @param lookAndFeel
     *         the look and feel type for this layoutableNode.
     * @param translatableDataType
     *         the text type passed to the super class.
     * @param verticalAlignment
     *         the initial vertical alignment.
     * @param horizontalAlignment
     *         the initial horizontal alignment.
     */
    protected DefaultIDENodeLayoutConfiguration(@NotNull final N owner, @NotNull final T lookAndFeel,
            TextType translatableDataType, VerticalAlignment verticalAlignment, HorizontalAlignment horizontalAlignment) {
        // The parent class is set up first, then the references are created and the initial values
        // from the arguments are stored.
        super(owner, translatableDataType);
        this.visibilityReference = new NodeReference<IDEFieldNode>(owner);
        this.usabilityReference = new NodeReference<IDEFieldNode>(owner);
        this.lookAndFeelType = lookAndFeel;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Instantiates the layout configuration with two text types, the given look and feel and
     * alignments.
     *
     * @param owner
     *         owner of this layout configuration.
     * @param translatableDataType
     *         the translatable text type.
     * @param lookAndFeel
     *         look and feel type for this layoutableNode.
     * @param nodeNameTranslation
     *         the text type of the node name.
     * @param verticalAlignment
     *         the initial vertical alignment.
     * @param horizontalAlignment
     *         the initial horizontal alignment.
     */
    protected DefaultIDENodeLayoutConfiguration(@NotNull final N owner, @NotNull final TextType translatableDataType,
            @NotNull final T lookAndFeel, TextType nodeNameTranslation, VerticalAlignment verticalAlignment, HorizontalAlignment horizontalAlignment) {
        // The two text types are passed to the parent constructor in the opposite order from this
        // constructor's parameters: node name first, translatable type second.
        super(owner, nodeNameTranslation, translatableDataType);
        this.visibilityReference = new NodeReference<IDEFieldNode>(owner);
        this.usabilityReference = new NodeReference<IDEFieldNode>(owner);
        this.lookAndFeelType = lookAndFeel;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Restores the layout configuration from a map with saved properties.
     * @param owner
     *      this layoutableNode's owner.
     * @param importHandler
     *      the handler used in importing.
     * @param properties
     *      the map with the saved properties.
     * @param enumType
     *      the enum type for this layouts look and feel.
     */
    protected DefaultIDENodeLayoutConfiguration(@NotNull final N owner, ImportHandler importHandler,
                                                final Map<String, Data> properties, final Class<T> enumType) {
        // The parent constructor restores the inherited properties from the same map before this
        // class reads its own keys.
        super(owner, importHandler, properties);
        this.visibilityReference = new NodeReference<IDEFieldNode>(owner);
        this.usabilityReference = new NodeReference<IDEFieldNode>(owner);
        // Both alignments are stored as Text holding the enum name (see fillPropertyMap), so the
        // map value is cast to Text before it is converted.
        this.horizontalAlignment = HorizontalAlignment.readValue((Text) properties.get(HORIZONTAL_ALIGNMENT_TYPE));
        this.verticalAlignment = VerticalAlignment.readValue((Text) properties.get(VERTICAL_ALIGNMENT_TYPE));
        this.usability = ComponentUsability.fromPersistent(PropertyData.get(Text.TYPE, properties, USABILITY));
        this.visibility = ComponentVisibility.fromPersistent(PropertyData.get(Text.TYPE, properties, VISIBILITY));
        // The four size values are taken as stored, with no fallback to the field defaults, so the
        // map is expected to hold every key that fillPropertyMap writes.
        this.showWidth = (Bool) properties.get(SHOW_WIDTH);
        this.showHeight = (Bool) properties.get(SHOW_HEIGHT);
        this.width = (Int16) properties.get(WIDTH);
        this.height = (Int16) properties.get(HEIGHT);
        // Resolves the saved name against the concrete enum class. For example, "BAR" with
        // DiagramLookAndFeelType yields BAR. A name that is not a constant of enumType makes
        // Enum.valueOf throw IllegalArgumentException.
        this.lookAndFeelType = Enum.valueOf(enumType, ((Text) properties.get(LOOK_AND_FEEL)).stringValue());
        // The references are rebuilt from saved UUIDs through the import handler, after the plain
        // fields have been set.
        this.visibilityReference.initByUUID(importHandler, properties, VISIBILITY_REFERENCE, owner);
        this.usabilityReference.initByUUID(importHandler, properties, USABILITY_REFERENCE, owner);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> s) {
        // Inherited keys are written first, then this class's keys. Enums are stored by name(), so
        // renaming a constant means old saved maps no longer resolve in the restore constructor.
        super.fillPropertyMap(s);
        s.put(HORIZONTAL_ALIGNMENT_TYPE, Text.valueOf(horizontalAlignment.name()));
        s.put(VERTICAL_ALIGNMENT_TYPE, Text.valueOf(verticalAlignment.name()));
        s.put(USABILITY, usability.toPersistent());
        s.put(VISIBILITY, visibility.toPersistent());
        s.put(SHOW_WIDTH, showWidth);
        s.put(SHOW_HEIGHT, showHeight);
        s.put(WIDTH, width);
        s.put(HEIGHT, height);
        s.put(LOOK_AND_FEEL, Text.valueOf(lookAndFeelType.name()));
        // Each reference writes its own entries under its key, which initByUUID reads back on
        // restore.
        visibilityReference.fillPropertiesMap(VISIBILITY_REFERENCE, s);
        usabilityReference.fillPropertiesMap(USABILITY_REFERENCE, s);
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Only reports the flag. The width value is kept, and still saved, while the flag is FALSE.
     */
    public Bool isFixedPreferredWidthSet() {
        return showWidth;
    }

    public Int16 getFixedPreferredWidth() {
        return width;
    }

    public Bool isFixedPreferredHeightSet() {
        return showHeight;
    }

    public Int16 getFixedPreferredHeight() {
        return height;
    }

    @NotNull
    public ComponentStateConfiguration<ComponentUsability> getUsability() {
        // Builds a new state configuration on every call, combining the current mode with the
        // reference's dashboard data key.
        return new DefaultComponentStateConfiguration<ComponentUsability>(usability,
                usabilityReference.createDashboardDataKey());
    }

    @NotNull
    public ComponentStateConfiguration<ComponentVisibility> getVisibility() {
        return new DefaultComponentStateConfiguration<ComponentVisibility>(visibility,
                visibilityReference.createDashboardDataKey());
    }

    /**
     * The configuration serves as its own layout constraints, since the class implements
     * DashboardComponentLayoutConstraints.
     */
    public DashboardComponentLayoutConstraints getLayoutConstraints() {
        return this;
    }

    @Override
    @NotNull
    public T getSelectedLookAndFeelType() {
        return lookAndFeelType;
    }

    @Override
    public void validate(@NotNull ValidationResult s, @NotNull NodeResolver n) {
        // Four checks, one per mode that needs a field. For example, visibility REFERENCE with no
        // visibility field set adds one error prefixed "Sichtbarkeit:". The inherited checks run
        // last.
        validateReferenceSet(UIText.DE("Sichtbarkeit:"), s, visibility, ComponentVisibility.REFERENCE,
                visibilityReference);
        validateReferenceSet(UIText.DE("Sichtbarkeit:"), s, visibility, ComponentVisibility.NOT_AS_REFERENCE,
                visibilityReference);
        validateReferenceSet(UIText.DE("Editierbarkeit:"), s, usability, ComponentUsability.REFERENCE,
                usabilityReference);
        validateReferenceSet(UIText.DE("Editierbarkeit:"), s, usability, ComponentUsability.NOT_AS_REFERENCE,
                usabilityReference);
        super.validate(s, n);
    }

    /**
     * Each reference that points to the renamed node is updated to the new key.
     */
    @Override
    public void nodeKeyChanged(IDEContext c, IDENodeKeyChangeContext keyChangeContext) {
        // The parent handles its own keys first. Each reference is then checked on its own, so if
        // both point to the renamed node, two update actions are queued.
        super.nodeKeyChanged(c, keyChangeContext);
        if (visibilityReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // The lambda looks the reference up again on the node's layout configuration when the
            // action runs, rather than holding this instance's field. The action is run now and
            // undone after the current action.
            c.getActionHandler().executeNowUndoAfterCurrentAction(c, new NodeKeyUpdateAction<>((AbstractLayoutableIDENode) owner, n -> n.getLayoutConfiguration().visibilityReference, keyChangeContext));
        }
        if (usabilityReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            c.getActionHandler().executeNowUndoAfterCurrentAction(c, new NodeKeyUpdateAction<>((AbstractLayoutableIDENode) owner, n -> n.getLayoutConfiguration().usabilityReference, keyChangeContext));
        }
    }

    @Override
    public void nodeKilled(IDEContext c, IDENodeKillContext nodeKill) {
        // Both references are cleared through checkReference before the parent reacts to the
        // removal.
        checkReference(visibilityReference, c, nodeKill, VISIBILITY_REFERENCE);
        checkReference(usabilityReference, c, nodeKill, USABILITY_REFERENCE);
        super.nodeKilled(c, nodeKill);
    }

    public void kill(IDEContext context) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // Setting null detaches each reference from its field, with the owner passed as the
        // listener to unregister.
        visibilityReference.setNewNode(null, nodeResolver, (IDENodeListener) owner);
        usabilityReference.setNewNode(null, nodeResolver, (IDENodeListener) owner);
    }

    protected static NodeResolver getNodeResolver(DashboardContext dashboardContext) {
        // Requires the target panel's configuration to be a BasicDashboardPanelConfig. Any other
        // type makes the cast throw ClassCastException.
        return ((BasicDashboardPanelConfig) dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig())
                .getNodeResolver();
    }

    @Override
    protected final N getOwner() {
        return owner;
    }

    /**
     * Compares the reference with the removed node's dashboard data key. On a match, the property
     * under key is set to null within the current action. For VISIBILITY_REFERENCE this reaches
     * VisibilityReferenceOperation.doSetValue, which calls setNewNode with null.
     */
    protected final void checkReference(NodeReference reference, IDEContext context, IDENodeKillContext nodeKill, String key) {
        if (reference.pointsToNode(nodeKill.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, owner, key, null);
        }
    }

    private <E extends Enum<E>> void validateReferenceSet(@NotNull UIText name, ValidationResult target, E check, E expected, NodeReference reference) {
        // An error is added only when the mode equals the one that needs a field and the reference
        // is not set. Any other mode passes, whether or not a reference is set.
        if (check == expected && !reference.isSet()) {
            target.error(form -> UIText.textGlobal("%1 %2").param("%1", name).param("%2", UIText.DE("Bitte wählen Sie ein " +
                    "Feld!")).build());
        }
    }

    /**
     * Adapts a node-level property operation to the node's layout configuration. getValue and
     * doSetValue are final and forward to the configuration-level methods, which subclasses
     * implement. A return value of true means the value changed.
     */
    private static abstract class LayoutPropertyOperation<T> extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, T> {
        @Override
        public final T getValue(IDEContext context, AbstractLayoutableIDENode node) {
            return doGetValue(node.getLayoutConfiguration(), context);
        }

        protected abstract T doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfig, IDEContext context);

        @Override
        protected final boolean doSetValue(IDEContext context, AbstractLayoutableIDENode node, T oldValue, T newValue) {
            return doSetValue(node.getLayoutConfiguration(), context, oldValue, newValue);
        }

        protected abstract boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfig, IDEContext context, T oldValue, T newValue);
    }

    private static class HorizontalAlignmentOperation extends LayoutPropertyOperation<HorizontalAlignment> {
        @Override
        public String getPropertyName() {
            return HORIZONTAL_ALIGNMENT_TYPE;
        }

        @Override
        protected HorizontalAlignment doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.horizontalAlignment;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, HorizontalAlignment oldValue, HorizontalAlignment newValue) {
            // The new value is stored even when it equals the old one. The result, computed with
            // equals, only reports whether anything changed.
            layoutConfiguration.horizontalAlignment = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static class VerticalAlignmentOperation extends LayoutPropertyOperation<VerticalAlignment> {
        @Override
        public String getPropertyName() {
            return VERTICAL_ALIGNMENT_TYPE;
        }

        @Override
        protected VerticalAlignment doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.verticalAlignment;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, VerticalAlignment oldValue, VerticalAlignment newValue) {
            // Same pattern as the horizontal alignment: store unconditionally, then report whether
            // the value differs.
            layoutConfiguration.verticalAlignment = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static class ShowWidthOperation extends LayoutPropertyOperation<Bool> {
        @Override
        public String getPropertyName() {
            return SHOW_WIDTH;
        }

        @Override
        protected Bool doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.showWidth;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Bool oldValue, Bool newValue) {
            // Stores the flag as given. The width value is left unchanged.
            layoutConfiguration.showWidth = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static class ShowHeightOperation extends LayoutPropertyOperation<Bool> {
        @Override
        public String getPropertyName() {
            return SHOW_HEIGHT;
        }

        @Override
        protected Bool doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.showHeight;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Bool oldValue, Bool newValue) {
            // Stores the flag as given. The height value is left unchanged.
            layoutConfiguration.showHeight = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static abstract class BoundedIntOperation extends LayoutPropertyOperation<Int16> {

        /**
         * Limits for both width and height, built from 0 and Short.MAX_VALUE. Whatever accept
         * returns is what gets stored.
         */
        private final NumericDataConstraint<Int16> valueConstraint = new NumericDataConstraint<>(
                Int16.valueOf((short) 0),
                true,
                Int16.valueOf(Short.MAX_VALUE),
                true,
                false
        );

        @Override
        protected final boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Int16 oldValue, Int16 newValue) {
            // The incoming value passes through the constraint before the subclass sees it. The
            // change check therefore compares the old value with the accepted value, not with the
            // raw input.
            Int16 checkedValue = valueConstraint.accept(newValue);
            return doSetValidValue(layoutConfiguration, context, oldValue, checkedValue);
        }

        protected abstract boolean doSetValidValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Int16 oldValue, Int16 newValue);
    }

    private static class WidthOperation extends BoundedIntOperation {
        @Override
        public String getPropertyName() {
            return WIDTH;
        }

        @Override
        protected Int16 doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.width;
        }

        @Override
        protected boolean doSetValidValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Int16 oldValue, Int16 newValue) {
            // The value has already been through BoundedIntOperation's constraint here.
            layoutConfiguration.width = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static class HeightOperation extends BoundedIntOperation {
        @Override
        public String getPropertyName() {
            return HEIGHT;
        }

        @Override
        protected Int16 doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.height;
        }

        @Override
        protected boolean doSetValidValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, Int16 oldValue, Int16 newValue) {
            // Same as width: stores the accepted value and reports whether it differs from the old
            // one.
            layoutConfiguration.height = newValue;
            return !oldValue.equals(newValue);
        }
    }

    private static class VisibilityOperation extends LayoutPropertyOperation<ComponentVisibility> {
        @Override
        public String getPropertyName() {
            return VISIBILITY;
        }

        @Override
        protected ComponentVisibility doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.visibility;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, ComponentVisibility oldValue, ComponentVisibility newValue) {
            // Enum constants are compared by identity.
            layoutConfiguration.visibility = newValue;
            return oldValue != newValue;
        }
    }

    private static class UsabilityOperation extends LayoutPropertyOperation<ComponentUsability> {
        @Override
        public String getPropertyName() {
            return USABILITY;
        }

        @Override
        protected ComponentUsability doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.usability;
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, ComponentUsability oldValue, ComponentUsability newValue) {
            layoutConfiguration.usability = newValue;
            return oldValue != newValue;
        }
    }

    private static class VisibilityReferenceOperation extends LayoutPropertyOperation<IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return VISIBILITY_REFERENCE;
        }

        @Override
        protected IDEFieldNode doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            // The value of a reference property is the resolved field node, not the stored key, so
            // the current node resolver is required.
            return layoutConfiguration.visibilityReference.getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // Rebinds the reference with the owner as listener. A null newValue, as sent by
            // checkReference, clears it. The change result compares the resolved nodes with
            // Util.equals.
            layoutConfiguration.visibilityReference.setNewNode(newValue, context.getExternalAccessManager().getNodeResolver(), layoutConfiguration.getOwner());
            return !Util.equals(oldValue, newValue);
        }
    }

    private static class UsabilityReferenceOperation extends LayoutPropertyOperation<IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return USABILITY_REFERENCE;
        }

        @Override
        protected IDEFieldNode doGetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context) {
            return layoutConfiguration.usabilityReference.getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(DefaultIDENodeLayoutConfiguration<?, ?> layoutConfiguration, IDEContext context, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // Same as the visibility reference, applied to the usability reference.
            layoutConfiguration.usabilityReference.setNewNode(newValue, context.getExternalAccessManager().getNodeResolver(), layoutConfiguration.getOwner());
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Extends the base operation directly so it can write the field, which is typed by the class's
     * enum parameter, through a raw cast. The value must be a constant of the owner's own
     * look-and-feel enum.
     */
    private static class LookAndFeelOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode, LookAndFeelType> {
        @Override
        public String getPropertyName() {
            return LOOK_AND_FEEL;
        }

        @Override
        public LookAndFeelType getValue(IDEContext context, AbstractLayoutableIDENode node) {
            return (LookAndFeelType) node.getLayoutConfiguration().lookAndFeelType;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode node, LookAndFeelType oldValue, LookAndFeelType newValue) {
            // The raw Enum cast lets a LookAndFeelType be stored in the field typed T. Change is
            // then judged by identity of the constants.
            node.getLayoutConfiguration().lookAndFeelType = (Enum) newValue;
            return oldValue != newValue;
        }
    }
}
