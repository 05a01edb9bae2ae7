package ln.base_data.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.text.IdentifierPath}: a dotted path of identifiers, such as a
 * package or a qualified class name ({@code a.b.C}). Its string form joins the identifiers with '.'.
 */
public class IdentifierPath extends Data<IdentifierPath> {

	private static final long serialVersionUID = 1L;

	public static final IdentifierPath NIL = new IdentifierPath(Collections.emptyList());

	public static final DataType<IdentifierPath> TYPE = new AbstractDataType<>(211, "IdentifierPath",
			"Bezeichnerpfad", ParameterCategory.STRING, IdentifierPath.class, () -> NIL, IdentifierPath::valueOf);

	private final List<Identifier> identifiers;

	private IdentifierPath(List<Identifier> identifiers) {
		this.identifiers = identifiers;
	}

	/** The path of the given identifiers; NIL ones are left out, none gives NIL. */
	public static IdentifierPath valueOf(Identifier... identifiers) {
		List<Identifier> list = new ArrayList<>();
		for (Identifier identifier : identifiers) {
			if (identifier != null && !identifier.isNIL()) {
				list.add(identifier);
			}
		}
		return list.isEmpty() ? NIL : new IdentifierPath(Collections.unmodifiableList(list));
	}

	/**
	 * Reads a dotted path; {@code null} and the empty text give NIL.
	 *
	 * @throws ln.base_data.InvalidDataException if a part is not a valid identifier
	 */
	public static IdentifierPath valueOf(String path) {
		if (path == null || path.isEmpty()) {
			return NIL;
		}
		return valueOf(Arrays.stream(path.split("\\.", -1)).map(Identifier::valueOf).toArray(Identifier[]::new));
	}

	/** This path followed by the given identifier. */
	public IdentifierPath append(Identifier identifier) {
		List<Identifier> list = new ArrayList<>(identifiers);
		list.add(identifier);
		return valueOf(list.toArray(new Identifier[0]));
	}

	/** The number of identifiers. */
	public int length() {
		return identifiers.size();
	}

	/** The identifier at the index. */
	public Identifier get(int index) {
		return identifiers.get(index);
	}

	/** The dotted form, the empty string for NIL. */
	public String stringValue() {
		return identifiers.stream().map(Identifier::stringValue).collect(Collectors.joining("."));
	}

	@Override
	protected Object value() {
		return identifiers.isEmpty() ? null : identifiers;
	}

	@Override
	public String encode() {
		return stringValue();
	}

	@Override
	public DataType<IdentifierPath> getDataType() {
		return TYPE;
	}
}
