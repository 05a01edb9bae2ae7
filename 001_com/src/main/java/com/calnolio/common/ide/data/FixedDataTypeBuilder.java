/*
 * Fixed builders expose their type directly through getDataType. The static factory restores one
 * from a property map by reading the builder type name under the prefix and delegating to that
 * type's createBuilder with no resolver or owner.
 */
package com.calnolio.common.ide.data;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

/**
 * <p>
 * DataTypeBuilder for handling data types explicitly defined (non dynamic).
 * </p>
 */
public interface FixedDataTypeBuilder extends DataTypeBuilder {
	public static FixedDataTypeBuilder createDataTypeBuilder(String prefix,
			Map<String, Data> properties) {
		DataTypeBuilderType type = DataTypeBuilderType.valueOf(((Text) properties
				.get(prefix + ".dataTypeBuilderType")).stringValue());
		return (FixedDataTypeBuilder) type.createBuilder(null, null, prefix, properties);
	}

	UserDefinedDataType getDataType();

}
