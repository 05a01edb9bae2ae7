package ln.base_data.other;

import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.lisa.util.Resources;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.other.RowFormat}: the row format of a tree table row, as a value.
 * It holds the format id of {@link Resources} ({@code Resources.getInstance().getRowFormat(id)} gives the format).
 */
public final class RowFormat extends Data<RowFormat> {

	private static final long serialVersionUID = 1L;

	private static final Map<Integer, RowFormat> BY_ID = new LinkedHashMap<>();

	public static final RowFormat NIL = new RowFormat(null);
	public static final RowFormat FORMAT_CONTENT_BLACK = of(Resources.FORMAT_CONTENT_BLACK);
	public static final RowFormat FORMAT_CONTENT_BLACK_BOLD = of(20); // Resources.FORMAT_CONTENT_BLACK_BOLD
	public static final RowFormat FORMAT_CONTENT_BLUE = of(Resources.FORMAT_CONTENT_BLUE);
	public static final RowFormat FORMAT_CONTENT_GRAY = of(Resources.FORMAT_CONTENT_GRAY);
	public static final RowFormat FORMAT_FOLDER_1_BLUE = of(Resources.FORMAT_FOLDER_1_BLUE);
	public static final RowFormat FORMAT_FOLDER_3_GREEN = of(21); // Resources.FORMAT_FOLDER_3_GREEN
	public static final RowFormat FORMAT_FOLDER_4_STANDARD = of(Resources.FORMAT_FOLDER_4_STANDARD);

	public static final DataType<RowFormat> TYPE = new AbstractDataType<>(13, "RowFormat", "Zeilenformat",
			ParameterCategory.OTHER, RowFormat.class, () -> NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final Integer id;

	private RowFormat(Integer id) {
		this.id = id;
	}

	private static RowFormat of(int id) {
		RowFormat format = new RowFormat(id);
		BY_ID.put(id, format);
		return format;
	}

	/** The row format with the id; {@code null} gives NIL. */
	public static RowFormat valueOf(Integer id) {
		if (id == null) {
			return NIL;
		}
		RowFormat known = BY_ID.get(id);
		return known != null ? known : new RowFormat(id);
	}

	/**
	 * The row format with the id.
	 *
	 * @throws InvalidDataException for a negative id
	 */
	public static RowFormat valueOf(int id) {
		if (id < 0) {
			throw new InvalidDataException("Ungültiges Zeilenformat: " + id);
		}
		return valueOf(Integer.valueOf(id));
	}

	/** The format id of {@link Resources}; 0 for NIL. */
	public int getRowFormatID() {
		return id == null ? 0 : id;
	}

	@Override
	protected Object value() {
		return id;
	}

	@Override
	public DataType<RowFormat> getDataType() {
		return TYPE;
	}
}
