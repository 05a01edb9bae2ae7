/*
 * Holds the settings of an XML output transformer: the file-based target connection with its
 * target container, pretty printing, row separator, encoding choice and five fixed output-to-input
 * column mappings. Each setter returns true only when the new value differs from the stored one by
 * Util.equals, so callers can tell whether anything changed. validate collects user-facing
 * messages for missing or unusable settings. writeToXML and readFromXML persist the state as
 * attributes and child elements of an LNElement, and reading resolves the connection later through
 * the import handler because only its element ID is stored.
 */
package com.calnolio.common.dom.script.elements.transformers.xml;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.LNXMLStreamWriter;
import ln.xml.XMLUtil;

public class XMLTransformerContainer {
	private FileBasedConnectionElement connectionElement;
	private FileTargetContainer        targetContainer;
	private boolean                    prettyFormat;

	private boolean                         useDefaultEncoding;
	private String                          decode;
	private String                          userDefinedEncoding;
	private LNXMLStreamWriter.RowSeparator rowSeparator;

	/**
	 * Holds the five entries built by initMappings, in a fixed order that readFromXML relies on
	 * when it replaces them by index.
	 */
	private List<FixedOutputToInputMapping> mappings;

	/**
	 * Both constructors build the mappings first; only this one applies resetToDefaults, while the
	 * XML constructor takes its values from readFromXML.
	 */
	XMLTransformerContainer() {
		initMappings();
		resetToDefaults();
	}

	XMLTransformerContainer(final DOMImportExportHandler importExportHandler, final LNElement xmlElement) {
		initMappings();
		readFromXML(importExportHandler, xmlElement);
	}

	FileBasedConnectionElement getConnectionElement() {
		return connectionElement;
	}

	boolean setConnectionElement(final FileBasedConnectionElement connectionElement) {
		if (!Util.equals(this.connectionElement, connectionElement)) {
			this.connectionElement = connectionElement;
			// Changing the connection discards the old target container and starts an empty one
			// from the new connection, or none when the connection is cleared.
			this.targetContainer = (connectionElement == null) ? null : connectionElement.createEmptyTargetContainer();
			return true;
		}
		return false;
	}

	/**
	 * Lets the target container update itself from the execution properties and add its own values
	 * to them; returns null when no connection is set.
	 */
	FileTargetContainer updateTargetContainer(Map<String, Object> executionProperties) {
		if (targetContainer != null) {
			targetContainer.updateByAndAddToExecutionProperties(executionProperties);
		}
		return targetContainer;
	}

	FileTargetContainer getTargetContainer() {
		return targetContainer;
	}

	boolean isPrettyFormat() {
		return prettyFormat;
	}

	boolean setPrettyFormat(boolean prettyFormat) {
		if (!Util.equals(this.prettyFormat, prettyFormat)) {
			this.prettyFormat = prettyFormat;
			return true;
		}
		return false;
	}

	String getDecode() {
		return decode;
	}

	boolean setDecode(final String decode) {
		if (!Util.equals(this.decode, decode)) {
			this.decode = decode;
			return true;
		}
		return false;
	}

	boolean isUseDefaultEncoding() {
		return useDefaultEncoding;
	}

	/**
	 * With the default flag the decode value is used, otherwise the user-entered one; for example,
	 * useDefaultEncoding false and userDefinedEncoding "ISO-8859-1" yields "ISO-8859-1".
	 */
	String getEffectiveEncoding() {
		return useDefaultEncoding ? decode : userDefinedEncoding;
	}

	boolean setUseDefaultEncoding(final boolean useDefaultEncoding) {
		if (!Util.equals(this.useDefaultEncoding, useDefaultEncoding)) {
			this.useDefaultEncoding = useDefaultEncoding;
			// Every switch of the flag resets both encodings, so an earlier user-entered value is
			// lost even when switching back.
			setDecode("UTF-8");
			setUserDefinedEncoding("");
			return true;
		}
		return false;
	}

	String getUserDefinedEncoding() {
		return userDefinedEncoding;
	}

	boolean setUserDefinedEncoding(final String userDefinedEncoding) {
		if (!Util.equals(this.userDefinedEncoding, userDefinedEncoding)) {
			this.userDefinedEncoding = userDefinedEncoding;
			return true;
		}
		return false;
	}

	LNXMLStreamWriter.RowSeparator getRowSeparator() {
		return rowSeparator;
	}

	boolean setRowSeparator(final LNXMLStreamWriter.RowSeparator rowSeparator) {
		if (!Util.equals(this.rowSeparator, rowSeparator)) {
			this.rowSeparator = rowSeparator;
			return true;
		}
		return false;
	}

	List<FixedOutputToInputMapping> getMappings() {
		return mappings;
	}

	void validate(final List<Data> validationMessages) {
		// Encoding counts as given when the default is used or the user encoding is non-empty.
		boolean encodingOK = useDefaultEncoding || !StringUtil.isEmpty(userDefinedEncoding);
		if (!encodingOK) {
			validationMessages.add(UIText.DE("Bitte geben Sie eine Zeichensatzkodierung an!"));
		}

		// A missing target and a read-only connection each produce a message, since output needs a
		// connection with write access.
		if (connectionElement == null) {
			validationMessages.add(UIText.DE("Bitte wählen Sie ein Ziel!"));
		} else if (connectionElement.isReadOnly()) {
			validationMessages.add(UIText.DE("Die gewählte Verbindung erlaubt nur Leseoperationen. " +
				"Wählen Sie eine Verbindung mit Schreibzugriff!"));
		}

		if (targetContainer != null) {
			validationMessages.addAll(targetContainer.getValidationMessages());
		}

		// Each fixed output column needs an input column, and each unmapped column gets its own
		// message naming it.
		for (FixedOutputToInputMapping mapping : mappings) {
			if (mapping.getInputColumn() == null) {
				validationMessages.add(
					UIText.textDE("Bitte ordnen Sie der Ausgabespalte '%1' eine Eingabespalte zu!")
							.param("%1", (Data) Text.safeValueOf(mapping.getOutputColumn()))
							.build()
				);
			}
		}
	}

