/*
 * Upgrades transformer elements that exist under both a client and a shared package name by
 * rewriting their classname so that the client package prefix becomes the shared one. Every other
 * attribute is copied with its value unchanged. The constructor registers all fourteen class
 * names, so elements already stored under a shared name pass through unchanged. Downgrading only
 * copies attributes back and does not restore the client prefix.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Map;

import ln.base_util.Util;
import ln.xml.LNElement;

public class ReportAndInsertAndLoadTransformerElementConverter extends ContentHandlingElementConverter
{

	/**
	 * Shared-package class names; these are the values that client classnames are rewritten to.
	 */
	private static final String sharedPostingLinesDrilldownClass = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingLinesTransformerElement";
	private static final String sharedPostingDrilldownClass = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingTransformerElement";
	private static final String sharedAccountLinesDrilldownClass = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement";
	private static final String sharedDeleteReportBookValuesClass = "com.calnolio.summa.shared.etl.reportbook.ReportBookDeleteValuesTransformerElement";
	private static final String sharedLoadReportBookValuesClass = "com.calnolio.summa.shared.etl.reportbook.ReportBookLoadValuesTransformerElement";
	private static final String sharedInsertValueClass = "com.calnolio.summa.shared.parsers.lnscript.transformer.InsertValueTransformerElement";
	private static final String sharedInsertElementAttributeClass = "com.calnolio.summa.shared.parsers.lnscript.transformer.InsertElementAttributeTransformerElement";
	

	
	/**
	 * Client-package counterparts of the shared names above; each differs only in the package
	 * prefix that the upgrade replaces.
	 */
	private static final String clientPostingLinesDrilldownClass = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadPostingLinesTransformerElement";
	private static final String clientPostingDrilldownClass = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadPostingTransformerElement";
	private static final String clientAccountLinesDrilldownClass = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement";
	private static final String clientDeleteReportBookValuesClass = "com.calnolio.summa.client.etl.reportbook.ReportBookDeleteValuesTransformerElement";
	private static final String clientLoadReportBookValuesClass = "com.calnolio.summa.client.etl.reportbook.ReportBookLoadValuesTransformerElement";
	private static final String clientInsertValueClass = "com.calnolio.summa.client.parsers.lnscript.transformer.InsertValueTransformerElement";
	private static final String clientInsertElementAttributeClass = "com.calnolio.summa.client.parsers.lnscript.transformer.InsertElementAttributeTransformerElement";

	public ReportAndInsertAndLoadTransformerElementConverter()
	{
		super(	
				sharedDeleteReportBookValuesClass,
				sharedLoadReportBookValuesClass,
				clientDeleteReportBookValuesClass,
				clientLoadReportBookValuesClass,
				sharedInsertValueClass,
				sharedInsertElementAttributeClass,
				clientInsertValueClass,
				clientInsertElementAttributeClass,
				clientPostingLinesDrilldownClass,
				clientPostingDrilldownClass,
				clientAccountLinesDrilldownClass,
				sharedPostingLinesDrilldownClass,
				sharedPostingDrilldownClass,
				sharedAccountLinesDrilldownClass
				);
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		// Copies attributes one at a time rather than through copyAttributes, so the classname
		// value can be changed before it is set.
		for(Map.Entry<String, String> attribute:old.getAttributes().entrySet())
		{
			String key = attribute.getKey(); 
			String value = attribute.getValue();
			
			if(Util.equals(key, "classname"))
				value = value.replace("com.calnolio.summa.client", "com.calnolio.summa.shared");
			
			_new.setAttribute(key, value);
		}
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		// Attributes are copied as they are, so a classname already moved to the shared package
		// stays shared.
		copyAttributes(_new, old);
	}

}
