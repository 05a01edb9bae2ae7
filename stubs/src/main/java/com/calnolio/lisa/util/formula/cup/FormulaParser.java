package com.calnolio.lisa.util.formula.cup;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import com.calnolio.lisa.util.formula.cup.nodes.AndNode;
import com.calnolio.lisa.util.formula.cup.nodes.ArithmeticNode;
import com.calnolio.lisa.util.formula.cup.nodes.IfFunctionNode;
import com.calnolio.lisa.util.formula.cup.nodes.NegationNode;
import com.calnolio.lisa.util.formula.cup.nodes.NotNode;
import com.calnolio.lisa.util.formula.cup.nodes.OrNode;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;
import com.calnolio.lisa.util.formula.cup.nodes.RelationalExpressionNode;
import com.calnolio.lisa.util.formula.cup.nodes.StringNode;
import com.calnolio.lisa.util.formula.cup.nodes.ValueNode;
import com.calnolio.lisa.util.formula.cup.nodes.VariableNode;

/**
 * Reads formula texts into parse trees (recursive descent). The grammar, from weakest to strongest binding:
 *
 * <pre>
 * formula  := or
 * or       := and (("OR" | "ODER") and)*
 * and      := not (("AND" | "UND") not)*
 * not      := ("NOT" | "NICHT") not | relation
 * relation := sum (("=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") sum)?
 * sum      := product (("+" | "-") product)*
 * product  := unary (("*" | "/") unary)*
 * unary    := "-" unary | primary
 * primary  := number | "text" | TRUE | FALSE | {d 'yyyy-mm-dd'} | {t 'hh:mm:ss'} | {ts 'yyyy-mm-dd hh:mm:ss'}
 *           | IF "(" formula "," formula "," formula ")" | variable | "(" formula ")"
 * </pre>
 *
 * Key words are read in any case; numbers use '.' as decimal point; "==" and "!=" are read as "=" and "&lt;&gt;".
 */
final class FormulaParser {
	private final String text;
	private int pos;

	private FormulaParser(String text) {
		this.text = text;
	}

	static ParseTreeNode parse(String formula) {
		if (formula == null) {
			throw new FormulaParseException("Keine Formel", 0);
		}
		FormulaParser parser = new FormulaParser(formula);
		ParseTreeNode node = parser.or();
		parser.skipSpace();
		if (parser.pos < formula.length()) {
			throw new FormulaParseException("Unerwartetes Zeichen '" + formula.charAt(parser.pos) + "'", parser.pos);
		}
		return node;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/** @return whether the key word (any case, as a whole word) comes next; it is then read */
	private boolean keyword(String... words) {
		skipSpace();
		for (String word : words) {
			int end = pos + word.length();
			if (end <= text.length() && text.regionMatches(true, pos, word, 0, word.length())
					&& (end == text.length() || !isIdentifierPart(text.charAt(end)))) {
				pos = end;
				return true;
			}
		}
		return false;
	}

	/** @return whether the symbol comes next; it is then read */
	private boolean symbol(String symbol) {
		skipSpace();
		if (text.startsWith(symbol, pos)) {
			pos += symbol.length();
			return true;
		}
		return false;
	}

	private void expect(String symbol) {
		if (!symbol(symbol)) {
			throw new FormulaParseException("'" + symbol + "' erwartet", pos);
		}
	}

	private static boolean isIdentifierPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private ParseTreeNode or() {
		ParseTreeNode node = and();
		while (keyword("OR", "ODER") || symbol("||")) {
			node = new OrNode(node, and());
		}
		return node;
	}

	private ParseTreeNode and() {
		ParseTreeNode node = not();
		while (keyword("AND", "UND") || symbol("&&")) {
			node = new AndNode(node, not());
		}
		return node;
	}

	private ParseTreeNode not() {
		if (keyword("NOT", "NICHT")) {
			return new NotNode(not());
		}
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '!' && !text.startsWith("!=", pos)) {
			pos++;
			return new NotNode(not());
		}
		return relation();
	}

