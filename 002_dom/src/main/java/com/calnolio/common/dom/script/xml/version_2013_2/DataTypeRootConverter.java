/*
 * Converts the root node of user-defined data types to the next format. Attributes are copied as
 * they are, and every data type held by the context's UserDefinedDataTypeHandler is exported to
 * XML and supplied as additional content. Converting back to the previous version throws
 * UnsupportedOperationException.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

public class DataTypeRootConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext>
{

	public DataTypeRootConverter()
	{
		super("com.calnolio.dom.base.node.datatype.UserDefinedDatatypeRootNode");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		copyAttributes(old, _new);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		throw new UnsupportedOperationException();
	}

	
	@Override
	protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context)
	{
		List<LNElement> list = new ArrayList<LNElement>();
		// The handler is fetched through the transformer context, so the types listed are those
		// registered there for this transformation.
		UserDefinedDataTypeHandler dataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);
		for(UserDefinedDataTypeElement dataType : dataTypeHandler.getAllElements())
		{
			// A new export handler is created for each data type, and each exported element is
			// added in the order getAllElements returns them.
			DOMImportExportHandler expHandler = DOMImportExportHandler.createHandlerForDOMExecution();
			LNElement element = expHandler.getXMLElement(dataType);
			list.add(element);
		}
		return list;
	}
	
}
