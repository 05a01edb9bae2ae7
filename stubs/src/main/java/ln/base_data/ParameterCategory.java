package ln.base_data;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import ln.base_data.i18n.UIText;

/** Stands in for the framework type {@code ln.base_data.ParameterCategory}: the group a data type belongs to. */
public enum ParameterCategory {
	STRING("Text"), NUMBER("Zahl"), TIME("Zeit"), OTHER("Sonstige"), CONNECTION("Verbindung"), NONE("Keine");

	/** The categories a field of a data row can have. */
	public static final Set<ParameterCategory> FIELD_CATEGORIES = Collections
			.unmodifiableSet(EnumSet.of(STRING, NUMBER, TIME, OTHER));

	/** The categories whose types a user can choose. */
	public static final Set<ParameterCategory> SELECTABLE_CATEGORIES = Collections
			.unmodifiableSet(EnumSet.of(STRING, NUMBER, TIME, OTHER, CONNECTION));

	private final String nameDE;

	ParameterCategory(String nameDE) {
		this.nameDE = nameDE;
	}

	/** The display name of the category. */
	public UIText getName() {
		return UIText.DE(nameDE);
	}
}
