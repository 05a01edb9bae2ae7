package com.calnolio.common.ide.nodes.pipeline.transformer.xml;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.FixedOutputToInputMapping;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNXMLStreamWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the rows passing the XML transformer as an XML file to the node's file target. Each row is
 * one step of the document, read from the values mapped to StartElement, AttributeKey,
 * AttributeValue, Content and EndElement: a start tag, an attribute of the current tag, text, and
 * the end of the current element, in this order; empty values are left out. The rows are passed on
 * unchanged. With the pretty format each tag starts on a new, indented line.
 */
public class XMLDataRowTransformer extends IDEDataRowTransformer {

	private static final String INDENT = "  ";

	private final XMLTransformerNode node;

	private FileTargetConnector<IDEFileConnectionConfiguration> targetConnector;
	private OutputStream outputStream;
	private XMLStreamWriter writer;
	private String lineSeparator;
	private boolean prettyFormat;

	private FixedOutputToInputMapping startElementMapping;
	private FixedOutputToInputMapping attributeKeyMapping;
	private FixedOutputToInputMapping attributeValueMapping;
	private FixedOutputToInputMapping contentMapping;
	private FixedOutputToInputMapping endElementMapping;

	private int depth;
	/**
	 * Whether the current element has text, so its end tag stays on its line.
	 */
	private boolean textWritten;
	private boolean finished;

	public XMLDataRowTransformer(ProcessLogger processLogger, XMLTransformerNode node) {
		super(processLogger);
		this.node = node;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData expectedOutputMetaData) throws ScriptExecutionException {
		// Mappings of other columns are ignored. A step whose column is not mapped stays null, and
		// getText then returns null, so that step is never written.
		for (FixedOutputToInputMapping mapping : node.getColumnMappings()) {
			Name outputColumn = mapping.getOutputColumn();
			if (XMLTransformerNode.startElementColumn.equals(outputColumn)) {
				startElementMapping = mapping;
			} else if (XMLTransformerNode.attributeKeyColumn.equals(outputColumn)) {
				attributeKeyMapping = mapping;
			} else if (XMLTransformerNode.attributeValueColumn.equals(outputColumn)) {
				attributeValueMapping = mapping;
			} else if (XMLTransformerNode.contentColumn.equals(outputColumn)) {
				contentMapping = mapping;
			} else if (XMLTransformerNode.endElementColumn.equals(outputColumn)) {
				endElementMapping = mapping;
			}
		}

		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		FileBasedConnectionNode connectionNode = node.getFileConnection().getNode(nodeResolver);
		if (connectionNode == null) {
			throw new ScriptExecutionException(UIText.DE("Es ist keine Verbindung gewählt!"));
		}
		targetConnector = connectionNode.getTargetConnector(context.getDataProvider(), context.getExternalAccessManager());

		// The encoding may hold placeholders; the replaced name is used both for the writer and
		// for the XML declaration.
		String encoding = node.getPlaceholderSupport().replace(node.getEncoding().stringValue(), nodeResolver, context.getDataProvider());
		lineSeparator = toLineSeparator(node.getRowSeparator().stringValue());
		prettyFormat = node.getUsePrettyFormat().isTrue();

		targetConnector.logDebugDetails(this, node.getConnectionConfiguration(), nodeResolver, context.getDataProvider(), encoding);
		// Kept apart from the writer, so cleanup can close it even when creating the writer fails.
		outputStream = targetConnector.createOutputStream(node.getConnectionConfiguration(), encoding, nodeResolver, context.getDataProvider());
		try {
			// The writer encodes with the same name the declaration states. An unknown encoding
			// name fails here as an IOException.
			writer = XMLOutputFactory.newFactory().createXMLStreamWriter(new OutputStreamWriter(outputStream, encoding));
			writer.writeStartDocument(encoding, "1.0");
		} catch (IOException | XMLStreamException e) {
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
		String startElement = getText(inputRow, startElementMapping);
		String attributeKey = getText(inputRow, attributeKeyMapping);
		String attributeValue = getText(inputRow, attributeValueMapping);
		String content = getText(inputRow, contentMapping);
		Data endElement = endElementMapping == null ? null : endElementMapping.getValue(inputRow);
		try {
			if (!StringUtil.isEmpty(startElement)) {
				// The start tag is indented at its parent's depth: the root gets none, its
				// children two spaces.
				newLine(depth);
				writer.writeStartElement(startElement);
				depth++;
				textWritten = false;
			}
			if (!StringUtil.isEmpty(attributeKey)) {
				// A key without a value gives an empty attribute, and a value without a key is
				// dropped. StAX accepts an attribute only right after a start tag; elsewhere the
				// XMLStreamException ends the run.
				writer.writeAttribute(attributeKey, attributeValue == null ? "" : attributeValue);
			}
			if (!StringUtil.isEmpty(content)) {
				writer.writeCharacters(content);
				textWritten = true;
			}
			// The depth check ignores end flags that have no open element left to close.
			if (endElement != null && !endElement.isNIL() && ((Bool) Bool.TYPE.convert(endElement)).isTrue() && depth > 0) {
				depth--;
				// After text the end tag follows it directly, so "<a>text</a>" stays on one line.
				if (!textWritten) {
					newLine(depth);
				}
				writer.writeEndElement();
				textWritten = false;
			}
		} catch (XMLStreamException e) {
			throw new ScriptExecutionException(e);
		}
		outputRow.writeDirectly(inputRow);
	}

	/**
	 * Ends the document, closing the elements still open, and completes the target.
	 */
	@Override
	public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
		// Later calls do nothing, so the document is ended only once.
		if (finished) {
			return;
		}
		finished = true;
		try {
			// Elements the rows left open are closed here, so the file is always a complete
			// document.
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
			// Closing a StAX writer does not close the underlying stream, so the stream is closed
			// explicitly.
			writer.close();
			outputStream.close();
		} catch (XMLStreamException | IOException e) {
			throw new ScriptExecutionException(e);
		}
		// The stream is closed first, so the connector completes the target with the whole
		// document.
		targetConnector.finish();
	}

	@Override
	public void cleanup(@Nullable Throwable e) throws Exception {
		// After a failure the target is closed without completing the document.
		if (!finished && outputStream != null) {
			// Set so that a further cleanup call does not close the stream again.
			finished = true;
			outputStream.close();
		}
	}

	private void newLine(int indentation) throws XMLStreamException {
		if (prettyFormat) {
			// Line separator plus two spaces per level, e.g. depth 2 gives the separator and four
			// spaces.
			writer.writeCharacters(lineSeparator + INDENT.repeat(indentation));
		}
	}

	@Nullable
	private static String getText(InputDataRow row, @Nullable FixedOutputToInputMapping mapping) {
		return mapping == null ? null : DataUtil.toJavaString(mapping.getValue(row));
	}

	/**
	 * The stored row separator is the name of a {@link LNXMLStreamWriter.RowSeparator} constant;
	 * an unknown or empty one gives CR LF.
	 */
	private static String toLineSeparator(@Nullable String rowSeparator) {
		if (LNXMLStreamWriter.RowSeparator.CR.name().equals(rowSeparator)) {
			return "\r";
		}
		if (LNXMLStreamWriter.RowSeparator.LF.name().equals(rowSeparator)) {
			return "\n";
		}
		return "\r\n";
	}
}
