package ln.base_util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code ln.base_util.LNStringTokenizer}: splits a string at a separator string. Unlike
 * {@link java.util.StringTokenizer}, empty tokens (empty lines) are kept; no string (a method without a body) has no
 * tokens.
 */
public class LNStringTokenizer {

	private final String[] tokens;

	public LNStringTokenizer(String s, String separator) {
		List<String> list = new ArrayList<>();
		if (s == null) {
			tokens = new String[0];
			return;
		}
		int start = 0;
		for (int i; (i = s.indexOf(separator, start)) >= 0 && !separator.isEmpty(); start = i + separator.length()) {
			list.add(s.substring(start, i));
		}
		list.add(s.substring(start));
		tokens = list.toArray(new String[0]);
	}

	public String[] getTokens() {
		return tokens.clone();
	}
}
