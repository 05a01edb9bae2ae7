package ln.base_data.i18n;

/** Stands in for the framework type {@code ln.base_data.i18n.UIName}. */
public class UIName extends ln.base_data.Data<Object> {
}
