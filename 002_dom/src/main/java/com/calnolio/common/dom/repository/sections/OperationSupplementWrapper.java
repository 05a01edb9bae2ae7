/*
 * Wraps an OperationSupplement so it can be shown by its display name and compared against either
 * another wrapper or the bare supplement. createWrappersFor builds one wrapper per set element,
 * toString renders the supplement's name, and equals and hashCode both work from the held
 * supplement.
 */
package com.calnolio.common.dom.repository.sections;

import com.calnolio.common.dom.base.data.OperationSupplement;

import java.util.Set;

import ln.base_data.locale.DisplayDataFormatContextManager;

public class OperationSupplementWrapper {
	
	private final OperationSupplement operationSupplement;

	
	public OperationSupplementWrapper(OperationSupplement operationSupplement){
		this.operationSupplement = operationSupplement;
	}
	
	/**
	 * The array follows the set's iteration order, and an empty set yields an empty array.
	 */
	public static OperationSupplementWrapper[] createWrappersFor(Set<OperationSupplement> operationSupplements){
		OperationSupplementWrapper[] wrappers = new OperationSupplementWrapper[operationSupplements.size()];
		int i = 0; 
		for (OperationSupplement operationSupplement : operationSupplements) {
			wrappers[i] = new OperationSupplementWrapper(operationSupplement);
			i++;
		}
		return wrappers;
	}

	@Override
	public String toString() {	
		// A wrapper holding no supplement displays as an empty string.
		return operationSupplement == null ? "" : DisplayDataFormatContextManager.toDisplayString(operationSupplement.getName());
	}

	public OperationSupplement getOperationSupplement() {
		return operationSupplement;
	}

	
	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}else if(obj == null){
			return false;
		}else if(obj instanceof OperationSupplementWrapper){
			// Matches only when both wrappers hold the very same supplement instance, so equal but
			// distinct supplements do not match.
			return operationSupplement == ((OperationSupplementWrapper) obj).getOperationSupplement();
		}else if(obj instanceof OperationSupplement){
			return operationSupplement == obj;
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return operationSupplement != null ? operationSupplement.hashCode() : 0;
	}

}
