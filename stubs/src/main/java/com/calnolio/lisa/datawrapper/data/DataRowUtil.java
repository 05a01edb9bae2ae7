package com.calnolio.lisa.datawrapper.data;

import com.calnolio.lisa.datawrapper.DataUtil;

/** Copies values between rows by column name; a helper of the data row stand-ins. */
final class DataRowUtil {
	private DataRowUtil() {
	}

	static void load(InputDataRow target, InputDataRow source) {
		DataRowMetaData targetMeta = target.getMetaData();
		DataRowMetaData sourceMeta = source.getMetaData();
		boolean sameColumns = targetMeta == sourceMeta || targetMeta.equals(sourceMeta);
		for (int i = 0; i < target.values.length; i++) {
			int sourceIndex = sameColumns ? i : sourceMeta.getColumnIndex(targetMeta.getColumnName(i));
			target.values[i] = sourceIndex < 0 ? targetMeta.getDataType(i).NIL()
					: sameColumns ? source.values[i]
							: DataUtil.convertValue(targetMeta.getDataType(i), source.values[sourceIndex]);
		}
	}
}
