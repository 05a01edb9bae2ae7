/*
 * Turns SAX events into flat rows with the columns Level, ParentPath, Element, Text and Comment,
 * plus any configured attribute columns. Each start tag gives an element row. Character data
 * collects in a buffer and becomes a text row at the next start or end tag. Each non-blank comment
 * gives a comment row. A stack of open element names supplies Level (its size) and ParentPath (the
 * names joined by "/"). Rows go into a queue supplied by the caller, and
 * `buildColumnConfigurations` describes the same columns for the output layout.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import static com.calnolio.common.ide.data.StaticDataTypeBuilder.getStaticDataTypeBuilder;

import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.util.InternalIDEUtil;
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
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XMLTextSaxHandler extends DefaultHandler implements LexicalHandler {

	private static final String LEVEL = "Level";
	private static final String PARENT_PATH = "ParentPath";
	private static final String ELEMENT = "Element";
	private static final String TEXT = "Text";
	private static final String COMMENT = "Comment";

	/**
	 * Names of the fixed columns; a configured attribute with one of these names gets no extra
	 * column from `buildColumnConfigurations`.
	 */
	public final static Set<String> PREDEFINED_COLUMNS = new HashSet<String>(Arrays.asList(LEVEL, PARENT_PATH, ELEMENT, TEXT, COMMENT));

    /**
     * Only the five fixed columns: Level as `Int32`, the others as `VarChar`.
     */
    static final ColumnMetaData PREDEFINED_METADATA = new ColumnMetaData(
            Arrays.asList(
                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(LEVEL)).setDataTypeBuilder(getStaticDataTypeBuilder(Int32.TYPE)).build(),
                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(PARENT_PATH)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(ELEMENT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(TEXT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(COMMENT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build()
                    ));

	/**
	 * Gives the five fixed columns, then one `VarChar` column per configured attribute when
	 * attributes are enabled; a null container yields only the five. Example: attributes `id` and
	 * `Text` give six columns, since `Text` is skipped as predefined.
	 */
	static List<ColumnConfiguration> buildColumnConfigurations(XMLTextTransformerContainer container) {
		final List<ColumnConfiguration> result = new ArrayList<>(
	            Arrays.asList(
	                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(LEVEL)).setDataTypeBuilder(getStaticDataTypeBuilder(Int32.TYPE)).build(),
	                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(PARENT_PATH)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
	                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(ELEMENT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
	                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(TEXT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build(),
	                    ColumnConfiguration.createBuilder().setColumnName(Name.valueOf(COMMENT)).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build()
	                    ));

		if(container != null && container.getUseAttributes().isTrue()) {
		    // One list shared by every `createUniqueIdentifier` call in this loop.
		    final List<String> values = new ArrayList<>();
		    for(final Name attributeName : container.getAttributesList()) {
		        if(!PREDEFINED_COLUMNS.contains(attributeName.stringValue())) {
                    result.add(ColumnConfiguration.createBuilder().setColumnIdentifier(InternalIDEUtil.createUniqueIdentifier(attributeName, values)).setColumnName(attributeName).setDataTypeBuilder(getStaticDataTypeBuilder(VarChar.TYPE)).build());
		        }
			}
		}

		return result;
	}

	private static final String PATH_SEPARATOR = "/";

	private final Queue<MutableInputDataRow> rows;
	private final DataRowMetaData metaData;
	private final List<Name> extraColumns = new ArrayList<Name>();
	/**
	 * Open element names, outermost at the bottom; `Stack` iterates from the bottom, so ParentPath
	 * reads from the root down.
	 */
	private final Stack<String> elementStack = new Stack<String>();

	/**
	 * Null while no text is pending; non-null means a text row will be emitted at the next tag
	 * boundary.
	 */
	private StringBuilder textBuffer;

	public XMLTextSaxHandler(Queue<MutableInputDataRow> rows, DataRowMetaData metaData, List<Name> extraAttributeColumns) {
		this.rows = rows;
		this.metaData = metaData;
		this.extraColumns.addAll(extraAttributeColumns);
	}

	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(StringUtil.isEmpty(qName)) {
			return;
		}

		// Pending text is emitted before this element's row, so text that precedes a child tag
		// keeps its order in the output.
		flushText();

		MutableInputDataRow row = new MutableInputDataRow(this.metaData);

		// Level and ParentPath are taken before the push: the root's row gets Level 0 and no
		// ParentPath, and its child gets Level 1 with ParentPath "root".
		setLevel(row);
		setElement(row, qName);
		setParentPath(row);

		copyExtraAttributes(row, attributes);

		this.elementStack.push(qName);
		this.rows.add(row);
	}

	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		// The text row is emitted before the pop, so for `<a>hi</a>` the text row has Level 1 and
		// ParentPath "a".
		flushText();
		this.elementStack.pop();
	}

	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);
		// Whitespace-only chunks are dropped while nothing is pending. Once text has started,
		// every non-empty chunk is appended untrimmed: chunks "hello", " ", "world" give "hello
		// world", and a first chunk of "  hi" is stored with its leading spaces.
		if(this.textBuffer == null && StringUtil.isEmpty(text.trim())) {
			return;
		} else if(this.textBuffer == null || !StringUtil.isEmpty(text)) {
		    if(this.textBuffer == null) {
		        this.textBuffer = new StringBuilder();
		    }
			this.textBuffer.append(text);
		}
	}

	@Override
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
		// don't care
	}

	@Override
    public void endDTD() throws SAXException {
		// don't care
	}

	@Override
    public void startEntity(String name) throws SAXException {
		// don't care

	}

	@Override
    public void endEntity(String name) throws SAXException {
		// don't care
	}

	@Override
    public void startCDATA() throws SAXException {
		// don't care
	}

	@Override
    public void endCDATA() throws SAXException {
		// don't care
	}

	@Override
    public void comment(char[] ch, int start, int length) throws SAXException {
		// The row is created before the blank check; a blank comment returns without queuing
		// anything.
		MutableInputDataRow row = new MutableInputDataRow(this.metaData);

		String comment = new String(ch, start, length).trim();
		if(StringUtil.isEmpty(comment)) {
			return;
		}

		// Comment rows carry Level, ParentPath and Comment but no Element.
		setLevel(row);
		setParentPath(row);
		setComment(row, comment);

		this.rows.add(row);
	}

	private void flushText() {
		if(this.textBuffer == null) {
			return;
		}

		MutableInputDataRow row = new MutableInputDataRow(this.metaData);

		setLevel(row);
		setParentPath(row);
		setText(row, this.textBuffer.toString());

		this.rows.add(row);
		// Reset so the next `characters` call starts a fresh buffer, and a repeated flush emits
		// nothing.
		this.textBuffer = null;
	}

	private void setComment(MutableInputDataRow row, String value) {
        row.set(COMMENT, value);
	}

	private void setText(MutableInputDataRow row, String value) {
        row.set(TEXT, value);
	}

	private void setLevel(MutableInputDataRow row) {
        row.set(LEVEL, this.elementStack.size());
	}

	private void setElement(MutableInputDataRow row, String qName) {
        row.set(ELEMENT, qName);
	}

	private void setParentPath(MutableInputDataRow row) {
		// Rows at the top level leave ParentPath unset.
		if(this.elementStack.isEmpty()) {
			return;
		}

		StringBuilder path = new StringBuilder();
		Iterator<String> it = this.elementStack.iterator();
		while(it.hasNext()) {
			path.append(it.next());
			if(it.hasNext()) {
				path.append(PATH_SEPARATOR);
			}
		}

        row.set(PARENT_PATH, path.toString());
	}

	private void copyExtraAttributes(MutableInputDataRow row, Attributes attributes) {
		if(this.extraColumns.isEmpty() || attributes.getLength() == 0) {
			return;
		}

		for(int i = 0; i < attributes.getLength(); i++) {
			// The trimmed local name is used directly as the row's column name, matching the
			// column name that `buildColumnConfigurations` gives each attribute.
			String columnName = attributes.getLocalName(i).trim();
			if(this.extraColumns.contains(Name.valueOf(columnName))) {
				row.set(columnName, attributes.getValue(i));
			}
		}
	}
}
