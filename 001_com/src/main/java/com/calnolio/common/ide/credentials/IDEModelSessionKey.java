/*
 * Pairs a model key with a session ID as an immutable, serializable value that compares, hashes
 * and prints by both parts.
 */
package com.calnolio.common.ide.credentials;

import java.io.Serializable;
import java.util.Objects;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies the session a program started from the IDE holds on a model: the model's key and the session ID.
 */
public final class IDEModelSessionKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ModelKey modelKey;
	private final String sessionID;

	public IDEModelSessionKey(@NotNull ModelKey modelKey, @NotNull String sessionID) {
		this.modelKey = modelKey;
		this.sessionID = sessionID;
	}

	@NotNull
	public ModelKey getModelKey() {
		return modelKey;
	}

	@NotNull
	public String getSessionID() {
		return sessionID;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when both parts are equal; as the class is final, instanceof matches this
		// exact type.
		return o instanceof IDEModelSessionKey && modelKey.equals(((IDEModelSessionKey) o).modelKey)
				&& sessionID.equals(((IDEModelSessionKey) o).sessionID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(modelKey, sessionID);
	}

	@Override
	public String toString() {
		// Joins both parts with a slash, so key "m" and session "s1" print as "m/s1".
		return modelKey + "/" + sessionID;
	}
}
