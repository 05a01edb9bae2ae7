package ln.base_data.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.set.ISet;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.collection.ReadableDataSet}: an immutable set of values (in
 * insertion order), itself a value.
 *
 * @param <T> the element class
 */
public final class ReadableDataSet<T> extends Data<ReadableDataSet<T>> implements ObjectIterable<T> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private static final ReadableDataSet NIL = new ReadableDataSet<>(null);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final DataType<ReadableDataSet> TYPE = new AbstractDataType<>(403, "ReadableDataSet", "Menge",
			ParameterCategory.OTHER, ReadableDataSet.class, () -> NIL, ReadableDataSet::decode);

	private final Set<T> set;

	private ReadableDataSet(Set<T> set) {
		this.set = set;
	}

	/** The set of the given elements. */
	public static <T> ReadableDataSet<T> valueOf(ISet<? extends T> elements) {
		Set<T> copy = new LinkedHashSet<>();
		for (T element : elements) {
			copy.add(element);
		}
		return new ReadableDataSet<>(Collections.unmodifiableSet(copy));
	}

	private static ReadableDataSet<Data> decode(String encoded) {
		Set<Data> items = new LinkedHashSet<>();
		for (String part : DataUtils.splitEncoded(encoded.substring(1))) {
			items.add(DataUtils.decodeData(part));
		}
		return new ReadableDataSet<>(Collections.unmodifiableSet(items));
	}

	@Override
	protected Object value() {
		return set;
	}

	/** Each element with its type, after a leading '{' (so that the empty set is not NIL). */
	@Override
	public String encode() {
		if (set == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		for (T element : set) {
			parts.add(DataUtils.encodeData((Data) element));
		}
		return "{" + DataUtils.joinEncoded(parts);
	}

	/** The display forms of the elements, separated by ", ". */
	@Override
	public Text format(DataFormatContext context) {
		if (set == null) {
			return Text.NIL;
		}
		StringBuilder sb = new StringBuilder();
		for (T element : set) {
			sb.append(sb.length() > 0 ? ", " : "").append(((Data) element).format(context).stringValue());
		}
		return Text.valueOf("{" + sb + "}");
	}

	@Override
	public Iterator<T> iterator() {
		return set == null ? Collections.emptyIterator() : set.iterator();
	}

	public int size() {
		return set == null ? 0 : set.size();
	}

	public boolean contains(Object element) {
		return set != null && set.contains(element);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public DataType<ReadableDataSet<T>> getDataType() {
		return (DataType) TYPE;
	}
}
