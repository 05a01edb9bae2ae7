/*
 * Read-only view of a value-entry element's settings: data type, period type, debit and credit
 * handling, decimals, drill-down, detail outline, selected enum and dimensions, plus its root
 * node. It also holds shared string constants: property names with the key prefix and map keys for
 * HTTP output.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueEntryElement {

	/**
	 * These keys are matched as plain strings, so changing a value breaks any lookup that uses the
	 * old string.
	 */
	String DATA_TYPE					= "keyDataType";
	String DETAIL_DRILL_DOWN_SELECTION	= "keyDetailDrillDownSelection";
	String PERIOD_TYPE					= "keyPeriodType";
	String DEBIT_CREDIT					= "keyDebitCredit";
	String DEBIT_CREDIT_LOOK_AND_FEEL	= "keyDebitCreditLookAndFeel";
	String AGGREGATION_TYPE				= "keyAggregation";
	String DRILL_DOWN					= "keyDrillDown";
	String DECIMALS						= "keyDecimals";
	String SELECTION_FROM_ENUM			= "keySelectionFromEnum";
	String IS_SUB_SUM					= "keySubSum";
	String FORMULA						= "keyFormula";
	String VARIABLE_DELEGATE_LIST		= "keyVariableHolder";
	String HIGHLIGHT_FORMULA_RESULT		= "keyHighlightFormulaResult";

	// Http Output Parameter
	String HTTP_OUTPUT_KEY_PERIOD_TYP = "PeriodType";
	String HTTP_OUTPUT_KEY_DISPLAY = "Display";
	String HTTP_OUTPUT_KEY_ASSETS_LIABS = "AssetsLiabs";
	String HTTP_OUTPUT_KEY_DRILLDOWN = "DrillDown";
	String HTTP_OUTPUT_KEY_DETAIL_OUTLINE = "DetailOutline";

	/**
	 * Gives access to the owning root node, so implementers need not be DOM nodes themselves.
	 */
	AbstractDOMRootNode getDOMRootNode();
	DataType getDataType();
	/**
	 * These three getters may return null, so callers must check; getDebitCreditConf below is
	 * declared NotNull.
	 */
	@Nullable DebitCreditEnum getDebitCredit();
	@Nullable DebitCreditLookAndFeelEnum getDebitCreditLookAndFeel();
	@NotNull  DebitCreditConf getDebitCreditConf();
	@Nullable DetailOutlineEnum getDetailOutline();
	/**
	 * Decimals come as a FormattedNumber, not as a plain int.
	 */
	FormattedNumber getDecimalsAsFormattedNumber();
	List<DimensionElement> getDimensionList();
	EnumElement getSelectedEnum();
	/**
	 * Tells whether a debit and credit look and feel is set, separate from the nullable getter
	 * above.
	 */
	boolean hasDebitCreditLookAndFeel();
	PeriodTypeEnum getPeriodType();
	DrillDownEnum getDrillDown();
}
