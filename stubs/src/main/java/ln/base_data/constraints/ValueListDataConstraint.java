package ln.base_data.constraints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIName;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.ValueListDataConstraint}: only the values of a fixed
 * set are valid; values may have display names.
 *
 * @param <T> the value class
 */
public class ValueListDataConstraint<T> extends DataConstraint<T> {

	private static final long serialVersionUID = 1L;

	private final List<T> validValues = new ArrayList<>();
	private final Map<T, UIName> displayNames = new LinkedHashMap<>();

	public ValueListDataConstraint(ISet<T> validValues) {
		for (T value : validValues) {
			this.validValues.add(value);
		}
	}

	public ValueListDataConstraint(ISet<T> validValues, ILinkedMap<T, UIName> displayNames) {
		this(validValues);
		for (RMap.Entry<T, UIName> e : displayNames) {
			this.displayNames.put(e.key(), e.value());
		}
	}

	/** The display name of each value, as the function gives it. */
	public static <T> ILinkedMap<T, UIName> createTranslationMap(Iterable<? extends T> values,
			Function<? super T, UIName> displayName) {
		List<RMap.Entry<T, UIName>> entries = new ArrayList<>();
		for (T value : values) {
			entries.add(RMap.Entry.of(value, displayName.apply(value)));
		}
		return ILinkedMap.ofAll(entries);
	}

	/** The valid values, in their order. */
	public RSet<T> getValidValues() {
		return ISet.ofAll(validValues);
	}

	/** The display name of the value; NIL if it has none. */
	public UIName getDisplayName(T value) {
		UIName name = displayNames.get(value);
		return name == null ? UIName.NIL : name;
	}

	@Override
	public T accept(T value) {
		if (value == null || value instanceof Data && ((Data<?>) value).isNIL() || validValues.contains(value)) {
			return value;
		}
		throw new InvalidDataException("Der Wert '" + value + "' ist nicht in der Werteliste enthalten");
	}

	@Override
	protected Object[] parameters() {
		return new Object[] { validValues, displayNames };
	}
}
