package ln.base_data.i18n;

import java.util.Collections;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.TextBlock;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.UITextBlock}: a user-visible multi-line text (a message) in
 * several languages; built like {@link UIText}.
 */
public class UITextBlock extends UIUnicodeData<UITextBlock> {

	private static final long serialVersionUID = 1L;

	public static final UITextBlock NIL = new UITextBlock(Collections.emptyMap());

	public static final DataType<UITextBlock> TYPE = new AbstractDataType<>(222, "UITextBlock",
			"Textblock (mehrsprachig)", ParameterCategory.STRING, UITextBlock.class, () -> NIL,
			s -> new UITextBlock(decodeTexts(s)));

	protected UITextBlock(Map<LanguageTag, String> texts) {
		super(texts);
	}

	/** The German text. */
	public static UITextBlock DE(String text) {
		return text == null ? NIL : new UITextBlock(single(LanguageTag.de_DE, text));
	}

	/** The German text with placeholders; {@code build()} gives the text. */
	public static UIUnicodeBuilder.ParamPart<UITextBlock> textDE(String text) {
		return new UIUnicodeBuilder.ParamPart<>(UITextBlock::new, single(LanguageTag.de_DE, text));
	}

	/** A language-independent text with placeholders; {@code build()} gives the text. */
	public static UIUnicodeBuilder.ParamPart<UITextBlock> textGlobal(String text) {
		return new UIUnicodeBuilder.ParamPart<>(UITextBlock::new, single(LanguageTag.NIL, text));
	}

	@Override
	@SuppressWarnings("unchecked")
	public ReadableDataMap<LanguageTag, TextBlock> getLocalizedTexts() {
		return (ReadableDataMap<LanguageTag, TextBlock>) super.getLocalizedTexts();
	}

	@Override
	protected UITextBlock create(Map<LanguageTag, String> texts) {
		return new UITextBlock(texts);
	}

	@Override
	protected TextBlock toUnicode(String text) {
		return TextBlock.valueOf(text);
	}

	@Override
	public DataType<UITextBlock> getDataType() {
		return TYPE;
	}
}
