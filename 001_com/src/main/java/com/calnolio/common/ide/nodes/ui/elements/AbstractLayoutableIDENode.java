/*
 * Abstract base for IDE nodes that lay out as dashboard elements. Each node owns one layout
 * configuration, built at creation or at import, and an ordered list of dashboard-child entries
 * persisted under keyDashboardChildren. Reference events (kill, key change, node change),
 * translation export and import, validation, killing and persistence are forwarded to the layout
 * configuration. The child list is kept in step through undoable list actions.
 * initEditControllerProperties registers the property operations through which the edit controller
 * reads these values, and writes those that can be set. The node also builds its preview user
 * actions.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveMultipleComplexListRowsAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.changeoperations.IndividualTextTypeOperation;
import com.calnolio.common.ide.nodes.ui.changeoperations.SelectedTextTypeOperation;
import com.calnolio.common.ide.nodes.ui.changeoperations.TextReferenceOperation;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DefaultIDENodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.FillElementUserAction;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RadioButtonUserAction;
import com.calnolio.common.ide.nodes.ui.layoutingrows.UINodeCircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.preview.IDEPreviewUserActionSupplier;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.useraction.UserActionList;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.LookAndFeelType;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the layout configuration type, L the look-and-feel enum it offers, and N the concrete node
 * type, which must also be an IDENodeListener. The constructors hand this node to the
 * configuration code as N.
 */
