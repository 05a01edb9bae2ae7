package com.calnolio.lisa.useraction;

/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions}. */
public class LisaUserActions {

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.CopyGraphicToClipboardUserAction}. */
	public static class CopyGraphicToClipboardUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.ExportToExcelUserAction}. */
	public static class ExportToExcelUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.OpenHyperlinkUserAction}. */
	public static class OpenHyperlinkUserAction extends com.calnolio.lisa.useraction.AbstractUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.PrintUserAction}. */
	public static class PrintUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.SaveAsGraphicUserAction}. */
	public static class SaveAsGraphicUserAction {
	}
}
