/*
 * Base for value source configurations that fixes the value source type at construction and builds
 * shared behaviour on it. Subclasses supply getDataType, which createDataColumn uses to retype a
 * column. They also supply doFillProperties, which fillProperties calls after writing the type
 * key. Equality and hashing rest only on the runtime class and the value source type.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import org.jetbrains.annotations.Nullable;

//package visible, but shadowed by ValueSourceConfiguration API interface
abstract class AbstractValueSourceConfiguration<T> implements ValueSourceConfiguration<T> {

	private final ValueSourceType valueSource;

	protected AbstractValueSourceConfiguration(ValueSourceType valueSource) {
		this.valueSource = valueSource;
	}

	@Override
	public final ValueSourceType getValueSource() {
		return valueSource;
	}

	@Override
	public final DataColumn createDataColumn(DataColumn dataColumn) {
		UserDefinedDataType dataType = getDataType(dataColumn);
		if (dataType != null) {
			return new DataColumn(dataColumn.getColumnName(), dataColumn.getIdentifier().stringValue(), dataType,
					dataColumn.isPrimaryKey(), dataColumn.getSpecialColumnFeature());
		}
		return dataColumn;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AbstractValueSourceConfiguration<?> that = (AbstractValueSourceConfiguration<?>)o;

		// Only the value source type is compared, so subclass fields do not affect equality.
		return valueSource == that.valueSource;
	}

	@Override
	public int hashCode() {
		return valueSource != null ? valueSource.hashCode() : 0;
	}

	@Override
	public final void fillProperties(String prefix, Map<String, Data> result) {
		// For prefix "a" this writes key "a.valueSourceType" with the enum constant's name, which
		// is the key ValueSourceConfiguration.create reads back.
		result.put(prefix + "." + ValueSourceConfiguration.PROPERTY_VALUE_SOURCE, Text.valueOf(valueSource.name()));
		doFillProperties(prefix, result);
	}

	@Override
	public boolean isCurrentValueSupportedBySource(DataProvider data, Data currentValue) {
		return true;
	}

	@Override
	public boolean isCurrentValueSupportedBySource(IDEContext context, Data currentValue) {
		return true;
	}

	protected abstract void doFillProperties(String prefix, Map<String, Data> result);

	@Nullable
	@Override
	public FICategoryHelper getFICategoryHelper() {
		return null;
	}
}