public abstract class AbstractLayoutableIDENode<T extends DefaultIDENodeLayoutConfiguration<L, N>, L extends Enum<L> & LookAndFeelType, N extends AbstractLayoutableIDENode & IDENodeListener> extends AbstractIDENode implements IDELayoutableNode<T, L,
    N>, IDENodeListener, TranslatableIDENode, IDEPreviewUserActionSupplier {

    /**
     * Property name under which the child list is persisted. It is read on import and targeted by
     * the list actions that add, change and remove rows.
     */
    public static final String PROPERTY_DASHBOARD_CHILDREN = "keyDashboardChildren";

    /**
     * Only field nodes are reported as supported node classes.
     */
    protected static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEFieldNode.class);


    /**
     * Ordered child entries. Their order is the dashboard child order, and the list actions
     * address rows by index in this list.
     */
    private final List<DashboardChildComplexProperty> dashboardChildProperties = new ArrayList<>();

    @NotNull
    private final T layoutConfiguration;

    /**
     * Creation path: the configuration is built after the superclass constructor, so the child
     * list starts empty.
     */
    protected AbstractLayoutableIDENode(IDEContext context, NewNodeConfigurationContainer configurationContainer, LayoutConfigurationCreator<T, L, N> layoutConfigurationCreator) {
        super(context, configurationContainer);
        // Unchecked cast that relies on each subclass declaring itself as N. The creator receives
        // the node before any subclass constructor body has run.
        layoutConfiguration = layoutConfigurationCreator.createLayoutConfiguration((N) this);
    }

    protected AbstractLayoutableIDENode(ImportHandler importHandler, Map<String, Data> propertyMap, LayoutConfigurationImporter<T, L, N> importer) {
        super(importHandler, propertyMap);
        // Import path: child entries are rebuilt from the persisted list first, so the node passed
        // to the importer already holds its children.
        ReadableDataList dashboardPropertyData = PropertyData.get(ReadableDataList.TYPE, propertyMap, PROPERTY_DASHBOARD_CHILDREN);
        this.dashboardChildProperties.addAll(PropertyMapDataUtil.fromReadableDataList(dashboardPropertyData, childPropertyData ->
            new DashboardChildComplexProperty(importHandler, (N) this, childPropertyData)));
        layoutConfiguration = importer.importLayoutConfiguration((N) this, importHandler, propertyMap);
    }

    /**
     * Registers one instance of each property operation used by layoutable nodes with the edit
     * controller. The look-and-feel and usability availability operations are read-only.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new AvailableLookAndFeelTypesOperation(),
            new AvailableUsabilityTypesOperation(),
            new SelectedTextTypeOperation(),
            new IndividualTextTypeOperation(),
            new TextReferenceOperation(),
            new DashboardChildrenOperation());
    }

    @Override
    @NotNull
    public T getLayoutConfiguration() {
        return layoutConfiguration;
    }

    /**
     * Resolves every child entry to its node, in list order, into a new list.
     * getDashboardChildrenProperties instead hands out the live list that the list actions modify.
     */
    public List<AbstractLayoutableIDENode> getDashboardChildren(NodeResolver nodeResolver) {
        return this.dashboardChildProperties.stream().map(childProperty -> childProperty.getNode(nodeResolver)).collect(Collectors.toList());
    }

    public List<DashboardChildComplexProperty> getDashboardChildrenProperties() {
        return this.dashboardChildProperties;
    }

    @Override
    @Nullable
    public DashboardElement getParentElement() {
        // The parent is searched among the nodes currently using this one. It is the first
        // layoutable user whose child list has an entry pointing to this node, or null when none
        // does.
        return getCurrentUsages().stream().filter(AbstractLayoutableIDENode.class::isInstance).map(AbstractLayoutableIDENode.class::cast).filter(this::hasChildPointingTo).findFirst().orElse(null);
    }

    @Override
    public @NotNull
    final Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig config) {
        // The config argument is not used. Children are resolved with the project's node resolver
        // and wrapped with this node as their parent element, in list order.
        return this.dashboardChildProperties.stream()
            .map(childProperty -> childProperty.getNode(getProjectNode().getNodeResolver()))
            .map(childNode -> new IDENodeDashboardElement<>(childNode, this)).iterator();
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // The configuration handles its own references first. Then the index of every child row
        // that points at the killed node's key is collected.
        this.layoutConfiguration.nodeKilled(context, killContext);

        List<Integer> childIndices = new ArrayList<>();
        for (int i = 0; i < this.dashboardChildProperties.size(); i++) {
            if (this.dashboardChildProperties.get(i).pointsToNode(killContext.getDashboardDataKey())) {
                childIndices.add(i);
            }
        }

        // All matching rows are removed by one undoable action scheduled after the current action.
        // The first index is passed on its own and the rest as an array; for example, indices [1,
        // 3, 4] become 1 plus {3, 4}.
        if (!childIndices.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveMultipleComplexListRowsAction<>(this, PROPERTY_DASHBOARD_CHILDREN,
                childIndices.get(0),
                childIndices.stream().skip(1).toArray(s -> new Integer[s])), true);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        this.layoutConfiguration.nodeKeyChanged(context, keyChangeContext);
        // Each child entry is given the key change. modifyComplexList gathers the row changes into
        // one action, and executeIfNotEmpty runs it only when that action holds changes.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_DASHBOARD_CHILDREN,
            this.dashboardChildProperties,
            dashboardChildProperty -> dashboardChildProperty.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        // Only the configuration reacts to changes in referenced nodes; the child entries are not
        // touched.
        this.layoutConfiguration.nodeChanged(context, changedNode, event);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject exportObject) {
        // Translation export is delegated entirely to the configuration, with this node passed
        // along; the nodeResolver argument is not used.
        this.layoutConfiguration.fillTranslationExportObject(this, exportObject);
    }

    @Override
    public void updateTranslations(IDEContext context, IDETranslationImportObject importObject) {
        this.layoutConfiguration.updateTranslations(this, importObject);
    }

    @Override
    public boolean isValid() {
        // Valid only when the current validation result is VALID and the node is still alive.
        return propNodeValidationResult().get().getValidationState() == IDENodeValidationState.VALID && getLifeCycleState().isAlive();
    }

    @Override
    public void textTypeChanged(IDEContext ctx, TextType newTextType) {
        // default implementation does nothing
    }

    @Override
    public UserActionList createPreviewUserActionList(IDEContext context, @Nullable DashboardDataKey panelKey) {
        // Actions are assembled in order. First come the row builders' actions. Then comes a group
        // of radio buttons under keyLookAndFeel, one per available look-and-feel type and labelled
        // with its toString. Last, a fill action may be added.
        UserActionList actionList = new UserActionList();

        getRowBuilderList().forEach(rowBuilder -> rowBuilder.fillUserActionList(actionList, context, this));

        UserActionList lookAndFeelActionList = new UserActionList((Data) UIText.DE("Look and Feel"));

        for (LookAndFeelType type : getAvailableLookAndFeelTypes(context.getExternalAccessManager().getNodeResolver())) {
            lookAndFeelActionList.add(new RadioButtonUserAction(context, this, "keyLookAndFeel", (Data) Text.safeValueOf(type.toString()), type));
        }

        actionList.addChildren(lookAndFeelActionList);

        // Without a panel key no element is looked up. Otherwise the element is searched from the
        // IDE panel's root project node.
        IDENode element = panelKey == null ? null : context.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) context.getIDEPanel().propRootNode().get(), panelKey);

        if (element instanceof AbstractLayoutableIDENode) {
            AbstractLayoutableIDENode selectedNode = (AbstractLayoutableIDENode) element;

            // The fill action is offered only when the selected layoutable node's panel layout
            // type is not TABS. A missing or non-layoutable element adds no fill action.
            if (IDENodeEditController.getPropertyChangeOperation("keyPanelLayoutType").getValue(context, selectedNode) != SwingContainerConfiguration.ContainerLayoutType.TABS) {
                actionList.add(new FillElementUserAction(context, selectedNode, this));
            }
        }

        return actionList;
    }

    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode child) {
        super.childAdded(context, child);

        // Automatic child registration is skipped when there is no context or while a paste is in
        // progress.
        if (context != null && !this.isPasteInProgress()) {
            if (child instanceof AbstractLayoutableIDENode) {
                AbstractLayoutableIDENode childNode = (AbstractLayoutableIDENode) child;
                // A layoutable child is appended as a new row at the end of the list, with
                // Bool.FALSE, only if IDECirclePredicate accepts it.
                if (new IDECirclePredicate<>(context.getExternalAccessManager().getNodeResolver(), this, AbstractLayoutableIDENode.class, UINodeCircleNode::new).test(child)) {
                    // The row is added through an action run after the current action instead of
                    // touching the list directly, so the addition can be undone like any other
                    // list change.
                    context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new AddComplexListRowAction(this,
                            PROPERTY_DASHBOARD_CHILDREN,
                            new DashboardChildComplexProperty(this, childNode, Bool.FALSE, context.getExternalAccessManager().getNodeResolver()),
                            this.dashboardChildProperties.size()), true);
                }
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertyMap) {
        // Children are saved as their persistent representations, in list order. The configuration
        // then writes into the same map, so a configuration key equal to keyDashboardChildren
        // would replace the saved children.
        propertyMap.put(PROPERTY_DASHBOARD_CHILDREN, ReadableDataList.valueOf(
            IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(this.dashboardChildProperties)
                .map(DashboardChildComplexProperty::getPersistentRepresentation))));
        this.layoutConfiguration.fillPropertyMap(propertyMap);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        this.layoutConfiguration.validate(result, externalAccessManager.getNodeResolver());
        // For a project language level below V112 the result is also marked as an invalid version,
        // on top of the configuration's own findings.
        if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            result.invalidVersion();
        }
    }

    @Override
    protected void doKill(IDEContext context) {
        // Killing this node only kills its configuration; the child list is left as it is.
        this.layoutConfiguration.kill(context);
    }

    /**
     * Inside a scene, meaning there is an IDESceneNode ancestor, every usability is offered.
     * Elsewhere AS_EDIT_MODE and NOT_AS_EDIT_MODE are removed. The result is a new list in enum
     * declaration order.
     */
    protected List<ComponentUsability> getAvailableUsabilityTypes(NodeResolver nodeResolver) {
        EnumSet availableUsabilityTypes;

        if (hasAncestorOfClass(IDESceneNode.class)) {
            availableUsabilityTypes = EnumSet.allOf(ComponentUsability.class);
        } else {
            availableUsabilityTypes = EnumSet.complementOf(EnumSet.of(ComponentUsability.AS_EDIT_MODE, ComponentUsability.NOT_AS_EDIT_MODE));
        }

        return new ArrayList<>(availableUsabilityTypes);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        //if edit mode was copied, but paste context is something different as scene, reset usability to parent
        ComponentUsability usability = getLayoutConfiguration().getUsability().getState();

        // Only edit-mode usabilities outside a scene are reset. Any other usability, or any
        // usability inside a scene, is kept.
        if ((usability == ComponentUsability.AS_EDIT_MODE || usability == ComponentUsability.NOT_AS_EDIT_MODE)
                && !hasAncestorOfClass(IDESceneNode.class)) {
            PropertyChangeAction.executeWithCurrentAction(context, this, "keyUsability", ComponentUsability.AS_PARENT);
        }

        // The available usability types depend on the node's new ancestors, so they are fired
        // again, with null as the old value.
        firePropertyChangeEvent(context, "keyAvailableUsabilityTypes", null, getAvailableUsabilityTypes(context.getExternalAccessManager().getNodeResolver()));
    }

    private boolean hasChildPointingTo(final AbstractLayoutableIDENode<?, ?, ?> parent) {
        // True when the given parent has any child entry pointing to this node.
        return parent.getDashboardChildrenProperties().stream().anyMatch(dashboardChildProperty -> dashboardChildProperty.pointsToNode(this));
    }

    /**
     * Supplies the configuration for a newly created node. It runs inside the base constructor, so
     * subclass fields of the node are not yet initialised.
     */
    @FunctionalInterface
    protected interface LayoutConfigurationCreator<T extends DefaultIDENodeLayoutConfiguration<L, N>, L extends Enum<L> & LookAndFeelType, N extends AbstractLayoutableIDENode & IDENodeListener> {
        T createLayoutConfiguration(N layoutableNode);
    }

    /**
     * Rebuilds the configuration from the persisted property map during import, after the child
     * entries have been restored.
     */
    protected interface LayoutConfigurationImporter<T extends DefaultIDENodeLayoutConfiguration<L, N>, L extends Enum<L> & LookAndFeelType, N extends AbstractLayoutableIDENode & IDENodeListener> {
        T importLayoutConfiguration(N layoutableNode, ImportHandler importHandler, Map<String, Data> propertyMap);
    }

    /**
     * Read-only operation: values come from the node's available look-and-feel types, and any
     * attempt to set them throws UnsupportedOperationException.
     */
    private static class AvailableLookAndFeelTypesOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<?, ?, ?>, List<? extends LookAndFeelType>> {
        @Override
        public String getPropertyName() {
            return "keyAvailableLookAndFeelTypes";
        }

        @Override
        public List<? extends LookAndFeelType> getValue(IDEContext context, AbstractLayoutableIDENode<?, ?, ?> layoutableNode) {
            return layoutableNode.getAvailableLookAndFeelTypes(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, AbstractLayoutableIDENode<?, ?, ?> layoutableNode, List<? extends LookAndFeelType> oldValue, List<? extends LookAndFeelType> newValue) {
            throw new UnsupportedOperationException("Available LookAndFeelTypes can't be set!");
        }
    }

    /**
     * Read-only operation backed by getAvailableUsabilityTypes; setting a value always throws
     * UnsupportedOperationException.
     */
    private static class AvailableUsabilityTypesOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<?, ?, ?>, List<? extends ComponentUsability>> {

        @Override
        public String getPropertyName() {
            return "keyAvailableUsabilityTypes";
        }

        @Override
        public List<? extends ComponentUsability> getValue(IDEContext context, AbstractLayoutableIDENode<?, ?, ?> layoutableNode) {
            return layoutableNode.getAvailableUsabilityTypes(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, AbstractLayoutableIDENode<?, ?, ?> layoutableNode, List<? extends ComponentUsability> oldValue, List<? extends ComponentUsability> newValue) {
            throw new UnsupportedOperationException("Available usability types can't be set!");
        }
    }

    /**
     * Exposes the live child entry list under keyDashboardChildren, the property that the add,
     * change and remove row actions in this class target.
     */
    private static class DashboardChildrenOperation extends AbstractListPropertyChangeOperation<AbstractLayoutableIDENode<?, ?, ?>, DashboardChildComplexProperty> {

        @Override
        public String getPropertyName() {
            return PROPERTY_DASHBOARD_CHILDREN;
        }

        @Override
        protected List<DashboardChildComplexProperty> getList(IDEContext context, AbstractLayoutableIDENode<?, ?, ?> layoutableNode) {
            return layoutableNode.getDashboardChildrenProperties();
        }

    }

}
