package com.calnolio.lisa.widgets.sheet;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.SheetTable}. */
public class SheetTable implements com.calnolio.lisa.util.print.PrintableComponent {
}
