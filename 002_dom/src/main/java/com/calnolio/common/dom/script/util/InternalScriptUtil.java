/*
 * Static helpers used while scripts are edited: they substitute %name% placeholders in text, read
 * the result column metadata of a query, gather script elements from a DOM node tree, build a
 * report from a ScriptTable and turn strings into Java identifiers. Metadata loading picks one of
 * three loaders by the connection element's concrete class (JDBC, RQL or MDX). The JDBC and MDX
 * loaders open a connection, ask only for column types and names, and abort the connection in a
 * finally block whatever the outcome. Element collection is a recursive pre-order walk that
 * includes the start node itself when it matches, so results keep tree order.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.InvalidConnectionConfigException;
import com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.transformers.res.ResConnection;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.ValidationException;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An utility class used internally for the script editing process.
 *
 */
public class InternalScriptUtil {

    /**
     * Replace placeholders in the given string with the values provided in the map.
     */
    public static String replace(String input, Map<String, String> parameterValues) {
        // A null input is returned as null instead of reaching the substitution loop, which calls
        // toCharArray on the input.
        if (input == null) {
            return null;
        }
        return substitutePlaceholders(input, parameterValues);
    }

    /**
     * Loads a <code>DataRowMetaData</code> from the input connection and query.
     */
    public static DataRowMetaData loadDataRowMetaData(@NotNull ConnectionElement connectionElement, DOMUIContext uiContext, String query)
            throws IOException, SQLException, AbstractWizardUserAction.WizardActionException, ValidationException, ResourceException,
                   ScriptExecutionException, ParseException {
        // Each branch hands the element, cast to its type, to exactly one loader.
        if (connectionElement instanceof AbstractJDBCConnectionElement) {
            return loadJdbcDataRowMetaData((AbstractJDBCConnectionElement) connectionElement, query);
        }

        if (connectionElement instanceof CalnoLioRQLConnectionElement) {
            return loadRqlDataRowMetaData((CalnoLioRQLConnectionElement) connectionElement, uiContext, query);
        }

        if (connectionElement instanceof CalnoLioMDXConnectionElement) {
            return loadMdxDataRowMetaData((CalnoLioMDXConnectionElement) connectionElement, uiContext, query);
        }

        // Any element outside the three handled types ends here; since instanceof is false for
        // null, a null argument also reaches this line.
        throw new IllegalStateException("snh: unknown connection type: " + connectionElement.getClass().getSimpleName());
    }

    /**
     * Convenience method for creating LNComboBoxModels. The model contains all ScriptElements of the type T in a script object tree
     * that is rooted at the given root node.
     */
    public static <T extends ScriptElement> LNComboBoxModel createLNComboBoxModel(AbstractDOMNode rootNode, Class<T> scriptElementClass, @Nullable Object selectedItem) {
        List<T> scriptElements = new ArrayList<T>();
        // The walk starts at rootNode and includes rootNode itself when it is a T; unlike
        // getScriptElements, rootNode is not checked for null here.
        collectScriptElements(scriptElements, rootNode, scriptElementClass);

        // create combo box model
        DefaultLNComboBoxModel model = new DefaultLNComboBoxModel(scriptElements);
        // The selection is applied after the model has its items, and selectedItem is passed
        // through as given, including null.
        model.setSelectedItem(selectedItem);
        return model;
    }

