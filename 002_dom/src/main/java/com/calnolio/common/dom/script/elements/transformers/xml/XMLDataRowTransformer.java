/*
 * Streams rows into an XML document on a file target while passing every row on unchanged. init
 * opens the target and writes the XML declaration. transform turns each row into a start tag, an
 * attribute, text and an end tag. flush closes the elements still open, ends the document and
 * closes the target; cleanup only closes the stream when flush never ran. depth and textWritten
 * carry state from row to row and decide where line breaks and indentation go in the pretty
 * format.
 */
package com.calnolio.common.dom.script.elements.transformers.xml;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.Data;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNXMLStreamWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the rows passing the XML transformer as an XML file to its target. Each row is one step
 * of the document, read from the columns mapped to StartElement, AttributeKey, AttributeValue,
 * Content and EndElement: a start tag (with an attribute), text, and the end of the current
 * element, in this order; empty values are left out. The rows are passed on unchanged. With the
 * pretty format, each tag starts on a new, indented line.
 */
public class XMLDataRowTransformer extends DataRowTransformer {

	/**
	 * One indent step per open element.
	 */
	private static final String INDENT = "  ";

	private final XMLTransformerElement element;
	private final XMLTransformerContainer container;

	private FileTargetConnector<FileTargetContainer> connector;
	private OutputStream outputStream;
	private XMLStreamWriter writer;
	private String lineSeparator;

	/**
	 * Number of open elements. It rises with each start tag and falls with each end tag.
	 */
	private int depth;
	/** whether the current element has text, so its end tag stays on its line */
	private boolean textWritten;
	/**
	 * Set by the first flush or by cleanup, so the document is ended and the stream closed at most
	 * once.
	 */
	private boolean finished;

	public XMLDataRowTransformer(ProcessLogger logger, XMLTransformerElement element, XMLTransformerContainer container) {
		super(logger);
		this.element = element;
		this.container = container;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(ScriptExecutionContext context, DataRowMetaData sourceMetaData, DataRowMetaData targetMetaData) throws ScriptExecutionException {
		// The target container is updated from the execution properties first. The stream is then
		// opened on its result container.
		FileTargetContainer targetContainer = container.updateTargetContainer(context.getScriptEngine().getExecutionPropertiesMap());
		connector = container.getConnectionElement().createFileTargetConnector(element, context);
		connector.logDebugDetails(element, context, this, targetContainer);
		String encoding = element.replace(container.getEffectiveEncoding(), context);
		lineSeparator = toLineSeparator(container.getRowSeparator());

		outputStream = connector.createOutputStream(element, context, targetContainer.createResultContainer(element, context));
		try {
			// The writer encodes with the resolved encoding, and the declaration names the same
			// encoding, so the bytes match what the document states.
			Writer streamWriter = new OutputStreamWriter(outputStream, encoding);
			writer = XMLOutputFactory.newFactory().createXMLStreamWriter(streamWriter);
			writer.writeStartDocument(encoding, "1.0");
		} catch (IOException | XMLStreamException e) {
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {
		// The five mappings are fixed by position: start element, attribute key, attribute value,
		// content and end element.
		List<FixedOutputToInputMapping> mappings = container.getMappings();
		String startElement = getText(input, mappings.get(0));
		String attributeKey = getText(input, mappings.get(1));
		String attributeValue = getText(input, mappings.get(2));
		String content = getText(input, mappings.get(3));
		// Only a value that converts to Boolean TRUE closes an element. The depth check ignores
		// end marks when no element is open.
		Object endElement = getValue(input, mappings.get(4));
		try {
			if (!StringUtil.isEmpty(startElement)) {
				newLine(depth);
				writer.writeStartElement(startElement);
				depth++;
				textWritten = false;
			}
			// An attribute with a null value is written with an empty value. It is added to the
			// start tag that is still open, so it belongs in the row that starts the element.
			if (!StringUtil.isEmpty(attributeKey)) {
				writer.writeAttribute(attributeKey, attributeValue == null ? "" : attributeValue);
			}
			if (!StringUtil.isEmpty(content)) {
				writer.writeCharacters(content);
				textWritten = true;
			}
			if (Boolean.TRUE.equals(endElement) && depth > 0) {
				depth--;
				// Example in pretty format with CRLF: the rows "start a", then "start b with
				// content x and end", then "end" give <a>, then a new line indented two spaces
				// with <b>x</b>, then a new line with </a>. The end tag of b stays on its line
				// because text was written.
				if (!textWritten) {
					newLine(depth);
				}
				writer.writeEndElement();
				textWritten = false;
			}
		} catch (XMLStreamException e) {
			throw new ScriptExecutionException(e);
		}
		// The row goes on to the next step unchanged.
		output.writeDirectly(input);
	}

	/**
	 * Ends the document (closing the elements still open) and the target.
	 */
	@Override
	public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
		// A second call returns at once, and so does a call made after cleanup has closed the
		// stream.
		if (finished) {
			return;
		}
		finished = true;
		try {
			while (depth > 0) {
				depth--;
				if (!textWritten) {
					newLine(depth);
				}
				writer.writeEndElement();
				textWritten = false;
			}
			writer.writeEndDocument();
			writer.flush();
			// Closing an XMLStreamWriter does not close the stream beneath it, so the output
			// stream is closed separately.
			writer.close();
			outputStream.close();
		} catch (XMLStreamException | IOException e) {
			throw new ScriptExecutionException(e);
		}
		// The connector is told to finish only after the stream has been closed.
		connector.finishExecution();
	}

	@Override
	public void cleanup(@Nullable Throwable t) throws Exception {
		// After a failure the target is closed without completing the document.
		if (!finished && outputStream != null) {
			finished = true;
			outputStream.close();
		}
	}

	/**
	 * Writes nothing unless the pretty format is chosen. In that case the document stays on one
	 * line after the declaration.
	 */
	private void newLine(int indentation) throws XMLStreamException {
		if (container.isPrettyFormat()) {
			writer.writeCharacters(lineSeparator + INDENT.repeat(indentation));
		}
	}

	@Nullable
	private static Object getValue(InputDataRow row, FixedOutputToInputMapping mapping) {
		Data value = mapping.getValue(row);
		return value == null ? null : DataUtil.getJavaObject(value);
	}

	/**
	 * Gives the text of the Java value, e.g. the number 5 as "5". Returns null when the mapping
	 * yields no value.
	 */
	@Nullable
	private static String getText(InputDataRow row, FixedOutputToInputMapping mapping) {
		Object value = getValue(row, mapping);
		return value == null ? null : value.toString();
	}

	/**
	 * A missing separator, and any value other than CR or LF, gives CRLF.
	 */
	private static String toLineSeparator(@Nullable LNXMLStreamWriter.RowSeparator rowSeparator) {
		if (rowSeparator == null) {
			return "\r\n";
		}
		switch (rowSeparator) {
		case CR:
			return "\r";
		case LF:
			return "\n";
		default:
			return "\r\n";
		}
	}
}
