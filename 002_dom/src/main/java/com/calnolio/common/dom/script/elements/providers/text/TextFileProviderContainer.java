/*
 * Holds the file-reading settings of a text provider: a character encoding with a default flag,
 * the first data row, a row separator with a default flag, the chosen file source connection and
 * that connection's own settings container. Instances come either from XML import, where the
 * connection is attached later through a reference setter, or from the package constructor with
 * defaults. They are changed through the edit-controller getValue/setValue and the package
 * setters, which report whether or which properties changed. Before a run, createResultContainer
 * builds a copy with encoding and row separator resolved by TextConverterUtil. createInputStream
 * on that copy validates the settings and opens the stream through the connection's file source
 * connector. The setters keep fileSourceType and fileSourceContainer together: setting a type
 * creates an empty source container, and clearing it drops the container.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.util.FormattedNumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.calnolio.common.dom.script.elements.providers.text.CSVTextProviderUtil.ENCODING_LIST;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.ENCODING;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.FILE_SOURCE_TYPE;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.FIRST_DATA_ROW;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.ROW_SEPERATOR;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.USE_DEFAULT_ENCODING;
import static com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement.EditController.USE_DEFAULT_ROW_SEPERATOR;

public final class TextFileProviderContainer {
    /**
     * Exported and imported under the attribute "decode". It may hold text that
     * TextConverterUtil.replaceCharacters resolves per run.
     */
    private String encoding;
    private boolean useDefaultEncoding;
    /**
     * 1 in the default constructor, and 0 when setFirstDataRow receives null.
     */
    private long firstDataRow;
    private boolean useDefaultRowSeperator;
    /**
     * Only meaningful while useDefaultRowSeperator is false, since getRowSeperator returns null
     * otherwise.
     */
    private String rowSeperator;
    private FileBasedConnectionElement fileSourceType;
    /**
     * Settings that belong to fileSourceType. The type setters and the XML reference setter create
     * this container and clear it together with the type.
     */
    private FileSourceContainer fileSourceContainer;

    //-------------------------------------------------------------------------
    // reading from XML
    //-------------------------------------------------------------------------

    public TextFileProviderContainer(DOMImportExportHandler ied, LNElement source) {
        // Only the XML attributes are applied; no defaults from the package constructor are used.
        // fileSourceType stays null until the import handler resolves the reference.
        loadFromXML(ied, source);
    }

    //-------------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------------

    TextFileProviderContainer() {
        // Defaults for a new element: default encoding, first data row 1, default row separator,
        // and no source selected.
        encoding = CSVTextProviderUtil.getDefaultEncoding();
        useDefaultEncoding = true;
        firstDataRow = 1;
        useDefaultRowSeperator = true;
        rowSeperator = null;
        fileSourceType = null;
        fileSourceContainer = null;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * @return whether the value was changed
     */
    public boolean setEncoding(final String newValue) {
        // An equal value leaves the field untouched and reports false.
        if (Util.equals(encoding, newValue)) {
            return false;
        }
        encoding = newValue;
        return true;
    }

    public long getFirstDataRow() {
        return firstDataRow;
    }

    /**
     * @return whether the value was changed
     */
    public boolean setFirstDataRow(final FormattedNumber newValue) {
        // null counts as 0. Example: when the current value is 1, null stores 0 and returns true;
        // when the current value is 0, null returns false.
        if (Util.equals(firstDataRow, (newValue == null ? 0 : newValue.longValue()))) {
            return false;
        }
        firstDataRow = (newValue == null ? 0 : newValue.longValue());
        return true;
    }

    public String getRowSeperator() {
        // Returns null while the default flag is set, whatever is stored in rowSeperator.
        return useDefaultRowSeperator ? null : rowSeperator;
    }

    public FileBasedConnectionElement getFileSourceType() {
        return fileSourceType;
    }

    @NotNull
    public Data getTitle(PipelineEntryElement provider,
                         Map<String, Object> executionProperties) throws ScriptExecutionException {
        // Needs a selected connection, which supplies the title.
        return fileSourceType.getTitle(provider, executionProperties);
    }

    // null when fileSourceType is null
    public FileSourceContainer getFileSourceContainer() {
        return fileSourceContainer;
    }

    // warning -> mutates fileSourceContainer
    public FileSourceContainer getUpdatedFileSourceContainer(Map<String, Object> executionProperties) {
        // Needs an existing source container. It writes that container's settings into the map and
        // returns the same instance.
        fileSourceContainer.updateByAndAddToExecutionProperties(executionProperties);
        return fileSourceContainer;
    }

    public boolean isValid() {
        return getValidationMessages().isEmpty();
    }

    /**
     * Each failed check adds one user message, and isValid treats an empty list as valid. Example:
     * a custom row separator left empty with no source selected gives two messages.
     */
    public List<Data> getValidationMessages() {
        List<Data> result = new ArrayList<Data>();
        if (!useDefaultRowSeperator && StringUtil.isEmpty(rowSeperator)) {
            result.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Zeilen an!"));
        }
        if (!useDefaultEncoding && StringUtil.isEmpty(encoding)) {
            result.add(UIText.DE("Bitte geben Sie ein Encoding-Standard oder Platzhalter an!"));
        }
        if (fileSourceType == null) {
            result.add(UIText.DE("Bitte wählen Sie eine Quelle aus!"));
        }
        if (fileSourceContainer != null) {
            // The source container's own messages follow these.
            fileSourceContainer.addValidationMessages(result);
        }
        return result;
    }

    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Registers the connection itself and lets the source container register its own subjects.
        if (fileSourceType != null) {
            subjects.add(fileSourceType);
        }
        if (fileSourceContainer != null) {
            fileSourceContainer.register(subjects);
        }
    }

    public boolean nodeKilled(DOMExecutionContext context, AbstractDOMNode killed,
                              AbstractDOMNode replacement) {
        boolean changed = false;
        // Only the connection reference is cleared here; fileSourceContainer keeps its settings.
        if (fileSourceType != null && killed.equals(fileSourceType)) {
            fileSourceType = null;
            changed = true;
        }
        // && binds tighter than ||, so the source container's nodeKilled runs whenever that
        // container exists, before changed is checked. The result is true if either part changed.
        return fileSourceContainer != null && fileSourceContainer.nodeKilled(context, killed, replacement) || changed;
    }

    /*
     * Method for calculating the result container of this provider.
     */
    public TextFileProviderContainer createResultContainer(final PipelineEntryElement scriptElement,
                                                           @Nullable final ScriptExecutionContext context,
                                                           @Nullable final DOMVariableDataProvider dataProvider) {
        // The copy starts from the defaults, and each setter below overwrites them.
        TextFileProviderContainer result = new TextFileProviderContainer();
        // The flag must be set before the encoding. The fresh copy has useDefaultEncoding true, so
        // setUseDefaultEncoding(false) sets encoding to null; run after setEncoding, it would wipe
        // the resolved value.
        result.setUseDefaultEncoding(useDefaultEncoding);
        // The context may be null here, as with the row separator below.
        result.setEncoding(TextConverterUtil.replaceCharacters(scriptElement, encoding, context));
        // firstDataRow goes through a FormattedNumber because setFirstDataRow only accepts that
        // type.
        result.setFirstDataRow(new FormattedNumber(firstDataRow, 0, true));
        result.setUseDefaultRowSeperator(useDefaultRowSeperator);
        result.setRowSeperator(TextConverterUtil.replaceCharacters(scriptElement, rowSeperator, context));
        // Setting a type creates an empty source container on the copy, which the line below
        // replaces with a resolved copy of this container's settings. With no type, this call
        // changes nothing, because the copy's type is already null.
        result.setFileSourceType(fileSourceType);
        if (fileSourceType != null) {
            result.fileSourceContainer = fileSourceContainer.createResultContainer(scriptElement, context, dataProvider);
        }
        return result;
    }

    public InputStream createInputStream(final PipelineEntryElement scriptElement,
                                         @Nullable final ScriptExecutionContext context,
                                         Map<String, Object> executionProperties) throws ScriptExecutionException {
        List<Data> validationErrors = new ArrayList<Data>();
        // The connection node's own validation is collected in addition to this container's
        // checks.
        if (this.fileSourceType != null) {
            this.fileSourceType.validateNode(validationErrors);
        }
        // Any message aborts with a generic error before a stream is opened.
        if (!isValid() || !validationErrors.isEmpty()) {
            String dataText = "Die Verbindungsinformation ist ungültig!";
            throw new ScriptExecutionException((Data) UIText.DE(dataText));
        }
        // Passing isValid means fileSourceType is set, since a missing type adds a message.
        fileSourceContainer.updateByAndAddToExecutionProperties(executionProperties);
        return fileSourceType.createFileSourceConnector(scriptElement, context).createInputStream(
                scriptElement, context, fileSourceContainer
                                        );
    }

    //-------------------------------------------------------------------------
    // non-public methods that are filled by #XMLImporter, #XMLExporter, #EditController;
    // they may return whether the value was changed or not used elsewhere
    //-------------------------------------------------------------------------

    /**
     * @return whether the value was changed
     */
    boolean setFileSourceType(FileBasedConnectionElement newValue) {
        // Setting the same connection keeps the existing source settings. A different connection
        // replaces them with an empty container from the new connection, and clearing the type
        // drops them.
        if (Util.equals(fileSourceType, newValue)) {
            return false;
        }
        fileSourceType = newValue;
        fileSourceContainer = fileSourceType == null ? null : fileSourceType.createEmptySourceContainer();
        return true;
    }

    /**
     * @return whether the value was changed
     */
    boolean setRowSeperator(String newValue) {
        if (Util.equals(rowSeperator, newValue)) {
            return false;
        }
        rowSeperator = newValue;
        return true;
    }

    /**
     * @return which properties were changed as a list of their
     *         ids (already given as property IDs consts to make it easier to handle)
     */
    List<String> setUseDefaultRowSeperator(boolean newValue) {
        // Example: switching from custom to default clears the stored separator and returns both
        // ids. Switching to custom returns only the flag id and leaves the separator null until it
        // is set. No change returns an empty list.
        if (!Util.equals(useDefaultRowSeperator, newValue)) {
            useDefaultRowSeperator = newValue;
            if (newValue) {
                rowSeperator = null;
                return Arrays.asList(ROW_SEPERATOR, USE_DEFAULT_ROW_SEPERATOR);
            } else {
                return Arrays.asList(USE_DEFAULT_ROW_SEPERATOR);
            }
        }
        return Collections.emptyList();
    }

    /**
     * @return which properties were changed as a list of their
     *         ids (already given as property IDs consts to make it easier to handle)
     */
    List<String> setUseDefaultEncoding(boolean newValue) {
        // ENCODING is reported in both directions because the encoding always changes too: turning
        // the default off sets it to null, and turning it on restores the default encoding.
        if (!Util.equals(useDefaultEncoding, newValue)) {
            useDefaultEncoding = newValue;
            if (!newValue) {
                encoding = null;
            } else {
                encoding = CSVTextProviderUtil.getDefaultEncoding();
            }
            return Arrays.asList(ENCODING, USE_DEFAULT_ENCODING);
        }
        return Collections.emptyList();
    }

    //-------------------------------------------------------------------------
    // writing to XML
    //-------------------------------------------------------------------------

    /**
     * exports this container and all its children to the given <tt>destination</tt>
     */
    void fillXMLElement(final LNElement destination) {
        // These attribute names must match the ones loadFromXML reads.
        destination.setAttribute("decode", XMLUtil.toString(encoding));
        destination.setAttribute("useDefaultEncoding", XMLUtil.toString(useDefaultEncoding));
        destination.setAttribute("firstDataRow", XMLUtil.toString(firstDataRow));
        destination.setAttribute("useDefaultRowSeperator", XMLUtil.toString(useDefaultRowSeperator));
        if (rowSeperator != null) {
            // Omitted when null; loadFromXML reads it back with getStringOrNull, which restores
            // null.
            destination.setAttribute("rowSeperator", XMLUtil.toString(rowSeperator));
        }
        if (fileSourceType != null) {
            // The connection is saved by element ID only. Its settings go into a child element
            // that loadFromXML passes to initSourceContainerByXML, so fileSourceContainer must
            // exist whenever a type is set.
            destination.setAttribute("sourceTypeElementID", XMLUtil.toString(fileSourceType.getElementID()));
            LNElement child = new LNElement("fileSourceContainer");
            fileSourceContainer.fillXMLElement(child);
            destination.addChild(child);
        }
    }

    //-------------------------------------------------------------------------
    // EditController:: Property Handling
    //-------------------------------------------------------------------------

    /**
     * @return the value of the specified property; ids not handled here are delegated to the file source container
     */
    Object getValue(final String id) {
        // "container" returns this object itself, while setValue with the same id replaces
        // fileSourceContainer.
        if (id.equals("container")) {
            return this;
        }
        if (id.equals(ENCODING)) {
            return encoding;
        }
        if (id.equals(USE_DEFAULT_ENCODING)) {
            return useDefaultEncoding;
        }
        if (id.equals(FIRST_DATA_ROW)) {
            return new FormattedNumber(firstDataRow, 0, false);
        }
        if (id.equals(USE_DEFAULT_ROW_SEPERATOR)) {
            return useDefaultRowSeperator;
        }
        if (id.equals(ROW_SEPERATOR)) {
            return rowSeperator;
        }
        if (id.equals(FILE_SOURCE_TYPE)) {
            return fileSourceType;
        }
        // Ids not handled here, with no source container, give null, which
        // EditController.doGetValue treats as not handled.
        if (fileSourceContainer == null) {
            return null;
        }
        return getFileSourceContainer().getValue(id);
    }

    /**
     * @return a list of the IDs of the changed properties (always one element, can be empty when unsuccessful)
     */
    List<String> setValue(final String id,
                          final Object newValue) {
        // Each branch needs a matching id and a different value. If the id matches but the value
        // is equal, evaluation falls through the later checks and finally reaches the source
        // container's setValue. Each cast expects the value to have the property's type.
        if (id.equals("container") && !Util.equals(fileSourceContainer, newValue)) {
            fileSourceContainer = (FileSourceContainer) newValue;
            return Collections.singletonList("container");
        }
        if (id.equals(ENCODING) && !Util.equals(encoding, newValue)) {
            encoding = (String) newValue;
            return Collections.singletonList(ENCODING);
        }
        // Unlike setUseDefaultEncoding, this leaves encoding as it is; the
        // USE_DEFAULT_ROW_SEPERATOR branch likewise leaves rowSeperator unchanged.
        if (id.equals(USE_DEFAULT_ENCODING) && !Util.equals(useDefaultEncoding, newValue)) {
            useDefaultEncoding = (Boolean) newValue;
            return Collections.singletonList(USE_DEFAULT_ENCODING);
        }
        if (id.equals(FIRST_DATA_ROW) && !Util.equals(firstDataRow, newValue)) {
            firstDataRow = ((FormattedNumber) newValue).longValue();
            return Collections.singletonList(FIRST_DATA_ROW);
        }
        if (id.equals(USE_DEFAULT_ROW_SEPERATOR) && !Util.equals(useDefaultRowSeperator, newValue)) {
            useDefaultRowSeperator = (Boolean) newValue;
            return Collections.singletonList(USE_DEFAULT_ROW_SEPERATOR);
        }
        if (id.equals(ROW_SEPERATOR) && !Util.equals(rowSeperator, newValue)) {
            rowSeperator = (String) newValue;
            return Collections.singletonList(ROW_SEPERATOR);
        }
        if (id.equals(FILE_SOURCE_TYPE) && !Util.equals(fileSourceType, newValue)) {
            // A new connection discards the previous source settings.
            fileSourceType = (FileBasedConnectionElement) newValue;
            fileSourceContainer = fileSourceType == null ? null : fileSourceType.createEmptySourceContainer();
            return Collections.singletonList(FILE_SOURCE_TYPE);
        }
        // An empty list makes EditController fall back to the superclass handling.
        if (fileSourceContainer == null) {
            return Collections.emptyList();
        }
        return getFileSourceContainer().setValue(id, newValue);
    }

    private void loadFromXML(final DOMImportExportHandler ied,
                             final LNElement source) {
        encoding = XMLUtil.getString(source, "decode");
        // reads value of old datafile if new value isn't available
        if (StringUtil.isEmpty(encoding) && XMLUtil.containsAttribute(source, "encoding")) {
            encoding = XMLUtil.getString(source, "encoding");
        }
        // When the flag is absent, the encoding counts as default only if it appears in
        // ENCODING_LIST. Example: an encoding name not in that list sets the flag to false.
        if (XMLUtil.containsAttribute(source, "useDefaultEncoding")) {
            useDefaultEncoding = XMLUtil.getBoolean(source, "useDefaultEncoding", true);
        } else {
            List<String> encodingList = Arrays.asList(ENCODING_LIST);
            useDefaultEncoding = encodingList.contains(encoding);
        }
        firstDataRow = XMLUtil.getLong(source, "firstDataRow");
        // Defaults to true when the attribute is missing.
        useDefaultRowSeperator = XMLUtil.getBoolean(source, "useDefaultRowSeperator", true);
        rowSeperator = XMLUtil.getStringOrNull(source, "rowSeperator");
        UUID sourceTypeElementID = XMLUtil.getUUIDOrNull(source, "sourceTypeElementID");
        if (sourceTypeElementID != null) {
            // The import handler later calls setReference with the resolved element, or
            // referenceNotFound. Until then, fileSourceType and fileSourceContainer remain null.
            ied.addReferenceSetter(sourceTypeElementID,
                    new DOMImportExportHandler.ReferenceSetter<FileBasedConnectionElement>() {
                        @Override
                        public void setReference(final FileBasedConnectionElement referenced) {
                            // set element
                            fileSourceType = referenced;
                            // now we can put the settings
                            fileSourceContainer =
                                    fileSourceType.initSourceContainerByXML(
                                            ied, source.getChild("fileSourceContainer"));
                        }

                        @Override
                        public void referenceNotFound() {
                            // Leaves the element without a source, which getValidationMessages
                            // then reports.
                            fileSourceType = null;
                            fileSourceContainer = null;
                        }
                    }
                                       );
        }
    }

}
