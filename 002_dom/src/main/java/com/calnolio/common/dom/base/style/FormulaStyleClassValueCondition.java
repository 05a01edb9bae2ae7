/*
 * Decides whether a style class applies by evaluating a stored formula string against the current
 * values of document variables bound to the formula's variable names. The names come either from
 * parsing the formula in setFormulaString or from the XML, where each name's variable is bound
 * later by element ID through a reference setter of the import handler. isConditionMet parses the
 * formula again on every call, fills a fresh formula context with each bound variable's value as
 * text and its mapped result type, and is met only when the result is a boolean true. The ordered
 * name-to-variable map is the state shared by evaluation, validation, listener registration, kill
 * handling and XML export.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.DefaultFormulaContext;
import com.calnolio.lisa.util.formula.cup.FormulaParseException;
import com.calnolio.lisa.util.formula.cup.FormulaParserProxy;
import com.calnolio.lisa.util.formula.cup.nodes.IfFunctionNode;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;
import com.calnolio.lisa.util.formula.cup.nodes.VariableNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * A style class applies when a formula is true. The variables of the formula are bound by name to
 * variables of the document, whose current values the formula is evaluated with.
 */
public class FormulaStyleClassValueCondition extends StyleClassValueCondition {

	private static final String FORMULA = "formula";
	private static final String VARIABLE = "Variable";
	private static final String VARIABLE_NAME = "name";
	private static final String VARIABLE_ID = "elementID";

	private String formulaString;
	/** the variable names of the formula, in their order in the formula, with the bound variables */
	private final Map<String, Variable> variableMap = new LinkedHashMap<>();

	public FormulaStyleClassValueCondition() {
		super();
	}

