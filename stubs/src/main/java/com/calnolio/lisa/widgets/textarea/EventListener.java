package com.calnolio.lisa.widgets.textarea;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.EventListener}: told when the
 * text of a {@link SyntaxTextArea} changed.
 */
public interface EventListener {

	void eventHappened();
}
