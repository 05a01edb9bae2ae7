package com.calnolio.lisa.datawrapper.legacy;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.DataColumn}.
 * <p>
 * A column of a table of older stored scripts.
 */
public class DataColumn {

	/** The special meaning of a column. */
	public enum SpecialColumnFeature {
		DISPLAY_NAME, HIERARCHY_LEVEL, SYMBOL, ROW_FORMAT
	}

	private final String columnName;
	private final DataType dataType;
	private boolean primaryKey;
	private SpecialColumnFeature specialColumnFeature;

	public DataColumn(String columnName, DataType dataType, boolean primaryKey,
			SpecialColumnFeature specialColumnFeature) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.primaryKey = primaryKey;
		this.specialColumnFeature = specialColumnFeature;
	}

	/** Reads a {@code DataColumn} element: name, type (child {@code DataType} or attribute {@code dataType}), key, feature. */
	static DataColumn fromXMLElement(LNElement element) {
		String name = element.getAttribute("name") != null ? element.getAttribute("name")
				: element.getAttribute("columnName");
		LNElement typeElement = element.getChild("DataType");
		DataType type = typeElement != null ? DataType.createDataTypeFrom(typeElement)
				: DataTypes.fromString(element.getAttribute("dataType"));
		String feature = element.getAttribute("specialColumnFeature");
		return new DataColumn(name, type, Boolean.parseBoolean(element.getAttribute("primaryKey")),
				feature == null || feature.isEmpty() ? null : SpecialColumnFeature.valueOf(feature));
	}

	LNElement getXMLElement() {
		LNElement element = new LNElement("DataColumn");
		element.setAttribute("name", columnName);
		element.setAttribute("primaryKey", String.valueOf(primaryKey));
		if (specialColumnFeature != null) {
			element.setAttribute("specialColumnFeature", specialColumnFeature.name());
		}
		element.addChild(dataType.getXMLElement("DataType"));
		return element;
	}

	public String getColumnName() {
		return columnName;
	}

	public DataType getDataType() {
		return dataType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public SpecialColumnFeature getSpecialColumnFeature() {
		return specialColumnFeature;
	}

	public void setSpecialColumnFeature(SpecialColumnFeature specialColumnFeature) {
		this.specialColumnFeature = specialColumnFeature;
	}
}
