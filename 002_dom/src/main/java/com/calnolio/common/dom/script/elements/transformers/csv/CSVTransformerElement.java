/*
 * Configures a pipeline step that writes every incoming data row to a CSV target and passes the
 * same row on unchanged. All settings live in one CSVTransformerContainer, which the constructors
 * load from XML and doFillXMLElement writes back. Editing runs through EditController: a
 * property-path string selects an operation, the operation calls one of the private apply methods,
 * and that method changes the container, signals nodeChanged and returns the paths the editor
 * should refresh. At run time createDataRowTransformer returns a CsvWriterRowTransformer, which
 * resolves separators and encoding from the same container, opens a DOMCSVWriter in init, adds
 * rows in transform and closes the writer in flush or cleanup.
 */
package com.calnolio.common.dom.script.elements.transformers.csv;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.connections.HTTPConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPFileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.common.dom.script.elements.transformers.csv.http.LNDatabaseFileTargetContainer;
import com.calnolio.common.dom.script.sections.pipeline.transformers.csv.CSVTransformerElementDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.Data2CSVColumn;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Pipeline element for the CSV step; the container field is read both by the edit operations and
 * by the runtime transformer, so an edit made through EditController changes what the next run
 * writes.
 */
public class CSVTransformerElement extends AbstractPipelineTransformerElement {

    /**
     * Entry used to offer this element as a new node: its class, a label and the same cascading
     * file/import symbol that doGetSymbol builds.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            CSVTransformerElement.class,
            UIText.DE("CSV-Datei"),
            Symbol.createCascadingSymbol(new Symbol[]{Symbol.FILE_16, Symbol.SMALL_IMPORT}));

    /**
     * One controller per element, built with this element so that each registered operation
     * receives it as the node it edits.
     */
    private final DOMEditController editController;
    /**
     * Holds every CSV option plus the chosen connection and its target container; final, so the
     * edit operations and the runtime transformer always see the same instance.
     */
    private final CSVTransformerContainer container;

    /**
     * New element with a freshly built container and no XML to read.
     */
    public CSVTransformerElement() {
        editController = new EditController(this);
        container = new CSVTransformerContainer(this);
    }

    /**
     * The container has to exist before loadFromXML can fill it, so it is created right after the
     * superclass has read its own part of the node.
     */
    public CSVTransformerElement(DOMImportExportHandler importHandler, LNElement node) {
        super(importHandler, node);

        editController = new EditController(this);
        container = new CSVTransformerContainer(this);

        container.loadFromXML(importHandler, node);
    }

    /**
     * Each call returns a new transformer with its own writer field, while all settings are read
     * from this element's container.
     */
    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
            throws ScriptExecutionException {
        return new CsvWriterRowTransformer(processLogger);
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Datensätze in CSV-Datei einfügen");
    }

