/*
 * Models one style property assignment in the IDE: a property identifier chosen from the style
 * world, plus either a constant value or a reference to a StyleExpressionNode.
 * createPropertyAssign turns this into a PropertyAssign and prefers the expression whenever the
 * reference resolves. The node listens to the referenced node, clearing the reference when that
 * node is killed and following it when its key changes. Changing the identifier also converts the
 * stored constant to the new property's data type through a PropertyChangeAction, so identifier
 * and constant stay consistent.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultReadPropertyChangeOperation;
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
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.sections.style.PropertyAssignRowBuilder;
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
import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_style.stylesheet.statements.PropertyAssign;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

public class StylePropertyAssignNode extends AbstractIDENode implements RowBuilderConfigIDENode, IDENodeListener
{
    /**
     * Read-only key: it is registered only with a read operation and is not saved, since its value
     * is derived from the identifier.
     */
    public static final String PROPERTY_DATA_TYPE = "stylePropertyAssignNodePropertyDataType";
    public static final String PROPERTY_IDENTIFIER = "stylePropertyAssignNodePropertyIdentifier";
    public static final String PROPERTY_CONSTANT = "stylePropertyAssignNodePropertyConstant";
    public static final String PROPERTY_EXPRESSION = "stylePropertyAssignNodePropertyExpression";

    /**
     * Built once at class initialisation; the identifier row offers each property identifier of
     * the style world and shows each one by its property's UI name through the translation map.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Arrays.asList(
        new PanelDataRowBuilder <>(UIText.DE("Property"),
            UserDefinedDataType.valueOf((DataType) Identifier.TYPE,
                new ValueListDataConstraint(
                    ISet.ofAll(StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getPropertyIdentifiers()),
                    ValueListDataConstraint.createTranslationMap(
                        StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getPropertyIdentifiers(),
                        identifier -> StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getProperty(identifier).getUIName())))
        , PROPERTY_IDENTIFIER),
        new PropertyAssignRowBuilder()
    );
    
    /**
     * Owned by this node; the constructors and the edit operation for PROPERTY_EXPRESSION all work
     * on this one reference.
     */
    private final NodeReference<StyleExpressionNode> expressionReference = new NodeReference<>(this);
    private Identifier propertyIdentifier;
    /**
     * Used only when no expression is referenced.
     */
    private Data constantValue;
    
    /**
     * Creates a new node while it is added to the dashboard.
     *
     * @param ideContext        The ide context
     * @param configurationContainer The newNodeConfigurationContainer
     */
    public StylePropertyAssignNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
    {
        super(ideContext, configurationContainer);
        this.propertyIdentifier = Identifier.NIL;
        // A new node has neither identifier nor constant, so doValidate reports an error until one
        // of them is set.
        this.constantValue = (Data) Unknown.NIL;
    }

    /**
     * Imports a node from a map of properties while loading an dashboard.
     *
     * @param importHandler    The import container
     * @param properties The properties of this node.
     */
    public StylePropertyAssignNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
        // The reference is restored from the id stored under PROPERTY_EXPRESSION, which
        // fillInAdditionalProperties writes.
        expressionReference.initByUUID(importHandler, properties, PROPERTY_EXPRESSION, this);
        this.propertyIdentifier = PropertyData.get(Identifier.TYPE, properties, PROPERTY_IDENTIFIER);
        // Taken from the map as stored, without conversion to the property's type.
        this.constantValue = properties.get(PROPERTY_CONSTANT);
    }

    public static void initEditControllerProperties()
    {
        // The identifier setter is registered as a complex write function because it needs the
        // IDEContext to convert the constant as well.
        IDENodeEditController.registerPropertyChangeOperation(
            new DefaultReadPropertyChangeOperation(PROPERTY_DATA_TYPE, (resolver, node) ->
                ((StylePropertyAssignNode) node).getPropertyDataType()),
            new DefaultPropertyChangeOperation(PROPERTY_IDENTIFIER,
                (Function<StylePropertyAssignNode, Identifier>) StylePropertyAssignNode::getPropertyIdentifier,
                (DefaultPropertyChangeOperation.ComplexWriteFunction<StylePropertyAssignNode, Identifier>) StylePropertyAssignNode::setPropertyIdentifier),
            new DefaultPropertyChangeOperation(PROPERTY_CONSTANT,
                (Function<StylePropertyAssignNode, Data>) StylePropertyAssignNode::getConstantValue,
                (BiConsumer<StylePropertyAssignNode, Data>) StylePropertyAssignNode::setConstantValue),
            AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_EXPRESSION,
                node -> ((StylePropertyAssignNode) node).expressionReference));

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_PROPERTY_ASSIGN_NODE,
            DefaultRowBuilderTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);
    }
    
    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList()
    {
        return ROW_BUILDERS;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_STYLE_PROPERTY_ASSIGN_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType()
    {
        return NodeClassType.STYLE_PROPERTY_ASSIGN;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        return NodeClassSet.of(StyleExpressionNode.class);
    }

    /**
     * Clearing goes through a PropertyChangeAction on PROPERTY_EXPRESSION rather than the field,
     * so the registered reference operation does the change; afterwards createPropertyAssign falls
     * back to the constant.
     */
    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext context)
    {
        if(expressionReference.pointsToNode(context.getDashboardDataKey()))
        {
            PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_EXPRESSION, null);
        }
    }
    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext context)
    {
        // Only the old key is compared, since the reference still holds it when this is called;
        // the update action moves it to the new key.
        if(expressionReference.pointsToNode(context.getOldNodeKey()))
        {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
                new NodeKeyUpdateAction(this, PROPERTY_EXPRESSION, context));
        }
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent changedEvent)
    {
    }
    
    /**
     * The constant is ignored while the reference resolves: with a resolvable expression node,
     * forExpressions is used even if constantValue is set.
     */
    public PropertyAssign createPropertyAssign(StyleWorld styleWorld, NodeResolver nodeResolver)
    {
        StyleExpressionNode expressionNode = expressionReference.getNode(nodeResolver);
        if(expressionNode == null)
        {
            return PropertyAssign.forConstants(styleWorld.getProperty(propertyIdentifier), constantValue);
        }
        else
        {
            return PropertyAssign.forExpressions(styleWorld.getProperty(propertyIdentifier),
                expressionNode.createExpression(nodeResolver));
        }
    }
    
    @Override
    protected void doKill(IDEContext ideContext)
    {
    }
    
    /**
     * The derived data type is not saved; the three values written here are what the import
     * constructor reads back.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties)
    {
        expressionReference.fillPropertiesMap(PROPERTY_EXPRESSION, properties);
        properties.put(PROPERTY_CONSTANT, constantValue);
        properties.put(PROPERTY_IDENTIFIER, propertyIdentifier);
    }
    
    /**
     * Three cases: neither an expression nor a constant gives an error; an expression must match
     * the property's data type; a constant alone is not type-checked here.
     */
    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
    {
        StyleExpressionNode expressionNode = expressionReference.getNode(externalAccessManager.getNodeResolver());
        if(expressionNode == null && constantValue.isNIL())
        {
            result.error((Data) UIText.DE("Bitte w\u00e4hlen Sie eine Expression oder eine Konstante!"));
        }
        else if(expressionNode != null)
        {
            // The expression is built only to read its value type; with a NIL identifier the
            // property type is Unknown.TYPE, so an expression of another type fails this check.
            if(!EqualsAndHashCodeUtil.equals(expressionNode.createExpression(externalAccessManager.getNodeResolver())
                .getValueType()
                .getDataType(),
                getPropertyDataType()))
            {
                result.error((Data) UIText.DE("Die Expression hat einen anderen Datentyp als das gew\u00e4hlte Property!"));
            }
        }
    }

    Identifier getPropertyIdentifier()
    {
        return propertyIdentifier;
    }
    
    /**
     * Uses the style world from StyleService, not one passed in; it serves the read-only
     * PROPERTY_DATA_TYPE operation, validation and the identifier setter.
     */
    private DataType getPropertyDataType()
    {
        if(propertyIdentifier.isNIL())
        {
            return (DataType) Unknown.TYPE;
        }
        return StyleService.get().getUINodeStyleSheetManager()
            .getStyleWorld()
            .getProperty(propertyIdentifier)
            .getType()
            .getDataType();
    }
    
    private void setPropertyIdentifier(IDEContext ideContext, Identifier propertyIdentifier)
    {
        // Must be set before the conversion below, so getPropertyDataType already gives the new
        // property's type; in the other order the constant would be converted to the old type.
        this.propertyIdentifier = propertyIdentifier;
        // Written through a PropertyChangeAction on PROPERTY_CONSTANT rather than the field, so
        // the change runs through the registered constant operation.
        PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_CONSTANT,
            getPropertyDataType().convert(constantValue));
    }
    
    private Data getConstantValue()
    {
        return constantValue;
    }
    
    private void setConstantValue(Data constantValue)
    {
        this.constantValue = constantValue;
    }
}
