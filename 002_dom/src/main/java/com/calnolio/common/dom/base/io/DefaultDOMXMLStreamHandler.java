/*
 * Loads and saves script XML through the DOM stream wrappers for the ScriptDesigner application
 * type, remembering the version of the last stream loaded.
 */
package com.calnolio.common.dom.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.xml.LNElement;
import ln.xml.XMLReader;

public final class DefaultDOMXMLStreamHandler implements DOMXMLStreamHandler {

	/**
	 * Null until a load has opened its DOM input. It is set before the XML is parsed, so a failed
	 * parse still updates it.
	 */
	private DOMVersion lastLoadedVersion;

	public DefaultDOMXMLStreamHandler() {
	}

	@Override
	public LNElement loadElementFromStream(InputStream inputStream, String inputName, boolean wrapped)
			throws IOException {
		try (DOMInputStream domInput = new DOMInputStream(inputStream, DOMApplicationType.ScriptDesigner, false,
				inputName)) {
			this.lastLoadedVersion = domInput.getDOMVersion();
			XMLReader reader = new XMLReader(domInput);
			return reader.getCompleteNext();
		}
	}

	/**
	 * Wraps the element under the requested target version and writes the whole wrapper to the
	 * stream in one call.
	 */
	@Override
	public void saveElementToStream(LNElement scriptElement, OutputStream outputStream, DOMVersion targetDOMVersion,
			String outputName) throws IOException {
		DOMStreamCreator domOutput = new DOMStreamCreator(DOMApplicationType.ScriptDesigner);
		domOutput.addElement(targetDOMVersion, scriptElement);
		domOutput.writeTo(outputStream);
	}

	@Override
	public DOMVersion getLastLoadedVersion() {
		if (lastLoadedVersion == null) {
			throw new IllegalStateException("No version loaded yet!");
		}
		return lastLoadedVersion;
	}

}
