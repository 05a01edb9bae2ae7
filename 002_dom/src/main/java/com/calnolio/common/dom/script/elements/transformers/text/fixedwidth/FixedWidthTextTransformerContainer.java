/*
 * Holds the settings for cutting a text column into fixed-width fields: the input column, number
 * separators, a date format and an ordered list of FieldRow entries whose lengths lay out
 * consecutive character ranges. Package-private setters each report whether the value changed, and
 * collectErrors validates the whole set. createResultContainer builds a fresh container in which
 * separators and field names pass through TextConverterUtil.replaceCharacters for the given
 * element and context. XML writing and reading use matching attribute names, and FieldRow data
 * type builders take part in node listener registration and removal.
 */
package com.calnolio.common.dom.script.elements.transformers.text.fixedwidth;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.Date;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class FixedWidthTextTransformerContainer
{
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private String inputColumn;
	private final List<FieldRow> fieldRows = new ArrayList<>();
	private String decimalSeparator;
	private String thousandsGroupMarker;
	private Date.Format dateFormat;

	/**
	 * Defaults for new containers: comma decimal separator, dot thousands marker and D_M_YYYY date
	 * format. The input column stays null and the field list stays empty.
	 */
	public FixedWidthTextTransformerContainer()
	{
		decimalSeparator = ",";
		thousandsGroupMarker = ".";
		dateFormat = Date.Format.D_M_YYYY;
	}

	public FixedWidthTextTransformerContainer(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		loadFromXML(importExportHandler, xmlNode);
	}

	public void addChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Setters return true only when the value differs, so callers can tell whether anything
	 * changed.
	 */
	boolean setInputColumn(String inputColumn)
	{
		if(!Util.equals(this.inputColumn, inputColumn))
		{
			this.inputColumn = inputColumn;
			return true;
		}
		return false;
	}

	boolean setDecimalSeparator(String decimalSeparator)
	{
		if(!Util.equals(this.decimalSeparator, decimalSeparator))
		{
			this.decimalSeparator = decimalSeparator;
			return true;
		}
		return false;
	}

	boolean setThousandsGroupMarker(String thousandsGroupMarker)
	{
		if(!Util.equals(this.thousandsGroupMarker, thousandsGroupMarker))
		{
			this.thousandsGroupMarker = thousandsGroupMarker;
			return true;
		}
		return false;
	}

	boolean setDateFormat(Date.Format dateFormat)
	{
		if(this.dateFormat != dateFormat)
		{
			this.dateFormat = dateFormat;
			return true;
		}
		return false;
	}

	boolean setFieldRows(List<FieldRow> fieldRows)
	{
		// The given rows are copied into the container's own list, so later changes to the
		// caller's list do not reach it.
		if(!Util.equals(this.fieldRows, fieldRows))
		{
			this.fieldRows.clear();
			this.fieldRows.addAll(fieldRows);
			return true;
		}
		return false;
	}

	String getInputColumn()
	{
		return inputColumn;
	}

	String getDecimalSeparator()
	{
		return decimalSeparator;
	}

	String getThousandsGroupMarker()
	{
		return thousandsGroupMarker;
	}

	Date.Format getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Returns the live internal list; changes made through it bypass setFieldRows.
	 */
	List<FieldRow> getFieldRows()
	{
		return fieldRows;
	}

	List<Data> collectErrors()
	{
		List<Data> errors = new ArrayList<>();

		if(StringUtil.isEmpty(inputColumn))
			errors.add(UIText.DE("Bitte wählen Sie eine Textspalte aus!"));

		if(StringUtil.isEmpty(decimalSeparator))
			errors.add(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));

		// Only checked when a decimal separator is set, so an empty pair reports missing values
		// rather than a clash. For example, "," with "," yields this error.
		if(!StringUtil.isEmpty(decimalSeparator) && Util.equals(decimalSeparator, thousandsGroupMarker))
			errors.add(UIText.DE("Das Dezimal- und das Tausendertrennzeichen dürfen nicht übereinstimmen!"));

		if(StringUtil.isEmpty(thousandsGroupMarker))
			errors.add(UIText.DE("Bitte geben Sie das Tausendertrennzeichen an!"));


		if(fieldRows.isEmpty())
			errors.add(UIText.DE("Es ist kein Feld angegeben!"));
		else
		{
			// Row numbers in messages are 1-based, so the first field reports as row 1.
			for(int i = 0; i < fieldRows.size(); i++)
				fieldRows.get(i).validate(errors, i + 1);
		}

		return errors;
	}

	FixedWidthTextTransformerContainer createResultContainer(PipelineEntryElement element, @Nullable ScriptExecutionContext executionContext)
	{
		FixedWidthTextTransformerContainer resultContainer = new FixedWidthTextTransformerContainer();

		resultContainer.setInputColumn(inputColumn);
		// Separators and each field name go through replaceCharacters with the element and the
		// possibly null context. The input column, date format, field lengths, flags and data
		// types are copied unchanged.
		resultContainer.setDecimalSeparator(TextConverterUtil.replaceCharacters(element, this.decimalSeparator, executionContext));
		resultContainer.setThousandsGroupMarker(TextConverterUtil.replaceCharacters(element,this.thousandsGroupMarker, executionContext));
		resultContainer.setDateFormat(dateFormat);

		List<FieldRow> fieldRows = new ArrayList<>();
		for(FieldRow fieldRow : this.fieldRows)
			fieldRows.add(fieldRow.createResultFieldRow(element, executionContext));

		resultContainer.setFieldRows(fieldRows);

		return resultContainer;
	}

	void registerListeners(Set<DOMNodeListener.Subject> subjects)
	{
		for(FieldRow row : fieldRows)
			row.register(subjects);
	}

	boolean nodeKilled(AbstractDOMNode node)
	{
		boolean killed = false;
		for(FieldRow row : fieldRows)
			killed = row.nodeKilled(node) || killed;

		return killed;
	}

	void fillXMLElement(LNElement xmlNode)
	{
		xmlNode.setAttribute("inputColumn", XMLUtil.toString(inputColumn));
		// The attribute is spelled decimalSeperator here and in loadFromXML; both must match for
		// saved data to load.
		xmlNode.setAttribute("decimalSeperator", XMLUtil.toString(decimalSeparator));
		xmlNode.setAttribute("thousandsGroupMarker", XMLUtil.toString(thousandsGroupMarker));
		// The date format is stored by enum constant name, which loadFromXML resolves with
		// valueOf.
		xmlNode.setAttribute("dateFormat", XMLUtil.toString(dateFormat.name()));

		// An empty field list writes no fieldRowList child, and loading such a node leaves the
		// list empty.
		if(!fieldRows.isEmpty())
		{
			LNElement fieldRowsElement = new LNElement("fieldRowList");
			xmlNode.addChild(fieldRowsElement);

			for(FieldRow row : fieldRows)
			{
				LNElement fieldRowElement = new LNElement("fieldRow");
				row.fillXMLElement(fieldRowElement);

				fieldRowsElement.addChild(fieldRowElement);
			}
		}
	}

	private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		inputColumn = XMLUtil.getString(xmlNode, "inputColumn");
		decimalSeparator = XMLUtil.getString(xmlNode, "decimalSeperator");
		thousandsGroupMarker = XMLUtil.getString(xmlNode, "thousandsGroupMarker");
		dateFormat = Date.Format.valueOf(XMLUtil.getString(xmlNode, "dateFormat"));

		if(xmlNode.getChild("fieldRowList") != null)
			for(LNElement rowElement : (List<LNElement>) (List) xmlNode.getChild("fieldRowList").getChildren("fieldRow"))
				fieldRows.add(new FieldRow(importExportHandler, rowElement));
	}

	public static class FieldRow
	{
		private String fieldName;
		private int fieldLength;
		private boolean rowEnabled;
		private DataTypeBuilder dataTypeBuilder;

		/**
		 * Returns the 1-based first character position of a field: one plus the lengths of all
		 * earlier fields. With lengths 3, 5 and 2, the field at index 2 starts at 1 + 3 + 5 = 9.
		 */
		public static int calculateStartNumber(List<FieldRow> rows, int rowIndex)
		{
			if(rowIndex == 0)
				return 1;

			int startNumber = 1;
			for(int i = 0; i < rowIndex; i++)
		    {
				startNumber += rows.get(i).getFieldLength();
		    }

			return startNumber;
		}

		/**
		 * Returns the 1-based last character position: the sum of lengths up to and including the
		 * field. With lengths 3, 5 and 2, index 2 ends at 10, matching a start of 9 and a length
		 * of 2. An empty list gives 0.
		 */
		public static int calculateEndNumber(List<FieldRow> rows, int rowIndex)
		{
			if(rows.isEmpty())
				return 0;


			if(rowIndex == 0)
				return rows.get(0).getFieldLength();

			int endNumber = 0;
			for(int i = 0; i <= rowIndex; i++)
				endNumber += rows.get(i).getFieldLength();

			return endNumber;
		}


		/**
		 * New rows start with length 1, disabled and without a data type.
		 */
		public FieldRow(String fieldName)
		{
			this.fieldName = fieldName;
			this.fieldLength = 1;
			this.rowEnabled = false;
			this.dataTypeBuilder = null;
		}

		FieldRow(String fieldName, int fieldLength, boolean rowEnabled, DataTypeBuilder dataTypeBuilder)
		{
			super();

			this.fieldName = fieldName;
			this.fieldLength = fieldLength;
			this.rowEnabled = rowEnabled;
			this.dataTypeBuilder = dataTypeBuilder;
		}

		public FieldRow(DOMImportExportHandler importExportHandler, LNElement xmlNode)
		{
			loadFromXML(importExportHandler, xmlNode);
		}


		public void setFieldName(String fieldName)
		{
			this.fieldName = fieldName;
		}

		public void setFieldLength(int fieldLength)
		{
			this.fieldLength = fieldLength;
		}

		public void setRowEnabled(boolean rowEnabled)
		{
			this.rowEnabled = rowEnabled;
		}

		public void setDataTypeBuilder(@Nullable DataTypeBuilder dataTypeBuilder)
		{
			this.dataTypeBuilder = dataTypeBuilder;
		}


		public String getFieldName()
		{
			return fieldName;
		}

		public int getFieldLength()
		{
			return fieldLength;
		}

		public boolean isRowEnabled()
		{
			return rowEnabled;
		}

		public DataTypeBuilder getDataTypeBuilder()
		{
			return dataTypeBuilder;
		}

		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;

			FieldRow fieldRow = (FieldRow) o;

			// All four fields are compared, the same ones hashCode combines.
			return fieldLength == fieldRow.fieldLength
					&& rowEnabled == fieldRow.rowEnabled
					&& !(dataTypeBuilder != null ? !dataTypeBuilder.equals(fieldRow.dataTypeBuilder) : fieldRow.dataTypeBuilder != null)
					&& !(fieldName != null ? !fieldName.equals(fieldRow.fieldName) : fieldRow.fieldName != null);

		}

		@Override
		public int hashCode()
		{
			int result = fieldName != null ? fieldName.hashCode() : 0;
			result = 31 * result + fieldLength;
			result = 31 * result + (rowEnabled ? 1 : 0);
			result = 31 * result + (dataTypeBuilder != null ? dataTypeBuilder.hashCode() : 0);
			return result;
		}

		public FieldRow createResultFieldRow(PipelineEntryElement element, ScriptExecutionContext executionContext)
		{
			// Only the name is substituted; the length, the flag and the same DataTypeBuilder
			// instance are reused.
			return new FieldRow(TextConverterUtil.replaceCharacters(element, this.fieldName, executionContext), this.fieldLength, this.rowEnabled, this.dataTypeBuilder);
		}

		public void validate(List<Data> errors, int rowNumber)
		{
			if(StringUtil.isEmpty(this.fieldName))
				errors.add(UIText.textDE("Zeile %1: Es ist kein Feldname angegeben!").param("%1", rowNumber).build());
			// A data type is required only for enabled rows.
			if(rowEnabled && dataTypeBuilder == null)
				errors.add(UIText.textDE("Zeile %1: Es ist kein Datentyp angegeben!").param("%1", rowNumber).build());
		}

		public void fillXMLElement(LNElement xmlNode)
		{
			xmlNode.setAttribute("fieldName", XMLUtil.toString(fieldName));
			xmlNode.setAttribute("fieldLength", XMLUtil.toString(fieldLength));
			xmlNode.setAttribute("rowEnabled", XMLUtil.toString(rowEnabled));

			// The data type is saved as a DataType child only when set; without that child,
			// loadFromXML yields null.
			if(dataTypeBuilder != null)
				xmlNode.addChild(dataTypeBuilder.createXMLElement("DataType"));
		}


		public void register(Set<DOMNodeListener.Subject> subjects)
		{
			if(dataTypeBuilder != null)
				dataTypeBuilder.register(subjects);
		}

		public boolean nodeKilled(AbstractDOMNode node)
		{
			if(dataTypeBuilder != null && dataTypeBuilder.isKilled(node))
			{
				// Clearing the builder leaves an enabled row without a type, which validate then
				// reports.
				dataTypeBuilder = null;
				return true;
			}

			return false;
		}

		private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement xmlNode)
		{
			this.fieldName = XMLUtil.getString(xmlNode, "fieldName");
			this.fieldLength = XMLUtil.getInteger(xmlNode, "fieldLength");
			// A missing rowEnabled attribute reads as false.
			this.rowEnabled = XMLUtil.getBoolean(xmlNode, "rowEnabled", false);

			LNElement dataTypeElement = xmlNode.getChild("DataType");
			this.dataTypeBuilder = dataTypeElement == null ? null : DataTypeBuilder.createDataTypeBuilder(importExportHandler, dataTypeElement);
		}
	}
}
