package com.calnolio.common.dom.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes script XML tagged with a DOMVersion. The implementation remembers the version
 * of the last stream it read.
 */
public interface DOMXMLStreamHandler {

	/**
	 * Reads a script from an input stream.
	 * 
	 * @param inputStream of the script input
	 * @param inputName of the script input (maybe null)
	 * @param wrapped is an indicator whether this stream is wrapped by a saving like a zip
	 * @return the {@link LNElement}, which describes the script
	 * @throws IOException if the loading fail
	 */
	public LNElement loadElementFromStream(InputStream inputStream, @Nullable String inputName, boolean wrapped)
			throws IOException;

	/**
	 * Writes an xml element to an output stream.
	 * 
	 * @param scriptElement
	 *            to save
	 * @param outputStream
	 *            of the script output
	 * @param targetDOMVersion
	 *            which is set as the new save version
	 * @param outputName of the script output (maybe null)
	 * @throws IOException if the saving fail
	 */
	public void saveElementToStream(LNElement scriptElement, OutputStream outputStream, DOMVersion targetDOMVersion,
			@Nullable String outputName) throws IOException;

	/**
	 * Returns the last loaded version.
	 * 
	 * @return DOMVersion
	 */
	public DOMVersion getLastLoadedVersion();

}
