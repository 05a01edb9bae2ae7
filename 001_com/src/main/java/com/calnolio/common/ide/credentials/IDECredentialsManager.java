package com.calnolio.common.ide.credentials;

/**
 * Holds the credentials the IDE logs into the model server with.
 */
public class IDECredentialsManager {

	public IDECredentialsManager() {
	}
}
