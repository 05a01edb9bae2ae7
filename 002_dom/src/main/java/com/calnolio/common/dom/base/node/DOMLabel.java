package com.calnolio.common.dom.base.node;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Language-keyed labels for one id; equality and hash use only the id.
 */
public class DOMLabel implements Serializable {

	private static final long serialVersionUID = 8019860997005788739L;

	public static final String ELEMENT_NAME_ID = "label";

	public static final String DOCUMENTATION_ID = "__documentation__";

	public static final String ID_LABEL = "ID";

	public static final String SUM_NAME = "keySumName";


	/**
	 * label id
	 */
	private String id;

	/**
	 * the label of the key depending on a specific language
	 */
	private Map<String, String> labels;

	public DOMLabel(final String id) {
		this.id = id;
		// The XML constructor sets labels in readFromXMLElement instead, so labels is never null
		// after construction.
		this.labels = new HashMap<>();
	}

	public DOMLabel(final LNElement element)
	{
		readFromXMLElement(element);
	}

	public void setLabel(final String languageKey, final String label) {
		labels.put(languageKey, label);
	}

	public String getLabel(final String languageKey)
	{
		return labels.get(languageKey);
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * Returns the label for the given {@code languageKey}
	 * if one is defined for the given language.<br/>
	 * Othwise the key id is used as fallback label.
	 * @param languageKey
	 * @return the label of the keyId
	 */
	public String getLabelByLanguageKeyOrID(final String languageKey) {
		if(labels.containsKey(languageKey)) {
			return labels.get(languageKey);
		}

		// Also returned when the key maps to a null label, because containsKey is checked, not the
		// value.
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// getClass() comparison: subclasses never equal a DOMLabel.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final DOMLabel other = (DOMLabel) o;

		if (id != null ? !id.equals(other.id) : other.id != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}


	/**
	 * get the xml element of this key id
	 * @param elementName the elementName
	 * @return the xml element
	 */
	protected LNElement getXMLElement(final String elementName)
	{
		final LNElement element = new LNElement(elementName);
		// Attribute names here must stay in step with readFromXMLElement.
		element.setAttribute("keyId", XMLUtil.toString(id));

		for (final Map.Entry<String, String> label : this.labels.entrySet()) {
			final LNElement lab = new LNElement("keyLabelMap");
			lab.setAttribute("keyLanguageKey", XMLUtil.toString(label.getKey()));
			lab.setAttribute("keyLabel", XMLUtil.toString(label.getValue()));
			element.addChild(lab);
		}
		return element;
	}

	/**
	 * read the defined elements it the 'keyLabelMap'
	 * @param element the xml element
	 */
	@SuppressWarnings("unchecked")
	private void readFromXMLElement(final LNElement element) {
		this.id = XMLUtil.getString(element, "keyId");

		final Map<String, String> tmpLabel = new HashMap<>();
		for (final LNElement labelMap : (List<LNElement>) (List) element.getChildren("keyLabelMap")) {
			// Duplicate language keys in the XML keep the last entry.
			tmpLabel.put(XMLUtil.getString(labelMap, "keyLanguageKey"), XMLUtil.getString(labelMap, "keyLabel"));
		}
		labels = tmpLabel;
	}
}
