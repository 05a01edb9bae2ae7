/*
 * Upgrades a JDBC create-table element. Content conversion collects the DataColumn children of its
 * DataColumns element instead of returning it, and additional content then emits a single new
 * DataColumns element whose columns are rewritten by V2013_2_LegacyUtil.handleColumnConfiguration.
 * Attribute conversion resets the column list, so for each element it has to run before the
 * content and additional-content steps. Downgrading throws.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

public class JDBCCreateTableElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext>
{
	private static final String elementClassName = "com.calnolio.dom.script.elements.tasks.jdbc.JDBCCreateTableElement";
	/**
	 * State carried between the three conversion steps of one element; because it lives in the
	 * converter instance, that instance converts one element at a time.
	 */
	private List<LNElement> dataColumns;
	
	public JDBCCreateTableElementConverter()
	{
		super(elementClassName);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		// Reset here so columns collected for a previously converted element are not emitted
		// again.
		dataColumns = new ArrayList<LNElement>();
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
		if(_new.getName().equals("DataColumns"))
		{
			dataColumns.addAll(_new.getChildren("DataColumn"));
			// The old DataColumns element is not returned; its columns reappear through
			// getAdditionalContentForNextVersion.
			return null;
		}
		else
			return super.convertContentToNextVersion(_new, context);
	}
	
	@Override
	protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context)
	{
		LNElement dataColumnsElement = new LNElement("DataColumns");
		for(LNElement dataColumn : dataColumns)
		{
			LNElement newColumn = V2013_2_LegacyUtil.handleColumnConfiguration(context, dataColumn, false);
			dataColumnsElement.addChild(newColumn);
		}
		
		// Always exactly one DataColumns element, which is empty when no columns were collected.
		return Collections.singletonList(dataColumnsElement);
	}
}
