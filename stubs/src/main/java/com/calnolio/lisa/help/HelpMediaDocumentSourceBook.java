package com.calnolio.lisa.help;

/** Stands in for the framework type {@code com.calnolio.lisa.help.HelpMediaDocumentSourceBook}. */
public class HelpMediaDocumentSourceBook {
}
