package com.calnolio.common.dom.taskmanagement.xml;

import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMStreamCreator;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLReader;

/**
 * Base of the version steps of task management (job map) files. After a step has converted the whole
 * tree, {@link #validateElement(LNElement, JobMapXMLTransformerContext)} runs over the converted elements,
 * so a step can fix up what needs the whole tree (the converters record what it needs in the context).
 */
public abstract class AbstractTaskManagementXMLTransformer extends XMLTransformer<XMLTransformerResult, JobMapXMLTransformerContext> {

	/** the version this transformer reads */
	private final DOMVersion version;

	protected AbstractTaskManagementXMLTransformer(final XMLElementConverter<JobMapXMLTransformerContext> defaultConverter,
			final DOMVersion version) {
		super("DOMNode", "DOMNode", "classname", "classname", defaultConverter);
		this.version = version;
	}

	@Override
	public XMLTransformerResult readFromStream(final DOMInputStream inputStream) throws IOException {
		// Only the next complete element is read; it becomes the root of the job map.
		return new XMLTransformerResult(new XMLReader(inputStream).getCompleteNext());
	}

	@Override
	public void createStreamEntry(final DOMStreamCreator outputStreamCreator, final XMLTransformerResult result, final DOMVersion version)
			throws IOException {
		outputStreamCreator.addElement(version, result.getResultElement());
	}

	@Override
	public XMLTransformer<XMLTransformerResult, JobMapXMLTransformerContext> getNextTransformer() {
		// The last version has no successor, and the null transformer ends the chain.
		final DOMVersion nextVersion = DOMVersion.getNextVersion(version);
		return nextVersion == null ? null : TaskManagementXMLStreamHandler.selectTransformer(nextVersion);
	}

	@Override
	protected final XMLTransformerResult convertToNextVersion(final XMLTransformerResult result) {
		// A fresh context for each file, so data recorded by the converters of one file never
		// reaches the next.
		final JobMapXMLTransformerContext context = new JobMapXMLTransformerContext();
		final List<LNElement> convertedRoot = convertToNextVersion(result.getResultElement(), context);
		// the root must stay exactly one element
		if (convertedRoot.size() != 1) {
			throw new IllegalStateException("The job map root was not converted into one element");
		}
		// Runs only after the whole tree is converted, so validation sees every converted element
		// and everything the converters recorded.
		validateElement(convertedRoot.get(0), context);
		return new XMLTransformerResult(convertedRoot.get(0));
	}

	@Override
	protected final XMLTransformerResult convertToPreviousVersion(final XMLTransformerResult result) {
		final LNElement root = result.getResultElement();
		// The way back uses an empty context and runs no validation.
		return new XMLTransformerResult(convertToPreviousVersion(createPreviousVersionContext(root), root, new JobMapXMLTransformerContext()));
	}

	/**
	 * Checks a converted element and, by default, its child node elements.
	 */
	@SuppressWarnings("unchecked")
	protected void validateElement(final LNElement element, final JobMapXMLTransformerContext context) {
		// The children are copied, so a validation step may add or remove children of this element
		// while the loop runs.
		for (final LNElement child : new ArrayList<>((List<LNElement>) element.getChildren(getNewElementName()))) {
			validateElement(child, context);
		}
	}
}
