package com.calnolio.lisa.license.legacy;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.license.legacy.LicenseException}.
 * <p>
 * What is to be done needs a licence that is not there.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Title of the message that tells the user. */
	public static final UIText ERROR_TITLE = UIText.DE("Lizenz");
	/** The message that tells the user. */
	public static final UIText ERROR_MESSAGE = UIText.DE("Für diese Funktion ist keine gültige Lizenz vorhanden.");

	public LicenseException() {
		super("no licence for this function");
	}
}
