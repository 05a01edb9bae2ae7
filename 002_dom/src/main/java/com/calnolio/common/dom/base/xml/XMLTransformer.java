package com.calnolio.common.dom.base.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * One step of the chain of file versions of a document kind. The transformer of a version reads that
 * version from a stream and converts the XML of its version into the XML of the following version
 * ({@link #convertToNextVersion(XMLTransformerResult)}) and back
 * ({@link #convertToPreviousVersion(XMLTransformerResult)}). {@link #getNextTransformer()} links the steps,
 * the last one has none.
 * <p>
 * A node element is converted by the {@link XMLElementConverter} registered for its class name (the
 * default converter for all other classes); its child node elements are converted first.
 *
 * @param <R> the result type of the document kind
 * @param <C> the context of one conversion
 */
public abstract class XMLTransformer<R extends XMLTransformerResult, C extends XMLTransformerContext> {

	private final String oldElementName;
	private final String newElementName;
	private final String oldClassNameAttribute;
	private final String newClassNameAttribute;
	private final XMLElementConverter<C> defaultConverter;
	private final Map<String, XMLElementConverter<C>> converters = new HashMap<>();

	/**
	 * @param oldElementName the name of the node elements in this version
	 * @param newElementName the name of the node elements in the following version
	 * @param oldClassNameAttribute the attribute naming the node class in this version
	 * @param newClassNameAttribute the attribute naming the node class in the following version
	 * @param defaultConverter converts the classes without a converter of their own
	 */
	protected XMLTransformer(final String oldElementName, final String newElementName, final String oldClassNameAttribute,
			final String newClassNameAttribute, final XMLElementConverter<C> defaultConverter) {
		this.oldElementName = oldElementName;
		this.newElementName = newElementName;
		this.oldClassNameAttribute = oldClassNameAttribute;
		this.newClassNameAttribute = newClassNameAttribute;
		this.defaultConverter = defaultConverter;
	}

	// ----------------------------------------------------------------------------------------------
	// the version step

	/**
	 * Reads the XML of this transformer's version.
	 */
	public abstract R readFromStream(DOMInputStream inputStream) throws IOException;

	/**
	 * Writes XML of this transformer's version as the entry of the given version.
	 */
	public abstract void createStreamEntry(DOMStreamCreator outputStreamCreator, R result, DOMVersion version) throws IOException;

	/**
	 * @return the transformer of the following version, or null for the current version
	 */
	@Nullable
	public abstract XMLTransformer<R, C> getNextTransformer();

	/**
	 * Converts XML of this version into XML of the following version.
	 */
	protected abstract R convertToNextVersion(R result);

	/**
	 * Converts XML of the following version into XML of this version.
	 */
	protected abstract R convertToPreviousVersion(R result);

	/**
	 * Converts XML of this version step by step into the current version.
	 */
	public final R convertToCurrentVersion(final R result) {
		// This step runs first and then the rest of the chain. For transformers T1 → T2 → T3, T1
		// applies the steps of T1, T2 and T3 in that order.
		final R next = convertToNextVersion(result);
		final XMLTransformer<R, C> nextTransformer = getNextTransformer();
		return nextTransformer == null ? next : nextTransformer.convertToCurrentVersion(next);
	}

	/**
	 * Converts XML of the current version step by step down into this transformer's version.
	 */
	public final R convertToLeastAvailableVersion(final R result) {
		final XMLTransformer<R, C> nextTransformer = getNextTransformer();
		// The rest of the chain runs first and this step last, the reverse order. For T1 → T2 →
		// T3, T1 applies the steps of T3, T2 and T1.
		return convertToPreviousVersion(nextTransformer == null ? result : nextTransformer.convertToLeastAvailableVersion(result));
	}

	// ----------------------------------------------------------------------------------------------
	// converters

	/**
	 * Registers a converter for the class names it handles; a later converter replaces an earlier one.
	 */
	protected final void addConverter(final XMLElementConverter<C> converter) {
		for (final String className : converter.getHandledClassNames()) {
			// Keyed by class name, so a class handled by two converters belongs to the later one.
			converters.put(className, converter);
		}
	}

	/**
	 * @return the converter of the class, or the default converter
	 */
	protected final XMLElementConverter<C> getElementConverter(@Nullable final String className) {
		// An element without a class name attribute goes to the default converter.
		final XMLElementConverter<C> converter = className == null ? null : converters.get(className);
		return converter != null ? converter : defaultConverter;
	}

	protected final String getOldElementName() {
		return oldElementName;
	}

	protected final String getNewElementName() {
		return newElementName;
	}

	protected final String getNewClassNameAttribute() {
		return newClassNameAttribute;
	}

	/**
	 * Converts a node element and its subtree into the following version.
	 *
	 * @return the converted element (none when the converter drops it) followed by the additional elements
	 * its converter creates
	 */
	@SuppressWarnings("unchecked")
	protected List<LNElement> convertToNextVersion(final LNElement element, final C context) {
		final XMLElementConverter<C> converter = getElementConverter(XMLUtil.getStringOrNull(element, oldClassNameAttribute));

		List<LNElement> convertedChildren = new ArrayList<>();
		// The loop runs over a copy, so a converter changing the element's children during the
		// recursion does not disturb it.
		for (final LNElement child : new ArrayList<>((List<LNElement>) element.getChildren(oldElementName))) {
			// A child may become no element or several, as its converter drops it or adds
			// elements.
			convertedChildren.addAll(convertToNextVersion(child, context));
		}
		// The children are converted first, so the parent's converter sees them in the following
		// version.
		convertedChildren = validateChildren(converter, convertedChildren, context);
		convertedChildren = converter.convertChildrenListToNextVersion(element, convertedChildren);

		final LNElement newNode = new LNElement(newElementName);
		for (final LNElement child : convertedChildren) {
			newNode.addChild(child);
		}

		final List<LNElement> result = new ArrayList<>();
		// newNode carries the converted children. When the converter returns null the element is
		// dropped, but its additional elements are still added.
		final LNElement converted = converter.convertElementToNextVersion(element, context, newNode);
		if (converted != null) {
			result.add(converted);
		}
		result.addAll(createAdditionalElements(converter, element, context));
		return result;
	}

	/**
	 * Converts a node element of the following version and its subtree into this version.
	 */
	@SuppressWarnings("unchecked")
	protected LNElement convertToPreviousVersion(final XMLElementConverterContext converterContext, final LNElement element, final C context) {
		final XMLElementConverter<C> converter = getElementConverter(XMLUtil.getStringOrNull(element, newClassNameAttribute));

		final List<LNElement> children = new ArrayList<>();
		for (final LNElement childElement : (List<LNElement>) element.getChildren(newElementName)) {
			final LNElement child = convertToPreviousVersion(converterContext, childElement, context);
			// A child the converter returns as null is left out of the previous version.
			if (child != null) {
				children.add(child);
			}
		}

		final LNElement oldNode = new LNElement(oldElementName);
		for (final LNElement child : validatePreviousChildren(converter, children, context)) {
			oldNode.addChild(child);
		}
		return converter.convertElementToPreviousVersion(converterContext, element, context, oldNode);
	}

	/**
	 * Creates the context for converting into the previous version: the selected language and label of the
	 * document root.
	 */
	protected final XMLElementConverterContext createPreviousVersionContext(final LNElement rootElement) {
		return new XMLElementConverterContext(XMLUtil.getString(rootElement, "selectedLanguage"),
				XMLUtil.getString(rootElement, "selectedLabel"));
	}

	/**
	 * Lets a converter adjust the converted children of its element; unchanged by default.
	 */
	protected List<LNElement> validateChildren(final XMLElementConverter<C> elementConverter, final List<LNElement> convertedChildren,
			final C context) {
		return convertedChildren;
	}

	/**
	 * Lets a converter adjust the children of its element converted into this version; unchanged by default.
	 */
	protected List<LNElement> validatePreviousChildren(final XMLElementConverter<C> elementConverter, final List<LNElement> convertedChildren,
			final C context) {
		return convertedChildren;
	}

	/**
	 * Elements a converter adds beside the converted element; none by default.
	 */
	protected List<LNElement> createAdditionalElements(final XMLElementConverter<C> elementConverter, final LNElement currentElement,
			final C context) {
		return Collections.emptyList();
	}
}
