package ln.base_util.queryprocessor;

/**
 * Stands in for the framework type {@code ln.base_util.queryprocessor.Query}: turns the text a user searches for into a
 * query of the full-text index (Lucene query syntax).
 */
public final class Query {

	private Query() {
	}

	/**
	 * The query for {@code searchText}: the text with blanks around it removed, each plain word (letters, digits,
	 * {@code _.-}) searched as a part of a word ({@code *word*}), a text with quotes as it is; quotes must be closed,
	 * parentheses balanced, and a backslash must escape a character.
	 *
	 * @throws QueryException if the text is no valid query
	 */
	public static String create(String searchText) throws QueryException {
		String query = searchText == null ? "" : searchText.trim();
		boolean quoted = false;
		int depth = 0;
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if (c == '\\') {
				if (++i == query.length()) {
					throw new QueryException("backslash at the end of '" + searchText + "'");
				}
			} else if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')' && --depth < 0) {
				throw new QueryException("unbalanced ')' in '" + searchText + "'");
			}
		}
		if (quoted) {
			throw new QueryException("unclosed quote in '" + searchText + "'");
		}
		if (depth != 0) {
			throw new QueryException("unbalanced '(' in '" + searchText + "'");
		}
		if (query.indexOf('"') >= 0) {
			return query;
		}
		// a plain word is searched as a part of a word, as the search runs while the user types
		StringBuilder result = new StringBuilder();
		for (String word : query.split("\\s+")) {
			boolean plain = !word.isEmpty() && !word.matches("AND|OR|NOT") && word.matches("[\\p{L}\\p{N}_.-]+");
			result.append(result.length() == 0 ? "" : " ").append(plain ? "*" + word + "*" : word);
		}
		return result.toString();
	}
}
