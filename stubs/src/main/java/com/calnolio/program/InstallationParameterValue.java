package com.calnolio.program;

import java.util.Objects;

/** Stands in for the framework type {@code com.calnolio.program.InstallationParameterValue}: one named launch parameter. */
public final class InstallationParameterValue {

	public final String identifier;
	public final String value;

	private InstallationParameterValue(String identifier, String value) {
		this.identifier = identifier;
		this.value = value;
	}

	public static InstallationParameterValue of(String identifier, String value) {
		return new InstallationParameterValue(Objects.requireNonNull(identifier), value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InstallationParameterValue && ((InstallationParameterValue) obj).identifier.equals(identifier)
				&& Objects.equals(((InstallationParameterValue) obj).value, value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(identifier, value);
	}

	@Override
	public String toString() {
		return identifier + "=" + value;
	}
}
