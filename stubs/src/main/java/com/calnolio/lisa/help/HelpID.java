package com.calnolio.lisa.help;

import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpID}.
 * <p>
 * Names a help topic.
 */
public final class HelpID {

	private final String id;

	private HelpID(String id) {
		this.id = Objects.requireNonNull(id, "id");
	}

	/** @return the help id named {@code id} */
	public static HelpID create(String id) {
		return new HelpID(id);
	}

	/** @return the topic's name */
	public String getID() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HelpID && ((HelpID) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
