package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerResult;

import java.util.Map;

import ln.xml.LNElement;

/**
 * Special result of transformations of script XMLs.
 */
public final class ScriptXMLTransformerResult extends XMLTransformerResult {

	private final ScriptXMLTransformerContext transformerContext;

	/**
	 * Creates a new instance from the given element after the transform.
	 *
	 * @param docRoot root element of the new document
	 */
    public ScriptXMLTransformerResult(LNElement docRoot) {
        super(docRoot);
        // Each result owns a fresh context, so additional data never leaks between results.
        transformerContext = new ScriptXMLTransformerContext();
    }

	/**
	 * Adds additional data to the map.
	 *
	 * @param data additional data to add
	 */
    public void addAdditionalData(Map<String, byte[]> data) {
        transformerContext.addAdditionalData(data);
    }

	/**
	 * @return additional data stored in this result
	 */
    public Map<String, byte[]> getAdditionalDataMap() {
        return transformerContext.getAdditionalDataMap();
    }

	/**
	 * @return the transformer context of this result
	 */
    public ScriptXMLTransformerContext getTransformerContext() {
        return transformerContext;
    }

}
