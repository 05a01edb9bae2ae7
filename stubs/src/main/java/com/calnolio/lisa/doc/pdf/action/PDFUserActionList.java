package com.calnolio.lisa.doc.pdf.action;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.pdf.action.PDFUserActionList}. */
public class PDFUserActionList {

	/** Stands in for the framework type {@code com.calnolio.lisa.doc.pdf.action.PDFUserActionList.PDFUserActionListBuilder}. */
	public static class PDFUserActionListBuilder {
	}
}
