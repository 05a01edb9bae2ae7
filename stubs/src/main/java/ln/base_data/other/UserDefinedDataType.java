package ln.base_data.other;

/** Stands in for the framework type {@code ln.base_data.other.UserDefinedDataType}. */
public class UserDefinedDataType<T> extends ln.base_data.DataType<T> {
}
