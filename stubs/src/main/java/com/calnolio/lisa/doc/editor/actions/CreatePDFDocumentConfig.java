package com.calnolio.lisa.doc.editor.actions;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentConfig}.
 * <p>
 * What a {@link CreatePDFDocumentUserAction} does with the document: print it, or save it as PDF file; and its symbol.
 */
public final class CreatePDFDocumentConfig {

	/** What happens with the document. */
	public enum Target {
		/** Printed. */
		PRINT,
		/** Saved as PDF file. */
		SAVE
	}

	private final Target target;
	private final Symbol symbol;

	private CreatePDFDocumentConfig(Target target, Symbol symbol) {
		this.target = target;
		this.symbol = symbol;
	}

	/** @return printing, with the 16 pixel print symbol */
	public static CreatePDFDocumentConfig createPrint16() {
		return new CreatePDFDocumentConfig(Target.PRINT, Symbol.PRINT_16);
	}

	/** @return saving as PDF, with the 16 pixel save symbol */
	public static CreatePDFDocumentConfig createSave16() {
		return new CreatePDFDocumentConfig(Target.SAVE, Symbol.SAVE_16);
	}

	public Target getTarget() {
		return target;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
