/*
 * Keeps a formula's text together with the variable delegates that bind the formula's variable
 * names to model nodes, on behalf of a FormulaContainerHolder. Setting the formula through
 * setValue stores it, then rebuilds the delegate list from the variable nodes of the parsed
 * formula and fires a change on the holder. Existing delegates are reused by name and unknown
 * names get new ones. validate checks each delegate, then compares the formula's inferred result
 * type with the holder's data type, with extra checks that walk IF branches for single-choice and
 * text holders. The remaining methods prune or adjust delegates when referenced nodes die or
 * change, write and read the XML form, and report the subjects the delegates depend on.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.taxonomy.FormulaValidator;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaContainerHolder;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.FormulaColumnContainer;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.DefaultFormulaContext;
import com.calnolio.lisa.util.formula.cup.FormulaParseException;
import com.calnolio.lisa.util.formula.cup.FormulaParserProxy;
import com.calnolio.lisa.util.formula.cup.nodes.IfFunctionNode;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;
import com.calnolio.lisa.util.formula.cup.nodes.StringNode;
import com.calnolio.lisa.util.formula.cup.nodes.VariableNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@SuppressWarnings("deprecation")
public class FormulaContainer implements CalculatedContainer, Serializable {
	private static final long serialVersionUID = 4556125920827828472L;

	/**
	 * Raw formula text, read from the "formula" attribute on load; it may be null or empty, and
	 * refreshDelegates treats both as a formula without variables.
	 */
	private String formula;
	/**
	 * Final and only ever changed in place (clear/addAll, iterator removal), so the list handed
	 * out by getValue and getVariableDelegateList always reflects the current delegates.
	 */
	private final List<VariableDelegate> variableDelegates = new ArrayList<VariableDelegate>();

	private final FormulaContainerHolder holder;

	/**
	 * Starts with no formula and no delegates.
	 */
	public FormulaContainer(FormulaContainerHolder holder) {
		this.holder = holder;
	}

	public FormulaContainer(FormulaContainerHolder holder, DOMImportExportHandler handler, LNElement element) {
		this.holder = holder;
		// Loaded delegates are kept exactly as stored; they are only reconciled with the formula
		// on the next refresh.
		load(holder, handler, element);
	}

	/**
	 * For "keyVariableHolder" the live delegate list is returned, not a copy; any other key yields
	 * null.
	 */
	public Object getValue(String key) {
		if (key.equals("keyFormula")) {
			return formula;
		}
		if (key.equals("keyVariableHolder")) {
			return variableDelegates;
		}
		return null;
	}

	/**
	 * Returns the keys that changed. For "keyVariableHolder" the passed value is not used:
	 * delegates are edited in place through the live list, so only a change event is fired.
	 * Unknown keys store nothing but are still reported back.
	 */
	public List<String> setValue(DOMExecutionContext context, String key, Object value) {
		if (key.equals("keyFormula")) {
			return updateFormula(context, (String) value);
		}
		if (key.equals("keyVariableHolder")) {
			holder.fireNodeChanged(context);
			return Collections.singletonList("keyVariableHolder");
		}
		return Collections.singletonList(key);
	}

	/**
	 * Drops delegates whose node is the killed node and clears every selected-dimension-element
	 * entry pointing at it. Matching keys are gathered before any setSelectedDimensionElement
	 * call, so the entry set is not iterated while those calls run.
	 */
	public void nodeKilled(AbstractDOMNode node) {
		for (Iterator<VariableDelegate> iterator = variableDelegates.iterator(); iterator.hasNext();) {
			VariableDelegate delegate = iterator.next();
			if (delegate.getDelegateNode() == node) {
				iterator.remove();
			}
			if (delegate.getSelectedDimensionElementMap().containsValue(node)) {
				Set<UUID> selectedUuIdsToUpdate = new HashSet<UUID>();
				for (Map.Entry<UUID, DimensionElementElementInterface> entry : delegate.getSelectedDimensionElementMap()
						.entrySet()) {
					if (entry.getValue() == node) {
						selectedUuIdsToUpdate.add(entry.getKey());
					}
				}
				selectedUuIdsToUpdate.forEach(uuid -> delegate.setSelectedDimensionElement(uuid, null));
			}
		}
		// Re-syncing with the formula can recreate a fresh delegate, with no node, for a removed
		// delegate whose variable name still appears in the formula.
		updateVariableDelegates();
	}

	/**
	 * Writes the same attribute and child names that load reads, one "variableEntry" child per
	 * delegate in list order.
	 */
	public void fillXMLElement(LNElement element) {
		element.setAttribute("formula", XMLUtil.toString(formula));

		for (VariableDelegate delegate : variableDelegates) {
			element.addChild(delegate.getXMLElement("variableEntry"));
		}
	}

	/**
	 * Stops at the first delegate that fails its own validation; that also skips all formula
	 * checks. The second flag passed to delegate.validate is true only for column holders.
	 */
	public void validate(List<Data> warnings) {

		Map<String, DataTypeHolder> variables = new HashMap<>();
		boolean successfullyValidated = true;
		for (VariableDelegate delegate : variableDelegates) {
			variables.put(delegate.getVariableName(), delegate.getDelegateNode());
			if (!delegate.validate(warnings, holder instanceof FormulaColumnContainer, false)) {
				successfullyValidated = false;
				break;
			}
		}

		if (successfullyValidated) {
			try {
				ParseTreeNode nodeTree = FormulaParserProxy.parseSelection(formula);
				DataType holderDataType = holder.getDataType();
				// Starts empty and is passed to FormulaValidator.getDataType; validateEnumResult
				// later looks up variable names in it.
				Map<String, EnumElement> variableEnums = new HashMap<String, EnumElement>();
				FormulaResultDataType dataType = FormulaValidator.getDataType(nodeTree, variableDelegates,
						variableEnums);

				// A missing holder data type is reported the same way as a type mismatch or a
				// formula the validator rejects.
				if (dataType == FormulaResultDataType.ERROR || holderDataType == null
						|| !holderDataType.isDataTypeMatching(dataType)) {
					warnings.add(
							UIText.DE("Die Formel ist nicht mit dem Datentyp der Formel vereinbar!"));
					return;
				}

				// Single-choice and text holders get a further check on the result values; other
				// data types pass once the overall type matches.
				if (holderDataType == DataType.SINGLE_CHOICE) {
					validateEnumResult(warnings, nodeTree, variableEnums);
					return;
				}
				if (holderDataType == DataType.SINGLE_LINE_TEXT || holderDataType == DataType.MULTI_LINE_TEXT) {
					validateResultType(warnings, nodeTree, holderDataType, variables);
					return;
				}
			} catch (FormulaParseException e) {
				warnings.add(UIText.DE("Bitte geben Sie eine valide Formel ein!"));
			}
		}
	}

	/**
	 * Only field, column and formula dimension-element holders can supply the target enum; any
	 * other holder gets the "choose an enum" warning. A root that is not an IF, variable or string
	 * literal is accepted without further checks.
	 */
	private void validateEnumResult(List<Data> warnings, ParseTreeNode nodeTree,
			Map<String, EnumElement> variables) {
		boolean isValid = true;
		EnumElement formulaEnum = null;
		if (holder instanceof FormulaFieldContainer) {
			formulaEnum = ((FormulaFieldContainer) holder).getSelectedEnum();
		} else if (holder instanceof FormulaColumnContainer) {
			formulaEnum = ((FormulaColumnContainer) holder).getSelectedEnum();
		} else if (holder instanceof FormulaDimensionElementElement) {
			formulaEnum = ((FormulaDimensionElementElement) holder).getSelectedEnum();
		}

		if (formulaEnum == null) {
			warnings.add(UIText.DE("Bitte wählen Sie eine Aufzählung!"));
			return;
		}

		if (nodeTree instanceof IfFunctionNode) {
			isValid = ifMatchesEnum((IfFunctionNode) nodeTree, variables, formulaEnum);
		} else if (nodeTree instanceof VariableNode) {
			// A dimension-referencing enum accepts any variable enum that references the same
			// dimension; otherwise the variable's enum must equal the target enum.
			EnumElement el = variables.get(((VariableNode) nodeTree).getVariableName());
			if (formulaEnum.isDimensionReference()) {
				isValid = dimensionsMatch(formulaEnum, el);
			} else {
				isValid = Util.equals(formulaEnum, el);
			}
		} else if (nodeTree instanceof StringNode) {
			isValid = stringMatchesEnum(formulaEnum, (StringNode) nodeTree);
		}

		if (!isValid) {
			warnings.add(
					UIText.DE("Die Ergebnisse der Formel sind nicht in der gewählten Aufzählung hinterlegt. Bitte passen Sie die Formel an!"));
		}
	}

	/**
	 * Only IF and variable roots are inspected; literals and operator expressions at the root
	 * always pass here.
	 */
	private void validateResultType(Collection<Data> warnings, ParseTreeNode nodeTree, DataType dataType,
			Map<String, DataTypeHolder> variables) {
		boolean resultTypeMatches = true;
		if (nodeTree instanceof IfFunctionNode) {
			resultTypeMatches = ifMatchesType((IfFunctionNode) nodeTree, dataType, variables);
		} else if (nodeTree instanceof VariableNode) {
			resultTypeMatches = variableMatchesType((VariableNode) nodeTree, dataType, variables);
		}

		if (!resultTypeMatches) {
			warnings.add(UIText.DE("Die Formel ist nicht mit dem Datentyp der Formel vereinbar!"));
		}
	}

	/**
	 * Both result branches must match; the IF condition is not checked. Nested IFs recurse through
	 * nodeMatchesType.
	 */
	private boolean ifMatchesType(IfFunctionNode nodeTree, DataType dataType, Map<String, DataTypeHolder> variables) {
		if (!nodeMatchesType(nodeTree.getTrueNode(), dataType, variables)) {
			return false;
		}
		if (!nodeMatchesType(nodeTree.getFalseNode(), dataType, variables)) {
			return false;
		}
		return true;
	}

	/**
	 * Same branch-wise rule as ifMatchesType, but checked against the target enum.
	 */
	private boolean ifMatchesEnum(IfFunctionNode nodeTree, Map<String, EnumElement> variables,
			EnumElement formulaEnum) {
		if (!nodeMatchesEnum(nodeTree.getTrueNode(), variables, formulaEnum)) {
			return false;
		}
		if (!nodeMatchesEnum(nodeTree.getFalseNode(), variables, formulaEnum)) {
			return false;
		}
		return true;
	}

	/**
	 * Node kinds other than variables and IFs, such as literals, count as matching.
	 */
	private boolean nodeMatchesType(ParseTreeNode node, DataType dataType, Map<String, DataTypeHolder> variables) {
		boolean nodeDataTypeMatches = true;
		if (node instanceof VariableNode) {
			nodeDataTypeMatches = variableMatchesType((VariableNode) node, dataType, variables);
		} else if (node instanceof IfFunctionNode) {
			nodeDataTypeMatches = ifMatchesType((IfFunctionNode) node, dataType, variables);
		}
		return nodeDataTypeMatches;
	}

	/**
	 * For a FormulaDimensionElementElement holder, a variable node is neither a string nor an IF,
	 * so it falls through as matching. For other holders it is compared exactly as in
	 * validateEnumResult.
	 */
	private boolean nodeMatchesEnum(ParseTreeNode node, Map<String, EnumElement> variables, EnumElement formulaEnum) {
		boolean nodeEnumMatches = true;
		if (node instanceof VariableNode && !(holder instanceof FormulaDimensionElementElement)) {
			EnumElement el = variables.get(((VariableNode) node).getVariableName());
			if (formulaEnum.isDimensionReference()) {
				return dimensionsMatch(formulaEnum, el);
			} else {
				return Util.equals(formulaEnum, el);
			}
		} else {
			if (node instanceof StringNode) {
				nodeEnumMatches = stringMatchesEnum(formulaEnum, (StringNode) node);
			} else if (node instanceof IfFunctionNode) {
				nodeEnumMatches = ifMatchesEnum((IfFunctionNode) node, variables, formulaEnum);
			}
		}
		return nodeEnumMatches;
	}

	/**
	 * A variable matches if its delegate node has exactly the target data type, or if that node is
	 * a DimensionElementElement of any type. For example, a MULTI_LINE_TEXT variable in a
	 * SINGLE_LINE_TEXT formula fails.
	 */
	private boolean variableMatchesType(VariableNode node, DataType dataType, Map<String, DataTypeHolder> variables) {
		boolean nodeDataTypeMatches;
		DataTypeHolder delegateNode = variables.get(node.getVariableName());
		nodeDataTypeMatches = delegateNode.getDataType() == dataType
				|| delegateNode instanceof DimensionElementElement;
		return nodeDataTypeMatches;
	}

	/**
	 * Both enums must reference a dimension, and those dimensions must be equal; a missing
	 * variable enum never matches.
	 */
	private boolean dimensionsMatch(EnumElement formulaEnum, EnumElement variableEnum) {
		if (variableEnum == null) {
			return false;
		}
		if (!formulaEnum.isDimensionReference()) {
			return false;
		}
		if (!variableEnum.isDimensionReference()) {
			return false;
		}
		if (!Util.equals(formulaEnum.getDimension(), variableEnum.getDimension())) {
			return false;
		}
		return true;
	}

	/**
	 * One entry per delegate in list order; an entry is null when that delegate has no node yet.
	 */
	@Override
	public Iterator<AbstractDOMNode> getRelevantNodes() {
		List<AbstractDOMNode> result = new ArrayList<AbstractDOMNode>();
		for (VariableDelegate delegate : variableDelegates) {
			result.add((AbstractDOMNode) delegate.getDelegateNode());
		}
		return result.iterator();
	}

	public List<VariableDelegate> getVariableDelegateList() {
		return variableDelegates;
	}

	/**
	 * Uses the plain refresh mode: no column delegates are cleared.
	 */
	public void updateVariableDelegates() {
		refreshDelegates(false, null);
	}

	/**
	 * Column mode: delegates pointing at a column of a table other than tableElement keep their
	 * variable but lose their node.
	 */
	public void updateVariableDelegatesForDifferentParentTable(TableElement tableElement) {
		refreshDelegates(true, tableElement);
	}

	/**
	 * Removes delegates whose node can no longer be found. Choice elements are searched in their
	 * parent enum's selected list; every other node is searched under data. Delegates without a
	 * node are kept. Returns true if anything was removed.
	 */
	public boolean update(AbstractDOMNode data) {
		boolean dimensionElementDeleted = false;

		// remove delegates which refer to non selectable values
		for (Iterator<VariableDelegate> iterator = variableDelegates.iterator(); iterator.hasNext();) {
			VariableDelegate delegate = iterator.next();
			if (delegate.getDelegateNode() == null) {
				continue;
			}
			if (delegate.getDelegateNode() instanceof ChoiceElement) {
				ChoiceElement choiceElement = (ChoiceElement) delegate.getDelegateNode();
				if (choiceElement.getParentEnum()
						.findSelectedListElement(choiceElement.getElementID()) == null) {
					iterator.remove();
					dimensionElementDeleted = true;
				}
			} else if (data.findNode(delegate.getDelegateNode().getElementID()) == null) {
				iterator.remove();
				dimensionElementDeleted = true;
			}
		}

		// update valid delegates
		updateVariableDelegates();

		return dimensionElementDeleted;
	}

	/**
	 * Updates the dimension map of all delegates pointing to concepts within
	 * the given cube
	 */
	public void updateVariableDelegatesDimensions(CubeElement cube) {
		for (VariableDelegate delegate : variableDelegates) {
			// update settings for delegates pointing to concepts within this cube
			if (delegate.getDelegateNode() instanceof ConceptElement) {
				ConceptElement conceptElement = (ConceptElement) delegate.getDelegateNode();
				if (conceptElement.getParentCube() == cube) {
					delegate.updateDimensionMap(holder.getDimensionList());
				}
			}
		}
	}

	/**
	 * Pushes the same list to every delegate, whatever its node type.
	 */
	public void updateFormulaHolderDimensionList(List<DimensionElement> dimensionList) {
		for (VariableDelegate delegate : variableDelegates) {
			delegate.updateFormulaDimensions(dimensionList);
		}
	}

	/**
	 * Delegates tied to this enum whose node is no longer selectable keep their variable name but
	 * lose their node.
	 */
	public void updateSelectableListElementsFromEnum(EnumElement dimension) {
		for (VariableDelegate delegate : variableDelegates) {
			if (dimension.equals(delegate.getDimReferenceEnum())
					&& !dimension.getSelectableListElements().contains(delegate.getDelegateNode())) {
				delegate.setDelegateNode(null);
			}
		}
	}

	/**
	 * A non-NIL message is returned as soon as any delegate refers to a deactivated dimension
	 * element element.
	 */
	public UIText getWarningMessage() {
		if (hasDeactivatedReference()) {
			return UIText.DE(
					"Hinweis: Die Auswahl verweist auf mindestens ein deaktiviertes Element. Deaktivierte Elemente werden bei der Ergebnisberechnung nicht berücksichtigt!");
		}
		return UIText.NIL;
	}

	/** @return formulas tag value */
	public String getFormulaText() {
		return formula;
	}

	/**
	 * Evaluates the string literal with an empty context and treats the resulting text as an
	 * element ID; it matches if the enum finds a selected element UUID for that ID.
	 */
	private boolean stringMatchesEnum(EnumElement formulaEnum, StringNode node) {
		return formulaEnum.findSelectedElementsUUIDbyElementID(
				node.getResult(DefaultFormulaContext.createEmptyContext()).toString()) != null;
	}

	private boolean hasDeactivatedReference() {
		for (VariableDelegate delegate : variableDelegates) {
			if (delegate.refersToDeactivatedDimensionElementElement()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Traverses the parse tree, including each IF node's possible variable delegates, and builds
	 * the new list in traversal order. A delegate already in the list is reused by name, keeping
	 * its settings; an unknown name gets a new delegate built from the holder's dimension list. A
	 * null or empty formula empties the list.
	 */
	private void refreshDelegates(boolean isColumn, final TableElement currentTable) {
		try {
			List<VariableDelegate> newDelegates = new ArrayList<VariableDelegate>();

			/*
			 * Collect the delegates of all variables used in the formula;
			 * delegates of variables no longer used are dropped
			 */
			if (!StringUtil.isEmpty(formula)) {
				final ParseTreeNode parseTreeNode = FormulaParserProxy.parseSelection(formula);
				Tree<ParseTreeNode> tree = new Tree<ParseTreeNode>() {
					@Override
					public ParseTreeNode getRoot() {
						return parseTreeNode;
					}

					@Override
					public Iterator<? extends ParseTreeNode> getChildren(ParseTreeNode current) {

						List<ParseTreeNode> treeNodes = new ArrayList<ParseTreeNode>();
						if (current.getLeftNode() != null) {
							treeNodes.add(current.getLeftNode());
						}
						if (current.getRightNode() != null) {
							treeNodes.add(current.getRightNode());
						}
						if (current instanceof IfFunctionNode) {
							IfFunctionNode ifFunctionNode = (IfFunctionNode) current;
							treeNodes.addAll(ifFunctionNode.getPossibleVariableDelegates());
						}
						return treeNodes.iterator();
					}
				};
				Iterator<ParseTreeNode> nodes = IteratorUtil.getTreeIterator(tree);
				while (nodes.hasNext()) {
					ParseTreeNode next = nodes.next();
					if (next instanceof VariableNode) {
						VariableDelegate foundDelegate = findDelegate(((VariableNode) next).getVariableName());
						if (!newDelegates.contains(foundDelegate)) {
							if (isColumn && foundDelegate.getDelegateNode() instanceof TableColumnElement) {
								if (isColumnFromOtherTable(foundDelegate, currentTable)) {
									clearDelegateNode(foundDelegate);
								}
							}
							newDelegates.add(foundDelegate);
						}
					}
				}
			}
			// The list is refilled in place rather than replaced, so references obtained earlier
			// see the refreshed contents.
			variableDelegates.clear();
			variableDelegates.addAll(newDelegates);
		} catch (FormulaParseException e) {
			// an unparsable formula leaves the delegates unchanged
		}
	}

	/**
	 * Also counts a column without a parent table as foreign; true is returned when there is no
	 * node at all.
	 */
	private boolean isColumnFromOtherTable(VariableDelegate foundDelegate, TableElement tableElement) {
		DataTypeHolder delegateNode = foundDelegate.getDelegateNode();
		if (delegateNode != null) {
			TableElement parentTable = ((TableColumnElement) delegateNode).getParentTable();
			return parentTable == null || !parentTable.equals(tableElement);
		}
		return true;
	}

	private void clearDelegateNode(VariableDelegate foundDelegate) {
		foundDelegate.setDelegateNode(null);
	}

	/**
	 * Refreshes the delegates before firing the change, so listeners already see delegates that
	 * match the new formula. An unchanged formula fires nothing and reports no keys.
	 */
	private List<String> updateFormula(DOMExecutionContext context, String newFormula) {
		if (!Util.equals(formula, newFormula)) {
			formula = newFormula;
			updateVariableDelegates();
			holder.fireNodeChanged(context);
			return Arrays.asList("keyFormula", "keyVariableHolder");
		}
		return Collections.emptyList();
	}

	/**
	 * Linear search by exact name; a newly created delegate is not added here, because
	 * refreshDelegates decides which delegates are kept.
	 */
	private VariableDelegate findDelegate(String variableName) {
		for (VariableDelegate delegate : variableDelegates) {
			if (delegate.getVariableName().equals(variableName)) {
				return delegate;
			}
		}
		return new VariableDelegate(variableName, holder.getDimensionList());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void load(FormulaContainerHolder holder, DOMImportExportHandler handler, LNElement element) {
		this.formula = XMLUtil.getString(element, "formula");
		// Children are read in document order, so the delegate order matches what fillXMLElement
		// wrote.
		for (LNElement variableEntry : (List<LNElement>) (List) element.getChildren("variableEntry")) {
			variableDelegates.add(new VariableDelegate(holder, handler, variableEntry));
		}
	}

	/**
	 * Collects the cube of each concept-bound delegate, each delegate's dimension-reference enum,
	 * and every non-null entry of its dimension-element map, each cast to a listener Subject. The
	 * set drops duplicates shared by several delegates.
	 */
	public Set<DOMNodeListener.Subject> getReferencedDimensionElements() {

		Set<DOMNodeListener.Subject> subjects = new HashSet<DOMNodeListener.Subject>();
		for (VariableDelegate delegate : variableDelegates) {

			DataTypeHolder fieldRef = delegate.getDelegateNode();
			EnumElement enumRef = delegate.getDimReferenceEnum();
			if (fieldRef instanceof ConceptElement) {
				subjects.add(((ConceptElement) fieldRef).getParentCube());
			}

			if (enumRef != null) {
				subjects.add(enumRef);
			}

			for (DimensionElementElementInterface dee : delegate.getDimensionElementElementMap().values()) {
				if (dee != null) {
					subjects.add((DOMNodeListener.Subject) dee);
				}
			}

		}

		return subjects;
	}
}
