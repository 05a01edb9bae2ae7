package ln.modeling;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.modeling.NameableSupport}: the observable ID of something that can be named. */
public class NameableSupport {

	private final ObjectProperty<Text> id = new SimpleObjectProperty<>(Text.NIL);

	public NameableSupport() {
	}

	/** The ID (NIL until set). */
	public ObjectProperty<Text> propID() {
		return id;
	}
}
