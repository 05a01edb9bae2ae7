/*
 * An IDE node that assigns a style expression to a style variable and turns that into a VarAssign.
 * The target is either a referenced StyleVariableNode or, when none resolves, a plain identifier;
 * the value comes from a referenced StyleExpressionNode. The three property keys link the import
 * constructor, fillInAdditionalProperties, the edit-controller operations and the row builders, so
 * each key must match across all of them. As an IDENodeListener, the node clears or rekeys its
 * references when the referenced nodes are killed or change key. doValidate flags a missing
 * expression (which makes createVarAssign throw), a missing target and a data type mismatch.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.style.VariableAssignVariableRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_style.stylesheet.statements.VarAssign;

import org.jetbrains.annotations.NotNull;

public class StyleVariableAssignNode extends AbstractIDENode implements RowBuilderConfigIDENode, IDENodeListener {

    public static final String PROPERTY_VARIABLE_IDENTIFIER = "styleVariableAssignPropertyIdentifier";
    public static final String PROPERTY_VARIABLE_NODE = "styleVariableAssignPropertyVariableNode";
    public static final String PROPERTY_EXPRESSION = "styleVariableAssignPropertyExpression";

    /**
     * One list is shared by every instance. The first row edits the identifier and the variable
     * reference together; the second edits the mandatory expression reference.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new VariableAssignVariableRowBuilder(PROPERTY_VARIABLE_IDENTIFIER, PROPERTY_VARIABLE_NODE),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Expression"),
                    NodeClassType.EXPRESSION_NODE, PROPERTY_EXPRESSION,
                    NodeReferencePanel.NodeReferencePanelMode.MANDATORY))
    );

    /**
     * Fallback name of the target variable, used only when variableNode resolves to no node. NIL
     * means no name was given.
     */
    private Identifier identifier;
    private final NodeReference<StyleVariableNode> variableNode = new NodeReference<>(this);
    private final NodeReference<StyleExpressionNode> expression = new NodeReference<>(this);

    public StyleVariableAssignNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConfig) {
        super(ideContext, nodeConfig);
        // New nodes start without an identifier or variable, so validation reports an error until
        // one of them is set.
        identifier = Identifier.NIL;
    }

    public StyleVariableAssignNode(final ImportHandler importHandler, Map<String, Data> dataHash) {
        super(importHandler, dataHash);
        identifier = (Identifier) PropertyData.get(Identifier.TYPE, dataHash, PROPERTY_VARIABLE_IDENTIFIER);
        variableNode.initByUUID(importHandler, dataHash, PROPERTY_VARIABLE_NODE, this);
        expression.initByUUID(importHandler, dataHash, PROPERTY_EXPRESSION, this);
    }

    /**
     * Registers a getter/setter pair for the identifier and reference operations for both node
     * references, all under the same keys the row builders and persistence use. It must run before
     * the edit controller changes these properties.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation(PROPERTY_VARIABLE_IDENTIFIER,
                        (Function<StyleVariableAssignNode, Identifier>) StyleVariableAssignNode::getIdentifier,
                        (BiConsumer<StyleVariableAssignNode, Identifier>) StyleVariableAssignNode::setIdentifier),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_VARIABLE_NODE, me -> ((StyleVariableAssignNode) me).variableNode),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_EXPRESSION, me -> ((StyleVariableAssignNode) me).expression)
        );
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_VARIABLE_ASSIGN_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STYLE_VARIABLE_ASSIGN_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Lists the node classes this node may reference, one for each reference field.
        return NodeClassSet.of(StyleVariableNode.class, StyleExpressionNode.class);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext context) {
        // Clearing goes through PropertyChangeAction with a null value, so it becomes part of the
        // current undoable action. Because of the else-if, at most one reference is cleared per
        // call, while nodeKeyChanged checks both references independently.
        if (variableNode.pointsToNode(context.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_VARIABLE_NODE, null);
        } else if (expression.pointsToNode(context.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_EXPRESSION, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext context) {
        // Each reference that points at the old key gets its own NodeKeyUpdateAction, which runs
        // now and is undone after the current action.
        if (variableNode.pointsToNode(context.getOldNodeKey())) {
            ideContext.getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext, new NodeKeyUpdateAction(this, PROPERTY_VARIABLE_NODE, context)
                    );
        }
        if (expression.pointsToNode(context.getOldNodeKey())) {
            ideContext.getActionHandler()
                    .executeNowUndoAfterCurrentAction(
                            ideContext, new NodeKeyUpdateAction(this, PROPERTY_EXPRESSION, context)
                    );
        }
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        // currently no need to react
    }

    /**
     * The resolved variable node's name wins over identifier. For example, if variableNode
     * resolves to a node named x while identifier holds y, the assignment targets x. If the
     * expression reference does not resolve, the method throws IllegalStateException; doValidate
     * reports that case beforehand.
     */
    public VarAssign createVarAssign(NodeResolver resolver) {
        final StyleVariableNode var = variableNode.getNode(resolver);
        final Identifier varId = var != null ? var.getNodeName() : identifier;
        final StyleExpressionNode expression = this.expression.getNode(resolver);
        if (expression != null) {
            return new VarAssign(varId, expression.createExpression(resolver));
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    protected void doKill(IDEContext ideContext) {
        // do nothing
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        // The identifier is written even when a variable node is set, so both values survive
        // export and import.
        properties.put(PROPERTY_VARIABLE_IDENTIFIER, identifier);
        variableNode.fillPropertiesMap(PROPERTY_VARIABLE_NODE, properties);
        expression.fillPropertiesMap(PROPERTY_EXPRESSION, properties);
    }

    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        final StyleVariableNode var = variableNode.getNode(externalAccessManager.getNodeResolver());
        final StyleExpressionNode expression = this.expression.getNode(externalAccessManager.getNodeResolver());
        if (expression == null) {
            vr.error(UIText.DE("Bitte wählen Sie eine Expression!"));
        }
        // Either a resolved variable or a non-NIL identifier is enough to pass this check.
        if (var == null && identifier.isNIL()) {
            vr.error(UIText.DE("Bitte wählen Sie eine Variable oder geben Sie einen Identifier an!"));
        }
        // The type check needs the resolved variable's declared data type, so when only an
        // identifier is given, no type check happens. The expression is built here solely to read
        // the data type of its value type.
        if (expression != null && var != null) {
            if (!EqualsAndHashCodeUtil.equals(expression.createExpression(externalAccessManager.getNodeResolver()).getValueType().getDataType(), var.getDataType())) {
                vr.error(UIText.DE("Der Datentyp der Variablen und der Datentyp der Expression stimmen nicht überein!"));
            }
        }
    }

    /**
     * Both private accessors are reached only through the method references registered in
     * initEditControllerProperties.
     */
    private Identifier getIdentifier() {
        return identifier;
    }

    private void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }
}
