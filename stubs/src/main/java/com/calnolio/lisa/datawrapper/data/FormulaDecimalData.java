package com.calnolio.lisa.datawrapper.data;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.FormulaDecimalData}. */
public class FormulaDecimalData {

	/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.FormulaDecimalData.Type}. */
	public static class Type {
	}
}
