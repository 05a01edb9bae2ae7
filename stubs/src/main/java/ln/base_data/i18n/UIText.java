package ln.base_data.i18n;

/** Stands in for the framework type {@code ln.base_data.i18n.UIText}. */
public class UIText extends ln.base_data.Data<Object> {
}
