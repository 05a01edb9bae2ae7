package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformer;

import java.io.IOException;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the version steps of taxonomy files. Every step converts partner dimension elements with the
 * import context of an instance document import (if there is one), and the selected language and partner
 * dimension of the file are passed on from step to step.
 */
public abstract class AbstractTaxonomyXMLTransformer extends XMLTransformer<TaxonomyXMLTransformerResult, TaxonomyXMLTransformerContext> {

	/** the version this transformer reads */
	private final DOMVersion version;
	@Nullable
	private final DOMInstanceDocumentImportContext importContext;

	protected AbstractTaxonomyXMLTransformer(final XMLElementConverter<TaxonomyXMLTransformerContext> defaultConverter,
			@Nullable final DOMInstanceDocumentImportContext importContext, final DOMVersion version) {
		// The element and attribute names the base transformer matches nodes and converters by.
		super("DOMNode", "DOMNode", "classname", "classname", defaultConverter);
		this.version = version;
		this.importContext = importContext;
		// This is called from the constructor, so an override runs before the subclass's own
		// fields are assigned.
		addPartnerDimensionElementNodeConverter(importContext);
	}

	/**
	 * Registers the converter of partner dimension elements.
	 */
	protected void addPartnerDimensionElementNodeConverter(@Nullable final DOMInstanceDocumentImportContext importContext) {
		addConverter(new PartnerDimensionElementNodeConverter(importContext));
	}

	/**
	 * Called before a step converts the root, e.g. to set up caches in the context.
	 */
	protected void initialize(final LNElement rootElement, @NotNull final TaxonomyXMLTransformerContext context) {
		// nothing by default
	}

	@Override
	public TaxonomyXMLTransformerResult readFromStream(final DOMInputStream inputStream) throws IOException {
		// The whole document is read as one root element.
		final LNElement root = new XMLReader(inputStream).getCompleteNext();
		final TaxonomyXMLTransformerResult result = new TaxonomyXMLTransformerResult(root);
		result.setSelectedLanguage(XMLUtil.getString(root, "selectedLanguage"));
		return result;
	}

	@Override
	public void createStreamEntry(final DOMStreamCreator outputStreamCreator, final TaxonomyXMLTransformerResult result,
			final DOMVersion version) throws IOException {
		outputStreamCreator.addElement(version, result.getResultElement());
	}

	@Override
	public XMLTransformer<TaxonomyXMLTransformerResult, TaxonomyXMLTransformerContext> getNextTransformer() {
		final DOMVersion nextVersion = DOMVersion.getNextVersion(version);
		// Returns null at the latest version, which ends the chain. Every later step gets the same
		// import context.
		return nextVersion == null ? null : TaxonomyXMLStreamHandler.createTransformer(nextVersion, importContext);
	}

	@Override
	protected final TaxonomyXMLTransformerResult convertToNextVersion(final TaxonomyXMLTransformerResult result) {
		final TaxonomyXMLTransformerContext context = new TaxonomyXMLTransformerContext(result);
		// Runs before the conversion, with the context that the conversion then uses.
		initialize(result.getResultElement(), context);
		final List<LNElement> convertedRoot = convertToNextVersion(result.getResultElement(), context);
		// the root must stay exactly one element
		if (convertedRoot.size() != 1) {
			// Thrown when the converters split or drop the root.
			throw new IllegalStateException("The taxonomy root was not converted into one element");
		}
		// The partner dimension UUID and the selected language are carried over into the next
		// step.
		return new TaxonomyXMLTransformerResult(convertedRoot.get(0), result.getPartnerDimensionUUID(), result.getSelectedLanguage());
	}

	@Override
	protected final TaxonomyXMLTransformerResult convertToPreviousVersion(final TaxonomyXMLTransformerResult result) {
		// the current step writes the document as it is: taxonomy converters only convert forward
		if (DOMVersion.getNextVersion(version) == null) {
			return result;
		}
		final LNElement root = result.getResultElement();
		// A new context is built from the result, so nothing is shared with a forward conversion.
		final LNElement converted = convertToPreviousVersion(createPreviousVersionContext(root), root, new TaxonomyXMLTransformerContext(result));
		return new TaxonomyXMLTransformerResult(converted, result.getPartnerDimensionUUID(), result.getSelectedLanguage());
	}
}
