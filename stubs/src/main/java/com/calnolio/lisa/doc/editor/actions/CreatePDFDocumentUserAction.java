package com.calnolio.lisa.doc.editor.actions;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction}. */
public class CreatePDFDocumentUserAction {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction.UserActionBuilder}. */
	public static class UserActionBuilder {
	}
}
