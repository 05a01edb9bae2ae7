package com.calnolio.sarah.base.customerprogram;

/** Stands in for the framework type {@code com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase}. */
public class CustomerProgramFileManagerBase {
}
