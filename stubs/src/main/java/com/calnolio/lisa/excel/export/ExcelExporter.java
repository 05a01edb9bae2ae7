package com.calnolio.lisa.excel.export;

/** Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExporter}. */
public class ExcelExporter {
}