    /**
     * Creates a <code>SimpleTableReport</code> containing the data from the given <code>ScriptTable</code>.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static SimpleTableReport createDataRowListReport(UIContext uiContext, @NotNull final ScriptTable scriptTable) {
        // An empty table returns the shared EMPTY report at once, so no report is built and the
        // table is left untouched.
        if (scriptTable.isEmpty()) {
            return SimpleTableReport.EMPTY;
        }
        // create result report
        SimpleTableReport report = SimpleTableReport.createFromMetaData(uiContext, scriptTable.getMetaData(), true,
                column -> {
                    // Each column's header text comes from mapping its base data type to a
                    // ParameterDataType and taking that type's display name.
                    final ParameterDataType type = ParameterDataType.getParameterDataTypeFor(column.getBaseDataType());
                    return type.getDisplayName();
                }, new Iterator<InputDataRow>() {
                    // Rows are read by index from the live table, and the row count is re-read on
                    // every hasNext call.
                    private int rowIndex = 0;

                    @Override
                    public boolean hasNext() {
                        return rowIndex < scriptTable.getRowCount();
                    }

                    @Override
                    public InputDataRow next() {
                        return scriptTable.getRow(rowIndex++);
                    }
                });
        // clear the table if it still holds rows but no report was built from them
        if ((report == SimpleTableReport.EMPTY) && (scriptTable.getRowCount() > 0)) {
            scriptTable.clear();
        }
        return report;
    }

    /**
     * Converts the given string into a valid Java identifier.
     */
    public static String convertToJavaIdentifier(@Nullable String string) {
        if (string == null) {
            // Error markers are returned as text instead of exceptions, and they contain brackets
            // and spaces, so they are not identifiers themselves.
            return "[ERROR: string = null]";
        }

        // Trimming first keeps leading and trailing whitespace from turning into underscores; a
        // string of only whitespace becomes empty and takes the error branch below.
        string = string.trim();
        if (string.length() == 0) {
            return "[ERROR: string.length() = 0]";
        }

        StringBuilder identifier = new StringBuilder();
        char firstChar = string.charAt(0);
        if (Character.isJavaIdentifierStart(firstChar)) {
            identifier.append(firstChar);
        }
        else {
            // A first character that cannot start an identifier gets an underscore in front:
            // "1abc" gives "_1abc", while "-x" gives "__x" because '-' is replaced as well.
            identifier.append("_");
            if (Character.isJavaIdentifierPart(firstChar)) {
                identifier.append(firstChar);
            }
            else {
                identifier.append("_");
            }
        }

        // Every later character is kept if it is a valid identifier part and otherwise replaced by
        // one underscore, so "a b.c" gives "a_b_c"; reserved words such as "class" pass through
        // unchanged because only character classes are checked.
        for (int i = 1; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isJavaIdentifierPart(c)) {
                identifier.append(c);
            }
            else {
                identifier.append("_");
            }
        }
        return identifier.toString();
    }

    /**
     * Convenience method for getting the column names from a column metadata object.
     */
    public static List<String> getColumnNames(ColumnMetaData metaData) {
        // The list is sized to the column count and holds the names in index order from 0 to count
        // minus one.
        List<String> columnNames = new ArrayList<String>(metaData.getColumnCount());
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            columnNames.add(metaData.getColumnName(i));
        }
        return columnNames;
    }

    /**
     * Collects all ScriptElements from a script tree that are of the input type T and are rooted at the input element.
     */
    public static <T extends ScriptElement> List<T> getScriptElements(AbstractDOMNode rootElement, Class<T> scriptClass) {
        ArrayList<T> result = new ArrayList<T>();
        // A null root gives an empty, modifiable list instead of an exception.
        if (rootElement != null) {
            collectScriptElements(result, rootElement, scriptClass);
        }
        return result;
    }

    /**
     * Convenience method for getting the column names from the input table element or returning an empty list, if the element is null.
     */
    public static List<String> getColumns(@Nullable JDBCDataModelTableElement tableElement) {
        List<String> columns = new ArrayList<String>();
        if (tableElement != null) {
            // Names keep the order in which getDataColumns returns the columns.
            for (DataColumn column : tableElement.getDataColumns()) {
                columns.add(column.getColumnName());
            }
        }
        return columns;
    }

    /**
     * Returns a ParameterDataType for a given id.
     */
    @Nullable
    public static ParameterDataType getParameterDataTypeFor(@Nullable Object id) {
        // An existing ParameterDataType is returned as is, any other object is looked up by its
        // toString() text as a description, and null gives null.
        if (id instanceof ParameterDataType) {
            return ((ParameterDataType) id);
        }
        if (id != null) {
            return ParameterDataType.getParameterDataTypeByDescription(id.toString());
        }
        return null;
    }

    /**
     * Replace place holders in the given string with the values provided in the map.
     */
    private static String substitutePlaceholders(String input, Map<String, String> parameterValues) {
        // Each '%' flips between copying and collecting a name, and each closed name is swapped
        // for its map value: with the map {x=1}, "a %x% b %y%" gives "a 1 b %y%".
        StringBuilder replacedQueryBuffer = new StringBuilder();
        StringBuilder placeholderBuffer = new StringBuilder();
        boolean insidePlaceholder = false;

        for (char character : input.toCharArray()) {
            if ('%' == character) {
                if (insidePlaceholder) {
                    // The text between the two percent signs is the key; a name missing from the
                    // map is written back unchanged with both percent signs.
                    String replacement = parameterValues.get(placeholderBuffer.toString());
                    if (replacement != null) {
                        replacedQueryBuffer.append(replacement);
                    }
                    else {
                        replacedQueryBuffer.append('%');
                        replacedQueryBuffer.append(placeholderBuffer.toString());
                        replacedQueryBuffer.append('%');
                    }
                    // The name buffer is reset so the next placeholder starts empty.
                    placeholderBuffer = new StringBuilder();
                }
                insidePlaceholder = !insidePlaceholder;
            }
            else if (insidePlaceholder) {
                placeholderBuffer.append(character);
            }
            else {
                replacedQueryBuffer.append(character);
            }
        }
        // An unclosed placeholder at the end is written back with its opening '%' and collected
        // text, so "cost 5%" stays "cost 5%" and no input characters are lost.
        if (insidePlaceholder) {
            replacedQueryBuffer.append('%');
            replacedQueryBuffer.append(placeholderBuffer);
        }
        return replacedQueryBuffer.toString();
    }

    /**
     * Collects all <code>ScriptElements</code> of the given script class.
     */
    private static <T extends ScriptElement> void collectScriptElements(List<T> scriptElements,
            AbstractDOMNode rootNode, Class<T> scriptClass) {
        // isInstance also accepts subclasses of scriptClass, and it guards the unchecked cast to T
        // on the next line.
        if (scriptClass.isInstance(rootNode)) {
            scriptElements.add((T) rootNode);
        }
        // Recursion depth equals the depth of the tree below rootNode.
        for (AbstractDOMNode child : rootNode.getChildren()) {
            collectScriptElements(scriptElements, child, scriptClass);
        }
    }

    /**
     * Loads a <code>DataRowMetaData</code> from the input connection and query.
     */
    private static DataRowMetaData loadJdbcDataRowMetaData(AbstractJDBCConnectionElement connectionElement, String query)
            throws ValidationException, IOException, AbstractWizardUserAction.WizardActionException, SQLException {
        FieldValueElement connProv = connectionElement.getConnectionElement();
        if (connProv == null) {
            // With no connection chosen, the wizard shows this message before any config is read
            // or connection created.
            throw new AbstractWizardUserAction.WizardActionException(UIText.DE("Bitte wählen Sie eine valide Verbindung!"));
        }
        // The stored value is converted to a JDBCDatabaseConfig and parameterized by the element,
        // and validate throws ValidationException before a connection exists.
        JDBCDatabaseConfig databaseConfig = connectionElement.getParameterizedDatabaseConfig((JDBCDatabaseConfig) DataUtil.getJavaObject(connProv.getValue()));
        databaseConfig.validate();
        JDBCConnection connection = JDBCConnectionFactory.createConnection(databaseConfig);
        try {
            // open is inside the try, so the finally block aborts the connection even when opening
            // fails.
            connection.open();
            // A types-and-names-only query context is used because only the metadata is needed,
            // not the result rows.
            return connection.loadDataRowMetaData(QueryContext.createForTypesAndColumnNamesOnly(query));
        } finally {
            // The connection is aborted on every path, including after a successful load, and is
            // never handed back to the caller.
            connection.abort();
        }
    }

    /**
     * Loads a <code>DataRowMetaData</code> from the input connection and query.
     */
    private static DataRowMetaData loadMdxDataRowMetaData(CalnoLioMDXConnectionElement connectionElement, DOMUIContext uiContext, String query)
            throws ValidationException, IOException, AbstractWizardUserAction.WizardActionException, SQLException {
        FieldValueElement connProv = connectionElement.getConnectionElement();
        // Unlike the JDBC loader, a missing connection setting does not fail here; the NIL config
        // is passed on and the element's createConnection decides what happens.
        CalnoLioConnectionConfig config = CalnoLioConnectionConfig.NIL;
        if (connProv != null) {
            config = (CalnoLioConnectionConfig) connProv.getValue();
        }
        JDBCConnection connection;
        try {
            connection = connectionElement.createConnection(uiContext.getExecutionPropertiesMap(), config);
        } catch (InvalidConnectionConfigException e) {
            // A config error is wrapped in SQLException, which this method already declares.
            throw new SQLException(e);
        }
        try {
            connection.open();
            return connection.loadDataRowMetaData(QueryContext.createForTypesAndColumnNamesOnly(query));
        } finally {
            connection.abort();
        }
    }

    /**
     * Loads a <code>DataRowMetaData</code> from the input connection and query.
     */
    private static DataRowMetaData loadRqlDataRowMetaData(CalnoLioRQLConnectionElement connectionElement, DOMUIContext uiContext, String query)
            throws ScriptExecutionException, IOException, ResourceException, ParseException {
        // The RQL path opens no connection here: it asks ResConnection for a result set using the
        // script's data provider and the execution properties, passes null as the last argument,
        // and keeps only the metadata.
        return ResConnection.getRQLResultSet(connectionElement, connectionElement.getScript().getDataProvider(), uiContext.getExecutionPropertiesMap(), query, null).getDataRowMetaData();
    }
}
