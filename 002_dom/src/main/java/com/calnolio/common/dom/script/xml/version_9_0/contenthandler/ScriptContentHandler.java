package com.calnolio.common.dom.script.xml.version_9_0.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

/**
 * Helper classes for elements in a script DOM XML element. The converters
 * typically handle attributes whereas this handler only handles the content of
 * an unmapped element.
 */
public interface ScriptContentHandler {

	/**
	 * @param originalElement
	 *            The element in the original XML message format.
	 * @return {@code true} if the {@code originalElement} is supposed to be
	 *         converted to the next version using this handler; {@code false}
	 *         otherwise.
	 */
	public boolean canHandleElementForNextVersion(LNElement originalElement);

	/**
	 * Copy and convert all relevant attributes of {@code originalElement} to
	 * {@code convertedElement} where the format of the original XML may differ from
	 * what the next version expects as valid element XML.
	 * 
	 * @param context
	 *            The current {@link ScriptXMLTransformerContext}.
	 * @param originalElement
	 *            The element in the original XML message format.
	 * @param convertedElement
	 *            The element in the converted XML message format.
	 */
	public void copyAttributesToNextVersion(ScriptXMLTransformerContext context, LNElement originalElement,
			LNElement convertedElement);

	/**
	 * @param convertedElement
	 *            The element in the converted XML message format.
	 * @return {@code true} if the {@code convertedElement} is supposed to be
	 *         reverted to the previous version using this handler; {@code false}
	 *         otherwise.
	 */
	public boolean canHandleElementForPreviousVersion(LNElement convertedElement);

	/**
	 * Copy and convert all relevant attributes of {@code convertedElement} to
	 * {@code originalElement} where the format of the converted XML may differ from
	 * what the previous version is expecting as valid element XML.
	 * 
	 * @param context
	 *            The current {@link ScriptXMLTransformerContext}.
	 * @param convertedElement
	 *            The element in the converted XML format.
	 * @param originalElement
	 *            The element in the previous XML format.
	 */
	public void copyAttributesToPreviousVersion(ScriptXMLTransformerContext context, LNElement convertedElement,
			LNElement originalElement);
}
