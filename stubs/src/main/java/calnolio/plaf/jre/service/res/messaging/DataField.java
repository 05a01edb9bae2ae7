package calnolio.plaf.jre.service.res.messaging;

import ln.base_data.DataType;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.DataField}: a column a reader of a message is asked for: its name, its data type and whether the message may lack it. */
public final class DataField {
	private final String name;
	private final DataType dataType;
	private final boolean optional;

	private DataField(String name, DataType dataType, boolean optional) {
		this.name = name;
		this.dataType = dataType;
		this.optional = optional;
	}

	/**
	 * @param optional {@code true} when a message without the column is fine (its value is then the default the
	 *            reader is given), {@code false} when such a message is rejected
	 */
	public static DataField valueOf(String name, DataType dataType, boolean optional) {
		return new DataField(name, dataType, optional);
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public boolean isOptional() {
		return optional;
	}

	@Override
	public String toString() {
		return name;
	}
}
