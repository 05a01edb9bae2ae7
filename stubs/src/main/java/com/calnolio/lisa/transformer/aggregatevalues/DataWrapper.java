package com.calnolio.lisa.transformer.aggregatevalues;

import java.math.BigDecimal;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.num.Int64;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.transformer.aggregatevalues.DataWrapper}.
 * <p>
 * The running state of one aggregate of a group: how many values were counted, their sum, the smallest and largest
 * value, and the type of the values; {@link #getResultData()} gives the aggregate's value.
 */
public class DataWrapper {
	private final AggregateFunction function;
	private DataType<?> type;
	private long count;
	private BigDecimal sum = BigDecimal.ZERO;
	private Data<?> min;
	private Data<?> max;

	DataWrapper(AggregateFunction function) {
		this.function = function;
	}

	void add(Data<?> value) {
		if (type == null) {
			type = value.getDataType();
		}
		count++;
		Object number = DataUtil.getJavaObject(value);
		if (number instanceof Number) {
			sum = sum.add(new BigDecimal(number.toString()));
		}
		if (min == null || compare(value, min) < 0) {
			min = value;
		}
		if (max == null || compare(value, max) > 0) {
			max = value;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Data<?> a, Data<?> b) {
		Object x = DataUtil.getJavaObject(a);
		Object y = DataUtil.getJavaObject(b);
		if (x instanceof Number && y instanceof Number) {
			return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
		}
		if (x instanceof Comparable && x.getClass() == (y == null ? null : y.getClass())) {
			return ((Comparable) x).compareTo(y);
		}
		return a.encode().compareTo(b.encode());
	}

	void countNIL() {
		count++;
	}

	/** @return the aggregate: the count as Int64; sum and average in the values' type; the smallest or largest value */
	@SuppressWarnings("rawtypes")
	public Data getResultData() {
		switch (function) {
			case COUNT:
				return Int64.valueOf(count);
			case SUM:
				return type == null ? null : DataUtil.convertValue((DataType) type, sum);
			case AVERAGE:
				return type == null || count == 0 ? null
						: DataUtil.convertValue((DataType) type,
								sum.divide(BigDecimal.valueOf(count), 18, java.math.RoundingMode.HALF_UP).stripTrailingZeros());
			case MIN:
				return min;
			default:
				return max;
		}
	}
}
