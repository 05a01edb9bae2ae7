/*
 * Models one style method call in the IDE: a method picked from the signatures of the style
 * expression world, with arguments taken from an ordered list of referenced StyleExpressionNode
 * nodes held by the superclass under PROPERTY_EXPRESSIONS. The static row builders and the
 * operations registered in initEditControllerProperties both use the same two property keys, so
 * the editor reads and writes the method text and the reference list. Validation first requires a
 * method, then builds the call through createMethodCall and validates it against a fresh sheet.
 * The method text round-trips between the import constructor and
 * continuedFillInAdditionalProperties.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferenceComplexPropertyListHolderIDENode;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.expression.ExpressionWorld;
import ln.expression.InvalidExpressionSheetException;
import ln.expression.MethodCall;
import ln.expression.MethodCallBuilder;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;

import org.jetbrains.annotations.NotNull;

/**
 * IDE node describing a style method call whose arguments are given by style expression nodes.
 */
public class StyleMethodCallNode extends AbstractNodeReferenceComplexPropertyListHolderIDENode<StyleExpressionNode> implements RowBuilderConfigIDENode
{
    /**
     * Key for the chosen method text; used by the row builder, the registered change operation,
     * saving and import alike.
     */
    private static final String PROPERTY_METHOD = "stylePropertyMethod";
    /**
     * Key under which the superclass keeps the argument reference list; passed to both
     * constructors so that list is bound to it.
     */
    private static final String PROPERTY_EXPRESSIONS = "stylePropertyExpressions";

    /**
     * Built once when the class is initialised, so StyleService must already give a style world
     * then; the method row only accepts values from the expression world's method usage
     * signatures, each converted to Text.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Arrays.asList(
        new PanelDataRowBuilder<>(UIText.DE("Methode:"),
            UserDefinedDataType.valueOf(
                (DataType) Text.TYPE,
                new ValueListDataConstraint(ISet.ofAll(getExpressionWorld().getMethodUsageSignatures().map(Text::valueOf))))
            , PROPERTY_METHOD),
        new NodeReferenceListRowBuilder <>((Data) UIText.DE("Expressions:"), PROPERTY_EXPRESSIONS, (Data) UIText.DE("Expressions"),
            NodeClassType.EXPRESSION_NODE, NodeClassSet.of(StyleExpressionNode.class)));
    
    /**
     * A new node starts as NIL, which doValidate reports as an error until a method is chosen.
     */
    private Text method = Text.NIL;
    
    /**
     * Creates a new node while it is added to the dashboard.
     *
     * @param ideContext        The ide context
     * @param configurationContainer The newNodeConfigurationContainer
     *
     */
    public StyleMethodCallNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer, PROPERTY_EXPRESSIONS, IDENodeMetaInfo.NODE_ID_STYLE_EXPRESSION);
    }

    /**
     * Imports a node from a map of properties while loading an dashboard.
     *
     * @param importHandler    The import container
     * @param properties The properties of this node.
     */
    public StyleMethodCallNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, PROPERTY_EXPRESSIONS, IDENodeMetaInfo.NODE_ID_STYLE_EXPRESSION);
        // The reference list is loaded by the superclass call above; only the method text is read
        // here.
        this.method = PropertyData.get(Text.TYPE, properties, PROPERTY_METHOD);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager manager)
    {
        try
        {
            // With no method there is nothing to build, so the early return skips the method call
            // check.
            if(method.isNIL())
            {
                result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie eine Methode aus!"));
                return;
            }
        }
        catch(InvalidExpressionSheetException e)
        {
            // rethrow hands back the same exception, so it is thrown on unchanged.
            throw rethrow(e);
        }

        try
        {
            // Builds the call from the current references and checks it against a new, empty sheet
            // with no extra bindings, so nothing from other sheets affects the result.
            createMethodCall(
                manager.getNodeResolver()
            ).validate(getExpressionWorld().newSheet(), null, (RMap) IMap.of());
        }
        catch(InvalidExpressionSheetException e)
        {
            // The message of the caught exception fills the %1 placeholder of the error text.
            result.error((Data) UITextBlock.textDE("Der MethodCall ist fehlerhaft konfiguriert: %1")
                .param("%1", LNException.getMessageDataFrom(e))
                .build()
            );
        }
    }
    
    /**
     * Ties the property keys used by the row builders to this class's accessors and registers the
     * two tabs under the same meta info id that getNodeMetaInfoID returns.
     */
    public static void initEditControllerProperties()
    {
        IDENodeEditController.registerPropertyChangeOperation(
            new DefaultPropertyChangeOperation(PROPERTY_METHOD,
                (Function<StyleMethodCallNode, Text>) StyleMethodCallNode::getMethod,
                (BiConsumer<StyleMethodCallNode, Text>) StyleMethodCallNode::setMethod),
            new DefaultListPropertyChangeOperation<StyleMethodCallNode, NodeReferenceComplexProperty<StyleExpressionNode>>(PROPERTY_EXPRESSIONS,
                StyleMethodCallNode::getReferenceList));

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_METHOD_CALL,
            DefaultRowBuilderTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);
    }

    /**
     * Changes to other nodes need no reaction here.
     */
    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent changedEvent)
    {
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_STYLE_METHOD_CALL;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType()
    {
        return NodeClassType.METHOD_CALL_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return ROW_BUILDERS;
    }

    /**
     * @see IDENode#getSupportedNodeClasses()
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Same class set that the expressions row builder accepts.
        return NodeClassSet.of(StyleExpressionNode.class);
    }

    /**
     * Only the method text is written here; it is the value the import constructor reads back
     * under PROPERTY_METHOD.
     */
    @Override
    protected void continuedFillInAdditionalProperties(Map<String, Data> properties)
    {
        properties.put(PROPERTY_METHOD, method);
    }

    /**
     * Package-private so that other code in this package can turn the node into a MethodCall;
     * doValidate uses it too.
     */
    MethodCall createMethodCall(NodeResolver nodeResolver)
    {
        MethodCallBuilder builder = getExpressionWorld().methodCallBuilder(method.stringValue());

        // Each reference is resolved and turned into an expression in list order, so argument
        // positions follow the list: with references A then B, the call gets A's expression first
        // and B's second.
        getReferenceList().forEach(reference ->
            builder.addExpression(reference.getNode(nodeResolver).createExpression(nodeResolver))
        );

        return builder.build();
    }

    Text getMethod()
    {
        return method;
    }

    private void setMethod(Text method)
    {
        this.method = method;
    }

    /**
     * Looked up through StyleService on every call, with nothing cached in this class.
     */
    private static ExpressionWorld getExpressionWorld()
    {
        return StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getExpressionWorld();
    }

    private static InvalidExpressionSheetException rethrow(InvalidExpressionSheetException e)
    {
        return e;
    }
}
