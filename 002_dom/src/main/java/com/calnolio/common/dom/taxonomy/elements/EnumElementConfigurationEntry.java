package com.calnolio.common.dom.taxonomy.elements;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * One configuration entry: an id plus a value for each language key. A value may be null.
 */
public class EnumElementConfigurationEntry implements Serializable
{
	private static final long serialVersionUID = 5718770104063721616L;

	private String id;
	private Map<String, String> valueMap;

	/**
	 * Constructor.
	 *
	 * @param id enum element configuration entry identifier.
	 */
	public EnumElementConfigurationEntry(String id)
	{
		this.id = id;
	}

	/**
	 * Initialize EnumElementConfigurationEntry from {@link LNElement xmlElement}.
	 *
	 * @param xmlElement a {@link LNElement} to extract EnumElementConfigurationEntry information from.
	 */
	public EnumElementConfigurationEntry(LNElement xmlElement)
	{
		this.loadFromXML(xmlElement);
	}

	/**
	 * @return value
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id set value
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @return value
	 */
	public Map<String, String> getValueMap()
	{
		// The map is created lazily because the id constructor leaves it null.
		if (this.valueMap == null)
		{
			valueMap = new HashMap<>();
		}
		return valueMap;
	}

	/**
	 * Adds a value entry
	 *
	 * @param languageKey add value for languageKey
	 * @param value       value to add
	 */
	public void addValue(String languageKey, String value)
	{
		getValueMap().put(languageKey, value);
	}

	/**
	 * @return xml representation
	 */
	public LNElement getXMLElement(String elementName)
	{
		LNElement configurationEntryXMLElement = new LNElement(elementName);
		configurationEntryXMLElement.setAttribute("id", this.id);
		for (Map.Entry<String, String> entry : getValueMap().entrySet())
		{
			LNElement valueEntryXMLElement = new LNElement("valueEntry");
			valueEntryXMLElement.setAttribute("languageKey", entry.getKey());
			// A null value is written without a "value" attribute, and loadFromXML reads that back
			// as null, so null survives a round trip.
			if (entry.getValue() != null)
			{
				valueEntryXMLElement.setAttribute("value", entry.getValue());
			}
			configurationEntryXMLElement.addChild(valueEntryXMLElement);
		}

		return configurationEntryXMLElement;
	}

	/**
	 * Reads the id and the value entries from the given XML element.
	 *
	 * @param xmlElement the XML element to read from
	 */
	private void loadFromXML(LNElement xmlElement)
	{
		this.id = XMLUtil.getString(xmlElement, "id");
		this.valueMap = new HashMap<>();
		// The raw children list is cast unchecked to LNElement.
		for (LNElement valueEntryXMLElement : (List<LNElement>) (List) xmlElement.getChildren("valueEntry"))
		{
			String languageKey = XMLUtil.getString(valueEntryXMLElement, "languageKey");

			String value = null;
			if (XMLUtil.containsAttribute(valueEntryXMLElement, "value"))
			{
				value = XMLUtil.getString(valueEntryXMLElement, "value");
			}

			// add value entry
			this.valueMap.put(languageKey, value);
		}
	}
}
