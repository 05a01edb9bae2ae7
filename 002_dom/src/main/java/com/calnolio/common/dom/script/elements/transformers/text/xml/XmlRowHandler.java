/*
 * Turns a SAX parse of an XML document into a flat sequence of rows appended to a shared queue. It
 * adds one row per element start, one per run of text and one per non-empty comment. An element
 * stack is pushed in startElement and popped in endElement, and it supplies each row's Level (the
 * stack depth) and ParentPath (the open elements joined by "/", outermost first). Character data
 * is collected in a buffer and emitted as a single Text row only when the next element starts or
 * ends, so text split over several characters calls still yields one row.
 * createColumnConfigurations describes the columns these rows fill.
 */
package com.calnolio.common.dom.script.elements.transformers.text.xml;

import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import ln.base_data.num.Int32;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlRowHandler extends DefaultHandler implements LexicalHandler {
	private static final String LEVEL_COLUMN       = "Level";
	private static final String PARENT_PATH_COLUMN = "ParentPath";
	private static final String ELEMENT_COLUMN     = "Element";
	private static final String TEXT_COLUMN        = "Text";
	private static final String COMMENT_COLUMN     = "Comment";

	/**
	 * Names taken by the fixed columns; a configured attribute with one of these names gets no
	 * column of its own in createColumnConfigurations.
	 */
	public static final Set<String> PREDEFINED_COLUMNS = new HashSet<String>(
		Arrays.asList(LEVEL_COLUMN, PARENT_PATH_COLUMN, ELEMENT_COLUMN, TEXT_COLUMN, COMMENT_COLUMN)
	);

	private static final String PATH_SEPARATOR = "/";

	private final Queue<MutableInputDataRow> rows;
	private final DataRowMetaData            metaData;
	private final List<String>               selectedAttributes = new ArrayList<String>();

	private final Stack<String> elementStack = new Stack<String>();

	/**
	 * Null while no text is being collected; non-null means a text row is pending and will be
	 * emitted by flushText.
	 */
	private StringBuilder textBuffer;

	/**
	 * Builds Level as Int32 and ParentPath, Element, Text and Comment as VarChar, then one VarChar
	 * column per configured attribute when settings are present and attributes are enabled; with
	 * null settings only the five fixed columns are returned.
	 */
	static List<ColumnConfiguration> createColumnConfigurations(final XMLTextSettings xmlSettings) {
		final List<ColumnConfiguration> columns = new ArrayList<ColumnConfiguration>(
			Arrays.asList(
				new ColumnConfiguration(LEVEL_COLUMN, StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)),
				new ColumnConfiguration(PARENT_PATH_COLUMN, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)),
				new ColumnConfiguration(ELEMENT_COLUMN, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)),
				new ColumnConfiguration(TEXT_COLUMN, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)),
				new ColumnConfiguration(COMMENT_COLUMN, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE))
			)
		);

		if (xmlSettings != null && xmlSettings.getUseAttributes()) {
			for (final String attribute : xmlSettings.getAttributes()) {
				if (!PREDEFINED_COLUMNS.contains(attribute)) {
					columns.add(new ColumnConfiguration(attribute, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
				}
			}
		}

		return columns;
	}

	public XmlRowHandler(final Queue<MutableInputDataRow> rows, final DataRowMetaData metaData, final List<String> attributes) {
		this.rows     = rows;
		this.metaData = metaData;

		// Copied into this handler's own list, so later changes to the caller's list do not alter
		// which attributes are read.
		selectedAttributes.addAll(attributes);
	}

	@Override public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		if (StringUtil.isEmpty(qName)) {
			return;
		}

		// Text seen before a child tag belongs to the enclosing element, so it must be emitted
		// before the child's row and before the push changes Level and ParentPath.
		flushText();

		final MutableInputDataRow row = new MutableInputDataRow(metaData);
		// Level and path are taken before the push: for <a><b>x</b></a> the row for a has Level 0
		// and no ParentPath, b has Level 1 and ParentPath "a", and the text x has Level 2 and
		// ParentPath "a/b".
		setLevel(row);
		setElement(row, qName);
		setParentPath(row);
		setSelectedAttributes(row, attributes);
		elementStack.push(qName);
		rows.add(row);
	}

	@Override public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		// Flushing before the pop keeps the element's own text at the element's depth and path.
		flushText();
		elementStack.pop();
	}

	@Override public void characters(final char[] ch, final int start, final int length) throws SAXException {
		final String characters = new String(ch, start, length);

		// whitespace-only text is ignored unless text is already being collected
		if (textBuffer == null && StringUtil.isEmpty(characters.trim())) {
			return;
		}

		// Once collecting has started, whitespace chunks are kept, so indentation after text stays
		// part of that text; only zero-length chunks are skipped.
		if (textBuffer != null && StringUtil.isEmpty(characters)) {
			return;
		}

		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		}

		textBuffer.append(characters);
	}

	/**
	 * DTD, entity and CDATA boundaries produce no rows; CDATA content still arrives through
	 * characters and is collected like any other text.
	 */
	@Override public void startDTD(final String name, final String publicId, final String systemId) throws SAXException {
	}

	@Override public void endDTD() throws SAXException {
	}

	@Override public void startEntity(final String name) throws SAXException {
	}

	@Override public void endEntity(final String name) throws SAXException {
	}

	@Override public void startCDATA() throws SAXException {
	}

	@Override public void endCDATA() throws SAXException {
	}

	@Override public void comment(final char[] ch, final int start, final int length) throws SAXException {
		final MutableInputDataRow row = new MutableInputDataRow(metaData);
		final String comment = new String(ch, start, length).trim();

		// A whitespace-only comment is dropped, and the row created above is discarded with it.
		if (StringUtil.isEmpty(comment)) {
			return;
		}

		// Comment rows carry Level and ParentPath but leave Element and Text unset.
		setLevel(row);
		setParentPath(row);
		setComment(row, comment);
		rows.add(row);
	}

	private void flushText() {
		if (textBuffer == null) {
			return;
		}

		final MutableInputDataRow row = new MutableInputDataRow(metaData);
		setLevel(row);
		setParentPath(row);
		setText(row, textBuffer.toString());
		rows.add(row);
		// Resetting to null means the next non-whitespace characters call starts a new text row.
		textBuffer = null;
	}

	private void setComment(final MutableInputDataRow row, final String comment) {
		row.set(COMMENT_COLUMN, comment);
	}

	private void setText(final MutableInputDataRow row, final String text) {
		row.set(TEXT_COLUMN, text);
	}

	private void setLevel(final MutableInputDataRow row) {
		// Number of currently open elements, which is 0 outside the root element.
		row.set(LEVEL_COLUMN, elementStack.size());
	}

	private void setElement(final MutableInputDataRow row, final String qName) {
		row.set(ELEMENT_COLUMN, qName);
	}

	private void setParentPath(final MutableInputDataRow row) {
		// Outside any element the ParentPath column is left unset rather than set to an empty
		// string.
		if (elementStack.isEmpty()) {
			return;
		}

		final StringBuilder sb = new StringBuilder();
		final Iterator<String> it = elementStack.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(PATH_SEPARATOR);
			}
		}
		row.set(PARENT_PATH_COLUMN, sb.toString());
	}

	private void setSelectedAttributes(final MutableInputDataRow row, final Attributes attributes) {
		if (selectedAttributes.isEmpty() || attributes.getLength() == 0) {
			return;
		}

		// Only attributes listed at construction are copied, each keyed by its trimmed local name
		// into the column of that name; all others are ignored.
		for (int i = 0; i < attributes.getLength(); i++) {
			final String name = attributes.getLocalName(i).trim();
			if (selectedAttributes.contains(name)) {
				row.set(name, attributes.getValue(i));
			}
		}
	}
}
