package com.calnolio.lisa.help;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpIDHolder}.
 * <p>
 * Something that has a help topic of its own.
 */
public interface HelpIDHolder {

	/** @return the help topic for this object, or null when it has none of its own (the general help applies) */
	default HelpID getHelpID() {
		return null;
	}
}
