/*
 * Generic value contract for one instance document entry: T is the display and calculation type, S
 * the formula type and R the explorer-column type. Implementations supply emptiness, the string
 * calculation value and get/set for the display and calculation values. The defaults derive the
 * rest, and validation and debit/credit return null or false unless overridden.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;

import org.jetbrains.annotations.Nullable;

public interface InstanceDocumentEntry<T,S,R> {

	boolean isEmpty();
	
	default String validate() {
		return null;
	}
	
	String getStringCalculationValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement);
	
	default String getStringDisplayValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		Object o = getDisplayValue(iManager, vElement);
		return o != null ? o.toString() : "";
	}


	@Nullable
	T getDisplayValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement);
	
	/**
	 * Erasure leaves this cast unchecked, so a T that isn't an R fails with ClassCastException
	 * only where the caller uses the result. MultipleChoiceValueEntry overrides it to return a
	 * count.
	 */
	default R getDisplayValueForExplorerColumn(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return (R)getDisplayValue(iManager, vElement);
	}
	
	boolean setDisplayValue(T value, ValueEntryElement vElement);
	
	default String getDebitCredit(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return null;
	}
	
	default boolean setDebitCredit(String debitCredit, InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return false;
	}
	
	@Nullable
	T getCalculationValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement);
	
	boolean setCalculationValue(T value);
	
	@Nullable
	default S getFormulaValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return (S)getCalculationValue(iManager, vElement);
	}
	
	/**
	 * Non-number and null calculation values both yield 0, so 0 can't tell a real zero from a
	 * missing value.
	 */
	default long getLongValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		T value = getCalculationValue(iManager, vElement);
		if (value instanceof FormattedNumber) {
			return ((FormattedNumber)value).longValue();
		}
		return 0;
	}
	
}
