package com.calnolio.lisa.applicationframe.editcontrol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException}.
 * <p>
 * The user chose to keep editing; what was about to end (closing a window, stopping the application) does not happen.
 */
public class KeepsEditingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KeepsEditingException() {
		super("the user keeps editing");
	}
}
