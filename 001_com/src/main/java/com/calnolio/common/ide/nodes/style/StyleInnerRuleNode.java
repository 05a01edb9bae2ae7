/*
 * Models an inner style rule in the IDE: a selector made of state and tag identifiers plus an
 * ordered list of references to property-assign nodes, which createInnerRule turns into an
 * InnerRule beneath a given parent rule. The import constructor and fillInAdditionalProperties
 * read and write the same three property keys, and initEditControllerProperties exposes them, plus
 * a computed read-only parent element type, to the edit controller. As a node listener it keeps
 * its references consistent. When a referenced node is killed, every reference to it is removed in
 * one undoable compound action. When a node key changes, each reference is updated in place. The
 * parent element type is found by walking up the parent chain to the nearest element-type
 * supplier.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultDataListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultReadPropertyChangeOperation;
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
import com.calnolio.common.ide.sections.rows.rowbuilder.ListRowBuilder;
import com.calnolio.common.ide.sections.style.NodeReferenceListRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.InnerRule;
import ln.ui_style.stylesheet.rules.InnerRuleSelector;
import ln.ui_style.stylesheet.rules.Rule;
import ln.ui_style.styleworld.RuleBuilder;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

public class StyleInnerRuleNode extends AbstractIDENode implements RowBuilderConfigIDENode, IDENodeListener {

	public static final String PROPERTY_STATES = "styleInnerRuleStates";
	public static final String PROPERTY_TAGS = "styleInnerRuleTags";
	public static final String PROPERTY_PROPERTY_ASSIGNS = "styleInnerRulePropertyAssigns";
	public static final String PROPERTY_ELEMENT_TYPE = "styleInnerRuleParentElementType";

	/**
	 * The state and tag rows fetch their selectable identifiers from the current style world each
	 * time the supplier is called, and show the helper's display name for Identifier values,
	 * falling back to toString for anything else.
	 */
	private static final List<RowBuilder> rowBuilders = Arrays.asList(
			// States
			new ListRowBuilder<Identifier>(UIText.DE("States"), UIText.DE("States"), PROPERTY_STATES, () -> {
								StyleWorld styleWorld = StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
								return IteratorUtil.buildList(styleWorld.getStateIdentifiers().iterator()); },
							obj -> (obj instanceof Identifier) ? StyleRuleHelper.getStateDisplayName((Identifier)obj) : obj.toString()),
			// Tags
			new ListRowBuilder<Identifier>(UIText.DE("Tags"), UIText.DE("Tags"), PROPERTY_TAGS, () -> {
								StyleWorld styleWorld = StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
								return IteratorUtil.buildList(styleWorld.getTagIdentifiers().iterator()); },
							obj -> (obj instanceof Identifier) ? StyleRuleHelper.getElementTagDisplayName((Identifier)obj) : obj.toString()),
			// Property Assign
			new NodeReferenceListRowBuilder<>(UIText.DE("Properties:"), PROPERTY_PROPERTY_ASSIGNS, UIText.DE("Properties"),
					NodeClassType.STYLE_PROPERTY_ASSIGN, NodeClassSet.of(StylePropertyAssignNode.class)));

	/**
	 * The three lists are final and mutated in place: the edit operations registered below hold
	 * accessors to these exact list instances.
	 */
	private final List<Identifier> states = new ArrayList<>();
	private final List<Identifier> tags = new ArrayList<>();
	private final List<NodeReferenceComplexProperty<StylePropertyAssignNode>> propertyAssigns = new ArrayList<>();

	public StyleInnerRuleNode(IDEContext ctx, NewNodeConfigurationContainer config) {
		super(ctx, config);
	}

	public StyleInnerRuleNode(ImportHandler importHandler, Map<String, Data> nodeData) {
		super(importHandler, nodeData);

		// Stored identifier lists are converted back from their ReadableDataList form, matching
		// how fillInAdditionalProperties writes them.
		states.addAll(PropertyMapDataUtil.fromReadableDataList(PropertyData.getReadableDataList(nodeData, PROPERTY_STATES)));
		tags.addAll(PropertyMapDataUtil.fromReadableDataList(PropertyData.getReadableDataList(nodeData, PROPERTY_TAGS)));
		PropertyData.loadReferenceComplexPropertyList(nodeData, PROPERTY_PROPERTY_ASSIGNS, propertyAssigns, importHandler, this);
	}

	public static void initEditControllerProperties() {
		// Raw operation types are used, so each accessor casts the node itself. The element type
		// entry is read-only and computed on demand from the resolver instead of being stored.
		IDENodeEditController.registerPropertyChangeOperation(
				new DefaultListPropertyChangeOperation(PROPERTY_PROPERTY_ASSIGNS, node -> ((StyleInnerRuleNode) node).propertyAssigns),
				new DefaultDataListPropertyChangeOperation(PROPERTY_STATES, node -> ((StyleInnerRuleNode) node).states),
				new DefaultDataListPropertyChangeOperation(PROPERTY_TAGS, node -> ((StyleInnerRuleNode) node).tags),
				new DefaultReadPropertyChangeOperation<>(PROPERTY_ELEMENT_TYPE, (resolver, node) -> ((StyleInnerRuleNode) node).getParentElementType(resolver))
			);

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_INNER_RULE,
				DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_STYLE_INNER_RULE;
	}

	@Override
	public @NotNull NodeClassType getNodeClassType() {
		return NodeClassType.NONE;
	}

	@Override
	public @NotNull List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(StylePropertyAssignNode.class);
	}

	@Override
	protected void doKill(IDEContext context) {
		// do nothing
	}

	@Override
	public void nodeKilled(IDEContext ctx, IDENodeKillContext context) {
		// Collecting all removals into one compound action lets a single undo restore every
		// reference at once.
		CompoundAction action = new CompoundAction();

		// go through references
		for (NodeReferenceComplexProperty property : propertyAssigns) {
			// Every reference pointing at the killed node's key is removed, so duplicates of the
			// same reference each get their own removal.
			if (property.pointsToNode(context.getDashboardDataKey())) {
				action.addAction(new RemoveComplexListRowAction<>(this, PROPERTY_PROPERTY_ASSIGNS, property));
			}
		}
		// Nothing is queued when no reference pointed at the killed node.
		if (!action.isEmpty()) {
			ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, action);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext) {

		// Each reference is told about the key change; executeIfNotEmpty runs the resulting change
		// action only when something was actually modified.
		ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_PROPERTY_ASSIGNS,
				propertyAssigns, property -> property.nodeKeyChanged(keyChangeContext))
			.executeIfNotEmpty(ctx);
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> target) {
		// Identifier lists are wrapped as ReadableDataList values so the import constructor can
		// restore them with fromReadableDataList.
		target.put(PROPERTY_STATES, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(states))));
		target.put(PROPERTY_TAGS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(tags))));
		PropertyData.fillReferenceComplexPropertyList(propertyAssigns, target, PROPERTY_PROPERTY_ASSIGNS);
	}

	@Override
	public void nodeChanged(IDEContext ctx, @NotNull IDENode source, PropertyChangeEvent event) {
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		// do nothing
	}

	InnerRule createInnerRule(StyleSheet styleSheet, StyleWorld styleWorld, Rule parentRule, NodeResolver nodeResolver) {
		// The rule identifier is derived from this node's UUID, and the rule is attached beneath
		// parentRule.
		RuleBuilder ruleBuilder = styleWorld.newRuleBuilder(styleSheet, Identifier.TYPE.convert(getUUID()))
			.withParentRule(parentRule);

		// The selector matches on all listed states and tags, passed in their list order.
		InnerRuleSelector selector = InnerRuleSelector.createBuilder(styleWorld)
			.statesIdentifiers(states.toArray(new Identifier[states.size()]))
			.tagsIdentifiers(tags.toArray(new Identifier[tags.size()]))
			.build();

		ruleBuilder.setInnerRuleSelector(selector);

		// References that resolve to no node are skipped, so the rule is still built from the
		// remaining assignments.
		for (NodeReferenceComplexProperty complexProp : propertyAssigns) {
			StylePropertyAssignNode assignNode = (StylePropertyAssignNode) complexProp.getNode(nodeResolver);
			if (assignNode != null) {
				// Each assignment is created in list order against the same style world used for
				// the rule.
				ruleBuilder.withPropertyAssignStatement(assignNode.createPropertyAssign(styleWorld, nodeResolver));
			}
		}

		return ruleBuilder.buildInnerRule();
	}

	private Identifier getParentElementType(NodeResolver nodeResolver) {
		// The nearest ancestor that supplies an element type wins. If the parent is not a supplier
		// but the grandparent is, the grandparent's identifier is returned. With no supplier up to
		// the root, NIL is returned.
		IDENode parent = getParent();
		while (parent != null) {
			if (parent instanceof StyleRuleElementTypeSupplier) {
				return ((StyleRuleElementTypeSupplier) parent).getElementTypeIdentifier(nodeResolver);
			}
			parent = parent.getParent();
		}
		return Identifier.NIL;
	}

}
