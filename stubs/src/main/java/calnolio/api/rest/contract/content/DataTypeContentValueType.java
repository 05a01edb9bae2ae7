package calnolio.api.rest.contract.content;

import ln.base_data.DataType;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.DataTypeContentValueType}: content of a data type. */
public class DataTypeContentValueType implements ContentValueType {
	private final Name name;
	private final DataType dataType;

	public DataTypeContentValueType(Name name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return "";
	}

	public DataType getDataType() {
		return dataType;
	}
}
