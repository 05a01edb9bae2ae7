/*
 * Defines a test node whose editable state is changed through the property-change operations that
 * initEditControllerProperties registers, together with its tabs and overview panel. That state is
 * a password, warning and error flags, a deletable flag, a validation duration, a link to another
 * TestIDENode, a container list and a node-reference list. fillInAdditionalProperties writes the
 * scalar values and the link into a property map, and the import constructor reads them back under
 * the same keys. As a listener, it clears the link on a kill and rewrites it on a key change. It
 * also copies symbols from nodes reporting a symbol change, from a newly set link target and from
 * the nearest TestIDENode ancestor after a paste. Validation busy-waits for the configured time,
 * and prepareKill refuses deletion while the deletable flag is false.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.service.TestNodeIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.sections.test.TestLinkNodeTab;
import com.calnolio.common.ide.sections.test.TestNodeOverviewPanel;
import com.calnolio.common.ide.sections.test.TestNodeValidationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestIDENode extends AbstractIDENode implements IDENodeListener, KillAwareNode, RowBuilderConfigIDENode {


    /**
     * Shared key between the row builder in ROW_BUILDERS and the list operation registered in
     * initEditControllerProperties, so the rows and the operation both address the list returned
     * by getNodeReferenceProperties.
     */
    private static final String VARIABLE_NODE_LIST_PROPERTY = "variableNodeList";

    /**
     * Returned by getSupportedNodeClasses; because it names IDENode itself, it covers every node
     * type, unlike TestContainer's set, which is limited to TestIDENode.
     */
    private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDENode.class);

    /**
     * A single row builder, labeled "Variablen", that shows the node-reference list of
     * VARIABLE_NODE_LIST_PROPERTY with the multi-variable columns; the singleton list is immutable
     * and shared by all instances.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Collections.singletonList(
            new NodeReferenceListRowBuilder<>(Text.valueOf("Variablen"), VARIABLE_NODE_LIST_PROPERTY,
                                              NodeListEditorModel.COLUMN_MULTI_VARIABLES)
    );

    public static final String PROPERTY_PASSWORD = "password";
    public static final String PROPERTY_LINK_NODE = "linkNode";
    public static final String PROP_SHOW_ERROR = "showError";
    public static final String PROP_SHOW_WARNING = "showWarning";
    public static final String PROP_IS_DELETABLE = "isDeletable";
    public static final String PROP_VALIDATION_TIME = "validationTime";
    public static final String PROP_CONTAINER_LIST = "containerList";

    /**
     * Backing list for VARIABLE_NODE_LIST_PROPERTY; the field is final, so any list operation must
     * change the contents of this list rather than replace it.
     */
    private final List<NodeReferenceComplexProperty<AbstractIDENode>> nodeReferenceProperties = new ArrayList<>();

    /**
     * Reference to another TestIDENode owned by this node; it is persisted under
     * PROPERTY_LINK_NODE and is the target that nodeKeyChanged checks.
     */
    private final NodeReference<TestIDENode> linkNode = new NodeReference<>(this);

    private Password password = Password.NIL;
    private Bool showError = Bool.FALSE;
    private Bool showWarning = Bool.FALSE;
    private Bool isDeletable = Bool.TRUE;
    /**
     * Number of milliseconds that doValidate spins for; the default is 100.
     */
    private Int16 validationTime = Int16.valueOf((short) 100);

    /**
     * Unlike the fields above, this list is neither written by fillInAdditionalProperties nor read
     * by the import constructor; in this class it is reached only through
     * ContainerListChangeOperation.
     */
    private List<TestContainer> containerList = new ArrayList<>();

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return ROW_BUILDERS;
    }

    /**
     * Registers one change operation per editable property, including the variable list, and then
     * the four tabs and the overview panel under the test-node ID; the registration is static and
     * independent of any instance.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(
                new PasswordChangeOperation(),
                new LinkNodeChangeOperation(),
                new ShowWarningChangeOperation(),
                new ShowErrorChangeOperation(),
                new DeletableChangeOperation(),
                new ValidationTimeChangeOperation(),
                new ContainerListChangeOperation(),
                new DefaultListPropertyChangeOperation<>(VARIABLE_NODE_LIST_PROPERTY,
                        TestIDENode::getNodeReferenceProperties)
        );

        IDENodeEditController.registerTabMetaInfos(TestNodeIDENodeMetaInfoService.NODE_ID_TEST_IDE_NODE,
                                                   DefaultRowBuilderTab.TAB_META_INFO,
                                                   TestNodeValidationTab.TAB_META_INFO,
                                                   TestLinkNodeTab.TAB_META_INFO,
                                                   IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerOverviewPanelMetaInfo(TestNodeIDENodeMetaInfoService.NODE_ID_TEST_IDE_NODE,
                                                            TestNodeOverviewPanel.OVERVIEW_PANEL_META_INFO);
    }

    /**
     * New-node path: every property keeps its declared default.
     */
    public TestIDENode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfigContainer) {
        super(ideContext, newNodeConfigContainer);
    }

    /**
     * Import path: after the base constructor, each property is taken from headerMap under the
     * same key that fillInAdditionalProperties writes, replacing the field defaults.
     */
    public TestIDENode(ImportHandler importHandler, Map<String, Data> headerMap) {
        super(importHandler, headerMap);

        // The password is read back on import, as fillInAdditionalProperties writes it.
        password = PropertyData.get(Password.TYPE, headerMap, PROPERTY_PASSWORD);
        showError = PropertyData.get(Bool.TYPE, headerMap, PROP_SHOW_ERROR);
        showWarning = PropertyData.get(Bool.TYPE, headerMap, PROP_SHOW_WARNING);
        isDeletable = PropertyData.get(Bool.TYPE, headerMap, PROP_IS_DELETABLE);
        validationTime = PropertyData.get(Int16.TYPE, headerMap, PROP_VALIDATION_TIME);

        // The link is restored by UUID through the import handler, with this node as owner,
        // mirroring the fillPropertiesMap call on export.
        linkNode.initByUUID(importHandler, headerMap, PROPERTY_LINK_NODE, this);
    }

    /**
     * Method-reference target for the list operation registered in initEditControllerProperties;
     * it returns the live list, not a copy.
     */
    private List<NodeReferenceComplexProperty<AbstractIDENode>> getNodeReferenceProperties() {
        return nodeReferenceProperties;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return TestNodeIDENodeMetaInfoService.NODE_ID_TEST_IDE_NODE;
    }

    /**
     * Export counterpart of the import constructor: each key written here must match the key read
     * there for a value to survive a round trip.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertiesMap) {
        propertiesMap.put(PROPERTY_PASSWORD, password);
        propertiesMap.put(PROP_SHOW_ERROR, showError);
        propertiesMap.put(PROP_SHOW_WARNING, showWarning);
        propertiesMap.put(PROP_IS_DELETABLE, isDeletable);
        propertiesMap.put(PROP_VALIDATION_TIME, validationTime);

        linkNode.fillPropertiesMap(PROPERTY_LINK_NODE, propertiesMap);
    }

    @Override
    public void nodeKilled(IDEContext ideContextEx, IDENodeKillContext context) {
        // Clears the link by executing a PropertyChangeAction to null for PROPERTY_LINK_NODE right
        // away; it does not check which node was killed, so any kill notification received clears
        // the link.
        ideContextEx.getActionHandler().executeNowUndoAfterCurrentAction(ideContextEx,
                new PropertyChangeAction(ideContextEx, this, PROPERTY_LINK_NODE, null));
    }

    @Override
    public void nodeKeyChanged(IDEContext idecontextex, IDENodeKeyChangeContext iDENodeKeyChangeContext) {
        // The link is rewritten only when it pointed at the old key, so key changes of other nodes
        // leave it untouched.
        if (linkNode.pointsToNode(iDENodeKeyChangeContext.getOldNodeKey())) {
            idecontextex.getActionHandler().executeNowUndoAfterCurrentAction(idecontextex,
                    new NodeKeyUpdateAction(this, PROPERTY_LINK_NODE, iDENodeKeyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext ideContextEx, @NotNull IDENode source, PropertyChangeEvent event) {
        // A symbol change from any source is handled, and the new value is cast to Symbol, so an
        // event with this property name must carry a Symbol.
        if (event.getPropertyName().equals("symbol")) {
            Symbol newSymbol = (Symbol) event.getNewValue();
            // Only react to an actual symbol change
            if (!getSymbol().equals(newSymbol))  {
                // The copy is queued through executeAfterUndoBeforeCurrentAction, unlike the
                // immediate executions in nodeKilled and nodeKeyChanged.
                ideContextEx.getActionHandler().executeAfterUndoBeforeCurrentAction(ideContextEx,
                        new PropertyChangeAction(ideContextEx, this, "symbol", newSymbol));

                // Throws only when validationTime is exactly 1713, and only after the symbol
                // change has already been handed to the action handler.
                if (validationTime.longValue() == 1713) {
                    throw new IllegalArgumentException("Faked error in nodeChanged");
                }
            }
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.TEST_NODE;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // Spins until validationTime milliseconds have passed, counting loop iterations. With the
        // default of 100 it loops for about 100 ms; with 0 or a negative value the loop body never
        // runs and counter stays 0.
        long end = System.currentTimeMillis() + validationTime.longValue();
        long counter = 0;
        while (System.currentTimeMillis() < end) {
            counter++;
        }

        // The warning and the error are independent: with both flags true, both messages are
        // added, each with the iteration count appended as text.
        if (showWarning.isTrue()) {
            validationResult.warning(UIText.GLOBAL("Dies ist eine Warnung." + counter));
        }
        if (showError.isTrue()) {
            validationResult.error(UIText.GLOBAL("Dies ist ein Fehler!" + Long.toString(counter)));
        }
    }

    @Override
    public boolean prepareKill(IDEContext ideContextEx) {
        // Returning true lets the kill proceed; otherwise an information dialog on the IDE panel
        // names this node through its toString, and returning false vetoes the deletion.
        if (isDeletable.isTrue()) {
            return true;
        } else {
            LNOptionPane.showInformationMessage(ideContextEx.getIDEPanel(), Text.valueOf("Löschen"),
                    Text.valueOf(String.format("Das Element %s kann nicht gelöscht werden!", this)));
            return false;
        }
    }

    @Override
    protected void doKill(IDEContext ideContextEx) {

    }

    @Override
    public void killAborted(IDEContext ideContextEx) {
    }

    @Override
    public void killingUndone(IDEContext ideContextEx) {
    }

    @Override
    protected void nodePasted(IDEContext ideContextEx, PasteContext context) {

        super.nodePasted(ideContextEx, context);

        // Walks up from the parent to the nearest TestIDENode. If one exists and its symbol
        // differs, this node's symbol is queued to change to the ancestor's; if none is found,
        // nothing happens.
        TestIDENode parentTestNode = findParentTestNode();
        if (parentTestNode != null && !parentTestNode.symbol.equals(symbol)) {
            ideContextEx.getActionHandler().executeAfterUndoBeforeCurrentAction(ideContextEx,
                    new PropertyChangeAction(ideContextEx, this, "symbol", parentTestNode.getSymbol()));
        }
    }

    /**
     * Does nothing for a null node, as when the link is set to null; otherwise the symbol change
     * runs immediately, unlike the queued change in nodePasted.
     */
    private void applySymbolFrom(IDEContext ideContextEx, TestIDENode otherNode) {
        if (otherNode != null) {
            ideContextEx.getActionHandler().executeNowUndoAfterCurrentAction(ideContextEx,
                    new PropertyChangeAction(ideContextEx, this, "symbol", otherNode.getSymbol()));
        }
    }

    @Nullable
    private TestIDENode findParentTestNode() {
        // The walk starts at the parent, so this node is never returned itself; the method returns
        // null once getParent yields null without a match.
        IDENode currentParent = getParent();

        while (currentParent != null) {
            if (currentParent instanceof TestIDENode) {
                return (TestIDENode) currentParent;
            } else {
                currentParent = currentParent.getParent();
            }
        }

        return null;
    }

    /**
     * Each scalar operation here assigns the new value unconditionally and reports a change only
     * when the value differs; oldVal.equals is called, so oldVal must not be null, which holds for
     * the field defaults.
     */
    private static class PasswordChangeOperation extends AbstractPropertyChangeOperation<TestIDENode, Password> {

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, Password oldVal,
                                     Password newVal) {
            node.password = newVal;
            return !oldVal.equals(newVal);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_PASSWORD;
        }

        @Override
        public Password getValue(IDEContext ideContextEx, TestIDENode node) {
            return node.password;
        }
   }

    private static class LinkNodeChangeOperation
            extends AbstractNodeReferencePropertyChangeOperation<TestIDENode, TestIDENode> {

        public LinkNodeChangeOperation() {
            super(PROPERTY_LINK_NODE);
        }

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, TestIDENode oldVal,
                                     TestIDENode newVal) {
            // The base class updates the reference and reports whether it changed; the new
            // target's symbol is copied to this node only when it did.
            boolean result = super.doSetValue(ideContextEx, node, oldVal, newVal);

            if (result) {
                node.applySymbolFrom(ideContextEx, newVal);
            }

            return result;
        }

        @Override
        public NodeReference<TestIDENode> getNodeReference(NodeResolver nr, TestIDENode owner) {
            return owner.linkNode;
        }

    }


    /**
     * Assigns and compares like PasswordChangeOperation; the flag is read by doValidate to decide
     * on the warning.
     */
    private static class ShowWarningChangeOperation extends AbstractPropertyChangeOperation<TestIDENode, Bool> {

        @Override
        public String getPropertyName() {
            return PROP_SHOW_WARNING;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, Bool oldVal, Bool newVal) {
            node.showWarning = newVal;
            return !oldVal.equals(newVal);
        }

        @Override
        public Bool getValue(IDEContext ideContextEx, TestIDENode node) {
            return node.showWarning;
        }
    }

    /**
     * Same pattern; the flag decides whether doValidate adds the error.
     */
    private static class ShowErrorChangeOperation extends AbstractPropertyChangeOperation<TestIDENode, Bool> {

        @Override
        public String getPropertyName() {
            return PROP_SHOW_ERROR;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, Bool oldVal, Bool newVal) {
            node.showError = newVal;
            return !oldVal.equals(newVal);
        }

        @Override
        public Bool getValue(IDEContext ideContextEx, TestIDENode node) {
            return node.showError;
        }
    }

    /**
     * Same pattern; prepareKill reads this flag to decide whether deletion is allowed.
     */
    private static class DeletableChangeOperation extends AbstractPropertyChangeOperation<TestIDENode, Bool> {

        @Override
        public String getPropertyName() {
            return PROP_IS_DELETABLE;
        }

        @Override
        public Bool getValue(IDEContext ideContextEx, TestIDENode node) {
            return node.isDeletable;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, Bool oldVal,
                                                   Bool newVal) {
            node.isDeletable = newVal;
            return !oldVal.equals(newVal);
        }
    }

    /**
     * Same pattern; the value sets how long doValidate spins.
     */
    private static class ValidationTimeChangeOperation extends AbstractPropertyChangeOperation<TestIDENode, Int16> {

        @Override
        public String getPropertyName() {
            return PROP_VALIDATION_TIME;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContextEx, TestIDENode node, Int16 oldVal, Int16 newVal) {
            node.validationTime = newVal;
            return !oldVal.equals(newVal);
        }

        @Override
        public Int16 getValue(IDEContext ideContextEx, TestIDENode node) {
            return node.validationTime;
        }
    }

    /**
     * Hands the base list operation the node's own containerList, so changes act on that live
     * list.
     */
    private static class ContainerListChangeOperation extends AbstractListPropertyChangeOperation<TestIDENode, TestContainer> {

        @Override
        public String getPropertyName() {
            return PROP_CONTAINER_LIST;
        }

        @Override
        protected List<TestContainer> getList(IDEContext ideContextEx, TestIDENode owner) {
            return owner.containerList;
        }
    }

    /**
     * An element of containerList that holds an active flag and a reference to a TestIDENode, and
     * converts to and from a string-keyed map: getPersistentRepresentation writes the map and
     * getObjectCreator builds a new container from one.
     */
    public static class TestContainer implements IDENodeListener, ComplexProperty<Map<String, Data>> {

        private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TestIDENode.class);

        /**
         * UUID of the owner, captured at construction; it is written to the map, but the creator
         * takes the owner from its argument instead.
         */
        private final UUID ownerID;
        private Bool isActive = Bool.FALSE;
        private NodeReference<TestIDENode> reference;

        public TestContainer(AbstractIDENode owner) {
            reference = new NodeReference<>(owner);
            ownerID = owner.getUUID();
        }

        public Bool getIsActive() {
            return isActive;
        }

        public void setIsActive(Bool isActive) {
            this.isActive = isActive;
        }

        /**
         * Points the reference at targetNode through the node resolver, passing this container, an
         * IDENodeListener, along with it.
         */
        public void setReference(IDEContext ideContextEx, TestIDENode targetNode) {
            reference.setNewNode(targetNode, ideContextEx.getExternalAccessManager().getNodeResolver(), this);
        }

        public TestIDENode getReference(IDEContext ideContextEx) {
            return reference.getNode(ideContextEx.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public void nodeKilled(IDEContext ideContextEx, IDENodeKillContext context) {
           // Only logs the event; the reference is not cleared here.
           Logger.sout().println("TestContainer.nodeKilled");
        }

        @Override
        public void nodeKeyChanged(IDEContext idecontextex, IDENodeKeyChangeContext iDENodeKeyChangeContext) {

        }

        @Override
        public void nodeChanged(IDEContext ideContextEx, @NotNull IDENode source, PropertyChangeEvent event) {

        }

        @Override
        public void kill(IDEContext ideContextEx) {
            // Releases the reference through the node resolver when the container itself is
            // killed.
            reference.kill(ideContextEx.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public NodeClassSet getSupportedNodeClasses() {
            return SUPPORTED_NODE_CLASSES;
        }

        @Override
        @NotNull
        public ObjectCreator<Map<String, Data>> getObjectCreator() {
            // Rebuilds a container: the owner argument becomes its owner, isActive is cast from
            // the map (null if the key is missing), and the reference is restored by UUID.
            return (ideContextEx, owner, propertyMap) -> {
                TestContainer newContainer = new TestContainer((AbstractIDENode) owner);
                newContainer.setIsActive((Bool) propertyMap.get("isActive"));

                // A PartialImportHandler rooted at the owner's project root resolves the stored
                // reference; importFinished is called only after initByUUID, so the handler has
                // seen the reference before it finishes.
                ImportHandler importHandler = new PartialImportHandler((ProjectNode) owner.getRootNode(),
                        ideContextEx.getExternalAccessManager().getNodeResolver());
                newContainer.reference.initByUUID(importHandler, propertyMap, "nodeReference", newContainer);
                importHandler.importFinished();

                return newContainer;
            };
        }

        @Override
        public Map<String, Data> getPersistentRepresentation() {
            // The keys here must match those the creator reads: isActive and nodeReference are
            // read back, while ownerID is not.
            Map<String, Data> result = new HashMap<>();

            result.put("isActive", isActive);
            result.put("ownerID", ownerID);
            reference.fillPropertiesMap("nodeReference", result);

            return result;
        }
    }

}
