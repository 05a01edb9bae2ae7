/*
 * Wraps a value entry together with a formula dimension element, so that a formula cell can be
 * treated as an ordinary value entry. The data type, the dimension list and the formula's own
 * selected enum come from the formula element. Debit/credit settings, drill-down, period type,
 * detail outline and the entry's selected enum come from the wrapped value entry. Decimals come
 * from the entry when both data types agree, and otherwise are derived from the formula's type.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holder which valueEntry's of dimension elements as well as the concept itself
 */
public class FormulaValueEntry implements ValueEntryElement {

	private final ValueEntryElement valueEntry;
	private final FormulaDimensionElementElement formulaElement;

	public FormulaValueEntry(ValueEntryElement valueEntry, FormulaDimensionElementElement formulaElement) {
		this.valueEntry = valueEntry;
		this.formulaElement = formulaElement;
	}

	@Override
	public AbstractDOMRootNode getDOMRootNode() {
		// The wrapper has no DOM root node of its own, so any caller asking for one gets an
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public DataType getDataType() {
		// The type is taken from the formula rather than from the wrapped entry, so callers see
		// the formula's type even when the entry's type differs.
		return formulaElement.getDataType();
	}

	@Override
	public DebitCreditEnum getDebitCredit() {
		return valueEntry.getDebitCredit();
	}

	@Nullable
	@Override
	public DebitCreditLookAndFeelEnum getDebitCreditLookAndFeel() {
		return valueEntry.getDebitCreditLookAndFeel();
	} 

	@NotNull
	@Override	
	public DebitCreditConf getDebitCreditConf() {
		return valueEntry.getDebitCreditConf();
	}

	@Override
	public DrillDownEnum getDrillDown() {
		return valueEntry.getDrillDown();
	}

	@Override
	public boolean hasDebitCreditLookAndFeel() {
		return valueEntry.hasDebitCreditLookAndFeel();
	}

	@Override
	public PeriodTypeEnum getPeriodType() {
		return valueEntry.getPeriodType();
	}

	@Nullable
	@Override
	public DetailOutlineEnum getDetailOutline() {
		return valueEntry.getDetailOutline();
	}

	@Override
	public EnumElement getSelectedEnum() {
		return valueEntry.getSelectedEnum();
	}

	/*
	 	* Analog to FieldElement#getSelectedEnum() but handles dimension elements
	 	*/
	public EnumElement getSelectedEnumForDimensionFormula() {
		return formulaElement.getSelectedEnum();
	}

	@Override
	public FormattedNumber getDecimalsAsFormattedNumber() {
		// If the types match, the entry's decimals are used. Otherwise the formula's type decides:
		// currency, decimal and percent use the formula's decimals, or 2 when it has none, and
		// TRUE_FALSE uses 0. For example, a DECIMAL_NUMBER entry paired with a PERCENT formula
		// that has no decimals yields NaturalFormattedNumber(2, true).
		if (valueEntry.getDataType() == formulaElement.getDataType()) {
			return valueEntry.getDecimalsAsFormattedNumber();
		}
		switch (formulaElement.getDataType()) {
			case VALUE_IN_LOCAL_CURRENCY:
			case DECIMAL_NUMBER:
			case PERCENT:
				return formulaElement.getDecimals() != null ? formulaElement.getDecimals() : new NaturalFormattedNumber(2, true);
			case TRUE_FALSE:
				return new NaturalFormattedNumber(0, true);
		}
		// Reached for every formula data type not handled by the switch above.
		throw new IllegalStateException("invalid data type in formula!");
	}

	@Override
	public List<DimensionElement> getDimensionList() {
		return formulaElement.getDimensionList();
	}
}
