package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator}. */
public class ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key}. */
	public enum Key {
		COLUMN_NAME_ROW_INDEX, DATA_TYPE_ROW_INDEX;
	}
}
