package com.calnolio.lisa.connections.excel;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.excel.ExcelWorkbook}. */
public class ExcelWorkbook {
}
