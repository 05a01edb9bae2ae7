/*
 * A style sheet file holds one root element. readFromStream reads it into a result,
 * convertToNextVersion or convertToPreviousVersion converts the whole tree by one version step,
 * and createStreamEntry writes the result. getNextTransformer chains the steps by asking
 * StyleSheetXMLStreamHandler for the transformer of the following version, and returns null after
 * the newest one. The hooks for children and additional elements go to the converter when it is an
 * AbstractStyleSheetXMLElementConverter, and to the inherited behaviour otherwise.
 */
package com.calnolio.common.dom.stylesheet.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformer;

import java.io.IOException;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLReader;

/**
 * Base of the version steps of style sheet files. Style sheet converters may adjust the converted children
 * of their element and add elements beside it.
 */
public abstract class AbstractStyleSheetXMLTransformer
		extends XMLTransformer<StyleSheetXMLTransformerResult, StyleSheetXMLTransformerContext> {

	/** the version this transformer reads */
	private final DOMVersion version;

	/**
	 * version must be the version the input is in, because getNextTransformer derives the
	 * following step from it.
	 */
	protected AbstractStyleSheetXMLTransformer(final XMLElementConverter<StyleSheetXMLTransformerContext> defaultConverter,
			final DOMVersion version) {
		super("DOMNode", "DOMNode", "classname", "classname", defaultConverter);
		this.version = version;
	}

	@Override
	public StyleSheetXMLTransformerResult readFromStream(final DOMInputStream inputStream) throws IOException {
		// Only one element is taken from the stream, and it becomes the result element.
		return new StyleSheetXMLTransformerResult(new XMLReader(inputStream).getCompleteNext());
	}

	@Override
	public void createStreamEntry(final DOMStreamCreator outputStreamCreator, final StyleSheetXMLTransformerResult result,
			final DOMVersion version) throws IOException {
		// The version argument, not the field, decides the version the entry is written under.
		outputStreamCreator.addElement(version, result.getResultElement());
	}

	@Override
	public XMLTransformer<StyleSheetXMLTransformerResult, StyleSheetXMLTransformerContext> getNextTransformer() {
		final DOMVersion nextVersion = DOMVersion.getNextVersion(version);
		return nextVersion == null ? null : StyleSheetXMLStreamHandler.transformerFor(nextVersion);
	}

	@Override
	protected final StyleSheetXMLTransformerResult convertToNextVersion(final StyleSheetXMLTransformerResult result) {
		// The root is converted with the context of the incoming result, but only the converted
		// element is carried into the new result.
		final List<LNElement> convertedRoot = convertToNextVersion(result.getResultElement(), result.getTransformerContext());
		// the root must stay exactly one element
		if (convertedRoot.size() != 1) {
			// An empty list or several elements cannot form a file root, so the step fails rather
			// than picking one of them.
			throw new IllegalStateException("The style sheet root was not converted into one element");
		}
		return new StyleSheetXMLTransformerResult(convertedRoot.get(0));
	}

	@Override
	protected final StyleSheetXMLTransformerResult convertToPreviousVersion(final StyleSheetXMLTransformerResult result) {
		// No size check is needed here because this overload returns a single element; the
		// previous-version context is built from the root before the conversion runs.
		final LNElement root = result.getResultElement();
		return new StyleSheetXMLTransformerResult(
				convertToPreviousVersion(createPreviousVersionContext(root), root, result.getTransformerContext()));
	}

	@Override
	protected List<LNElement> validatePreviousChildren(final XMLElementConverter<StyleSheetXMLTransformerContext> elementConverter,
			final List<LNElement> convertedChildren, final StyleSheetXMLTransformerContext context) {
		if (elementConverter instanceof AbstractStyleSheetXMLElementConverter) {
			return ((AbstractStyleSheetXMLElementConverter) elementConverter).validateConvertedChildrenForPreviousVersion(convertedChildren, context);
		}
		// Converters of other types keep the base class's handling of converted children.
		return super.validatePreviousChildren(elementConverter, convertedChildren, context);
	}

	@Override
	protected List<LNElement> validateChildren(final XMLElementConverter<StyleSheetXMLTransformerContext> elementConverter,
			final List<LNElement> convertedChildren, final StyleSheetXMLTransformerContext context) {
		if (elementConverter instanceof AbstractStyleSheetXMLElementConverter) {
			return ((AbstractStyleSheetXMLElementConverter) elementConverter).validateConvertedChildrenForNextVersion(convertedChildren, context);
		}
		return super.validateChildren(elementConverter, convertedChildren, context);
	}

	@Override
	protected List<LNElement> createAdditionalElements(final XMLElementConverter<StyleSheetXMLTransformerContext> elementConverter,
			final LNElement currentElement, final StyleSheetXMLTransformerContext context) {
		if (elementConverter instanceof AbstractStyleSheetXMLElementConverter) {
			return ((AbstractStyleSheetXMLElementConverter) elementConverter).getAdditionalElements(currentElement, context);
		}
		// For other converter types, the base class decides which elements to add.
		return super.createAdditionalElements(elementConverter, currentElement, context);
	}
}