	@SuppressWarnings("unchecked")
	public FormulaStyleClassValueCondition(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		super(xml);
		this.formulaString = XMLUtil.getStringOrNull(xml, FORMULA);
		for (final LNElement variableXml : (List<LNElement>) xml.getChildren(VARIABLE)) {
			final String name = XMLUtil.getString(variableXml, VARIABLE_NAME);
			// The name is entered unbound first, so it keeps its place in the order and is
			// reported by validate when no variable gets bound; the reference setter below puts
			// the variable under this name.
			variableMap.put(name, null);
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(variableXml, VARIABLE_ID),
					DOMImportExportHandler.DefaultReferenceSetter.<Variable>create(variable -> variableMap.put(name, variable)));
		}
	}

	public String getFormulaString() {
		return formulaString;
	}

	/**
	 * Sets the formula; the variable names are taken from it, keeping the variables already bound to a name.
	 */
	public void setFormulaString(final String formulaString) {
		this.formulaString = formulaString;
		if (StringUtil.isEmpty(formulaString)) {
			variableMap.clear();
			return;
		}
		try {
			final List<String> names = collectVariableNames(FormulaParserProxy.parseSelection(formulaString));
			// The old bindings are copied before clearing, so a name that stays in the new formula
			// keeps its variable. For example, changing "a > b" to "a > c" keeps a's variable,
			// drops b and adds c unbound.
			final Map<String, Variable> oldMap = new LinkedHashMap<>(variableMap);
			variableMap.clear();
			for (final String name : names) {
				variableMap.put(name, oldMap.get(name));
			}
		} catch (final FormulaParseException e) {
			// an unparsable formula keeps the variables; validate reports it
		}
	}

	/**
	 * @return the live map of the variable names of the formula to the bound variables (null when unbound)
	 */
	public Map<String, Variable> getVariableMap() {
		// The map itself is returned, so a caller's changes directly alter what is evaluated,
		// validated and saved.
		return variableMap;
	}

	@Override
	public Iterable<Variable> getVariables() {
		// Unbound names hold null and are skipped, so this list can be shorter than the formula's
		// names.
		final List<Variable> variables = new ArrayList<>();
		for (final Variable variable : variableMap.values()) {
			if (variable != null) {
				variables.add(variable);
			}
		}
		return variables;
	}

	/**
	 * @return whether the formula, evaluated with the current values of its variables, is true
	 */
	@Override
	public boolean isConditionMet(final DOMVariableDataProvider variableDataProvider) {
		if (StringUtil.isEmpty(formulaString)) {
			return false;
		}
		try {
			// The formula is parsed anew on each call, so the result always follows the current
			// formula string.
			final ParseTreeNode formula = FormulaParserProxy.parseSelection(formulaString);
			final DefaultFormulaContext context = DefaultFormulaContext.createEmptyContext();
			for (final Map.Entry<String, Variable> entry : variableMap.entrySet()) {
				// A single unbound name makes the condition unmet without evaluating the formula.
				if (entry.getValue() == null) {
					return false;
				}
				final Data value = variableDataProvider.getValue(entry.getValue().getElementID());
				final Object javaValue = value == null ? null : DataUtil.getJavaObject(value);
				// The context takes values only as text (null when the variable has no value); the
				// data type entry next tells the formula how to read that text.
				context.getVariableTranslationMap().put(entry.getKey(), javaValue == null ? null : javaValue.toString());
				context.getVariableDataTypeMap().put(entry.getKey(), toFormulaDataType(entry.getValue().getStaticDataType()));
			}
			// A formula whose result is not boolean, such as one computing a number, counts as not
			// met rather than as an error.
			return formula.getDataType(context) == FormulaResultDataType.BOOLEAN && Boolean.TRUE.equals(formula.getResult(context));
		} catch (final FormulaParseException e) {
			// An unparsable formula is never met; validate reports it as a message.
			return false;
		}
	}

	@Override
	public void validate(final List<UIUnicodeData> messages) {
		try {
			// The parse is done only to detect a syntax error; the names it returns are discarded
			// and the stored bindings are checked instead.
			collectVariableNames(FormulaParserProxy.parseSelection(formulaString));
		} catch (final FormulaParseException e) {
			messages.add(UIText.textDE("Die Bedingung '%1' kann nicht gelesen werden!").param("%1", Text.safeValueOf(formulaString)).build());
			return;
		}
		for (final Map.Entry<String, Variable> entry : variableMap.entrySet()) {
			if (entry.getValue() == null) {
				messages.add(UIText.textDE("Bitte wählen Sie für die Variable '%1' ein Element aus!").param("%1", Text.safeValueOf(entry.getKey()))
						.build());
			}
		}
	}

	@Override
	public void register(final Set<DOMNodeListener.Subject> subjectCollector) {
		// Only bound variables are registered, so the condition is told about changes of those
		// alone.
		for (final Variable variable : getVariables()) {
			subjectCollector.add(variable);
		}
	}

	/**
	 * A killed variable is unbound from its name.
	 */
	@Override
	public void nodeKilled(final AbstractDOMNode deleteNode) {
		for (final Map.Entry<String, Variable> entry : variableMap.entrySet()) {
			if (entry.getValue() == deleteNode) {
				// The name stays in the map with its order, so validate then asks for a new
				// element for it.
				entry.setValue(null);
			}
		}
	}

	@Override
	protected void fillXMLElement(final LNElement elementXml) {
		// A null formula writes no attribute, which the XML constructor reads back as null.
		if (formulaString != null) {
			elementXml.setAttribute(FORMULA, XMLUtil.toString(formulaString));
		}
		// Every name is written, unbound ones without an element ID, so the formula's names
		// survive saving and loading.
		for (final Map.Entry<String, Variable> entry : variableMap.entrySet()) {
			final LNElement variableXml = new LNElement(VARIABLE);
			variableXml.setAttribute(VARIABLE_NAME, XMLUtil.toString(entry.getKey()));
			if (entry.getValue() != null) {
				variableXml.setAttribute(VARIABLE_ID, XMLUtil.toString(entry.getValue().getElementID()));
			}
			elementXml.addChild(variableXml);
		}
	}

	/**
	 * @return the variable names of a formula in the order they occur, each once
	 */
	private static List<String> collectVariableNames(final ParseTreeNode root) {
		// A depth-first pre-order walk: the list works as a stack, and each node's children go to
		// its front in the order left, right, then the if-function's delegates. For "a + b" this
		// yields a before b, and a name that occurs again is kept only at its first occurrence.
		final List<String> names = new ArrayList<>();
		final List<ParseTreeNode> nodes = new ArrayList<>();
		nodes.add(root);
		while (!nodes.isEmpty()) {
			final ParseTreeNode node = nodes.remove(0);
			if (node instanceof VariableNode && !names.contains(((VariableNode) node).getVariableName())) {
				names.add(((VariableNode) node).getVariableName());
			}
			final List<ParseTreeNode> children = new ArrayList<>();
			if (node.getLeftNode() != null) {
				children.add(node.getLeftNode());
			}
			if (node.getRightNode() != null) {
				children.add(node.getRightNode());
			}
			if (node instanceof IfFunctionNode) {
				children.addAll(((IfFunctionNode) node).getPossibleVariableDelegates());
			}
			nodes.addAll(0, children);
		}
		return names;
	}

	private static FormulaResultDataType toFormulaDataType(@Nullable final DataType dataType) {
		// Types are compared by their base data type; any type in the number category becomes
		// DECIMAL, and anything unmatched, including a null type, becomes STRING.
		final DataType baseType = dataType == null ? null : dataType.getBaseDataType();
		if (Util.equals(baseType, Bool.TYPE)) {
			return FormulaResultDataType.BOOLEAN;
		} else if (Util.equals(baseType, Date.TYPE)) {
			return FormulaResultDataType.DATE;
		} else if (Util.equals(baseType, DateTime.TYPE)) {
			return FormulaResultDataType.DATE_TIME;
		} else if (Util.equals(baseType, Time.TYPE)) {
			return FormulaResultDataType.TIME;
		} else if (baseType != null && baseType.getCategory() == ParameterCategory.NUMBER) {
			return FormulaResultDataType.DECIMAL;
		}
		return FormulaResultDataType.STRING;
	}
}
