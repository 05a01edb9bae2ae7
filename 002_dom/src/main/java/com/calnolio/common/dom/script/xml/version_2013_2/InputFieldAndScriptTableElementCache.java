/*
 * Keeps an index of XML elements keyed by their elementID attribute, stored as a property of the
 * ScriptXMLTransformerContext so that callers using the same context share one instance. Elements
 * are registered with fillMap and later looked up with getElementFor.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashMap;
import java.util.Map;

import ln.xml.LNElement;

public class InputFieldAndScriptTableElementCache
{
	private static final String PROPERTY_KEY = "fieldsAndScriptTables";
	
	private Map<String, LNElement> elementsById;
	
	public InputFieldAndScriptTableElementCache()
	{
		this.elementsById = new HashMap<String, LNElement>();
	}
	
	public static InputFieldAndScriptTableElementCache getCache(ScriptXMLTransformerContext context)
	{
		// Creates and stores the cache on the first request; later calls with the same context
		// return that same object.
		InputFieldAndScriptTableElementCache cache = (InputFieldAndScriptTableElementCache)context.getProperty(PROPERTY_KEY);
		if(cache == null)
		{
			cache = new InputFieldAndScriptTableElementCache();
			context.setProperty(PROPERTY_KEY, cache);
		}
		
		return cache;
	}
	
	public void fillMap(LNElement element)
	{
		// A later element with the same elementID replaces the earlier one; getElementFor returns
		// null for an id never registered.
		this.elementsById.put(element.getAttributes().get("elementID"), element);
	}
	
	public LNElement getElementFor(String id)
	{
		return this.elementsById.get(id);
	}
}
