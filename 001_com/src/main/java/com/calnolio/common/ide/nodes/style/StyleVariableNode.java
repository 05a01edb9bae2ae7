/*
 * An IDE node that declares a style variable. Its name is the node name, its data type is one the
 * style world's expression world knows, and its value comes from a referenced StyleExpressionNode;
 * createVariable combines these into a Var. The data type is saved as encoded text under
 * PROPERTY_DATA_TYPE and decoded by the import constructor, and the expression reference is stored
 * through the NodeReference. StyleVariableAssignNode reads getDataType to compare it with an
 * assigned expression's type.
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
import com.calnolio.common.ide.sections.rows.rowbuilder.DataTypeRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.expression.ExpressionWorld;
import ln.expression.Type;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_style.structure.Var;

import org.jetbrains.annotations.NotNull;

public class StyleVariableNode extends AbstractIDENode implements RowBuilderConfigIDENode, IDENodeListener {

    public static final String PROPERTY_DATA_TYPE = "styleVariablePropertyDataType";
    public static final String PROPERTY_EXPRESSION = "styleVariablePropertyExpression";

    /**
     * The method reference getExpressionWorld()::containsDataType evaluates getExpressionWorld()
     * while this static list is built, at class initialization. The style service must therefore
     * be available before this class is first used. The data type row then offers only data types
     * that this expression world contains.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            new DataTypeRowBuilder(PROPERTY_DATA_TYPE,
                    NodeReferencePanel.NodeReferencePanelMode.NOT_DELETABLE, getExpressionWorld()::containsDataType, UIText.NIL,
                    Collections.singletonList(NodeClassType.STATIC_DATA_TYPE_NODE)),
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Expression:"),
                    NodeClassType.EXPRESSION_NODE, PROPERTY_EXPRESSION,
                    NodeReferencePanel.NodeReferencePanelMode.MANDATORY))
    );

    private DataType dataType;
    private final NodeReference<StyleExpressionNode> expression = new NodeReference<>(this);

    public StyleVariableNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConfig) {
        super(ideContext, nodeConfig);
        // The default data type comes from the first element yielded by the expression world's
        // type collection, so the choice depends on that collection's iteration order. If the
        // collection is empty, iterator().next() throws NoSuchElementException.
        dataType = ((Type) getExpressionWorld().getTypes().iterator().next()).getDataType();
    }

    public StyleVariableNode(final ImportHandler importHandler, Map<String, Data> dataHash) {
        super(importHandler, dataHash);
        // Reverses the encoding done in fillInAdditionalProperties. The stored text must come from
        // DataUtils.encodeDataType.
        dataType = DataUtils.decodeDataType(((Text) PropertyData.get(Text.TYPE, dataHash, PROPERTY_DATA_TYPE)).stringValue());
        expression.initByUUID(importHandler, dataHash, PROPERTY_EXPRESSION, this);
    }

    /**
     * Registers a getter/setter pair for the data type and a reference operation for the
     * expression, keyed like the row builders and persistence. It must run before these properties
     * are edited.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation(PROPERTY_DATA_TYPE,
                        (Function<StyleVariableNode, DataType>) StyleVariableNode::getDataType,
                        (BiConsumer<StyleVariableNode, DataType>) StyleVariableNode::setDataType),
                AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_EXPRESSION, me -> ((StyleVariableNode) me).expression)
        );
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_VARIABLE_NODE,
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
        return IDENodeMetaInfo.NODE_ID_STYLE_VARIABLE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.STYLE_VARIABLE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(StyleExpressionNode.class);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext context) {
        // The reference is cleared with null through PropertyChangeAction, so the change joins the
        // current undoable action.
        if (expression.pointsToNode(context.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_EXPRESSION, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext context) {
        // The rekeying runs now and is undone after the current action, keeping the reference in
        // step with the renamed expression node.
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
     * Looks up the expression-world type that matches the stored data type and pairs it with the
     * node name and the built expression. If the expression reference does not resolve, the method
     * throws IllegalStateException.
     */
    public Var createVariable(NodeResolver resolver) {
        final StyleExpressionNode expr = expression.getNode(resolver);
        if (expr != null) {
            return new Var(getNodeName(), getExpressionWorld().lookupTypeByDataType(dataType), expr.createExpression(resolver));
        } else {
            throw new IllegalStateException("no expression set!");
        }
    }

    @Override
    protected void doKill(IDEContext ideContext) {
        // do nothing
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        properties.put(PROPERTY_DATA_TYPE, Text.valueOf(DataUtils.encodeDataType(dataType)));
        expression.fillPropertiesMap(PROPERTY_EXPRESSION, properties);
    }

    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager idEExternalAccessManager) {
        // Checks only that a reference is set. Whether it resolves, or whether its type matches
        // dataType, is not checked here.
        if(!expression.isSet()) {
            vr.error(UIText.DE("Bitte wählen Sie eine Expression!"));
        }
    }

    /**
     * Package-private so StyleVariableAssignNode can compare this type with its expression's type
     * during validation.
     */
    DataType getDataType() {
        return dataType;
    }

    private void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Fetched from the style service on every call, so it always reflects the style world the
     * service currently holds.
     */
    private static ExpressionWorld getExpressionWorld() {
        return StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getExpressionWorld();
    }
}