	void writeToXML(final LNElement xmlElement) {
		for (FixedOutputToInputMapping mapping : mappings) {
			// Mappings are written as repeated mappingList children in list order.
			xmlElement.addChild(mapping.getXMLElement("mappingList"));
		}
		xmlElement.setAttribute("isPrettyFormat", XMLUtil.toString(prettyFormat));
		// The attribute name rowSeperator is shared with readFromXML; changing it on one side only
		// stops stored settings from being read back.
		xmlElement.setAttribute("rowSeperator", XMLUtil.toString(rowSeparator != null ? rowSeparator.name() : null));
		xmlElement.setAttribute("useDefaultEncoding", XMLUtil.toString(useDefaultEncoding));
		xmlElement.setAttribute("decode", XMLUtil.toString(decode));
		xmlElement.setAttribute("userDefinedEncoding", XMLUtil.toString(userDefinedEncoding));

		// Only the connection's element ID is stored here; the target container's settings go into
		// a fileTargetContainer child so readFromXML can rebuild it once the reference is
		// resolved.
		if (connectionElement != null) {
			xmlElement.setAttribute("targetTypeElementID", XMLUtil.toString(connectionElement.getElementID()));
			LNElement targetElement = new LNElement("fileTargetContainer");
			targetContainer.fillXMLElement(targetElement);
			xmlElement.addChild(targetElement);
		}
	}

	void readFromXML(final DOMImportExportHandler importExportHandler, final LNElement xmlElement) {
		int i = 0;
		// Replaces the default mappings by position, so the stored order must match initMappings
		// and at most five mappingList children are expected.
		for (LNElement xmlMapping : xmlElement.getChildren("mappingList")) {
			mappings.set(i++, new FixedOutputToInputMapping(importExportHandler, xmlMapping));
		}

		// Absent attributes fall back to pretty format on, CR_LF and the default encoding; a
		// stored separator name must match a RowSeparator constant, or valueOf throws
		// IllegalArgumentException.
		prettyFormat = XMLUtil.getBoolean(xmlElement, "isPrettyFormat", true);
		rowSeparator = LNXMLStreamWriter.RowSeparator.valueOf(XMLUtil.getString(xmlElement, "rowSeperator",
			LNXMLStreamWriter.RowSeparator.CR_LF.name()));

		useDefaultEncoding = XMLUtil.getBoolean(xmlElement, "useDefaultEncoding", true);

		decode = XMLUtil.getStringOrNull(xmlElement, "decode");
		// fall back to the older "encoding" attribute
		if (StringUtil.isEmpty(decode) && XMLUtil.containsAttribute(xmlElement, "encoding")) {
			decode = XMLUtil.getStringOrNull(xmlElement, "encoding");
		}

		// A missing decode or user encoding attribute leaves the field null, not at the values set
		// by resetToDefaults.
		userDefinedEncoding = XMLUtil.getStringOrNull(xmlElement, "userDefinedEncoding");

		final UUID targetID = XMLUtil.getUUIDOrNull(xmlElement, "targetTypeElementID");
		// The connection may not exist yet while importing, so a callback sets it once resolved
		// and rebuilds the target container from the fileTargetContainer child.
		if (targetID != null) {
			final DOMImportExportHandler.ReferenceSetter<FileBasedConnectionElement> referenceSetter = new DOMImportExportHandler.ReferenceSetter<FileBasedConnectionElement>() {
				@Override
				public void setReference(final FileBasedConnectionElement ref) {
					connectionElement = ref;
					targetContainer = connectionElement.initTargetContainerByXML(xmlElement.getChild("fileTargetContainer"));
				}

				@Override
				public void referenceNotFound() {
					// A stored connection ID that cannot be resolved aborts the import with this
					// exception.
					throw new IllegalStateException("snh! Could not find reference");
				}
			};
			importExportHandler.addReferenceSetter(targetID, referenceSetter);
		}
	}

	private void initMappings() {
		mappings = new ArrayList<FixedOutputToInputMapping>();
		mappings.add(new FixedOutputToInputMapping("StartElement", UIText.DE("StartElement"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		mappings.add(new FixedOutputToInputMapping("AttributeKey", UIText.DE("AttributeKey"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		mappings.add(new FixedOutputToInputMapping("AttributeValue", UIText.DE("AttributeValue"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		mappings.add(new FixedOutputToInputMapping("Content", UIText.DE("Content"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		// EndElement is the only Bool-typed mapping; the other four are VarChar.
		mappings.add(new FixedOutputToInputMapping("EndElement", UIText.DE("EndElement"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE)));
	}

	/**
	 * Used only for new containers: pretty format on, CR_LF rows, default encoding UTF-8 and an
	 * empty user encoding.
	 */
	private void resetToDefaults() {
		prettyFormat = true;
		rowSeparator = LNXMLStreamWriter.RowSeparator.CR_LF;

		useDefaultEncoding = true;
		decode = "UTF-8";
		userDefinedEncoding = "";
	}
}
