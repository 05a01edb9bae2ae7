/*
 * Keeps an element type identifier and an ordered list of references to StylePropertyAssignNode
 * nodes, and turns them and any StyleInnerRuleNode children into an ElementStyleSheet. Two
 * property keys link the parts: the constructor that reads a propertyMap,
 * fillInAdditionalProperties, the change operations registered in initEditControllerProperties and
 * the row builders of the editing panel all use the same keys. As an IDENodeListener, the node
 * removes or rekeys its references through undoable actions when a referenced node is killed or
 * renamed. createElementStyleSheet reads the current state and resolves each reference through the
 * NodeResolver it is given.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_node.styling.UINodeStyleWorld;
import ln.ui_style.stylesheet.ElementStyleSheet;
import ln.ui_style.stylesheet.rules.InnerRule;

import org.jetbrains.annotations.NotNull;

public class ElementStyleSheetNode extends AbstractIDENode implements RowBuilderConfigIDENode, StyleRuleElementTypeSupplier, IDENodeListener {

    /**
     * The persisted data, the row builder and the change operation all look up the element type
     * under this key, so renaming it would stop stored values from being read back.
     */
    private static final String elementTypeKey = "elementStyleSheetElementType";
    private static final String rulePropertyAssignsKey = "elementStyleSheetRulePropertyAssigns";
    /**
     * The list is static and shared by every instance. It is built when the class is initialized.
     * The value list constraint limits the choice to the style world's element type identifiers
     * and shows each one by its element type's UI name.
     */
    @NotNull
    private static final List<RowBuilder> rowBuilderList = Arrays.asList(
            new PanelDataRowBuilder<>(UIText.DE("Elementtyp:"),
                    UserDefinedDataType.valueOf(Identifier.TYPE,
                            new ValueListDataConstraint<Identifier>(
                                    ISet.ofAll(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementTypeIdentifiers()),
                                ValueListDataConstraint.createTranslationMap(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementTypeIdentifiers(),
                                        id -> StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getElementType(id).getUIName()))),
                            elementTypeKey),
            new NodeReferenceListRowBuilder<>(UIText.DE("Properties:"), rulePropertyAssignsKey,
                    UIText.DE("Properties"), NodeClassType.STYLE_PROPERTY_ASSIGN, NodeClassSet.of(StylePropertyAssignNode.class))
    );

    /**
     * The list order is the order in which createElementStyleSheet adds the property rule
     * statements. The list operation registered in initEditControllerProperties edits this list
     * directly.
     */
    @NotNull
    private final List<NodeReferenceComplexProperty<StylePropertyAssignNode>> propertyAssignReferences =
            new ArrayList<>();

    private Identifier elementTypeIdentifier;

    public ElementStyleSheetNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
        // A new node starts with NIL until the user picks a type in the first row builder.
        this.elementTypeIdentifier = Identifier.NIL;
    }

    public ElementStyleSheetNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);

        this.elementTypeIdentifier = PropertyData.get(Identifier.TYPE, propertyMap, elementTypeKey);

        // Reads the list from the same key that fillInAdditionalProperties writes, so export and
        // import round-trip the references.
        PropertyData.loadReferenceComplexPropertyList(propertyMap, rulePropertyAssignsKey, propertyAssignReferences, importHandler, this);
    }

    public static void initEditControllerProperties() {
        // The getter and setter are registered under the keys used by the row builders, so panel
        // edits reach setElementTypeIdentifier and the propertyAssignReferences list.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(
                        elementTypeKey,
                        (node, changeContext) -> node.getElementTypeIdentifier(changeContext.getExternalAccessManager().getNodeResolver()),
                        ElementStyleSheetNode::setElementTypeIdentifier
                ),
                new DefaultListPropertyChangeOperation<ElementStyleSheetNode, NodeReferenceComplexProperty<StylePropertyAssignNode>>(rulePropertyAssignsKey,
                node -> node.propertyAssignReferences));
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_ELEMENT_STYLE_SHEET,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @NotNull
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(StylePropertyAssignNode.class);
    }

    @Override
    protected void doKill(IDEContext ideContext) {
        // nothing special
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext context) {
        CompoundAction compoundAction = new CompoundAction();
        // Each reference to the killed node gets its own remove action, so a node listed twice is
        // removed twice within one compound action.
        for (NodeReferenceComplexProperty<StylePropertyAssignNode> referenceComplexProperty : this.propertyAssignReferences) {
            if (referenceComplexProperty.pointsToNode(context.getDashboardDataKey())) {
                compoundAction.addAction(new RemoveComplexListRowAction<>(this, rulePropertyAssignsKey, referenceComplexProperty));
            }
        }
        // An empty compound action is not executed, so a kill that touches none of these
        // references adds no undo step.
        if (!compoundAction.isEmpty()) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, compoundAction);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext context) {
        // Each reference applies the key change to itself, and the resulting action runs only if
        // at least one row changed.
        ChangeComplexListRowAction.modifyComplexList(this, rulePropertyAssignsKey, this.propertyAssignReferences,
                        input -> input.nodeKeyChanged(context))
                .executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent propertyChangeEvent) {
        // currently no special actions on changes of referenced objects
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ELEMENT_STYLE_SHEET;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.ELEMENT_STYLE_SHEET;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        propertyMap.put(elementTypeKey, this.elementTypeIdentifier);
        PropertyData.fillReferenceComplexPropertyList(propertyAssignReferences, propertyMap, rulePropertyAssignsKey);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // nothing special
    }

    @Override
    public Identifier getElementTypeIdentifier(NodeResolver nodeResolver) {
        // The resolver is not used, because the identifier is stored directly on this node.
        return this.elementTypeIdentifier;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilderList;
    }

    /**
     * Only reached through the method reference registered in initEditControllerProperties; the
     * context is not used.
     */
    private void setElementTypeIdentifier(IDEContext ideContext, Identifier elementTypeIdentifier) {
        this.elementTypeIdentifier = elementTypeIdentifier;
    }

    /**
     * Returns null when the list is empty and there is no inner rule child. For example, with two
     * references where one no longer resolves and a single inner rule child, the sheet gets one
     * property rule statement and then that inner rule with its nested rules.
     */
    public ElementStyleSheet createElementStyleSheet(NodeResolver nodeResolver) {
        UINodeStyleWorld styleWorld = (UINodeStyleWorld) StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
        ElementStyleSheet elementStyleSheet = null;

        // create rule for ui properties
        if (!this.propertyAssignReferences.isEmpty()) {
            // The sheet is created here only when there are property references.
            elementStyleSheet = new ElementStyleSheet(styleWorld, styleWorld.getElementType(this.elementTypeIdentifier));
            for (NodeReferenceComplexProperty<StylePropertyAssignNode> referenceComplexProperty : this.propertyAssignReferences) {
                StylePropertyAssignNode assignNode = referenceComplexProperty.getNode(nodeResolver);
                // A reference whose node cannot be resolved is skipped, and no error is raised.
                if (assignNode != null) {
                    elementStyleSheet.addRuleStatement(assignNode.createPropertyAssign(styleWorld, nodeResolver));
                }
            }
        }

        // create rules for inner elements
        for (Iterator<IDENode> iterator = IDENode.getChildrenIteratorSkipFolder(this);
             iterator.hasNext(); ) {
            IDENode node = iterator.next();
            // The iterator already skips folder children. Any other child that is not an inner
            // rule node is ignored.
            if (node instanceof StyleInnerRuleNode) {
                // The sheet is created lazily, so inner rules alone are enough to produce one.
                if(elementStyleSheet == null) {
                    // create element style sheet first, if there are no parent ui property assigns
                    elementStyleSheet = new ElementStyleSheet(styleWorld, styleWorld.getElementType(this.elementTypeIdentifier));
                }
                InnerRule innerRule = ((StyleInnerRuleNode) node).createInnerRule(elementStyleSheet, styleWorld, elementStyleSheet, nodeResolver);
                elementStyleSheet.addRuleStatement(innerRule);

                // Nested rules below this child are added under the inner rule just created, after
                // that rule has been added to the sheet.
                StyleRuleHelper.addInnerRules(node, elementStyleSheet, styleWorld, innerRule, nodeResolver);
            }
        }
        return elementStyleSheet;
    }
}
