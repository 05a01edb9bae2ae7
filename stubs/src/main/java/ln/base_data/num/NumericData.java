package ln.base_data.num;

/** Stands in for the framework type {@code ln.base_data.num.NumericData}. */
public class NumericData<T> {

	/** Stands in for the framework type {@code ln.base_data.num.NumericData.NumericDataType}. */
	public static class NumericDataType {
	}
}
