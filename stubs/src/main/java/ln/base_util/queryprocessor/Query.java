package ln.base_util.queryprocessor;

/**
 * Stands in for the framework type {@code ln.base_util.queryprocessor.Query}: turns the text a user searches for into a
 * query of the full-text index (Lucene query syntax).
 */
public final class Query {

	private Query() {
	}

	/**
	 * The query for {@code searchText}: the text with blanks around it removed; quotes must be closed, parentheses
	 * balanced, and a backslash must escape a character.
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
		return query;
	}
}
