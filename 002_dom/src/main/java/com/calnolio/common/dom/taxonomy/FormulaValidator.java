package com.calnolio.common.dom.taxonomy;

import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.DefaultFormulaContext;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Works out the result type of a formula from the types of its variables, before any value is
 * known.
 */
public final class FormulaValidator {

	private FormulaValidator() {
	}

	/**
	 * The result type of the parsed formula. Each variable gets the formula type of the node its
	 * delegate stands for; a variable without a node makes the formula erroneous. The enumerations of
	 * choice variables are put into {@code variableEnums} by variable name.
	 */
	public static FormulaResultDataType getDataType(ParseTreeNode formula, List<VariableDelegate> variableDelegates, Map<String, EnumElement> variableEnums) {
		// No values are given; only the variable types, filled in below, matter for the result
		// type.
		DefaultFormulaContext context = DefaultFormulaContext.create(Collections.<String, Object>emptyMap(),
			Collections.<String, FormulaResultDataType>emptyMap(), 0);
		for (VariableDelegate delegate : variableDelegates) {
			DataTypeHolder node = delegate.getDelegateNode();
			// One delegate without a node stops the whole check. Enumerations of the delegates
			// handled before it stay in variableEnums.
			if (node == null) {
				return FormulaResultDataType.ERROR;
			}
			FormulaResultDataType type = node.getDataTypeForFormula();
			// A node without a type does not stop the check; the variable counts as ERROR, and the
			// formula decides what that means for its result.
			context.getVariableDataTypeMap().put(delegate.getVariableName(), type == null ? FormulaResultDataType.ERROR : type);
			EnumElement enumeration = getEnumeration(delegate, node);
			if (enumeration != null) {
				// Delegates with the same variable name overwrite each other's enumeration; the
				// last one wins.
				variableEnums.put(delegate.getVariableName(), enumeration);
			}
		}
		return formula.getDataType(context);
	}

	private static EnumElement getEnumeration(VariableDelegate delegate, DataTypeHolder node) {
		// The enumeration of a dimension reference wins over the node's own selection.
		if (delegate.getDimReferenceEnum() != null) {
			return delegate.getDimReferenceEnum();
		} else if (node instanceof ValueEntryElement) {
			return ((ValueEntryElement) node).getSelectedEnum();
		} else if (node instanceof FormulaDimensionElementElement) {
			return ((FormulaDimensionElementElement) node).getSelectedEnum();
		}
		return null;
	}
}
