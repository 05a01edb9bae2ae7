package ln.imdb.string;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code ln.imdb.string.ModelKey}: the key of a model (database): letters, digits, '_' and
 * '-'. Several keys are stored as one text, separated by ','.
 */
public final class ModelKey {

	private final String key;

	public ModelKey(String key) throws WrongCharacterException {
		if (key == null || key.isEmpty()) {
			throw new WrongCharacterException(UIText.DE("Der Modellschlüssel darf nicht leer sein!"));
		}
		for (char c : key.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
				throw new WrongCharacterException(UIText.DE("Der Modellschlüssel '" + key + "' enthält das unzulässige Zeichen '" + c + "'!"));
			}
		}
		this.key = key;
	}

	/** The keys as one text. */
	public static String toPersistent(ModelKey[] keys) {
		List<String> parts = new ArrayList<>();
		for (ModelKey key : keys) {
			parts.add(key.key);
		}
		return String.join(",", parts);
	}

	/**
	 * The keys in a text written by {@link #toPersistent}; none for null or an empty text.
	 *
	 * @throws IllegalArgumentException if a stored key has characters a model key can't have
	 */
	public static ModelKey[] fromPersistent(String persistent) {
		if (persistent == null || persistent.isEmpty()) {
			return new ModelKey[0];
		}
		String[] parts = persistent.split(",");
		ModelKey[] keys = new ModelKey[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				keys[i] = new ModelKey(parts[i].trim());
			}
			catch (WrongCharacterException e) {
				throw new IllegalArgumentException("illegal stored model key: " + parts[i], e);
			}
		}
		return keys;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ModelKey && ((ModelKey) obj).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
