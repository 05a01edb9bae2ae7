package com.calnolio.lisa.widgets.textarea;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType}: the
 * language a syntax text area highlights.
 */
public enum SyntaxTextAreaType {
	JAVA(SyntaxConstants.SYNTAX_STYLE_JAVA),
	/** RQL queries read like SQL. */
	RQL(SyntaxConstants.SYNTAX_STYLE_SQL),
	SQL(SyntaxConstants.SYNTAX_STYLE_SQL),
	XML(SyntaxConstants.SYNTAX_STYLE_XML);

	private final String syntaxStyle;

	SyntaxTextAreaType(String syntaxStyle) {
		this.syntaxStyle = syntaxStyle;
	}

	/**
	 * @return the syntax style of the text area library
	 */
	public String getSyntaxStyle() {
		return syntaxStyle;
	}
}
