package com.calnolio.lisa.widgets.textarea;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.LNCodeCompletion}: code
 * completion for syntax text areas (on the autocomplete library).
 */
public interface LNCodeCompletion {

	/**
	 * Installs the completion on the text area, for the given context object.
	 */
	void activate(RSyntaxTextArea textArea, Object context);

	void deactivate(RSyntaxTextArea textArea);

	/**
	 * @return the completion installed on the text area, or null
	 */
	AutoCompletion getAutoCompletion(RSyntaxTextArea textArea);

	/**
	 * Reads the completions again (e.g. after the code base changed).
	 */
	void refill();
}
