/*
 * Pastes nodes copied to the clipboard as access nodes under the single selected node, which must
 * be a ReferringNode. Each clipboard node offers a set of reference abilities and the target
 * offers a set of referring abilities; intersecting the two sets must leave exactly one
 * NodeAccessType, whose factory builds the action that creates the access node. update recomputes
 * enablement when the selection changes and also when the IDE window is activated. Every check
 * reads only the shared clipboard. On execution, the actions for all visible clipboard nodes are
 * bundled into one CompoundAction and run through the context's action handler.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.IDENodeClipboardContent.ClipboardMetaInfo;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.ReferenceNewNodeConfigurationContainer;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import ln.base_binding.ObservableValue;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_util.Switch;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class PasteReferenceAction extends AbstractExplorerIDEActionListener {

    /**
     * Each constant is one way a referring node can access a referenceable node, and it holds the
     * factory for the action that creates the access node. The constants built from a node ID and
     * a string pass both to createReferenceAction: the ID selects the meta info of the node to
     * create, and the string is the property key that stores the referenced node. The last two
     * constants supply their own factories.
     */
    public enum NodeAccessType {

        //@formatter:off
        TABLE_VIEW(IDENodeMetaInfo.NODE_ID_TABLE_VIEW_NODE,
                   "keyTableNode"),

        FIELD_VIEW(IDENodeMetaInfo.NODE_ID_FIELD_VIEW_NODE,
                   "keyFieldNode"),

        VARIABLE_VIEW(IDENodeMetaInfo.NODE_ID_VARIABLE_VIEW_NODE,
                      "propertyVariableReference"),

        TABLE_REFERENCE(IDENodeMetaInfo.NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE,
                        "propertyFieldReference"),

        FIELD_REFERENCE(IDENodeMetaInfo.NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE,
                        "propertyFieldReference"),

        COLLECTION_REFERENCE(IDENodeMetaInfo.NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE,
                             "propertyFieldReference"),

        VARIABLE_REFERENCE(IDENodeMetaInfo.NODE_ID_VARIABLE_REFERENCE_METHOD_NODE,
                           "propertyFieldReference"),

        EXECUTE_TASK_IN_JAVA(IDENodeMetaInfo.NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE,
                             "propertyTaskNode"),

        TASK_EXECUTED(IDENodeMetaInfo.NODE_ID_TASK_EXECUTION_TASK_NODE,
                      "taskNodeReference"),

        /**
         * Creates an IDE action node named after the pasted node, with its action type set to
         * EXECUTE_TASK and its main-timing reference set to the pasted node.
         */
        EXECUTE_TASK_AS_ACTION(NodeAccessType::createFieldReferenceAction),

        /**
         * Creates a visual node whose kind depends on the pasted field's value source and, for
         * input fields, on its base data type.
         */
        FIELD_VISUAL(NodeAccessType::createFieldVisualAction);
        //@formatter:on

        public static final EnumSet<NodeAccessType> TASK_REFERRING_ABILITY =
            EnumSet.of(TABLE_REFERENCE, FIELD_REFERENCE, VARIABLE_REFERENCE, COLLECTION_REFERENCE,
                       EXECUTE_TASK_IN_JAVA);

        /**
         * Takes the target node and the pasted node and returns the creation action; it is called
         * once per pasted node from createAction.
         */
        private final BiFunction<ReferringNode, ReferenceableNode, IDEAction> actionFactory;

        /**
         * The lambda captures this constant's node ID and key. For TABLE_VIEW, for example, it
         * creates a node of NODE_ID_TABLE_VIEW_NODE that stores the pasted node under
         * "keyTableNode".
         */
        NodeAccessType(NodeID propertyViewNode, String referenceKey) {
            this((referringNode, node) -> createReferenceAction(referringNode, node, propertyViewNode,
                                                                referenceKey));
        }

        NodeAccessType(BiFunction<ReferringNode, ReferenceableNode, IDEAction> actionFactory) {
            this.actionFactory = actionFactory;
        }

        public IDEAction createAction(@NotNull ReferringNode referringNode,
                                      ReferenceableNode node) {
            return actionFactory.apply(referringNode, node);
        }

        /**
         * Looks up the meta info, configures a reference container that points at the pasted node,
         * wraps it in a DefaultNodeCreator, and returns a CreateNodeAction keyed by the target's
         * dashboard data key.
         */
        private static CreateNodeAction createReferenceAction(@NotNull IDENode referringNode,
                                                              ReferenceableNode node,
                                                              NodeID nodeMetaInfoKey,
                                                              String referenceKey) {

            IDENodeMetaInfo nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(nodeMetaInfoKey);
            ReferenceNewNodeConfigurationContainer.Builder builder =
                ReferenceNewNodeConfigurationContainer.createReferenceBuilder(nodeMetaInfo,
                                                                              referenceKey);

            // The pasted node must be an AbstractIDENode, otherwise this cast throws
            // ClassCastException.
            builder.setReferencedNode((AbstractIDENode) node);
            ReferenceNewNodeConfigurationContainer configurationContainer =
                (ReferenceNewNodeConfigurationContainer) builder.build();

            CreateNodeAction.DefaultNodeCreator nodeCreator =
                new CreateNodeAction.DefaultNodeCreator(nodeMetaInfo, configurationContainer);

            return new CreateNodeAction(referringNode.createDashboardDataKey(), nodeCreator, false,
                                        false);
        }

        private static IDEAction createFieldReferenceAction(@NotNull ReferringNode referringNode,
                                                            ReferenceableNode node) {

            IDENodeMetaInfo nodeMetaInfo =
                IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_ACTION_NODE);

            // The anonymous container names the new node after the pasted node and sets its
            // properties once the node exists, because the properties can only be changed on a
            // created node.
            NewNodeConfigurationContainer configurationContainer =
                new NewNodeConfigurationContainer(node.getNodeName(), nodeMetaInfo,
                                                  (AbstractIDENode) referringNode) {
                    @Override
                    public void nodeCreated(IDEContext context, AbstractIDENode createdNode) {
                        // The base handling runs first, and only then are the action type and the
                        // main-timing reference set on the created node.
                        super.nodeCreated(context, createdNode);
                        PropertyChangeAction.executeWithCurrentAction(context, createdNode,
                                                                      "keySelectedActionType",
                                                                      ActionType.EXECUTE_TASK);
                        PropertyChangeAction.executeWithCurrentAction(context, createdNode,
                                                                      TaskTiming.MAIN.getReferencePropertyKey(),
                                                                      node);
                    }
                };

            return new CreateNodeAction(referringNode.createDashboardDataKey(), nodeMetaInfo,
                                        configurationContainer, false, false);
        }

        private static IDEAction createFieldVisualAction(@NotNull ReferringNode referringNode,
                                                         ReferenceableNode node) {

            // This cast assumes FIELD_VISUAL is only offered by IDEFieldNode instances, and it
            // throws ClassCastException for any other node.
            IDEFieldNode fieldNode = (IDEFieldNode) node;
            ValueSourceType valueSourceType = fieldNode.getValueSourceConfiguration().getValueSource();

            IDENodeMetaInfo nodeMetaInfo = null;
            // Input sources choose the visual node by base data type, while FI_DataModel sources
            // always use the data-access visual node.
            if (valueSourceType == ValueSourceType.Input) {
                // The base data type is resolved through visualNodeSwitch. For example, Int32 maps
                // to the input visual node, Bool to the check box, and any unlisted type to the
                // default input visual node.
                nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(visualNodeSwitch.evaluate(fieldNode.getDataTypeBuilder()
                    .getBaseDataType()).get());
            } else if (valueSourceType == ValueSourceType.FI_DataModel) {
                nodeMetaInfo =
                    IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_FI_DATA_ACCESS_VISUAL_NODE);
            }

            NewNodeConfigurationContainer configurationContainer =
                new NewNodeConfigurationContainer(node.getNodeName(), nodeMetaInfo,
                                                  (AbstractIDENode) referringNode) {
                    @Override
                    public void nodeCreated(IDEContext context, AbstractIDENode createdNode) {
                        super.nodeCreated(context, createdNode);
                        // Links the created visual node back to the pasted field under
                        // "keyFieldNodeVisual".
                        PropertyChangeAction.executeWithCurrentAction(context, createdNode,
                                                                      "keyFieldNodeVisual", node);
                    }
                };

            return new CreateNodeAction(referringNode.createDashboardDataKey(), nodeMetaInfo,
                                        configurationContainer, false, false);
        }

        /**
         * Maps a base data type to the node ID of its visual node and is filled in the static
         * block below. Java initialises the enum constants before this field, but the switch is
         * only read when a factory runs, after class initialisation has finished.
         */
        private static final Switch.ConstantSwitch<DataType, NodeID> visualNodeSwitch =
            Switch.createConstant();

        static {
            //@formatter:off
            visualNodeSwitch
                .when(VarChar.TYPE, Text.TYPE, Name.TYPE, Identifier.TYPE, Int8.TYPE, Int16.TYPE, Int32.TYPE, Int64.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_INPUT_VISUAL_NODE)

            .when(UIText.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_UI_TEXT_VISUAL_NODE)

            .when(UIName.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_UI_NAME_VISUAL_NODE)

            .when(Bool.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_CHECK_BOX_VISUAL_NODE)

            .when(DirectoryURI.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_DIRECTORY_URI_VISUAL_NODE)

            .when(FileURI.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_FILE_URI_VISUAL_NODE)

            .when(Password.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_PASSWORD_VISUAL_NODE)

            .when(Time.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_TIME_CHOOSER_VISUAL_NODE)

            .when(Date.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_DATE_PICKER_VISUAL_NODE)

            .when(TextBlock.TYPE)
                .then(IDENodeMetaInfo.NODE_ID_TEXT_AREA_VISUAL_NODE)

            .defaultValue(IDENodeMetaInfo.NODE_ID_INPUT_VISUAL_NODE);
            //@formatter:on
        }
    }

    /**
     * Identifies this action to the superclass.
     */
    public static final String ACTION_KEY = "ACTION_PASTE_REFERENCE";

    /**
     * Registers a window-activation listener so that enablement is checked again even when the
     * selection has not changed.
     */
    public PasteReferenceAction(IDEContext context) {
        super(context, ACTION_KEY);
        updateComponents();

        // Update actions that rely on clipboard content also when the IDE window gets activated.
        Runnable listener =
            () -> update(getIDEContext().getIDEPanel().propSelectedNodes(), null,
                         getIDEContext().getIDEPanel().propSelectedNodes().get());

        // The listener passes null as the old value, so update sees a change for any non-null
        // selection and recomputes enablement against the current clipboard.
        context.getXWindow().addActivatedListener(listener);
    }

    /**
     * Once the panel has left the START state and the action is enabled, the text reflects the
     * number of clipboard nodes; otherwise it falls back to the short description.
     */
    @SuppressWarnings("nls")
    @NotNull
    @Override
    protected Data getMenuItemText() {

        IDEContext context = getIDEContext();
        if (context.getIDEPanel().propCurrentState().get() != IDEPanel.State.START && isEnabled()) {
            ClipboardMetaInfo metaInfo = IDENodeClipboardContent.getMetaInfo();
            // When update enables the action, it has already found this metadata to be non-null.
            assert metaInfo != null;

            // One node or fewer gives the singular text. With 3 nodes, "%1" is replaced by 3.
            boolean unique = 1 >= metaInfo.getNumberOfNodes();
            return UIText.iif(unique)
                .thenDE("Als Zugriff einfügen")
                .otherwise("%1 Elemente als Zugriff einfügen")
                .param("%1", metaInfo.getNumberOfNodes()) .build();
        }

        return getShortDescription();
    }

    /**
     * The nodes argument is not used: the target is the panel's current node.
     */
    @Override
    protected void executeAction(List<? extends IDENode> nodes) {

        IDEContext context = getIDEContext();
        IDENode referringNode = (IDENode) context.getIDEPanel().propCurrentNode().get();
        // If the current node cannot hold references, the action does nothing.
        if (!(referringNode instanceof ReferringNode)) {
            return;
        }

        IDEAction action = createPasteAction(context, (ReferringNode) referringNode);

        // createPasteAction returns null when the clipboard is not pastable or when no clipboard
        // node has exactly one access type.
        if (action != null) {
            context.getActionHandler().executeAction(context, action);
        }
    }

    @NotNull
    @SuppressWarnings("nls")
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Als Zugriff einfügen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Das Element aus der Zwischenablage wird als Zugriff eingefügt.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.PASTE_AS_REFERENCE);
    }

    /**
     * Also disables the action when the clipboard cannot be pasted at the moment the action is
     * created.
     */
    @Override
    public UserAction createUserAction() {
        UserAction action = super.createUserAction();
        action.setEnabled(action.isEnabled() && isClipboardPastable(getIDEContext()));
        return action;
    }

    @Override
    protected void update(ObservableValue<List<? extends IDENode>> value,
                          @Nullable List<? extends IDENode> oldValue,
                          @Nullable List<? extends IDENode> newValue) {

        IDEContext context = getIDEContext();
        // Enablement is recomputed only when the selection list differs from before; otherwise the
        // previous state is kept.
        if (!Util.equals(oldValue, newValue)) {
            boolean enable = false;

            // Zero or several selected nodes leave the action disabled.
            if (newValue != null && newValue.size() == 1) {

                IDENode sourceNode = newValue.get(0);
                if (sourceNode.isWritable(context) && sourceNode instanceof ReferringNode
                    && isClipboardPastable(context)) {

                    ClipboardMetaInfo metaInfo = IDENodeClipboardContent.getMetaInfo();
                    assert metaInfo != null;

                    // Only content whose nodes are all referenceable can be pasted as reference.
                    boolean referenceableContent = metaInfo.getType() == IDENodeClipboardContent.TYPE_COPY
                        && metaInfo.getNodeMetaInfoIDs().stream()
                            .map(IDENodeMetaInfo::getNodeMetaInfo)
                            .allMatch(info -> info.isOfType(ReferenceableNode.class));
                    // Only this cheap metadata check on node kinds comes before the full clipboard
                    // content is read.
                    if (referenceableContent) {

                        IDENodeClipboardContent content = IDENodeClipboardContent.fromClipboard();
                        if (content != null) {
                            // Clipboard nodes the target cannot see are dropped here, so a shorter
                            // list than the clipboard count means at least one node is not
                            // visible.
                            List<ReferenceableNode> referenceables =
                                getVisibleReferenceables((ReferringNode) sourceNode,
                                                         content.getNodes(context));

                            // Ensure that every node from the clipboard is visible to the given node
                            // to avoid partial pasting.
                            enable = referenceables.size() == metaInfo.getNumberOfNodes()
                                && hasCompatibleReference((ReferringNode) sourceNode, content,
                                                          referenceables);

                        }
                    }
                }
            }

            // The action is disabled whenever any of the checks above fails.
            setEnabled(enable);
        }
    }

    /**
     * Builds one creation action for each visible clipboard node and returns null if none was
     * built.
     */
    @Nullable
    private IDEAction createPasteAction(@NotNull IDEContext context,
                                        @NotNull ReferringNode referringNode) {

        CompoundAction action = null;
        if (isClipboardPastable(context)) {

            IDENodeClipboardContent clipboard = IDENodeClipboardContent.fromClipboard();

            if (clipboard != null) {

                List<ReferenceableNode> references =
                    getVisibleReferenceables(referringNode, clipboard.getNodes(context));
                for (ReferenceableNode reference : references) {
                    // The set is copied because retainAll modifies the set it is called on. For
                    // example, reference abilities {FIELD_REFERENCE, FIELD_VISUAL} and referring
                    // abilities {FIELD_REFERENCE, TABLE_REFERENCE} leave {FIELD_REFERENCE}.
                    Set<NodeAccessType> list = new HashSet<>(reference.getReferenceAbility());
                    list.retainAll(referringNode.getReferringAbility());
                    // Exactly one shared access type adds an action, an empty intersection skips
                    // the node, and more than one throws.
                    if (list.size() == 1) {

                        // The compound action is created only when it is first needed, so the
                        // method returns null when no action was added.
                        if (null == action) {
                            action = new CompoundAction(CompoundAction.UndoOrder.INSERTION);
                        }

                        NodeAccessType accessType = list.iterator().next();
                        action.addAction(accessType.createAction(referringNode, reference));

                    } else if (list.size() > 1) {
                        throw new IllegalStateException("There are two possibilities to access the Node but only one is expected");
                    }
                }
            }
        }

        return action;
    }

    /**
     * Returns true only when the list is non-empty and every node shares exactly one access type
     * with the target, the same rule createPasteAction applies.
     */
    private boolean hasCompatibleReference(@NotNull ReferringNode referringNode,
                                           @NotNull IDENodeClipboardContent clipboard,
                                           List<ReferenceableNode> referenceables) {

        if (referenceables.isEmpty()) {
            return false;
        }

        for (ReferenceableNode reference : referenceables) {
            Set<NodeAccessType> list = new HashSet<>(reference.getReferenceAbility());
            list.retainAll(referringNode.getReferringAbility());
            if (list.size() != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps the nodes visible from the target and casts them to ReferenceableNode; a visible node
     * of another type would make the cast throw.
     */
    @NotNull
    private List<ReferenceableNode> getVisibleReferenceables(@NotNull ReferringNode referringNode,
                                                             @NotNull List<? extends IDENode> nodes) {

        return nodes.stream()
            .filter(node -> IDENodeHelper.isVisible((AbstractIDENode) referringNode,
                                                    (AbstractIDENode) node))
            .map(ReferenceableNode.class::cast)
            .collect(Collectors.toList());
    }

    /**
     * Requires clipboard metadata to exist, node content to be present in the clipboard, and the
     * content to be local to this context.
     */
    private boolean isClipboardPastable(IDEContext context) {

        ClipboardMetaInfo metaInfo = IDENodeClipboardContent.getMetaInfo();
        return (null != metaInfo && IDENodeClipboardContent.isPresentInClipboard()
            && metaInfo.isLocal(context));
    }

}
