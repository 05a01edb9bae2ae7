/*
 * Holds a style expression as a data type, an initial value and an ordered list of references to
 * style method-call nodes, and turns them into a constant Expression for the style world. New
 * nodes start with the text type and a NIL value, while imported nodes decode both from the
 * property map. That same map is written back by continuedFillInAdditionalProperties.
 * initEditControllerProperties wires the three property keys to getters and setters so the edit
 * controller and the row builders act on the same fields. Validation first requires a non-NIL
 * value, then builds the expression and validates it against a fresh sheet of the expression world
 * obtained from StyleService.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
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
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.DataTypeRowBuilder;
import com.calnolio.common.ide.sections.style.ExpressionDataValueRowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.expression.Expression;
import ln.expression.ExpressionWorld;
import ln.expression.InvalidExpressionSheetException;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;

import org.jetbrains.annotations.NotNull;

public class StyleExpressionNode extends AbstractNodeReferenceComplexPropertyListHolderIDENode<StyleMethodCallNode> implements RowBuilderConfigIDENode {

	public static final String PROPERTY_TYPE = "styleVariableDataType";
	public static final String PROPERTY_VALUE = "styleVariableData";
	public static final String PROPERTY_METHOD_CALLS = "styleVariableMethodCalls";

	/**
	 * Shared by every instance. Because the method reference evaluates getExpressionWorld() when
	 * the class is initialized, StyleService must already be usable at that point. The type row
	 * only offers types the expression world contains, and the value row is given PROPERTY_TYPE so
	 * it edits a value of the chosen type.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			// dataType
			new DataTypeRowBuilder(PROPERTY_TYPE, NodeReferencePanel.NodeReferencePanelMode.NOT_DELETABLE, getExpressionWorld()::containsDataType, UIText.NIL, Collections.singletonList(NodeClassType.STATIC_DATA_TYPE_NODE)),
			// value
			new ExpressionDataValueRowBuilder(PROPERTY_VALUE, PROPERTY_TYPE),
			// method calls
			new NodeReferenceListRowBuilder<>(UIText.DE("Methoden"), PROPERTY_METHOD_CALLS, UIText.DE("MethodCalls"), NodeClassType.METHOD_CALL_NODE, NodeClassSet.of(StyleMethodCallNode.class))
	);

	/**
	 * Both fields are read by createExpression and serialized under PROPERTY_TYPE and
	 * PROPERTY_VALUE; the edit controller replaces them through the private setters.
	 */
	private DataType dataType;
	private Data value;

	public StyleExpressionNode(IDEContext ctx, NewNodeConfigurationContainer config) {
		// The super constructor receives the list property key and the meta info of the referenced
		// method-call nodes, which the reference list is managed under.
		super(ctx, config, PROPERTY_METHOD_CALLS, IDENodeMetaInfo.NODE_ID_STYLE_METHOD_CALL);

		this.dataType = Text.TYPE;
		// A fresh node therefore fails doValidate until a value is entered.
		this.value = Text.NIL;
	}

	public StyleExpressionNode(ImportHandler importHandler, Map<String, Data> nodeData) {
		super(importHandler, nodeData, PROPERTY_METHOD_CALLS, IDENodeMetaInfo.NODE_ID_STYLE_METHOD_CALL);

		// The type is stored as an encoded string, so it is decoded here with the counterpart of
		// the encodeDataType call in continuedFillInAdditionalProperties.
		dataType = DataUtils.decodeDataType(PropertyData.get(Text.TYPE, nodeData, PROPERTY_TYPE).stringValue());
		value = nodeData.get(PROPERTY_VALUE);
	}

	public static void initEditControllerProperties() {
		// The keys must match the row builder keys, or edits from the rows would not reach these
		// fields; the method-call list is edited in place through getReferenceList.
		IDENodeEditController.registerPropertyChangeOperation(
				new DefaultPropertyChangeOperation<>(PROPERTY_TYPE, StyleExpressionNode::getDataType, StyleExpressionNode::setDataType),
				new DefaultPropertyChangeOperation<>(PROPERTY_VALUE, StyleExpressionNode::getValue, StyleExpressionNode::setValue),
				new DefaultListPropertyChangeOperation<StyleExpressionNode, NodeReferenceComplexProperty<StyleMethodCallNode>>(PROPERTY_METHOD_CALLS, StyleExpressionNode::getReferenceList)
				);

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_EXPRESSION,
				DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public void nodeChanged(IDEContext ctx, @NotNull IDENode source, PropertyChangeEvent event) {
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_STYLE_EXPRESSION;
	}

	@Override
	public @NotNull NodeClassType getNodeClassType() {
		return NodeClassType.EXPRESSION_NODE;
	}

	@Override
	public @NotNull List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(StyleMethodCallNode.class);
	}

	public Expression createExpression(NodeResolver nodeResolver) {
		// Precondition: the value must be set; doValidate checks this before calling.
		assert !value.isNIL();

		// Each reference is resolved through nodeResolver and asked for its method call, keeping
		// the list order, so the calls are applied in the order shown in the editor.
		IList methodCalls = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getReferenceList())
				.map(complexProp -> complexProp.getNode(nodeResolver).createMethodCall(nodeResolver)));
		// The expression type is looked up from the stored DataType, so a type missing from the
		// expression world surfaces when the expression is built or validated.
		return Expression.createConstExpression(getExpressionWorld().lookupTypeByDataType(getDataType()), value, methodCalls);
	}

	@Override
	protected void continuedFillInAdditionalProperties(Map<String, Data> target) {
		// Written as text so the import constructor can decode it again.
		target.put(PROPERTY_TYPE, Text.valueOf(DataUtils.encodeDataType(dataType)));
		target.put(PROPERTY_VALUE, value);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {

		try {
			if (value.isNIL()) {
				result.error(UIText.DE("Bitte geben Sie einen initialen Wert für die Expression an!"));
				return;
			}
		} catch (InvalidExpressionSheetException e) {
			throw checkedException(e);
		}

		try {
			// Resolves referenced method-call nodes through the external access manager's
			// resolver, the same path used outside validation.
			Expression expr = createExpression(externalAccessManager.getNodeResolver());
			expr.validate(getExpressionWorld().newSheet(), null, IMap.of());
		} catch (InvalidExpressionSheetException e) {
			// An invalid configuration becomes a validation error carrying the exception's message
			// data, instead of propagating.
			result.error(
					UITextBlock.textDE("Die Expression ist fehlerhaft konfiguriert: %1")
						.param("%1", LNException.getMessageDataFrom(e)).build());
		}
	}

	// row builder property accessors

	DataType getDataType() {
		return dataType;
	}

	Data getValue() {
		return value;
	}

	@SuppressWarnings("unused")
	DataType getDeclaredDataType() {
		return getDataType();
	}

	/**
	 * Private setters are reached only through the method references registered in
	 * initEditControllerProperties.
	 */
	private void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	private void setValue(Data data) {
		this.value = data;
	}

	/**
	 * Looked up on every call rather than cached, so each use sees the style world StyleService
	 * currently returns.
	 */
	private static ExpressionWorld getExpressionWorld() {
		return StyleService.get().getUINodeStyleSheetManager().getStyleWorld().getExpressionWorld();
	}

	private static InvalidExpressionSheetException checkedException(InvalidExpressionSheetException e) {
		return e;
	}

}
