/*
 * Gives layoutable visual nodes tags, a sub style sheet and an element style sheet, and keeps them
 * in step with the nodes they reference. The three settings are read from the import property map,
 * written back in fillInAdditionalProperties, and edited through the change operations registered
 * in initEditControllerProperties. createVisual is final: it lets the superclass build the visual,
 * then adds the tags and the resolved style sheets to it. nodeKilled, nodeKeyChanged and
 * doValidate keep each reference usable: they clear it when its target dies, move it to a new key,
 * and check that the element types match.
 */
package com.calnolio.common.ide.nodes.ui.visuals;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.SimpleListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.style.ElementStyleSheetNode;
import com.calnolio.common.ide.nodes.style.StyleSheetNode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Identifier;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.ui_node.StyleService;
import ln.ui_style.structure.Tag;
import ln.ui_style.stylesheet.DefaultStyleSheet;
import ln.ui_style.stylesheet.ElementStyleSheet;
import ln.ui_style.styleworld.StyleWorld;
import ln.ui_visual.Visual;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * A class to implement all common functions of stylable VisualIDENodes
 * <p>
 * A generic Type is needed for the layout configuration as it can differ for all layoutable visual node.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractStylableVisualNode<L extends AbstractLayoutConfiguration, C extends CreationContext> extends AbstractLayoutableVisualNode<L, C> {
    /**
     * These keys name the same value in the saved property map, in the change operations and in
     * the tag row builder, so they must stay the same in all three places.
     */
    public static String PROPERTY_SUB_STYLE_SHEET = "visualSubStyleSheet";
    public static String PROPERTY_ELEMENT_STYLE_SHEET = "visualElementStyleSheet";
    public static final String PROPERTY_TAGS = "visualTags";

    /**
     * The style world and the data format context are fetched once, when the builder is made, and
     * both lambdas keep using them. The choice list is rebuilt from the tags of the given element
     * type, sorted using that context, each time the supplier runs.
     */
    protected static RowBuilder createTagRowBuilder(Identifier elementType) {
        StyleWorld uiStyleSheetWorld = StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
        DataFormatContext context = BaseLocaleManager.getDataFormatContext();
        return new ListRowBuilder<>(UIText.DE("Tags:"), UIText.DE("Tags"), PROPERTY_TAGS,
                () -> IteratorUtil.buildList(uiStyleSheetWorld.getSortedTagsOfElementType(elementType, context).iterator()),
                o -> {
                    // Tag entries show their UI name, formatted in the captured context; any other
                    // entry falls back to toString.
                    if (o instanceof Tag) {
                        Tag t = (Tag) o;
                        return t.getUIName().format(context).stringValue();
                    }
                    return o.toString();
                });
    }

    /**
     * These references are only resolved through a NodeResolver when a visual is built or the node
     * is validated; an unset reference adds no style.
     */
    private final NodeReference<StyleSheetNode> subStyleSheetReference = new NodeReference<>(this);
    private final NodeReference<ElementStyleSheetNode> elementStyleSheetReference = new NodeReference<>(this);
    /**
     * Keeps insertion order and does not filter out duplicates; the whole list is handed to the
     * visual as tags.
     */
    private final List<Identifier> tags = new ArrayList<>();

    public AbstractStylableVisualNode(IDEContext context, NewNodeConfigurationContainer configurationContainer, LayoutConfigurationCreator<L> layoutConfigurationCreator) {
        super(context, configurationContainer, layoutConfigurationCreator);
    }

    public AbstractStylableVisualNode(ImportHandler importHandler, Map<String, Data> propertyMap, LayoutConfigurationImporter<L> layoutConfigurationImporter) {
        // The super call must come first so the layout configuration and the base visual
        // properties are imported; the references and tags then read their own keys from the same
        // map.
        super(importHandler, propertyMap, layoutConfigurationImporter);
        subStyleSheetReference.initByUUID(importHandler, propertyMap, PROPERTY_SUB_STYLE_SHEET, this);
        elementStyleSheetReference.initByUUID(importHandler, propertyMap, PROPERTY_ELEMENT_STYLE_SHEET, this);
        // Fills the list from the saved data list under PROPERTY_TAGS.
        tags.addAll(PropertyMapDataUtil.fromReadableDataList(PropertyData.getReadableDataList(propertyMap, PROPERTY_TAGS)));
    }

    /**
     * Must run before these properties are edited through IDENodeEditController. The first call
     * resolves to AbstractVisualNode's registration, because AbstractLayoutableVisualNode declares
     * no such method, so the base visual properties get registered first.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableVisualNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_SUB_STYLE_SHEET, (AbstractStylableVisualNode<?, ?> node) -> node.subStyleSheetReference),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_ELEMENT_STYLE_SHEET, (AbstractStylableVisualNode<?, ?> node) -> node.elementStyleSheetReference),
                new SimpleListPropertyChangeOperation<>(PROPERTY_TAGS, (AbstractStylableVisualNode<?, ?> node) -> node.tags)
        );
    }

    /**
     * {@inheritDoc}
     * <p>
     * In addition, this method adds all the tags and the sub and element style sheets here.
     * To customize the created Visual, override {@link #doCreateVisual} instead.
     */
    @Override
    @NotNull
    public final Visual createVisual(DashboardContext context, NodeResolver resolver, C creationContext) {
        // The superclass result may be the label shown for an invalid node; tags and style sheets
        // are still applied to it.
        Visual visual = super.createVisual(context, resolver, creationContext);
        if (!tags.isEmpty()) {
            // The array is sized to the list, so all tags are passed in one call.
            visual.addTags(tags.toArray(new Identifier[tags.size()]));
        }
        if (subStyleSheetReference.isSet()) {
            // A reference that is set can still resolve to null, for example when the target is
            // not found. The sub style sheet is then skipped without an error.
            StyleSheetNode styleSheetNode = subStyleSheetReference.getNode(resolver);
            if (styleSheetNode != null) {
                DefaultStyleSheet styleSheet = styleSheetNode.createStyleSheet(resolver);
                visual.propSubStyleSheet().set(styleSheet);
            }
        }
        if (elementStyleSheetReference.isSet()) {
            // Same handling as the sub style sheet: an unresolved node leaves the element style
            // sheet property untouched.
            ElementStyleSheetNode style = elementStyleSheetReference.getNode(resolver);
            if (style != null) {
                ElementStyleSheet styleSheet = style.createElementStyleSheet(resolver);
                visual.propElementStyleSheet().set(styleSheet);
            }
        }
        return visual;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.VISUAL;
    }

    @Override
    @NotNull
    public NodeClassSet getSupportedNodeClasses() {
        // Lists the node classes this node can work with: field nodes for the enable and visible
        // bindings, plus the two style sheet kinds referenced here.
        return NodeClassSet.of(IDEFieldNode.class, StyleSheetNode.class, ElementStyleSheetNode.class);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // Clearing goes through PropertyChangeAction inside the current action, so an undo of the
        // deletion restores the reference together with the node.
        if (subStyleSheetReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_SUB_STYLE_SHEET, null);
        }
        if (elementStyleSheetReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ELEMENT_STYLE_SHEET, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        if (subStyleSheetReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // NodeKeyUpdateAction moves the reference from the old key to the new one; it is run
            // now and undone after the current action.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_SUB_STYLE_SHEET, keyChangeContext));
        }
        if (elementStyleSheetReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_ELEMENT_STYLE_SHEET, keyChangeContext));
        }
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        super.doValidate(validationResult, accessManager);
        // Runs only when an element style sheet is set and resolves. If that sheet's element type
        // differs from this node's, the error names this node's element type, which is the one the
        // sheet would need.
        if (elementStyleSheetReference.isSet()) {
            ElementStyleSheetNode node = elementStyleSheetReference.getNode(accessManager.getNodeResolver());
            if (node != null) {
                Identifier requiredElementType = node.getElementTypeIdentifier(accessManager.getNodeResolver());
                Identifier actualElementType = getElementTypeIdentifier();
                if (!requiredElementType.equals(actualElementType)) {
                    validationResult.error(UIText.textDE("Der ausgewählte ElementStyleSheet muss den ElementType '%1' haben!").param("%1", actualElementType).build());
                }
            }

        }
    }

    /**
     * Returns the {@link DashboardDataKey} of this node as {@link Identifier}
     *
     * @return The DashboardDataKey as Identifier
     */
    public Identifier getDashboardDataKeyAsIdentifier() {
        // Converts the key built by createDashboardDataKey into an Identifier.
        return DashboardDataKey.toIdentifier(createDashboardDataKey());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);
        subStyleSheetReference.fillPropertiesMap(PROPERTY_SUB_STYLE_SHEET, propertyMap);
        elementStyleSheetReference.fillPropertiesMap(PROPERTY_ELEMENT_STYLE_SHEET, propertyMap);
        // Tags are saved as a ReadableDataList under PROPERTY_TAGS, the same key the import
        // constructor reads.
        propertyMap.put(PROPERTY_TAGS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(tags))));
    }


    /**
     * Creates a visual for the nodereference and returns the created one, if the reference points to a node and the nodes visual is present
     * else null is returned.
     *
     * @param nodeReference The nodeReference to create the visual from
     * @param context       The dashboard context
     * @param resolver      The node resolver
     * @return The created visual of the node reference points to or null
     */
    @SuppressWarnings("unchecked")
    protected static Visual createVisualOrNull(NodeReference<? extends VisualIDENode> nodeReference, DashboardContext context, NodeResolver resolver) {
        // Only a missing node gives null. The visual is always built with
        // DefaultCreationContext.DEFAULT, so any creation context the caller has is not passed on.
        VisualIDENode node = nodeReference.getNode(resolver);
        if (node == null) {
            return null;
        }
        return node.createVisual(context, resolver, DefaultCreationContext.DEFAULT);
    }
}