    /**
     * Builds the detail-panel section for this element type from the given UI context, section
     * model, mode and options.
     */
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
        return new CSVTransformerElementDPSection(uiContext, sectionModel, guiMode, options);
    }

    /**
     * Superclass messages are added first and the container's messages are appended to the same
     * list, so the combined list keeps that order.
     */
    @Override
    public void validateNode(List<Data> validationMessages) {
        super.validateNode(validationMessages);
        container.addValidationMessages(validationMessages);
    }

    /**
     * Adds the chosen connection to the subject set next to the superclass subjects; with no
     * connection chosen only the superclass subjects remain.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);

        if (container.getConnection() != null) {
            subjects.add(container.getConnection());
        }
    }

    /**
     * True for either of the two HTTP connection types; a null connection fails both instanceof
     * tests and gives false.
     */
    public boolean hasHttpTarget() {
        FileBasedConnectionElement connectionElt = container.getConnection();
        return connectionElt instanceof HTTPConnectionElement
                || connectionElt instanceof CalnoLioHTTPConnectionElement;
    }

    /**
     * Nothing here depends on the execution context, so the config update step has no work for
     * this element.
     */
    @Override
    protected void doUpdateConfig(DOMExecutionContext context) {
        // do nothing
    }

    /**
     * Oldest DOM version in which this element can be used.
     */
    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    /**
     * Builds the same composite symbol as NEW_NODE_CONFIGURATION, creating a new instance on each
     * call.
     */
    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(new Symbol[]{Symbol.FILE_16, Symbol.SMALL_IMPORT});
    }

    /**
     * When a watched subject changes, the incoming row structure can lose columns; nodeChanged
     * fires only when removeUnknownColumns reports that it removed at least one name.
     */
    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        super.subjectChanged(context, subject);
        // update column names in case used column names don't exist in the incoming data structure
        if (getContainer().removeUnknownColumns()) {
            nodeChanged(context);
        }
    }

    /**
     * Same pruning as in subjectChanged, run after a node is removed from the tree, because that
     * removal can also change which columns arrive here.
     */
    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(context, killedNode, parent);
        // update column names in case used column names don't exist in the incoming data structure
        if (getContainer().removeUnknownColumns()) {
            nodeChanged(context);
        }
    }

    /**
     * Writes the superclass part first and then the container, the same order in which the import
     * constructor reads the node back.
     */
    @Override
    protected void doFillXMLElement(LNElement node) {
        super.doFillXMLElement(node);
        container.saveToXML(node);
    }

    /**
     * Package-visible so the static edit operations, which receive the element as a parameter, can
     * reach the container.
     */
    CSVTransformerContainer getContainer() {
        return container;
    }

    /**
     * All apply methods follow this shape: a true result from the container setter counts as a
     * change, which triggers nodeChanged and returns the property paths to refresh; a false result
     * returns an empty list and sends no notification.
     */
    private List<String> applyDefaultRowSeparator(DOMUIContext uiContext, boolean newValue) {
        if (getContainer().setUseDefaultRowSeparator(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_DEFAULT_ROW_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Toggles whether the default encoding is used; only the flag changes, and the stored encoding
     * string stays as it is.
     */
    private List<String> applyDefaultEncoding(DOMUIContext uiContext, boolean newValue) {
        if (getContainer().setUseDefaultEncoding(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_DEFAULT_ENCODING);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Any real change of the flag, on or off, also sends null to the user-defined column
     * separator, and that nested call can signal nodeChanged on its own. The returned list always
     * names both paths, even when the separator was already null.
     */
    private List<String> applyDefaultColumnSeparator(DOMUIContext uiContext, boolean newValue) {
        if (getContainer().setUseDefaultColumnSeparator(newValue)) {
            applyUserDefinedColumnSeparator(uiContext, null);
            nodeChanged(uiContext);
            return Arrays.asList(EditController.USE_DEFAULT_COLUMN_SEPARATOR, EditController.USERDEFINED_COLUMN_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the chosen predefined row separator, which resolveRowSeparator uses only while the
     * default-row-separator flag is set.
     */
    private List<String> applyRowSeparator(DOMUIContext uiContext, CSVTransformerContainer.DefaultRowSeperator rowSeparator) {
        if (getContainer().setRowSeparator(rowSeparator)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.ROW_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the time format that createColumnFormatter passes to Data2CSVColumn as it is, with no
     * text replacement.
     */
    private List<String> applyTimeFormat(DOMUIContext uiContext, TimeFormat timeFormat) {
        if (getContainer().setTimeFormat(timeFormat)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.TIME_FORMAT);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the date format, which, like the time format, reaches the column formatter unchanged.
     */
    private List<String> applyDateFormat(DOMUIContext uiContext, DateFormat dateFormat) {
        if (getContainer().setDateFormat(dateFormat)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.DATE_FORMAT);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the escape character text; at run time it takes effect only while the
     * use-escape-character flag is on.
     */
    private List<String> applyEscapeCharacter(DOMUIContext uiContext, String character) {
        if (getContainer().setEscapeCharacter(character)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.ESCAPE_CHARACTER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the value delimiter text; at run time it takes effect only while the
     * use-column-value-delimiter flag is on.
     */
    private List<String> applyColumnValueDelimiter(DOMUIContext uiContext, String delimeter) {
        if (getContainer().setColumnValueDelimiter(delimeter)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.COLUMN_VALUE_DELIMITER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the marker text directly; applyUseThousandsGroupMarker also writes this field, but
     * through the container setter rather than through this method.
     */
    private List<String> applyThousandsGroupMarker(DOMUIContext uiContext, String marker) {
        if (getContainer().setThousandsGroupMarker(marker)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.THOUSANDS_GROUP_MARKER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the decimal separator; unlike the other optional markers it has no on/off flag and is
     * always passed to the formatter.
     */
    private List<String> applyDecimalSeparator(DOMUIContext uiContext, String separator) {
        if (getContainer().setDecimalSeparator(separator)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.DECIMAL_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Also called by applyDefaultColumnSeparator with null to clear the custom value; otherwise it
     * holds text such as an escaped tab that replaceEscapes turns into the real character.
     */
    private List<String> applyUserDefinedColumnSeparator(DOMUIContext uiContext, String separator) {
        if (getContainer().setUserDefinedColumnSeparator(separator)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USERDEFINED_COLUMN_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stores the custom row separator, used only while the default-row-separator flag is off.
     */
    private List<String> applyUserdefinedRowSeparator(DOMUIContext uiContext, String separator) {
        if (getContainer().setUserDefinedRowSeparator(separator)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USERDEFINED_ROW_SEPARATOR);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only a real encoding change reaches the target and BOM steps. The comparison is against the
     * exact string "UTF-8": setting "ISO-8859-1" while BOM is on returns [useByteOrderMark,
     * decode]; setting "UTF-8" returns just [decode] and leaves BOM as it was. A lowercase "utf-8"
     * also turns BOM off.
     */
    private List<String> applyEncoding(DOMUIContext uiContext, String encoding) {
        if (getContainer().setEncoding(encoding)) {
            // pass the encoding on to a database target
            FileTargetContainer targetContainer = getContainer().getTargetContainer();
            if (targetContainer instanceof LNDatabaseFileTargetContainer) {
                ((LNDatabaseFileTargetContainer) targetContainer).setEncodingURLProperty(encoding);
            }
            // Mutable list, because the BOM paths may be added before the encoding path.
            List<String> changedProperties = new ArrayList<>();
            if (!Util.equals(encoding, "UTF-8")) {
                // disable byte order mark for encodings other than UTF-8
                changedProperties.addAll(applyUseByteOrderMark(uiContext, false));
            }
            nodeChanged(uiContext);
            changedProperties.add(EditController.ENCODING);
            return changedProperties;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Turning "all columns" off clears the container's column list in place and reports the list
     * path too, so the editor redraws the emptied selection; turning it on leaves the list as it
     * is and reports only the flag.
     */
    private List<String> applyUseAllColumns(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseAllColumns(newValue)) {
            List<String> changedProperties;
            if (!newValue) {
                // start with an empty column selection
                getContainer().getColumnNames().clear();
                changedProperties = Arrays.asList(EditController.USE_ALL_COLUMNS, EditController.COLUMN_NAME_LIST);
            } else {
                changedProperties = Collections.singletonList(EditController.USE_ALL_COLUMNS);
            }
            nodeChanged(uiContext);
            return changedProperties;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Called directly by the editor and also from applyEncoding, which forces false for any
     * encoding other than UTF-8.
     */
    private List<String> applyUseByteOrderMark(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseByteOrderMark(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_BYTE_ORDER_MARK);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Flag read in init and passed to addHeader along with the column-name flag.
     */
    private List<String> applyUseDatatypes(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseDataTypes(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_DATATYPES);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Flag read in init and passed to addHeader to decide whether the header carries column names.
     */
    private List<String> applyUseColumnNames(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseColumnNames(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_COLUMN_NAMES);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The editor path speaks of separators for string columns, but the stored flag is the
     * container's only-character-string-columns setting, which createColumnFormatter hands to
     * Data2CSVColumn.
     */
    private List<String> applyUseSeparatorOnlyForStringColumns(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseOnlyCharacterStringColumns(newValue)) {
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.USE_SEPARATOR_ONLY_FOR_STRING_COLUMNS);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Any toggle forces the custom-delimiter flag to false, which also empties the delimiter text.
     * The list always names all three paths, because the delimiter text may have been reset even
     * though the nested call's own result is not used here.
     */
    private List<String> applyUseColumnValueDelimiter(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseColumnValueDelimiter(newValue)) {
            // reset custom column value delimiter
            applyCustomColumnValueDelimiter(uiContext, false);
            nodeChanged(uiContext);
            return Arrays.asList(EditController.USE_COLUMN_VALUE_DELIMITER, EditController.CUSTOM_COLUMN_VALUE_DELIMITER,
                    EditController.COLUMN_VALUE_DELIMITER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Either direction of the toggle resets the delimiter text to an empty string; that setter's
     * result is ignored because nodeChanged follows anyway.
     */
    private List<String> applyCustomColumnValueDelimiter(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setCustomColumnValueDelimiter(newValue)) {
            getContainer().setColumnValueDelimiter("");
            nodeChanged(uiContext);
            return Arrays.asList(EditController.CUSTOM_COLUMN_VALUE_DELIMITER, EditController.COLUMN_VALUE_DELIMITER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Same cascade as for the column value delimiter: changing the flag turns off the
     * custom-escape flag and, through that, empties the escape text; all three paths are reported.
     */
    private List<String> applyUseEscapeCharacter(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseEscapeCharacter(newValue)) {
            // reset custom escape character
            applyCustomEscapeCharacter(uiContext, false);
            nodeChanged(uiContext);
            return Arrays.asList(EditController.CUSTOM_ESCAPE_CHARACTER, EditController.USE_ESCAPE_CHARACTER,
                    EditController.ESCAPE_CHARACTER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Either direction of the toggle clears the escape text, so a custom escape character always
     * starts out empty.
     */
    private List<String> applyCustomEscapeCharacter(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setCustomEscapeCharacter(newValue)) {
            getContainer().setEscapeCharacter("");
            nodeChanged(uiContext);
            return Arrays.asList(EditController.ESCAPE_CHARACTER, EditController.CUSTOM_ESCAPE_CHARACTER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Turning the marker on seeds "." as the default text, and turning it off stores null. At run
     * time resolveThousandsGroupMarker returns null while the flag is off, whatever text is
     * stored.
     */
    private List<String> applyUseThousandsGroupMarker(DOMUIContext uiContext, Boolean newValue) {
        if (getContainer().setUseThousandsGroupMarker(newValue)) {
            if (newValue) {
                // set default thousands group marker
                getContainer().setThousandsGroupMarker(".");
            } else {
                getContainer().setThousandsGroupMarker(null);
            }
            nodeChanged(uiContext);
            return Arrays.asList(EditController.THOUSANDS_GROUP_MARKER, EditController.USE_THOUSANDS_GROUP_MARKER);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * After the connection changes, whatever target container the container now holds gets the
     * current encoding if it is a database target, so both ways of changing encoding or target
     * leave the database target in step.
     */
    private List<String> applyFileTargetType(DOMUIContext uiContext, FileBasedConnectionElement targetType) {
        if (getContainer().setConnection(targetType)) {
            // pass the encoding on to a database target
            FileTargetContainer targetContainer = getContainer().getTargetContainer();
            if (targetContainer instanceof LNDatabaseFileTargetContainer) {
                ((LNDatabaseFileTargetContainer) targetContainer).setEncodingURLProperty(getContainer().getEncoding());
            }
            nodeChanged(uiContext);
            return Collections.singletonList(EditController.FILE_TARGET_TYPE);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Works only while the current target is a database target; any other target type makes the
     * cast throw ClassCastException.
     */
    private LNDatabaseFileTargetContainer getDatabaseTarget() {
        return (LNDatabaseFileTargetContainer) getContainer().getTargetContainer();
    }

    /**
     * Works only while the current target is an HTTP target; any other type makes the cast throw
     * ClassCastException.
     */
    private HTTPFileTargetContainer getHttpTarget() {
        return (HTTPFileTargetContainer) getContainer().getTargetContainer();
    }

    /**
     * The returned path literal must match the key under which targetDatabaseActionOperation is
     * registered.
     */
    private List<String> applyDatabaseAction(DOMUIContext uiContext, FileTargetFactory.DATABASE_ACTION_TYPE targetDatabaseAction) {
        LNDatabaseFileTargetContainer databaseTarget = getDatabaseTarget();
        if (databaseTarget.setDatabaseActionType(targetDatabaseAction)) {
            nodeChanged(uiContext);
            return Collections.singletonList("targetDatabaseAction");
        } else {
            return Collections.emptyList();
        }
    }

    private FileTargetFactory.DATABASE_ACTION_TYPE getDatabaseAction() {
        return getDatabaseTarget().getDatabaseActionType();
    }

    /**
     * Like applyDatabaseAction, this writes to the target container, not to the CSV container, and
     * reports the same literal key used at registration.
     */
    private List<String> applyUrlParameters(DOMUIContext uiContext, String httpTargetUrlParams) {
        if (getHttpTarget().setURLParameters(httpTargetUrlParams)) {
            nodeChanged(uiContext);
            return Collections.singletonList("TargetURLParams");
        } else {
            return Collections.emptyList();
        }
    }

    private String getUrlParameters() {
        return getHttpTarget().getUrlParameters();
    }

    /**
     * Maps each property-path string to a stateless operation. The operations are static and
     * shared by all controllers, and each receives the element to act on as a parameter, so
     * per-element state lives only in the element and its container.
     */
    public static class EditController extends TransformerElement.TransformerElementEditController<CSVTransformerElement> {

        /**
         * Property-path keys used both for registration and in the lists returned by the apply
         * methods; the encoding path's value is "decode".
         */
        public static final String USE_DEFAULT_ROW_SEPARATOR = "useDefaultRowSeparator";
        public static final String USE_DEFAULT_COLUMN_SEPARATOR = "useDefaultColumnSeparator";
        public static final String USE_THOUSANDS_GROUP_MARKER = "useThousandsGroupMarker";
        public static final String USE_COLUMN_VALUE_DELIMITER = "useColumnValueDelimiter";
        public static final String CUSTOM_COLUMN_VALUE_DELIMITER = "customColumnValueDelimiter";
        public static final String COLUMN_VALUE_DELIMITER = "columnValueDelimiter";
        public static final String USE_ESCAPE_CHARACTER = "useEscapeCharacter";
        public static final String CUSTOM_ESCAPE_CHARACTER = "customEscapeCharacter";
        public static final String ESCAPE_CHARACTER = "escapeCharacter";
        public static final String USE_SEPARATOR_ONLY_FOR_STRING_COLUMNS = "useSeparatorOnlyForStringColumns";
        public static final String USE_COLUMN_NAMES = "useColumnNames";
        public static final String USE_DATATYPES = "useDatatypes";
        public static final String USE_ALL_COLUMNS = "useAllColumns";
        public static final String USE_BYTE_ORDER_MARK = "useByteOrderMark";
        public static final String ENCODING = "decode";
        public static final String USE_DEFAULT_ENCODING = "useDefaultEncoding";
        public static final String CONTAINER = "csvTransformerContainer";
        public static final String USERDEFINED_ROW_SEPARATOR = "userdefinedRowSeparator";
        public static final String USERDEFINED_COLUMN_SEPARATOR = "userDefinedColumnSeparator";
        public static final String DECIMAL_SEPARATOR = "decimalSeparator";
        public static final String THOUSANDS_GROUP_MARKER = "thousandsGroupMarker";
        public static final String DATE_FORMAT = "dateFormat";
        public static final String TIME_FORMAT = "timeFormat";
        public static final String ROW_SEPARATOR = "rowSeparator";
        public static final String COLUMN_NAME_LIST = "columnNames";
        public static final String FILE_TARGET_TYPE = "fileTargetType";

        /**
         * isForcedProperty returns true here, as it does for columnNames, whose setValue likewise
         * does not store the given value. For an HTTP target it only signals nodeChanged and
         * reports "headerList"; for any other target it reports nothing.
         */
        private static final AbstractDOMEditController.EditControllerOperation headerListOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, List<HTTPHeader>>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return true;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, List<HTTPHeader> headerList) {
                FileTargetContainer targetContainer = node.getContainer().getTargetContainer();
                if (targetContainer instanceof HTTPFileTargetContainer) {
                    node.nodeChanged(uiContext);
                    return Collections.singletonList("headerList");
                } else {
                    return Collections.emptyList();
                }
            }

            // Returns the HTTP target's own header list, or an empty list when the target is
            // anything else or absent.
            @Override
            public List<HTTPHeader> getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                FileTargetContainer targetContainer = node.getContainer().getTargetContainer();
                return (targetContainer instanceof HTTPFileTargetContainer)
                        ? ((HTTPFileTargetContainer) targetContainer).getHttpHeaderList()
                        : Collections.<HTTPHeader>emptyList();
            }
        };

        /**
         * setValue treats any non-null target as an HTTP target and casts without checking; a null
         * target yields no change. getValue does check the type and reports false for non-HTTP
         * targets.
         */
        private static final AbstractDOMEditController.EditControllerOperation useHeaderOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                FileTargetContainer targetContainer = node.getContainer().getTargetContainer();
                if (targetContainer != null && ((HTTPFileTargetContainer) targetContainer).setHeaderEnabled(value)) {
                    node.nodeChanged(uiContext);
                    return Collections.singletonList("useHeader");
                } else {
                    return Collections.emptyList();
                }
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                FileTargetContainer targetContainer = node.getContainer().getTargetContainer();
                return (targetContainer instanceof HTTPFileTargetContainer)
                        && ((HTTPFileTargetContainer) targetContainer).isHeaderEnabled();
            }
        };

        /**
         * This operation and most of the ones below share one shape: setValue delegates to the
         * matching apply method on the element, and getValue reads the same setting back from the
         * container.
         */
        private static final AbstractDOMEditController.EditControllerOperation useDefaultRowSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyDefaultRowSeparator(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseDefaultRowSeparator();
            }
        };

        /**
         * Exposes the live container itself. setValue ignores the given value and calls no
         * nodeChanged; it only reports the container path.
         */
        private static final AbstractDOMEditController.EditControllerOperation containerOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, CSVTransformerContainer>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, CSVTransformerContainer value) {
                return Collections.singletonList(CONTAINER);
            }

            @Override
            public CSVTransformerContainer getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer();
            }
        };

        /**
         * Both directions go through the element, so the change check and the nodeChanged call
         * happen in applyDefaultEncoding.
         */
        private static final AbstractDOMEditController.EditControllerOperation useDefaultEncodingOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyDefaultEncoding(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseDefaultEncoding();
            }
        };

        /**
         * setValue triggers the column-separator cascade in applyDefaultColumnSeparator, so the
         * caller receives two paths for one edit.
         */
        private static final AbstractDOMEditController.EditControllerOperation useDefaultColumnSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyDefaultColumnSeparator(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseDefaultColumnSeparator();
            }
        };

        /**
         * Enabling through this path also seeds the "." default inside
         * applyUseThousandsGroupMarker.
         */
        private static final AbstractDOMEditController.EditControllerOperation useThousandsGroupMarkerOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseThousandsGroupMarker(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseThousandsGroupMarker();
            }
        };

        /**
         * Delegates to the cascading apply method, which resets the custom-delimiter flag and the
         * delimiter text as well.
         */
        private static final AbstractDOMEditController.EditControllerOperation useColumnValueDelimiterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseColumnValueDelimiter(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseColumnValueDelimiter();
            }
        };

        /**
         * Each change of this flag empties the stored delimiter text via
         * applyCustomColumnValueDelimiter.
         */
        private static final AbstractDOMEditController.EditControllerOperation customColumnValueDelimiterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyCustomColumnValueDelimiter(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isCustomColumnValueDelimiter();
            }
        };

        /**
         * Delegates to the cascading apply method, which resets the custom-escape flag and the
         * escape text as well.
         */
        private static final AbstractDOMEditController.EditControllerOperation useEscapeCharacterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseEscapeCharacter(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseEscapeCharacter();
            }
        };

        /**
         * Each change of this flag empties the stored escape text via applyCustomEscapeCharacter.
         */
        private static final AbstractDOMEditController.EditControllerOperation customEscapeCharacterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyCustomEscapeCharacter(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isCustomEscapeCharacter();
            }
        };

        /**
         * The container getter used here is the only-character-string-columns flag, matching the
         * setter used in applyUseSeparatorOnlyForStringColumns.
         */
        private static final AbstractDOMEditController.EditControllerOperation useSeparatorOnlyForStringColumnsOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseSeparatorOnlyForStringColumns(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseOnlyCharacterStringColumns();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation useColumnNamesOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseColumnNames(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseColumnNames();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation useDatatypesOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseDatatypes(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseDataTypes();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation useByteOrderMarkOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseByteOrderMark(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseByteOrderMark();
            }
        };

        /**
         * Setting false through this path empties the selected column list.
         */
        private static final AbstractDOMEditController.EditControllerOperation useAllColumnsOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, Boolean value) {
                return node.applyUseAllColumns(uiContext, value);
            }

            @Override
            public Boolean getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().isUseAllColumns();
            }
        };

        /**
         * Registered under ENCODING ("decode"); setting a value other than UTF-8 can also switch
         * off the byte order mark, so the caller may receive two paths.
         */
        private static final AbstractDOMEditController.EditControllerOperation decodeOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyEncoding(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getEncoding();
            }
        };

        /**
         * Stored text is the raw user input; escape sequences are only turned into characters at
         * run time by replaceEscapes.
         */
        private static final AbstractDOMEditController.EditControllerOperation userdefinedRowSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyUserdefinedRowSeparator(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getUserDefinedRowSeparator();
            }
        };

        /**
         * Same raw storage as the row separator; null is allowed and is what
         * applyDefaultColumnSeparator writes.
         */
        private static final AbstractDOMEditController.EditControllerOperation userDefinedColumnSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyUserDefinedColumnSeparator(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getUserDefinedColumnSeparator();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation decimalSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyDecimalSeparator(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getDecimalSeparator();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation thousandsGroupMarkerOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyThousandsGroupMarker(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getThousandsGroupMarker();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation columnValueDelimiterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyColumnValueDelimiter(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getColumnValueDelimiter();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation escapeCharacterOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyEscapeCharacter(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getEscapeCharacter();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation dateFormatOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, DateFormat>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, DateFormat value) {
                return node.applyDateFormat(uiContext, value);
            }

            @Override
            public DateFormat getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getDateFormat();
            }
        };

        private static final AbstractDOMEditController.EditControllerOperation timeFormatOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, TimeFormat>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, TimeFormat value) {
                return node.applyTimeFormat(uiContext, value);
            }

            @Override
            public TimeFormat getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getTimeFormat();
            }
        };

        /**
         * Value is the predefined row-separator enum; resolveRowSeparator uses its replaced text
         * only while the default-row-separator flag is set.
         */
        private static final AbstractDOMEditController.EditControllerOperation rowSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, CSVTransformerContainer.DefaultRowSeperator>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, CSVTransformerContainer.DefaultRowSeperator value) {
                return node.applyRowSeparator(uiContext, value);
            }

            @Override
            public CSVTransformerContainer.DefaultRowSeperator getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getRowSeparator();
            }
        };

        /**
         * Forced property whose setValue only signals a change and reports the list path; getValue
         * returns the container's own list, the same list that applyUseAllColumns clears.
         */
        private static final AbstractDOMEditController.EditControllerOperation columnNamesOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, List<String>>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return true;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, List<String> value) {
                node.nodeChanged(uiContext);
                return Collections.singletonList(COLUMN_NAME_LIST);
            }

            @Override
            public List<String> getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getColumnNames();
            }
        };

        /**
         * Changing the connection can also push the current encoding into a database target
         * through applyFileTargetType.
         */
        private static final AbstractDOMEditController.EditControllerOperation fileTargetTypeOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, FileBasedConnectionElement>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, FileBasedConnectionElement value) {
                return node.applyFileTargetType(uiContext, value);
            }

            @Override
            public FileBasedConnectionElement getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getContainer().getConnection();
            }
        };

        /**
         * Both directions cast the target to the database type, so this path only works while a
         * database target is selected.
         */
        private static final AbstractDOMEditController.EditControllerOperation targetDatabaseActionOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, FileTargetFactory.DATABASE_ACTION_TYPE>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, FileTargetFactory.DATABASE_ACTION_TYPE value) {
                return node.applyDatabaseAction(uiContext, value);
            }

            @Override
            public FileTargetFactory.DATABASE_ACTION_TYPE getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getDatabaseAction();
            }
        };

        /**
         * Both directions cast the target to the HTTP type, so this path only works while an HTTP
         * target is selected.
         */
        private static final AbstractDOMEditController.EditControllerOperation targetUrlParamsOperation = new AbstractDOMEditController.EditControllerOperation<CSVTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(CSVTransformerElement node, String propertyPath) {
                return false;
            }

            @Override
            public List<String> setValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node, String value) {
                return node.applyUrlParameters(uiContext, value);
            }

            @Override
            public String getValue(DOMUIContext uiContext, String propertyPath, CSVTransformerElement node) {
                return node.getUrlParameters();
            }
        };

        /**
         * Every operation is registered under the same key its apply method returns, so the
         * returned lists can be matched against registered paths.
         */
        public EditController(CSVTransformerElement csvTransformerElement) {
            super(csvTransformerElement);

            registerEditControllerOperation("headerList", headerListOperation);
            registerEditControllerOperation("useHeader", useHeaderOperation);
            registerEditControllerOperation(USE_DEFAULT_ROW_SEPARATOR, useDefaultRowSeparatorOperation);
            registerEditControllerOperation(CONTAINER, containerOperation);
            registerEditControllerOperation(USE_DEFAULT_ENCODING, useDefaultEncodingOperation);
            registerEditControllerOperation(USE_DEFAULT_COLUMN_SEPARATOR, useDefaultColumnSeparatorOperation);
            registerEditControllerOperation(USE_THOUSANDS_GROUP_MARKER, useThousandsGroupMarkerOperation);
            registerEditControllerOperation(USE_COLUMN_VALUE_DELIMITER, useColumnValueDelimiterOperation);
            registerEditControllerOperation(CUSTOM_COLUMN_VALUE_DELIMITER, customColumnValueDelimiterOperation);
            registerEditControllerOperation(USE_ESCAPE_CHARACTER, useEscapeCharacterOperation);
            registerEditControllerOperation(CUSTOM_ESCAPE_CHARACTER, customEscapeCharacterOperation);
            registerEditControllerOperation(USE_SEPARATOR_ONLY_FOR_STRING_COLUMNS, useSeparatorOnlyForStringColumnsOperation);
            registerEditControllerOperation(USE_COLUMN_NAMES, useColumnNamesOperation);
            registerEditControllerOperation(USE_DATATYPES, useDatatypesOperation);
            registerEditControllerOperation(USE_ALL_COLUMNS, useAllColumnsOperation);
            registerEditControllerOperation(ENCODING, decodeOperation);
            registerEditControllerOperation(USERDEFINED_ROW_SEPARATOR, userdefinedRowSeparatorOperation);
            registerEditControllerOperation(USERDEFINED_COLUMN_SEPARATOR, userDefinedColumnSeparatorOperation);
            registerEditControllerOperation(DECIMAL_SEPARATOR, decimalSeparatorOperation);
            registerEditControllerOperation(THOUSANDS_GROUP_MARKER, thousandsGroupMarkerOperation);
            registerEditControllerOperation(COLUMN_VALUE_DELIMITER, columnValueDelimiterOperation);
            registerEditControllerOperation(ESCAPE_CHARACTER, escapeCharacterOperation);
            registerEditControllerOperation(DATE_FORMAT, dateFormatOperation);
            registerEditControllerOperation(TIME_FORMAT, timeFormatOperation);
            registerEditControllerOperation(ROW_SEPARATOR, rowSeparatorOperation);
            registerEditControllerOperation(COLUMN_NAME_LIST, columnNamesOperation);
            registerEditControllerOperation(FILE_TARGET_TYPE, fileTargetTypeOperation);
            registerEditControllerOperation("targetDatabaseAction", targetDatabaseActionOperation);
            registerEditControllerOperation("TargetURLParams", targetUrlParamsOperation);
            registerEditControllerOperation(USE_BYTE_ORDER_MARK, useByteOrderMarkOperation);
        }
    }

    /**
     * Non-static inner class, so it reads the enclosing element's container at init time. Expected
     * call order: init once, transform for each row, flush at the end; cleanup closes the writer
     * only if it is still open.
     */
    private class CsvWriterRowTransformer extends DataRowTransformer {

        /**
         * Null before init and again after closeOpenWriter; cleanup uses this null check to tell
         * whether a close is still pending.
         */
        DOMCSVWriter writer;

        CsvWriterRowTransformer(ProcessLogger processLogger) {
            super(processLogger);
        }

        /**
         * Requires a connection to be set. The target container is first updated with the run's
         * execution properties, the connector logs its debug details for that target, and then the
         * writer is built, opened with a run-specific copy of the container and given the header.
         */
        @Override
        public void init(ScriptExecutionContext context, DataRowMetaData sourceMetaData, DataRowMetaData targetMetaData) throws ScriptExecutionException {
            Map executionPropertiesMap = context.getScriptEngine().getExecutionPropertiesMap();
            FileTargetContainer targetContainer = container.updateTargetContainer(executionPropertiesMap);
            container.getConnection().createFileTargetConnector(CSVTransformerElement.this, context)
                    .logDebugDetails(CSVTransformerElement.this, context, this, targetContainer);
            // The field is set before openWriter runs, so if opening throws, cleanup still finds
            // the writer and calls closeWriter on it.
            writer = createWriter(context);
            writer.openWriter(CSVTransformerElement.this, context, copyContainer(container, context), targetContainer);
            // Header content depends on the source row metadata and the two flags; the writer
            // decides what to emit when both are off.
            writer.addHeader(sourceMetaData, container.isUseColumnNames(), container.isUseDataTypes());
        }

        /**
         * Each row goes to the CSV writer first and is then copied to the output unchanged, so
         * later steps see the same data.
         */
        @Override
        public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
            writer.addRow(inputDataRow);
            outputDataRow.writeDirectly(inputDataRow);
        }

        /**
         * Closing here leaves the writer field null, so the later cleanup call does not close it a
         * second time.
         */
        @Override
        public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
            closeOpenWriter();
        }

        /**
         * Reached after a failure as well; it closes the writer only when flush has not already
         * done so.
         */
        @Override
        public void cleanup(Throwable throwable) throws Exception {
            if (writer != null) {
                closeOpenWriter();
            }
        }

        /**
         * The field is cleared before closing, so a writer whose close failed is not closed again.
         */
        private void closeOpenWriter() throws ScriptExecutionException {
            DOMCSVWriter openWriter = writer;
            writer = null;
            openWriter.closeWriter();
        }

        /**
         * Builds the container handed to openWriter. The connection reference is shared, the
         * target becomes a result container for this run, and the text settings pass through the
         * element's replace without escape handling. Custom separators are replaced only while in
         * use; otherwise the copy keeps whatever the copy constructor gave it.
         */
        private CSVTransformerContainer copyContainer(CSVTransformerContainer oldContainer,
                                                      ScriptExecutionContext context) {
            CSVTransformerContainer result = new CSVTransformerContainer(oldContainer);
            result.setConnection(oldContainer.getConnection());
            result.setTargetContainer(oldContainer.getTargetContainer().createResultContainer(CSVTransformerElement.this,
                    context));

            result.setEncoding(CSVTransformerElement.this.replace(oldContainer.getEncoding(), context));
            result.setDecimalSeparator(CSVTransformerElement.this.replace(oldContainer.getDecimalSeparator(), context));
            result.setThousandsGroupMarker(CSVTransformerElement.this.replace(oldContainer.getThousandsGroupMarker(), context));
            result.setUseColumnValueDelimiter(oldContainer.isUseColumnValueDelimiter());
            result.setColumnValueDelimiter(CSVTransformerElement.this.replace(oldContainer.getColumnValueDelimiter(), context));
            result.setEscapeCharacter(CSVTransformerElement.this.replace(oldContainer.getEscapeCharacter(), context));

            if (!oldContainer.isUseDefaultRowSeparator()) {
                result.setUserDefinedRowSeparator(CSVTransformerElement.this.replace(oldContainer.getUserDefinedRowSeparator(), context));
            }

            if (!oldContainer.isUseDefaultColumnSeparator()) {
                result.setUserDefinedColumnSeparator(CSVTransformerElement.this.replace(oldContainer.getUserDefinedColumnSeparator(), context));
            }

            return result;
        }

        /**
         * Encoding and separators are fully resolved here, including escape sequences, while the
         * column list is the container's own list, passed as it is.
         */
        private DOMCSVWriter createWriter(ScriptExecutionContext context) {
            return new DOMCSVWriter(resolveEncoding(context),
                    resolveRowSeparator(context),
                    resolveColumnSeparator(context),
                    container.getColumnNames(),
                    container.isUseAllColumns(),
                    container.isUseByteOrderMark(),
                    createColumnFormatter(context));
        }

        /**
         * Resolves the column and row separators a second time for the formatter. When delimiter,
         * escape or thousands marker is switched off, null is passed for its text next to its
         * flag.
         */
        private Data2CSVColumn createColumnFormatter(ScriptExecutionContext context) {
            return new Data2CSVColumn(resolveColumnSeparator(context),
                    resolveRowSeparator(context),
                    resolveDecimalSeparator(context),
                    resolveThousandsGroupMarker(context),
                    container.getDateFormat(),
                    container.getTimeFormat(),
                    container.isUseOnlyCharacterStringColumns(),
                    resolveColumnValueDelimiter(context),
                    container.isUseColumnValueDelimiter(),
                    resolveEscapeCharacter(context),
                    container.isUseEscapeCharacter());
        }

        /**
         * Encoding text also passes through replaceEscapes, like the separators.
         */
        private String resolveEncoding(ScriptExecutionContext context) {
            return replaceEscapes(container.getEncoding(), context);
        }

        /**
         * With the default flag set, the enum's replaced separator text is still run through
         * replaceEscapes; otherwise the raw user-defined text is.
         */
        private String resolveRowSeparator(ScriptExecutionContext context) {
            if (container.isUseDefaultRowSeparator()) {
                return replaceEscapes(container.getRowSeparator().getReplacedRowSeparator(), context);
            } else {
                return replaceEscapes(container.getUserDefinedRowSeparator(), context);
            }
        }

        /**
         * The default column separator is always a comma; only a custom separator passes through
         * replaceEscapes. For example, a custom value entered as backslash followed by t becomes a
         * single tab.
         */
        private String resolveColumnSeparator(ScriptExecutionContext context) {
            return container.isUseDefaultColumnSeparator()
                    ? String.valueOf(',')
                    : replaceEscapes(container.getUserDefinedColumnSeparator(), context);
        }

        /**
         * Always resolved, since there is no flag that turns the decimal separator off.
         */
        private String resolveDecimalSeparator(ScriptExecutionContext context) {
            return replaceEscapes(container.getDecimalSeparator(), context);
        }

        /**
         * Null while the marker is switched off, whatever text the container still holds.
         */
        private String resolveThousandsGroupMarker(ScriptExecutionContext context) {
            return container.isUseThousandsGroupMarker()
                    ? replaceEscapes(container.getThousandsGroupMarker(), context)
                    : null;
        }

        /**
         * Null while the delimiter is switched off, so a leftover stored delimiter has no effect
         * on output.
         */
        private String resolveColumnValueDelimiter(ScriptExecutionContext context) {
            return container.isUseColumnValueDelimiter()
                    ? replaceEscapes(container.getColumnValueDelimiter(), context)
                    : null;
        }

        /**
         * Null while escaping is switched off, following the same rule as the delimiter.
         */
        private String resolveEscapeCharacter(ScriptExecutionContext context) {
            return container.isUseEscapeCharacter()
                    ? replaceEscapes(container.getEscapeCharacter(), context)
                    : null;
        }

        /**
         * Script replacement comes first, then the escape sequences for newline, carriage return
         * and tab, and the double backslash last. For example, a user-defined row separator
         * entered as backslash-r backslash-n (four characters) becomes a carriage return followed
         * by a newline, and two backslashes become one.
         */
        private String replaceEscapes(String string, ScriptExecutionContext context) {
            return CSVTransformerElement.this.replace(string, context)
                    .replace("\\n", "\n")
                    .replace("\\r", "\r")
                    .replace("\\t", "\t")
                    .replace("\\\\", "\\");
        }
    }
}
