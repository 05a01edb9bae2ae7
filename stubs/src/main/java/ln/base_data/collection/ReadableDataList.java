package ln.base_data.collection;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.collection.ReadableDataList}: an immutable list of values, itself
 * a value. NIL (no list) differs from the empty list; both iterate as empty.
 *
 * @param <T> the element class
 */
public final class ReadableDataList<T> extends Data<ReadableDataList<T>> implements RList<T> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private static final ReadableDataList NIL = new ReadableDataList<>(null);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final DataType<ReadableDataList> TYPE = new AbstractDataType<>(401, "ReadableDataList", "Liste",
			ParameterCategory.OTHER, ReadableDataList.class, () -> NIL, ReadableDataList::decode);

	private final List<T> list;

	private ReadableDataList(List<T> list) {
		this.list = list;
	}

	/** The NIL list, typed for the caller. */
	@SuppressWarnings("unchecked")
	public static <T> ReadableDataList<T> GENERIC_NIL() {
		return NIL;
	}

	/** The list of the given elements, in order. */
	public static <T> ReadableDataList<T> valueOf(IList<? extends T> elements) {
		List<T> copy = new ArrayList<>();
		for (T element : elements) {
			copy.add(element);
		}
		return new ReadableDataList<>(Collections.unmodifiableList(copy));
	}

	/** The list of the elements of a JDK list, in order. */
	public static <T> ReadableDataList<T> valueOf(List<? extends T> elements) {
		return new ReadableDataList<>(Collections.unmodifiableList(new ArrayList<>(elements)));
	}

	private static ReadableDataList<Data> decode(String encoded) {
		List<Data> items = new ArrayList<>();
		for (String part : DataUtils.splitEncoded(encoded.substring(1))) {
			items.add(DataUtils.decodeData(part));
		}
		return new ReadableDataList<>(Collections.unmodifiableList(items));
	}

	private List<T> items() {
		return list == null ? Collections.emptyList() : list;
	}

	@Override
	protected Object value() {
		return list;
	}

	/** Each element with its type, after a leading '[' (so that the empty list is not NIL). */
	@Override
	public String encode() {
		if (list == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		for (T element : list) {
			parts.add(DataUtils.encodeData((Data) element));
		}
		return "[" + DataUtils.joinEncoded(parts);
	}

	/** The display forms of the elements, separated by ", ". */
	@Override
	public Text format(DataFormatContext context) {
		if (list == null) {
			return Text.NIL;
		}
		StringBuilder sb = new StringBuilder();
		for (T element : list) {
			sb.append(sb.length() > 0 ? ", " : "").append(((Data) element).format(context).stringValue());
		}
		return Text.valueOf("[" + sb + "]");
	}

	@Override
	public Iterator<T> iterator() {
		return items().iterator();
	}

	@Override
	public int size() {
		return items().size();
	}

	public boolean isEmpty() {
		return items().isEmpty();
	}

	public T get(int index) {
		return items().get(index);
	}

	/** The first element, or {@code null} if the list is empty. */
	public T first() {
		return isEmpty() ? null : list.get(0);
	}

	public boolean contains(Object element) {
		return items().contains(element);
	}

	/** The list without repeated elements, each at its first place. */
	public ReadableDataList<T> distinct() {
		return new ReadableDataList<>(Collections.unmodifiableList(new ArrayList<>(new LinkedHashSet<>(items()))));
	}

	/** The elements in the given array, or in a new one of its type if it is too small. */
	public T[] toArray(T[] array) {
		return items().toArray(array);
	}

	/** The elements in a new array of the given element class. */
	@SuppressWarnings("unchecked")
	public T[] toArray(Class<T> elementClass) {
		return items().toArray((T[]) Array.newInstance(elementClass, size()));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public DataType<ReadableDataList<T>> getDataType() {
		return (DataType) TYPE;
	}
}
