package ln.base_data.locale;

import java.util.Locale;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.locale.DataFormatContext}: the locale settings under which
 * values are shown (number and date formats, collation) and texts are translated.
 */
public interface DataFormatContext {

	/** The locale of number and date formats and of collation. */
	Locale getLocale();

	/** The language into which multilingual texts are translated. */
	default LanguageTag getLanguageTag() {
		return LanguageTag.valueOf(getLocale());
	}

	/** The display form of the value in this context. */
	default Text format(Data data) {
		return data == null ? Text.NIL : data.format(this);
	}
}
