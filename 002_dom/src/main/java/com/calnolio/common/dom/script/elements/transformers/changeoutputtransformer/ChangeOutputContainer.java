/*
 * Describes one output column: its value comes either from an input column or from a fixed value,
 * and it carries an output data type builder plus flags for being individual and being used. The
 * package-private constructor reads these from XML, and getXMLElement writes them back under the
 * same names, so the two must stay in step. Setting a new output type converts the current fixed
 * value into that type. register and nodeKilled pass through to the type builder, so a removed
 * type falls back to a static builder of its base type.
 */
package com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ChangeOutputContainer extends OutputToInputMapping
{
	/**
	 * Null only when read from XML without an OutputDataType child; the public constructor needs a
	 * non-null builder.
	 */
	private DataTypeBuilder outputDataType = null;
	/**
	 * XML loading defaults this to false, but the public constructor sets it from its argument.
	 */
	private boolean individual = true;
	/**
	 * XML loading defaults this to true, while the public constructor leaves it false.
	 */
	private boolean useThisContainer = false;

	ChangeOutputContainer(DOMImportExportHandler ieh, LNElement element)
	{
		super(element);
		LNElement outputDataTypeElement = element.getChild("OutputDataType");
		this.outputDataType = outputDataTypeElement == null ? null : DataTypeBuilder.createDataTypeBuilder(ieh,
				outputDataTypeElement);
		this.individual = XMLUtil.getBoolean(element, "isIndividual", false);
		this.useThisContainer = XMLUtil.getBoolean(element, "isUseThisContainer", true);
	}

	public ChangeOutputContainer(String outputColumn, DataTypeBuilder outputDataType, boolean individual)
	{
		// outputDataType is dereferenced here, so passing null throws a NullPointerException.
		super(outputColumn, outputDataType.getDataType());
		setOutputDataType(outputDataType);
		this.individual = individual;
	}

	public DataTypeBuilder getOutputDataType()
	{
		return outputDataType;
	}

	public void setOutputDataType(DataTypeBuilder outputDataType)
	{
		this.outputDataType = outputDataType;

		final UserDefinedDataType dataType = outputDataType.getDataType();
		final Data fixedValue = getFixedValue();

		// A real fixed value is converted by the new type's accept, while a missing or NIL value
		// becomes the new type's NIL. For example, a fixed value of NIL in a text type becomes NIL
		// of a number type rather than a converted value.
		setFixedValue(fixedValue != null && !Util.equals(fixedValue.getDataType().NIL(), fixedValue)
				? dataType.accept(fixedValue)
				: dataType.NIL());
	}

	public boolean isIndividual()
	{
		return individual;
	}

	public boolean isUseThisContainer()
	{
		return useThisContainer;
	}

	public void setUseThisContainer(boolean useThisContainer)
	{
		this.useThisContainer = useThisContainer;
	}

	@Override
	public void setUseInputColumn(boolean useInputColumn)
	{
		// Returning early on an unchanged flag means the input column is never saved and restored
		// needlessly.
		if (isUseInputColumn() == useInputColumn)
		{
			return;
		}

		/*
		 * for non-individual containers, the input column name is kept when
		 * switching between using the input column and using a fixed value.
		 */
		if (!individual)
		{
			// The name is read before the superclass call and written back afterwards, so whatever
			// that call does to the input column does not persist.
			final String inputColumn = getInputColumn();
			super.setUseInputColumn(useInputColumn);
			setInputColumn(inputColumn);
		}
		else
		{
			super.setUseInputColumn(useInputColumn);
		}
	}

	@Override
	public LNElement getXMLElement(String elementName)
	{
		LNElement element = super.getXMLElement(elementName);
		if (outputDataType != null)
		{
			element.addChild(outputDataType.createXMLElement("OutputDataType"));
		}
		element.setAttribute("isIndividual", XMLUtil.toString(individual));
		element.setAttribute("isUseThisContainer", XMLUtil.toString(useThisContainer));
		return element;
	}

	@Override
	public String toString()
	{
		return getInputColumn() + " -> " + getOutputColumn() + (isIndividual() ? " (individual)" : "");
	}

	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		if (outputDataType != null)
		{
			outputDataType.register(subjects);
		}
	}

	public void nodeKilled(AbstractDOMNode node)
	{
		if (outputDataType != null && outputDataType.isKilled(node))
		{
			// Falling back to the base type keeps the container usable, and setOutputDataType
			// converts the fixed value again.
			setOutputDataType(StaticDataTypeBuilder.getStaticDataTypeBuilder(outputDataType.getDataType()
					.getBaseDataType()));
		}
	}
}
