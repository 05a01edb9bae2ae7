package com.calnolio.lisa.connections.excel;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.excel.ExcelSheet}. */
public class ExcelSheet {
}
