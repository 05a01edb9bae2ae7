/*
 * Holds the editable settings of a CSV export step: separators, number, date and time formats,
 * quoting and escaping, encoding, column selection, and the file connection with its target
 * container. Each setter stores a new value and returns whether it actually changed, so callers
 * can tell whether the configuration was modified. The settings start from applyDefaults in the
 * constructor or come from loadFromXML. saveToXML writes them back under matching attribute names,
 * and addValidationMessages checks them. The connection and its target container are replaced
 * together. During loading, both are resolved later through a reference setter, which also applies
 * HTTP defaults for HTTP connections.
 */
package com.calnolio.common.dom.script.elements.transformers.csv;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class CSVTransformerContainer {

    /**
     * Built-in row separators. toString gives the label shown for each constant.
     * getReplacedRowSeparator gives the separator as escape text, so CR_LF yields the four
     * characters backslash, r, backslash, n rather than the two control characters.
     */
    public enum DefaultRowSeperator {

        CR_LF("CR+LF", "\\r\\n"), CR("CR", "\\r"), LF("LF", "\\n");

        private final String label;
        private final String replacedRowSeparator;

        private DefaultRowSeperator(String label, String replacedRowSeparator) {
            this.label = label;
            this.replacedRowSeparator = replacedRowSeparator;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getReplacedRowSeparator() {
            return replacedRowSeparator;
        }
    }

    /**
     * Owning element; it is read only by removeUnknownColumns to get the input column metadata.
     */
    private final CSVTransformerElement element;

    private FileBasedConnectionElement connection;
    /**
     * Target details for the current connection. setConnection replaces this with an empty
     * container from the new connection, so it stays paired with connection.
     */
    private FileTargetContainer targetContainer;

    /**
     * useDefaultRowSeparator decides whether rowSeparator or userDefinedRowSeparator applies;
     * validation requires the user-defined text only when the default is off.
     */
    private DefaultRowSeperator rowSeparator;
    private boolean useDefaultRowSeparator;
    private String userDefinedRowSeparator;

    private boolean useDefaultColumnSeparator;
    private String userDefinedColumnSeparator;

    private String decimalSeparator;

    private boolean useThousandsGroupMarker;
    private String thousandsGroupMarker;

    private DateFormat dateFormat;

    private TimeFormat timeFormat;

    private boolean useAllColumns;
    private boolean useColumnNames;
    private boolean useDataTypes;

    private boolean useOnlyCharacterStringColumns;
    /**
     * columnValueDelimiter is returned by getColumnValueDelimiter only while
     * customColumnValueDelimiter is set; otherwise a double quote is used.
     */
    private boolean useColumnValueDelimiter;
    private boolean customColumnValueDelimiter;
    private String columnValueDelimiter;

    /**
     * escapeCharacter is returned by getEscapeCharacter only while customEscapeCharacter is set;
     * otherwise a double quote is used.
     */
    private boolean useEscapeCharacter;
    private boolean customEscapeCharacter;
    private String escapeCharacter;

    private boolean useDefaultEncoding;
    private String encoding;

    private boolean useByteOrderMark;

    /**
     * Selected columns. Validation requires at least one entry only when useAllColumns is false,
     * and getColumnNames hands out this list itself.
     */
    private final List<String> columnNames = new ArrayList<String>();

    /**
     * Starts from applyDefaults; the column list stays empty and no connection or target is set.
     */
    CSVTransformerContainer(CSVTransformerElement e){
        element = e;
        applyDefaults();
    }

    /**
     * Copies every setting. Connection, target container and element are shared with the source,
     * while the column names go into this object's own list. Adding or removing names on the copy
     * therefore leaves the source's list unchanged.
     */
    CSVTransformerContainer(CSVTransformerContainer c) {
        useDefaultEncoding = c.useDefaultEncoding;

        useDefaultRowSeparator = c.useDefaultRowSeparator;
        useDefaultColumnSeparator = c.useDefaultColumnSeparator;

        useThousandsGroupMarker = c.useThousandsGroupMarker;

        useColumnValueDelimiter = c.useColumnValueDelimiter;
        customColumnValueDelimiter = c.customColumnValueDelimiter;

        useEscapeCharacter = c.useEscapeCharacter;
        customEscapeCharacter = c.customEscapeCharacter;

        useOnlyCharacterStringColumns = c.useOnlyCharacterStringColumns;

        useColumnNames = c.useColumnNames;
        useDataTypes = c.useDataTypes;
        useAllColumns = c.useAllColumns;

        //strings can be copied
        encoding = c.encoding;
        useByteOrderMark = c.useByteOrderMark;
        userDefinedRowSeparator = c.userDefinedRowSeparator;
        userDefinedColumnSeparator = c.userDefinedColumnSeparator;
        decimalSeparator = c.decimalSeparator;
        thousandsGroupMarker = c.thousandsGroupMarker;
        columnValueDelimiter = c.columnValueDelimiter;
        escapeCharacter = c.escapeCharacter;
        dateFormat = c.dateFormat;
        timeFormat = c.timeFormat;
        rowSeparator = c.rowSeparator;
        connection = c.connection;
        targetContainer = c.targetContainer;
        element = c.element;

        columnNames.addAll(c.getColumnNames());
    }

    FileBasedConnectionElement getConnection(){
        return connection;
    }

    /**
     * Returns false and keeps the current target when the connection is unchanged. Otherwise the
     * target container is replaced by an empty one created by the new connection, or cleared for
     * null, so the previous target's settings are dropped.
     */
    boolean setConnection(FileBasedConnectionElement newConnector){
        if(Util.equals(this.connection, newConnector)){
            return false;
        }
        connection = newConnector;

        //try to update the target if we can
        targetContainer = (newConnector == null ? null: newConnector.createEmptyTargetContainer());
        return true;
    }

    /**
     * Lets the target container update itself from, and add itself to, the given execution
     * properties, then returns it. With no target, the map is left alone and null is returned.
     */
    FileTargetContainer updateTargetContainer(Map<String, Object> prop) {
        if(targetContainer!=null){
            targetContainer.updateByAndAddToExecutionProperties(prop);
        }
        return targetContainer;
    }

    FileTargetContainer getTargetContainer(){
        return targetContainer;
    }

    void setTargetContainer(FileTargetContainer targetContainer){
        this.targetContainer = targetContainer;
    }

    /**
     * Each setter from here on stores the value only when it differs from the current one and
     * returns true exactly in that case, so a false result means nothing changed.
     */
    boolean setEncoding(String encoding) {
        if (Util.equals(this.encoding, encoding)) {
            return false;
        }
        this.encoding = encoding;
        return true;
    }

    boolean setUseDefaultRowSeparator(boolean useDefaultRowSeparator) {
        if (Util.equals(this.useDefaultRowSeparator, useDefaultRowSeparator)) {
            return false;
        }
        this.useDefaultRowSeparator = useDefaultRowSeparator;
        return true;
    }

    boolean setUseDefaultEncoding(boolean useDefaultEncoding) {
        if (Util.equals(this.useDefaultEncoding, useDefaultEncoding)) {
            return false;
        }
        this.useDefaultEncoding = useDefaultEncoding;
        return true;
    }

    boolean setRowSeparator(DefaultRowSeperator rowSeparator) {
        if (Util.equals(this.rowSeparator, rowSeparator)) {
            return false;
        }
        this.rowSeparator = rowSeparator;
        return true;
    }

    boolean setUserDefinedRowSeparator(String userDefinedRowSeparator) {
        if (Util.equals(this.userDefinedRowSeparator, userDefinedRowSeparator)) {
            return false;
        }
        this.userDefinedRowSeparator = userDefinedRowSeparator;
        return true;
    }

    boolean setUseDefaultColumnSeparator(boolean useDefaultColumnSeparator) {
        if (Util.equals(this.useDefaultColumnSeparator, useDefaultColumnSeparator)) {
            return false;
        }
        this.useDefaultColumnSeparator = useDefaultColumnSeparator;
        return true;
    }

    boolean setUseEscapeCharacter(Boolean useEscapeCharacter) {
        if (Util.equals(this.useEscapeCharacter, useEscapeCharacter)) {
            return false;
        }
        this.useEscapeCharacter = useEscapeCharacter;
        return true;
    }

    boolean setCustomEscapeCharacter(Boolean customEscapeCharacter) {
        if (Util.equals(this.customEscapeCharacter, customEscapeCharacter)) {
            return false;
        }
        this.customEscapeCharacter = customEscapeCharacter;
        return true;
    }

    boolean setCustomColumnValueDelimiter(Boolean customColumnValueDelimiter) {
        if (Util.equals(this.customColumnValueDelimiter, customColumnValueDelimiter)) {
            return false;
        }
        this.customColumnValueDelimiter = customColumnValueDelimiter;
        return true;
    }

    boolean setUserDefinedColumnSeparator(String userDefinedColumnSeparator) {
        if (Util.equals(this.userDefinedColumnSeparator, userDefinedColumnSeparator)) {
            return false;
        }
        this.userDefinedColumnSeparator = userDefinedColumnSeparator;
        return true;
    }

    boolean setDecimalSeparator(String decimalSeparator) {
        if (Util.equals(this.decimalSeparator, decimalSeparator)) {
            return false;
        }
        this.decimalSeparator = decimalSeparator;
        return true;
    }

    boolean setUseThousandsGroupMarker(boolean useThousandsGroupMarker) {
        if (this.useThousandsGroupMarker == useThousandsGroupMarker) {
            return false;
        }
        this.useThousandsGroupMarker = useThousandsGroupMarker;
        return true;
    }

    boolean setThousandsGroupMarker(String thousandsGroupMarker) {
        if (Util.equals(this.thousandsGroupMarker, thousandsGroupMarker)) {
            return false;
        }
        this.thousandsGroupMarker = thousandsGroupMarker;
        return true;
    }

    /**
     * Formats are enum constants, so comparing by identity is enough here.
     */
    boolean setDateFormat(DateFormat dateFormat) {
        if (this.dateFormat == dateFormat) {
            return false;
        }
        this.dateFormat = dateFormat;
        return true;
    }

    boolean setTimeFormat(TimeFormat timeFormat) {
        if (this.timeFormat == timeFormat) {
            return false;
        }
        this.timeFormat = timeFormat;
        return true;
    }

    boolean setUseColumnValueDelimiter(boolean useColumnValueDelimiter) {
        if (this.useColumnValueDelimiter == useColumnValueDelimiter) {
            return false;
        }
        this.useColumnValueDelimiter = useColumnValueDelimiter;
        return true;
    }

    boolean setColumnValueDelimiter(String columnValueDelimiter) {
        if (Util.equals(this.columnValueDelimiter, columnValueDelimiter)) {
            return false;
        }
        this.columnValueDelimiter = columnValueDelimiter;
        return true;
    }

    boolean setUseOnlyCharacterStringColumns(boolean useOnlyCharacterStringColumns) {
        if (Util.equals(this.useOnlyCharacterStringColumns, useOnlyCharacterStringColumns)) {
            return false;
        }
        this.useOnlyCharacterStringColumns = useOnlyCharacterStringColumns;
        return true;
    }

    boolean setEscapeCharacter(String escapeCharacter) {
        if (Util.equals(this.escapeCharacter, escapeCharacter)) {
            return false;
        }
        this.escapeCharacter = escapeCharacter;
        return true;
    }

    boolean setUseColumnNames(boolean useColumnNames) {
        if (Util.equals(this.useColumnNames, useColumnNames)) {
            return false;
        }
        this.useColumnNames = useColumnNames;
        return true;
    }

    boolean setUseDataTypes(boolean useDataTypes) {
        if (this.useDataTypes == useDataTypes) {
            return false;
        }
        this.useDataTypes = useDataTypes;
        return true;
    }

    boolean setUseAllColumns(boolean useAllColumns) {
        if (Util.equals(this.useAllColumns, useAllColumns)) {
            return false;
        }
        this.useAllColumns = useAllColumns;
        return true;
    }

    boolean setUseByteOrderMark(boolean useByteOrderMark) {
        if (this.useByteOrderMark == useByteOrderMark) {
            return false;
        }
        this.useByteOrderMark = useByteOrderMark;
        return true;
    }

    boolean isUseDefaultRowSeparator() {
        return useDefaultRowSeparator;
    }

    public boolean isUseDefaultEncoding() {
        return useDefaultEncoding;
    }

    boolean isUseDefaultColumnSeparator() {
        return useDefaultColumnSeparator;
    }

    boolean isUseThousandsGroupMarker() {
        return useThousandsGroupMarker;
    }

    boolean isUseColumnValueDelimiter() {
        return useColumnValueDelimiter;
    }

    boolean isUseOnlyCharacterStringColumns() {
        return useOnlyCharacterStringColumns;
    }

    boolean isUseColumnNames() {
        return useColumnNames;
    }

    boolean isUseDataTypes() {
        return useDataTypes;
    }

    boolean isUseAllColumns() {
        return useAllColumns;
    }

    boolean isUseEscapeCharacter() {
        return useEscapeCharacter;
    }

    boolean isCustomEscapeCharacter() {
        return customEscapeCharacter;
    }

    boolean isUseByteOrderMark() {
        return useByteOrderMark;
    }

    String getEncoding() {
        return encoding;
    }

    DefaultRowSeperator getRowSeparator() {
        return rowSeparator;
    }

    String getUserDefinedRowSeparator() {
        return userDefinedRowSeparator;
    }

    String getUserDefinedColumnSeparator() {
        return userDefinedColumnSeparator;
    }

    String getDecimalSeparator() {
        return decimalSeparator;
    }

    String getThousandsGroupMarker() {
        return thousandsGroupMarker;
    }

    /**
     * Returns the stored delimiter only when a custom one is chosen, otherwise a double quote,
     * whatever columnValueDelimiter holds. It does not look at useColumnValueDelimiter, so callers
     * check that flag themselves.
     */
    String getColumnValueDelimiter() {
        return customColumnValueDelimiter ? columnValueDelimiter : String
                .valueOf('"');
    }

    boolean isCustomColumnValueDelimiter() {
        return customColumnValueDelimiter;
    }

    /**
     * Returns the stored escape character only when a custom one is chosen, otherwise a double
     * quote; useEscapeCharacter is not consulted.
     */
    String getEscapeCharacter() {
        return customEscapeCharacter ? escapeCharacter : String.valueOf('"');
    }

    DateFormat getDateFormat() {
        return dateFormat;
    }

    TimeFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Returns the live list, so changes made by callers alter this container's selection directly.
     */
    List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Drops every selected column name that the owning element's input metadata no longer contains
     * and reports whether any was removed. For example, with selection [a, b, c] and input columns
     * a and c, b is removed and the result is true; a second call then returns false.
     */
    boolean removeUnknownColumns(){
        boolean modified = false;

        ColumnMetaData metaData = element.getInputMetaData();
        //remove the unknown columns
        Iterator<String> column = this.columnNames.iterator();
        while(column.hasNext()){
            String next = column.next();

            if(!metaData.containsColumn(next)){
                column.remove();
                modified = true;
            }
        }

        return modified;
    }

    /**
     * Appends one message per problem to the given list without clearing it, so entries already in
     * the list are kept. For example, with both custom separators set to a semicolon, only the
     * clash message is added for separators.
     */
    void addValidationMessages(List<Data> comments) {
        if (!useDefaultEncoding && StringUtil.isEmpty(encoding)) {
            comments.add(UIText.DE("Bitte geben Sie eine Zeichensatzkodierung an!"));
        }
        if (!useDefaultRowSeparator && StringUtil.isEmpty(userDefinedRowSeparator)) {
            comments.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Zeilen an!"));
        }
        if (!useDefaultColumnSeparator && StringUtil.isEmpty(userDefinedColumnSeparator)) {
            comments.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Spalten an!"));
        }
        // The clash check applies only when both separators are user defined; the built-in
        // separators are never compared here.
        if (!useDefaultRowSeparator && !useDefaultColumnSeparator
                && Util.equals(userDefinedRowSeparator, userDefinedColumnSeparator)) {
            comments.add(UIText.DE("Die Trennzeichen zwischen den Zeilen und Spalten dürfen nicht übereinstimmen!"));
        }
        if (StringUtil.isEmpty(decimalSeparator)) {
            comments.add(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));
        }
        // Compared only when a decimal separator is set and the marker is in use, so an empty
        // decimal separator produces just the message above.
        if (!StringUtil.isEmpty(decimalSeparator) && useThousandsGroupMarker
                && Util.equals(decimalSeparator, thousandsGroupMarker)) {
            comments.add(UIText.DE("Das Dezimal- und das Tausendertrennzeichen dürfen nicht übereinstimmen!"));
        }
        if (useThousandsGroupMarker && StringUtil.isEmpty(thousandsGroupMarker)) {
            comments.add(UIText.DE("Bitte geben Sie das Tausendertrennzeichen an!"));
        }
        // A missing delimiter or escape character matters only when it is both used and custom; in
        // the other cases the getters fall back to a double quote.
        if (useColumnValueDelimiter && customColumnValueDelimiter && StringUtil.isEmpty(
                columnValueDelimiter)) {
            comments.add(UIText.DE("Bitte geben Sie das Zeichen an, mit dem Spalteninhalte begrenzt sind!"));
        }
        if (useEscapeCharacter && customEscapeCharacter && StringUtil.isEmpty(escapeCharacter)) {
            comments.add(UIText.DE("Bitte geben Sie das Escape-Zeichen an!"));
        }
        if (!useAllColumns && columnNames.isEmpty()) {
            comments.add(UIText.DE("Bitte wählen Sie eine Spalte aus!"));
        }
        // A missing connection and a read-only one are reported exclusively; the read-only check
        // runs only for a non-null connection.
        if(connection==null){
            comments.add(UIText.DE("Bitte wählen Sie ein Ziel!"));
        }else if(connection.isReadOnly()) {
            comments.add(UIText.DE("Die gewählte Verbindung erlaubt nur Leseoperationen. Wählen Sie eine Verbindung mit Schreibzugriff!"));
        }

        // Target-specific messages are added last, after the container's own.
        if(targetContainer!=null){
            comments.addAll(targetContainer.getValidationMessages());
        }
    }

    /**
     * Reads every setting from the element's attributes, using the given default where an
     * attribute is absent. The connection is not set here; it is registered with the import
     * handler, which calls back once the referenced element is known.
     */
    void loadFromXML(final DOMImportExportHandler context, final LNElement element) {
        // The encoding is read from decode first; the encoding attribute is used only when decode
        // yields an empty value and that attribute exists.
        encoding = XMLUtil.getStringOrNull(element, "decode");
        if(StringUtil.isEmpty(encoding)&& XMLUtil.containsAttribute(element, "encoding")) {
            // xml contained encoding
            encoding = XMLUtil.getStringOrNull(element, "encoding");
        }

        useDefaultRowSeparator = XMLUtil.getBoolean(element, "useDefaultRowSeperator", true);
        useDefaultEncoding = XMLUtil.getBoolean(element, "useDefaultEncoding", true);
        // Enum values are restored by name with valueOf, so a stored name matching no constant
        // throws IllegalArgumentException; an absent attribute gives CR_LF.
        rowSeparator = DefaultRowSeperator.valueOf(XMLUtil.getString(element, "rowSeperator", DefaultRowSeperator.CR_LF
                .name()));
        userDefinedRowSeparator = XMLUtil.getStringOrNull(element, "userDefinedRowSeperator");

        useDefaultColumnSeparator = XMLUtil.getBoolean(element, "useDefaultColumnSeperator", true);
        userDefinedColumnSeparator = XMLUtil.getStringOrNull(element, "userDefinedColumnSeparator");

        decimalSeparator = XMLUtil.getStringOrNull(element, "decimalSeperator");

        useThousandsGroupMarker = XMLUtil.getBoolean(element, "useThousandsGroupMarker", false);
        thousandsGroupMarker = XMLUtil.getStringOrNull(element, "thousandsGroupMarker");

        // Date and time formats follow the same rule: lookup by stored name, with YYYYMMDD and
        // HH_MM_SS when absent.
        dateFormat = DateFormat.valueOf(XMLUtil.getString(element, "dateFormat", DateFormat.YYYYMMDD.name()));

        timeFormat = TimeFormat.valueOf(XMLUtil.getString(element, "timeFormat", TimeFormat.HH_MM_SS.name()));

        useColumnValueDelimiter = XMLUtil.getBoolean(element, "useColumnValueDelimiter", true);
        // For absent attributes, both custom flags default to true here, whereas a new container
        // from applyDefaults starts with both false.
        customColumnValueDelimiter = XMLUtil.getBoolean(element, "customColumnValueDelimiter", true);
        columnValueDelimiter = XMLUtil.getStringOrNull(element, "columnValueDelimiter");

        useEscapeCharacter = XMLUtil.getBoolean(element, "useEscapeCharacter", true);
        customEscapeCharacter = XMLUtil.getBoolean(element, "customEscapeCharacter", true);
        escapeCharacter = XMLUtil.getStringOrNull(element, "escapeCharacter");

        // useColumnNames falls back to the attribute spelled useColumNames, and to false when
        // neither is present.
        useColumnNames = XMLUtil.getBoolean(element, "useColumnNames", XMLUtil.getBoolean(element, "useColumNames", false));
        useDataTypes = XMLUtil.getBoolean(element, "useDataTypes", false);

        useOnlyCharacterStringColumns = XMLUtil.getBoolean(element, "useOnlyCharacterStringColumns", true);

        useAllColumns = XMLUtil.getBoolean(element, "useAllColumns", true);

        useByteOrderMark = XMLUtil.getBoolean(element, "useByteOrderMark", false);

        // Each child of the ColumnNames element contributes its name attribute, appended to the
        // column list in document order.
        for (LNElement e : (List<LNElement>) (List) element.getChild("ColumnNames").getChildren()) {
            columnNames.add(XMLUtil.getStringOrNull(e, "name"));
        }

        // The connection is stored by element ID, and its resolution is deferred to the import
        // handler, so connection and targetContainer stay unset until setReference runs.
        UUID targetTypeElementID = XMLUtil.getUUIDOrNull(element, "targetTypeElementID");
        if (targetTypeElementID != null) {
            context.addReferenceSetter(targetTypeElementID, new DOMImportExportHandler.ReferenceSetter<FileBasedConnectionElement>() {

                @Override
                public void setReference(FileBasedConnectionElement connector) {
                    //the loaded connector is not checked
                    //if it is missing, a null pointer exception is thrown
                    connection = connector;
                    // The resolved connection rebuilds the target container from the saved
                    // fileTargetContainer child, keeping connection and target paired.
                    targetContainer = connector.initTargetContainerByXML(element.getChild("fileTargetContainer"));
                    // For HTTP connections, applyHttpDefaults then overrides the separator,
                    // quoting, number and date settings just loaded, so values saved for those
                    // fields are replaced on every load.
                    if(connection instanceof CalnoLioHTTPConnectionElement){
                        applyHttpDefaults();
                    }
                }

                @Override
                public void referenceNotFound() {
                    throw new IllegalStateException("snh! Could not find reference");
                }
            });
        }

    }

    /**
     * Writes every setting as an attribute under the same names loadFromXML reads, including the
     * Seperator spellings. The encoding goes under decode, which loadFromXML checks first.
     */
    void saveToXML(LNElement element) {
        element.setAttribute("useDefaultEncoding", XMLUtil.toString(useDefaultEncoding));
        element.setAttribute("decode", XMLUtil.toString(encoding));

        element.setAttribute("useDefaultRowSeperator", XMLUtil.toString(useDefaultRowSeparator));
        // Enums are stored by name so that valueOf can restore them when loading.
        element.setAttribute("rowSeperator", XMLUtil.toString(rowSeparator != null ? rowSeparator.name() : null));
        element.setAttribute("userDefinedRowSeperator", XMLUtil.toString(userDefinedRowSeparator));

        element.setAttribute("useDefaultColumnSeperator", XMLUtil.toString(useDefaultColumnSeparator));
        element.setAttribute("userDefinedColumnSeparator", XMLUtil.toString(userDefinedColumnSeparator));

        element.setAttribute("decimalSeperator", XMLUtil.toString(decimalSeparator));

        element.setAttribute("useThousandsGroupMarker", XMLUtil.toString(useThousandsGroupMarker));
        element.setAttribute("thousandsGroupMarker", XMLUtil.toString(thousandsGroupMarker));

        element.setAttribute("dateFormat", XMLUtil.toString(dateFormat != null ? dateFormat.name() : null));
        element.setAttribute("timeFormat", XMLUtil.toString(timeFormat != null ? timeFormat.name() : null));

        element.setAttribute("useColumnValueDelimiter", XMLUtil.toString(useColumnValueDelimiter));
        element.setAttribute("customColumnValueDelimiter", XMLUtil.toString(customColumnValueDelimiter));
        element.setAttribute("columnValueDelimiter", XMLUtil.toString(columnValueDelimiter));

        element.setAttribute("useEscapeCharacter", XMLUtil.toString(useEscapeCharacter));
        element.setAttribute("customEscapeCharacter", XMLUtil.toString(customEscapeCharacter));
        element.setAttribute("escapeCharacter", XMLUtil.toString(escapeCharacter));

        element.setAttribute("useColumnNames", XMLUtil.toString(useColumnNames));
        element.setAttribute("useDataTypes", XMLUtil.toString(useDataTypes));

        element.setAttribute("useOnlyCharacterStringColumns", XMLUtil.toString(useOnlyCharacterStringColumns));

        element.setAttribute("useAllColumns", XMLUtil.toString(useAllColumns));

        element.setAttribute("useByteOrderMark", XMLUtil.toString(useByteOrderMark));

        // Column names go into child elements in list order, matching the loop in loadFromXML.
        LNElement columnNamesElement = new LNElement("ColumnNames");
        element.addChild(columnNamesElement);
        for (String columnName : columnNames) {
            LNElement columnNameElement = new LNElement("ColumnName");
            columnNameElement.setAttribute("name", XMLUtil.toString(columnName));

            columnNamesElement.addChild(columnNameElement);
        }

        // The target is written only when a connection exists. The element ID lets loadFromXML
        // resolve the reference, and the fileTargetContainer child is what the connection reads
        // back.
        if(connection!=null){
            element.setAttribute("targetTypeElementID", XMLUtil.toString(connection.getElementID()));

            LNElement fileTargetContainer = new LNElement("fileTargetContainer");
            element.addChild(fileTargetContainer);
            targetContainer.fillXMLElement(fileTargetContainer);
        }

    }



    /**
     * Sets the starting values: built-in separators and encoding, comma as decimal separator and
     * dot as thousands marker (inactive until enabled), double quote as delimiter and escape, all
     * columns, no header names or types, no byte order mark. userDefinedRowSeparator is not
     * touched and keeps its initial null.
     */
    private void applyDefaults(){
        encoding = "UTF-8";

        useDefaultRowSeparator = true;
        rowSeparator = DefaultRowSeperator.CR_LF;

        useDefaultColumnSeparator = true;

        useDefaultEncoding = true;
        userDefinedColumnSeparator = null;

        decimalSeparator = ",";

        useThousandsGroupMarker = false;
        thousandsGroupMarker = ".";

        dateFormat = DateFormat.YYYYMMDD;

        timeFormat = TimeFormat.HH_MM_SS;

        useColumnValueDelimiter = true;
        customColumnValueDelimiter = false;
        columnValueDelimiter = String.valueOf('"');

        useOnlyCharacterStringColumns = true;

        escapeCharacter = String.valueOf('"');
        useEscapeCharacter = true;

        useColumnNames = false;
        useDataTypes = false;

        useAllColumns = true;

        useByteOrderMark = false;
    }

    /**
     * Applies the HTTP settings: a tab column separator as escape text, like the row separator
     * values, no value delimiter or escaping, a point as decimal separator and no thousands
     * marker. Only the fields set here change; the others keep their loaded values.
     */
    private void applyHttpDefaults(){
        useDefaultColumnSeparator = false;
        userDefinedColumnSeparator = "\\t";

        useColumnValueDelimiter = false;
        useEscapeCharacter = false;

        dateFormat = DateFormat.DD_MM_YYYY;
        timeFormat = TimeFormat.HH_MM_SS;

        useThousandsGroupMarker = false;
        thousandsGroupMarker = "";
        decimalSeparator = ".";
    }

}
