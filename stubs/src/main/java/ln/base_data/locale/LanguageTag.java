package ln.base_data.locale;

import java.util.Locale;
import java.util.Objects;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.other.CountryCode;
import ln.base_data.other.LanguageCode;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.locale.LanguageTag}: a language (with country) in which texts
 * exist. NIL stands for the language-independent ("global") text. Its key form is {@code de_DE}; a tag may carry its own
 * name, otherwise its name is the German display name of its locale.
 */
public class LanguageTag extends Data<LanguageTag> {

	private static final long serialVersionUID = 1L;

	public static final LanguageTag NIL = new LanguageTag(LanguageCode.NIL, CountryCode.NIL, Name.NIL);

	public static final LanguageTag de_DE = of("de", "DE");
	public static final LanguageTag en_GB = of("en", "GB");
	public static final LanguageTag en_US = of("en", "US");

	public static final DataType<LanguageTag> TYPE = new AbstractDataType<>(214, "LanguageTag", "Sprache",
			ParameterCategory.OTHER, LanguageTag.class, () -> NIL, LanguageTag::decode);

	private final LanguageCode language;
	private final CountryCode country;
	private final Name name;

	private LanguageTag(LanguageCode language, CountryCode country, Name name) {
		this.language = language;
		this.country = country;
		this.name = name;
	}

	private static LanguageTag of(String language, String country) {
		return new LanguageTag(LanguageCode.valueOf(language), CountryCode.valueOf(country), Name.NIL);
	}

	/** The tag of language and country, with its own name (NIL for the locale's display name). */
	public static LanguageTag valueOf(LanguageCode language, CountryCode country, Name name) {
		if (language.isNIL()) {
			return NIL;
		}
		return new LanguageTag(language, country, name == null ? Name.NIL : name);
	}

	/** The tag of a Java locale. */
	public static LanguageTag valueOf(Locale locale) {
		if (locale == null || locale.getLanguage().isEmpty()) {
			return NIL;
		}
		return new LanguageTag(LanguageCode.valueOf(locale.getLanguage()), CountryCode.valueOf(locale.getCountry()),
				Name.NIL);
	}

	/** Reads the key form ({@code de_DE}, with the tag's own name after a further '_' if it has one). */
	private static LanguageTag decode(String key) {
		String[] parts = key.split("_", 3);
		if (parts.length < 2) {
			throw new InvalidDataException("Ungültige Sprache: '" + key + "'");
		}
		return valueOf(LanguageCode.valueOf(parts[0]), CountryCode.valueOf(parts[1]),
				parts.length > 2 ? Name.valueOf(parts[2]) : Name.NIL);
	}

	/** The Java locale of this tag; the root locale for NIL. */
	public Locale getLocale() {
		return isNIL() ? Locale.ROOT : new Locale(language.stringValue(), country.stringValue());
	}

	/** The key form, e.g. {@code de_DE}. */
	public Text getLanguageTag() {
		return Text.valueOf(encode());
	}

	/** The name of the language: its own name, or the German display name of its locale. */
	public Name getName() {
		if (!name.isNIL()) {
			return name;
		}
		return isNIL() ? Name.NIL : Name.valueOf(getLocale().getDisplayName(Locale.GERMANY));
	}

	@Override
	protected Object value() {
		return isNIL() ? null : encode();
	}

	@Override
	public boolean isNIL() {
		return language.isNIL();
	}

	@Override
	public String encode() {
		if (language.isNIL()) {
			return "";
		}
		String key = language.stringValue() + "_" + country.stringValue();
		return name.isNIL() ? key : key + "_" + name.stringValue();
	}

	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf(getName().stringValue());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LanguageTag && Objects.equals(value(), ((LanguageTag) obj).value());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value());
	}

	@Override
	public DataType<LanguageTag> getDataType() {
		return TYPE;
	}
}
