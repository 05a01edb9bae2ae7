package ln.base_data.i18n;

import java.util.Collections;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.UIName}: a user-visible name in several languages; built
 * like {@link UIText}. Its texts follow the rules of {@link Name}.
 */
public class UIName extends UIUnicodeData<UIName> {

	private static final long serialVersionUID = 1L;

	public static final UIName NIL = new UIName(Collections.emptyMap());

	public static final DataType<UIName> TYPE = new AbstractDataType<>(221, "UIName", "Name (mehrsprachig)",
			ParameterCategory.STRING, UIName.class, () -> NIL, s -> new UIName(decodeTexts(s)));

	protected UIName(Map<LanguageTag, String> texts) {
		super(texts);
	}

	/** The German name. */
	public static UIName DE(String name) {
		return name == null ? NIL : new UIName(single(LanguageTag.de_DE, name));
	}

	/** A language-independent name. */
	public static UIName GLOBAL(String name) {
		return name == null ? NIL : new UIName(single(LanguageTag.NIL, name));
	}

	/** The name in the given language; further languages follow with {@code text(..)}. */
	public static UIUnicodeBuilder.TextPart name(LanguageTag language, String name) {
		return new UIUnicodeBuilder.TextPart(UIName::new).text(language, name);
	}

	/** A language-independent name with placeholders; {@code build()} gives the name. */
	public static UIUnicodeBuilder.ParamPart<UIName> nameGlobal(String name) {
		return new UIUnicodeBuilder.ParamPart<>(UIName::new, single(LanguageTag.NIL, name));
	}

	/** The name in the language of the context. */
	public Name translate(DataFormatContext context) {
		return isNIL() ? Name.NIL : Name.valueOf(translateString(context));
	}

	/** The name in the language of the display. */
	public Name translateToName() {
		return translate(DisplayDataFormatContextManager.getDisplayDataFormatContext(null));
	}

	@Override
	@SuppressWarnings("unchecked")
	public ReadableDataMap<LanguageTag, Name> getLocalizedTexts() {
		return (ReadableDataMap<LanguageTag, Name>) super.getLocalizedTexts();
	}

	@Override
	protected UIName create(Map<LanguageTag, String> texts) {
		return new UIName(texts);
	}

	@Override
	protected Name toUnicode(String text) {
		return Name.valueOf(text);
	}

	@Override
	public DataType<UIName> getDataType() {
		return TYPE;
	}
}
