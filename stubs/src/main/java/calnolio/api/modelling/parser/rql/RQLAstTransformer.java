package calnolio.api.modelling.parser.rql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ln.base_data.text.Name;
import ln.expression.parser.ParseException;

/**
 * Stands in for the framework type {@code calnolio.api.modelling.parser.rql.RQLAstTransformer}: parses an RQL query
 * ({@code SELECT <columns> FROM <resource> [INCLUDING ...] [WHERE ...] [ORDER BY ...]}) and gives its resource path
 * and its select columns. A column is {@code *}, a (dotted or quoted) column name, optionally {@code AS <name>}.
 */
public class RQLAstTransformer {
	/** Stands in for the framework type {@code calnolio.api.modelling.parser.rql.RQLAstTransformer.ColumnResult}: a select column and its alias. */
	public static final class ColumnResult {
		private final String sourceColumn;
		private final Name targetName;

		ColumnResult(String sourceColumn, Name targetName) {
			this.sourceColumn = sourceColumn;
			this.targetName = targetName;
		}

		/** The column as selected. */
		public String getSourceColumn() {
			return sourceColumn;
		}

		/** {@code true} when the column has an alias. */
		public boolean isAs() {
			return targetName != null;
		}

		/** The alias; {@code null} without one. */
		public Name getTargetName() {
			return targetName;
		}
	}

	private static final String[] CLAUSE_KEYWORDS = {"INCLUDING", "WHERE", "ORDER", "LIMIT"};

	private final String resource;
	private final List<ColumnResult> selectColumns;

	/** Parses the query; throws when it is no valid RQL select. */
	public RQLAstTransformer(String rql) throws ParseException {
		if (rql == null) {
			throw new ParseException("empty RQL query");
		}
		Tokens t = new Tokens(rql);
		t.expectKeyword("SELECT");
		List<ColumnResult> columns = new ArrayList<>();
		do {
			columns.add(column(t));
		} while (t.accept(","));
		t.expectKeyword("FROM");
		String res = t.resource();
		if (res.isEmpty()) {
			throw new ParseException("RQL query without resource: " + rql);
		}
		this.resource = res;
		this.selectColumns = Collections.unmodifiableList(columns);
	}

	private static ColumnResult column(Tokens t) throws ParseException {
		if (t.accept("*")) {
			return new ColumnResult("*", null);
		}
		String source = t.name();
		Name alias = null;
		if (t.acceptKeyword("AS")) {
			alias = Name.valueOf(t.name());
		}
		return new ColumnResult(source, alias);
	}

	/** The path of the resource the query reads. */
	public String getResource() {
		return resource;
	}

	public List<ColumnResult> getSelectColumns() {
		return selectColumns;
	}

	/** A simple scanner over the query text. */
	private static final class Tokens {
		private final String text;
		private int pos;

		Tokens(String text) {
			this.text = text;
		}

		private void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		boolean accept(String symbol) {
			skipSpace();
			if (text.startsWith(symbol, pos)) {
				pos += symbol.length();
				return true;
			}
			return false;
		}

		private boolean keywordAt(int at, String keyword) {
			int end = at + keyword.length();
			return text.regionMatches(true, at, keyword, 0, keyword.length())
					&& (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end) != '_');
		}

		boolean acceptKeyword(String keyword) {
			skipSpace();
			if (keywordAt(pos, keyword)) {
				pos += keyword.length();
				return true;
			}
			return false;
		}

		void expectKeyword(String keyword) throws ParseException {
			if (!acceptKeyword(keyword)) {
				throw new ParseException("'" + keyword + "' expected at position " + pos + ": " + text);
			}
		}

		/** A column name: letters, digits, '_', '.', or a quoted name. */
		String name() throws ParseException {
			skipSpace();
			if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '`')) {
				char quote = text.charAt(pos);
				int end = text.indexOf(quote, pos + 1);
				if (end < 0) {
					throw new ParseException("unterminated name at position " + pos + ": " + text);
				}
				String name = text.substring(pos + 1, end);
				pos = end + 1;
				return name;
			}
			int start = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
				pos++;
			}
			if (start == pos) {
				throw new ParseException("column name expected at position " + pos + ": " + text);
			}
			String name = text.substring(start, pos);
			if (name.toUpperCase(Locale.ROOT).equals("FROM")) {
				throw new ParseException("column name expected at position " + start + ": " + text);
			}
			return name;
		}

		/** The resource path: everything up to the next clause keyword or the end. */
		String resource() {
			skipSpace();
			int start = pos;
			int end = text.length();
			for (int i = pos; i < text.length(); i++) {
				if (i > start && Character.isWhitespace(text.charAt(i - 1))) {
					for (String k : CLAUSE_KEYWORDS) {
						if (keywordAt(i, k)) {
							end = Math.min(end, i);
						}
					}
				}
			}
			pos = end;
			return text.substring(start, end).trim();
		}
	}
}
