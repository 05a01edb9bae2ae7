package ln.base_data.i18n;

/** Stands in for the framework type {@code ln.base_data.i18n.UITextBlock}. */
public class UITextBlock {
}