	private ParseTreeNode relation() {
		ParseTreeNode left = sum();
		String operator = null;
		if (symbol("<=")) {
			operator = "<=";
		}
		else if (symbol(">=")) {
			operator = ">=";
		}
		else if (symbol("<>") || symbol("!=")) {
			operator = "<>";
		}
		else if (symbol("==") || symbol("=")) {
			operator = "=";
		}
		else if (symbol("<")) {
			operator = "<";
		}
		else if (symbol(">")) {
			operator = ">";
		}
		return operator == null ? left : new RelationalExpressionNode(operator, left, sum());
	}

	private ParseTreeNode sum() {
		ParseTreeNode node = product();
		while (true) {
			if (symbol("+")) {
				node = new ArithmeticNode('+', node, product());
			}
			else if (symbol("-")) {
				node = new ArithmeticNode('-', node, product());
			}
			else {
				return node;
			}
		}
	}

	private ParseTreeNode product() {
		ParseTreeNode node = unary();
		while (true) {
			if (symbol("*")) {
				node = new ArithmeticNode('*', node, unary());
			}
			else if (symbol("/")) {
				node = new ArithmeticNode('/', node, unary());
			}
			else {
				return node;
			}
		}
	}

	private ParseTreeNode unary() {
		if (symbol("-")) {
			return new NegationNode(unary());
		}
		return primary();
	}

	private ParseTreeNode primary() {
		skipSpace();
		if (pos >= text.length()) {
			throw new FormulaParseException("Unerwartetes Ende der Formel", pos);
		}
		char c = text.charAt(pos);
		if (symbol("(")) {
			ParseTreeNode node = or();
			expect(")");
			return node;
		}
		if (c == '"' || c == '\'') {
			return new StringNode(quoted(c));
		}
		if (c == '{') {
			return escapeLiteral();
		}
		if (Character.isDigit(c) || c == '.') {
			return number();
		}
		if (keyword("TRUE", "WAHR")) {
			return ValueNode.bool(true);
		}
		if (keyword("FALSE", "FALSCH")) {
			return ValueNode.bool(false);
		}
		int start = pos;
		if (keyword("IF", "WENN")) {
			if (symbol("(")) {
				ParseTreeNode condition = or();
				expect(",");
				ParseTreeNode whenTrue = or();
				expect(",");
				ParseTreeNode whenFalse = or();
				expect(")");
				return new IfFunctionNode(condition, whenTrue, whenFalse);
			}
			pos = start;
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && isIdentifierPart(text.charAt(pos))) {
				pos++;
			}
			return new VariableNode(text.substring(start, pos));
		}
		throw new FormulaParseException("Unerwartetes Zeichen '" + c + "'", pos);
	}

	private String quoted(char quote) {
		int start = pos;
		pos++;
		StringBuilder value = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote) {
				if (pos < text.length() && text.charAt(pos) == quote) {
					value.append(quote);
					pos++;
				}
				else {
					return value.toString();
				}
			}
			else {
				value.append(c);
			}
		}
		throw new FormulaParseException("Text ohne Ende", start);
	}

	private ParseTreeNode number() {
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		try {
			return ValueNode.number(new BigDecimal(text.substring(start, pos)));
		}
		catch (NumberFormatException | ArithmeticException e) {
			throw new FormulaParseException("Ungültige Zahl", start);
		}
	}

	/** Reads {d '...'}, {t '...'} or {ts '...'}. */
	private ParseTreeNode escapeLiteral() {
		int start = pos;
		pos++;
		skipSpace();
		int kindStart = pos;
		while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
			pos++;
		}
		String kind = text.substring(kindStart, pos).toLowerCase(Locale.ROOT);
		skipSpace();
		if (pos >= text.length() || text.charAt(pos) != '\'') {
			throw new FormulaParseException("Datum oder Uhrzeit in '...' erwartet", pos);
		}
		String value = quoted('\'').trim();
		expect("}");
		try {
			switch (kind) {
				case "d":
					return ValueNode.date(LocalDate.parse(value));
				case "t":
					return ValueNode.time(LocalTime.parse(value));
				case "ts":
					return ValueNode.timestamp(LocalDateTime.parse(value.replace(' ', 'T')));
				default:
					throw new FormulaParseException("Unbekannte Angabe '{" + kind + "'", start);
			}
		}
		catch (DateTimeParseException e) {
			throw new FormulaParseException("Ungültiges Datum oder ungültige Uhrzeit '" + value + "'", start);
		}
	}
}
