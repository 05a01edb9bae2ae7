/*
 * Upgrades a JDBC data-model table element. Attribute conversion copies attributes and resets two
 * per-element lists, and content conversion collects DataColumn and DataRow children into those
 * lists instead of returning them. Additional content then emits a ColumnMetaData element built
 * from the columns, followed by one new DataRow per old row. Each column's legacy DataType is kept
 * in column order, so a cell's column index picks the type that reads its old value and re-encodes
 * it in the new data format.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;

import java.util.ArrayList;
import java.util.List;

import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converter that transforms DataColumn elements to ColumnMetaData and
 * converts the values of DataRow elements to the new data format.
 */
public class JDBCDataModelTableElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext>
{
	static final String elementClassName = "com.calnolio.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement";
	/**
	 * Filled between convertAttributesToNextVersion and getAdditionalContentForNextVersion of the
	 * same element, so a converter instance handles one element at a time.
	 */
	private List<LNElement> dataColumnElements;
	private List<LNElement> dataRowElements;

	public JDBCDataModelTableElementConverter()
	{
		super(elementClassName);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		dataColumnElements = new ArrayList<LNElement>();
		dataRowElements = new ArrayList<LNElement>();
		copyAttributes(old, _new);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		throw new UnsupportedOperationException("no converting to previous version");
	}

	@Override
	protected LNElement convertContentToNextVersion(LNElement _new, ScriptXMLTransformerContext context)
	{
		if (_new.getName().equals("DataColumn"))
		{
			dataColumnElements.add(_new);
			return null;
		}
		else if (_new.getName().equals("DataRow"))
		{
			dataRowElements.add(_new);
			return null;
		}
		else
			return super.convertContentToNextVersion(_new, context);
	}

	@Override
	protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context)
	{
		// Starts from the superclass's additional content, which therefore comes before the column
		// metadata and the rows.
		List<LNElement> list = new ArrayList<LNElement>(super.getAdditionalContentForNextVersion(context));

		// ColumnMetaData
		LNElement columnMetaData = new LNElement("ColumnMetaData");
		List<DataType> dataTypes = new ArrayList<DataType>(dataColumnElements.size());
		for (LNElement dataColumn : dataColumnElements)
		{
			LNElement dataTypeElem = dataColumn.getChild("DataType");
			DataType dataType;
			// A nested DataType element takes precedence; otherwise the type is parsed from the
			// column's dataType attribute string.
			if (dataTypeElem == null)
				dataType = DataTypes.fromString(XMLUtil.getString(dataColumn, "dataType"));
			else
				dataType = DataType.createDataTypeFrom(dataTypeElem);
			// dataTypes follows the order in which the DataColumn children arrived, and row cells
			// rely on that position.
			dataTypes.add(dataType);

			LNElement newColumn = V2013_2_LegacyUtil.handleColumnConfiguration(context, dataColumn, false);
			columnMetaData.addChild(newColumn);
		}
		list.add(columnMetaData);

		// DataRows
		for (LNElement dataRowElement : dataRowElements)
		{
			LNElement newDataRow = new LNElement("DataRow");
			for (LNElement columnElement : dataRowElement.getChildren("Column"))
			{
				LNElement newColumnElement = new LNElement("Column");
				// The cell's column attribute is a zero-based index into dataTypes; for example,
				// column="2" uses the third DataColumn's type, and an index at or above the column
				// count makes dataTypes.get throw IndexOutOfBoundsException.
				int colIndex = XMLUtil.getInteger(columnElement, "column");
				newColumnElement.setAttribute("column", XMLUtil.toString(colIndex));

				DataType dataType = dataTypes.get(colIndex);
				LNElement dataValueElement = columnElement.getChild("DataValue");
				// A cell without a DataValue child takes the type's null value instead of being
				// skipped, so every old cell yields a new Column.
				Data dataValue = dataValueElement == null ? dataType.nullValue() : dataType.fromXMLElement(dataValueElement);
				Data dataValueCopy = dataValue;

				// transform each DataValue
				LNElement newDataElement = new LNElement("DataValue");
				// The legacy value is converted into the new data model through the type's
				// parameter data type and stored XML-encoded in the data attribute.
				ln.base_data.Data newData = dataType.getParameterDataType().loadFromOldData(dataValueCopy);
				newDataElement.setAttribute("data", Encodings.encodeToXML(newData));
				newColumnElement.addChild(newDataElement);

				newDataRow.addChild(newColumnElement);
			}
			list.add(newDataRow);
		}

		return list;
	}
}
