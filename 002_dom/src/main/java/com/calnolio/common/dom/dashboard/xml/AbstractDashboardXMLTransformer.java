/*
 * Moves a stored dashboard one version forward or back per step. Each step reads the single root
 * element from the stream, converts it with the element converters, and hands over to the
 * transformer that the stream handler builds for the next version, until there is no next version.
 * Script converters may check the converted children and add elements of their own; any other
 * converter gets the base behaviour.
 */
package com.calnolio.common.dom.dashboard.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.io.IOException;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLReader;

/**
 * Base of the version steps of dashboard files. A dashboard is a script document, so the script
 * converters and their context are used; each step starts with a fresh context.
 */
public abstract class AbstractDashboardXMLTransformer extends XMLTransformer<XMLTransformerResult, ScriptXMLTransformerContext> {

	/** the version this transformer reads */
	private final DOMVersion version;

	protected AbstractDashboardXMLTransformer(final XMLElementConverter<ScriptXMLTransformerContext> defaultConverter, final DOMVersion version) {
		super("DOMNode", "DOMNode", "classname", "classname", defaultConverter);
		this.version = version;
	}

	@Override
	public XMLTransformerResult readFromStream(final DOMInputStream inputStream) throws IOException {
		// Only the next complete element is read, and that element is taken as the whole
		// dashboard.
		return new XMLTransformerResult(new XMLReader(inputStream).getCompleteNext());
	}

	@Override
	public void createStreamEntry(final DOMStreamCreator outputStreamCreator, final XMLTransformerResult result, final DOMVersion version)
			throws IOException {
		// The entry is written under the version passed in, which need not be the version this
		// transformer reads.
		outputStreamCreator.addElement(version, result.getResultElement());
	}

	@Override
	public XMLTransformer<XMLTransformerResult, ScriptXMLTransformerContext> getNextTransformer() {
		// A null next version ends the chain of steps.
		final DOMVersion nextVersion = DOMVersion.getNextVersion(version);
		return nextVersion == null ? null : DashboardXMLStreamHandler.createTransformer(nextVersion);
	}

	@Override
	protected final XMLTransformerResult convertToNextVersion(final XMLTransformerResult result) {
		// A new context for each conversion keeps state from one step or file out of the next.
		final List<LNElement> convertedRoot = convertToNextVersion(result.getResultElement(), new ScriptXMLTransformerContext());
		// the root must stay exactly one element
		if (convertedRoot.size() != 1) {
			// A converter that drops the root (0 elements) or splits it (2 or more) fails the
			// whole step, so no partial dashboard is written.
			throw new IllegalStateException("The dashboard root was not converted into one element");
		}
		return new XMLTransformerResult(convertedRoot.get(0));
	}

	@Override
	protected final XMLTransformerResult convertToPreviousVersion(final XMLTransformerResult result) {
		final LNElement root = result.getResultElement();
		// The context for the backward step is built from the root before anything is converted.
		return new XMLTransformerResult(convertToPreviousVersion(createPreviousVersionContext(root), root, new ScriptXMLTransformerContext()));
	}

	@Override
	protected List<LNElement> validateChildren(final XMLElementConverter<ScriptXMLTransformerContext> elementConverter,
			final List<LNElement> convertedChildren, final ScriptXMLTransformerContext context) {
		// Script converters check the converted children by their own rule.
		if (elementConverter instanceof AbstractScriptXMLElementConverter) {
			return ((AbstractScriptXMLElementConverter) elementConverter).validateConvertedChildrenForNextVersion(convertedChildren, context);
		}
		return super.validateChildren(elementConverter, convertedChildren, context);
	}

	@Override
	protected List<LNElement> createAdditionalElements(final XMLElementConverter<ScriptXMLTransformerContext> elementConverter,
			final LNElement currentElement, final ScriptXMLTransformerContext context) {
		// Script converters can add elements next to the converted one.
		if (elementConverter instanceof AbstractScriptXMLElementConverter) {
			return ((AbstractScriptXMLElementConverter) elementConverter).getAdditionalElements(currentElement, context);
		}
		return super.createAdditionalElements(elementConverter, currentElement, context);
	}
}
