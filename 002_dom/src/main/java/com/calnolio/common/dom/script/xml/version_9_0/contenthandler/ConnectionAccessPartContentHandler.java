package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.ParameterDataType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts "Part" elements that reference a connection; a part's connectionID and its variable's
 * propertyElementID are linked through a context-wide translation cache, so the translation and
 * the part may arrive in either order.
 */
public class ConnectionAccessPartContentHandler implements ScriptContentHandler {

	private static final String NAME_KEY = "name";

	private static final String EDITABILITY_KEY = "editability";

	private static final String GETTER_KEY = "getter";

	/**
	 * A binding registered earlier for connectionID gets propertyElementID written into it the
	 * moment this translation is added.
	 */
	public static void addReferenceTranslation(ScriptXMLTransformerContext context, String connectionID,
			String propertyElementID) {
		// add translation to cache
		KeyReferenceTranslationCache.getCache(context).addTranslation(connectionID, propertyElementID);
	}

	@Override
	public boolean canHandleElementForNextVersion(LNElement originalElement) {
		// check for part element with connection ID attribute
		return originalElement.getName().equals("Part")
				&& XMLUtil.containsAttribute(originalElement, "connectionID");
	}

	@Override
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement) {
		copyPartToNextVersion(originalElement, convertedElement, context);
	}

	@Override
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement) {
		// Recognising the part needs its whole DOM, since the referenced variable's data type
		// decides whether the part was a connection access.
		return isGlobalMemberPart(convertedElement);
	}

	@Override
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement) {
		copyPartToPreviousVersion(context, convertedElement, originalElement);
	}

	/* ############## Specific transformations ############## */

	private void copyPartToNextVersion(LNElement originalPartElement, LNElement convertedPartElement,
			ScriptXMLTransformerContext context) {
		// set name attribute
		convertedPartElement.setAttribute(NAME_KEY, originalPartElement.getValue(NAME_KEY));
		// check whether editability attribute is present
		if (XMLUtil.containsAttribute(originalPartElement, EDITABILITY_KEY)) {
			// set editability from attribute
			convertedPartElement.setAttribute(EDITABILITY_KEY, originalPartElement.getValue(EDITABILITY_KEY));
		} else {
			// copy deletable attribute instead
			convertedPartElement.setAttribute("deletable", originalPartElement.getValue("deletable"));
		}
		// set getter
		convertedPartElement.setAttribute(GETTER_KEY, originalPartElement.getValue(GETTER_KEY));
		// add setter attribute
		convertedPartElement.setAttribute("setter", XMLUtil.toString(false));
		// add globalMemberPart attribute
		convertedPartElement.setAttribute("globalMemberPart", XMLUtil.toString(true));
		// get connection ID
		String connectionElementID = XMLUtil.getString(originalPartElement, "connectionID");
		// add cache entry
		KeyReferenceTranslationCache.getCache(context).addBinding(connectionElementID,
				new AttributeSetter(convertedPartElement, "propertyElementID"));
	}

	private void copyPartToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedPartElement,
			LNElement originalPartElement) {
		// set name attribute
		originalPartElement.setAttribute(NAME_KEY, convertedPartElement.getValue(NAME_KEY));
		// copy editability attribute
		originalPartElement.setAttribute(EDITABILITY_KEY, convertedPartElement.getValue(EDITABILITY_KEY));
		// copy getter attribute
		originalPartElement.setAttribute(GETTER_KEY, convertedPartElement.getValue(GETTER_KEY));
		// get property element id
		String propertyElementID = convertedPartElement.getValue("propertyElementID");
		// add cache entry
		KeyReferenceTranslationCache.getCache(context).addBinding(propertyElementID,
				new AttributeSetter(originalPartElement, "connectionID"));
	}

	/* ############## Helper methods ############## */

	private boolean isGlobalMemberPart(LNElement originalPartElement) {
		// validate part element
		if (!originalPartElement.getName().equals("Part") ||
				!XMLUtil.containsAttribute(originalPartElement, "globalMemberPart")) {
			// Parts without "globalMemberPart" were not produced by this handler's next-version
			// conversion.
			return false;
		}
		// get root node
		LNElement rootElement = getRootElement(originalPartElement);
		// get DataType of referenced variable
		LNElement dataTypeElement = findElementById(rootElement,
				originalPartElement.getValue("propertyElementID")).getChild("DataType");
		// validate
		if (dataTypeElement == null) {
			// A variable without a DataType child is not treated as a connection.
			return false;
		}
		// get ParameterDataType
		DataType dataType = DataType.createDataTypeFrom(dataTypeElement);
		// check whether data type is connection type
		return dataType.getParameterDataType().getCategory() == ParameterDataType.Category.CONNECTION;
	}

	private LNElement getRootElement(LNElement element) {
		LNElement parent = element;
		while (parent.getParent() != null) { // up until root
			parent = parent.getParent(); // get up one level
		}
		return parent;
	}

	/**
	 * Breadth-first search over the whole tree; it throws instead of returning null when the id is
	 * absent, so a dangling propertyElementID aborts the conversion.
	 */
	private LNElement findElementById(LNElement rootElement, String elementID) {
		// collect elements with breadth-first search: FIFO logic
		Deque<LNElement> elements = new ArrayDeque<>();
		elements.add(rootElement);
		// as long as there are unprocessed elements
		while (!elements.isEmpty()) {
			// get first element
			LNElement element = elements.removeFirst();
			// check if it is the desired one
			if (Util.equals(element.getValue("elementID"), elementID)) {
				// Util.equals is used so elements without an "elementID" attribute compare without
				// error.
				return element;
			}
			// add all children, to be processed after already contained
			elements.addAll(element.getChildren());
		}
		// element not found
		throw new RuntimeException(String.format("DOM does contain variable with id %s!", elementID));
	}

	/**
	 * Defers writing an attribute until the referenced ID is known; it relies on identity equality
	 * in the HashSet, so two setters for the same attribute are both kept.
	 */
	private static class AttributeSetter {

		private final LNElement element;

		private final String attributeName;

		private AttributeSetter(LNElement element, String attributeName) {
			this.element = element;
			this.attributeName = attributeName;
		}

		private void setValue(String value) {
			element.setAttribute(attributeName, value);
		}
	}

	/**
	 * One instance per transformer context; translations map an element ID to its replacement ID,
	 * and pendingBindings hold setters waiting for a translation that has not been seen yet.
	 */
	private static class KeyReferenceTranslationCache {

		// key by which this cache is stored in the ScriptXMLTransformerContext
		private static final String CACHE_KEY = "keyReferenceTranslationCache";

		private final Map<String, Set<AttributeSetter>> pendingBindings = new HashMap<>();

		private final Map<String, String> translations = new HashMap<>();

		private boolean resolved = false;

		private static KeyReferenceTranslationCache getCache(ScriptXMLTransformerContext context) {
			// get cache
			KeyReferenceTranslationCache cache = (KeyReferenceTranslationCache) context
					.getProperty(CACHE_KEY);
			// check cache exists
			if (cache == null) {
				// create new cache
				cache = new KeyReferenceTranslationCache();
				// put cache to script element context
				context.setProperty(CACHE_KEY, cache);
			}
			return cache;
		}

		/**
		 * A duplicate ID throws only once any binding has been resolved; before that, a later
		 * translation silently replaces the earlier one.
		 */
		private void addTranslation(String elementID, String referencedElementID) {
			// fail if translations already contain the given ID AND bindings were already resolved
			if (translations.containsKey(elementID) && resolved) {
				// throw exception
				throw new RuntimeException(
						String.format("Reference translation for ID %s already contained in cache!", elementID));
			}
			// put translation into map
			translations.put(elementID, referencedElementID);
			// check pending bindings for new mapping
			if (pendingBindings.containsKey(elementID)) {
				// for each contained element
				for (AttributeSetter attributeSetter : pendingBindings.remove(elementID)) {
					// Each pending binding is resolved once and removed, so later bindings for
					// this ID use the stored translation directly.
					resolveBinding(attributeSetter, referencedElementID);
				}
			}
		}

		private void resolveBinding(AttributeSetter element, String referencedElementID) {
			// set flag
			resolved = true;
			// set referenced element ID on the bound attribute
			element.setValue(referencedElementID);
		}

		/**
		 * Resolves at once when the translation is known; otherwise the setter waits until
		 * addTranslation supplies the ID.
		 */
		private void addBinding(String referencedElementID, AttributeSetter element) {
			// check map contains referenced element ID
			if (translations.containsKey(referencedElementID)) {
				// delegate resolved translation
				resolveBinding(element, translations.get(referencedElementID));
			} else {
				Set<AttributeSetter> elements = pendingBindings.get(referencedElementID);
				// check set of elements exists
				if (elements == null) {
					// create new set
					elements = new HashSet<>();
					// put new set
					pendingBindings.put(referencedElementID, elements);
				}
				// add element to set of elements
				elements.add(element);
			}
		}
	}
}
