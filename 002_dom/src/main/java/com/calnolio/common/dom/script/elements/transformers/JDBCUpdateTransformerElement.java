/*
 * Runs a configured SQL statement, typically UPDATE or DELETE, once per input row of a pipeline,
 * binding named parameters from input columns and executing in JDBC batches. Statement text marks
 * each parameter as a name enclosed in "?" delimiters; parseParameters extracts these names, and
 * handleChangedUpdateStatement keeps parameterColumns, the name-to-input-column mapping, in step
 * with every statement edit. At run time the anonymous DataRowTransformer must see init, then
 * transform for each row, then flush, and finally cleanup, which restores the connection's
 * original auto-commit. Alternative statements keyed by boolean field elements replace the base
 * statement when a key's value is true.
 */
package com.calnolio.common.dom.script.elements.transformers;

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
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.JDBCUpdateTransformerElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Dom-Element zur Aktualisierung oder Löschung von Datensätzen ({@code UPDATE/DELETE}).
 */
public class JDBCUpdateTransformerElement extends AbstractJDBCPipelineTransformerElement
{
    /**
     * Shared icon, used both for the new-node configuration and as this node's symbol.
     */
    private static final Symbol transformerSymbol =
            Symbol.createCascadingSymbol(Symbol.TABLE_16, Symbol.SMALL_IMPORT);

    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            JDBCUpdateTransformerElement.class, UIText.DE("Aktualisieren oder löschen"), transformerSymbol);

    /**
     * The JDBC placeholder that each delimited parameter name is reduced to before the statement
     * is prepared; with both constants set to "?", "?id?" becomes "?".
     */
    private static final String PARAMETER_MARKER = "?";

    /**
     * Opens and closes a parameter name in the statement text the user edits.
     */
    private static final String PARAMETER_DELIMITER = "?";

    /**
     * Base statement used when no dependent statement is active; may be null after loading XML
     * without the attribute.
     */
    private String updateStatement;

    /**
     * Ordered mapping from parameter name to input column; a container's column is null until
     * assigned or after its column vanished from the input.
     */
    private final List<ParameterColumnContainer> parameterColumns = new ArrayList<>();

    private final DOMEditController editController = new EditController(this);

    /**
     * Alternative statements keyed by field elements; LinkedHashMap keeps insertion order, so the
     * first entry whose field is true wins in getStatementSql.
     */
    private Map<FieldValueElement, String> dependentStatements;

    public JDBCUpdateTransformerElement() {
        dependentStatements = new LinkedHashMap<>();
    }

    public JDBCUpdateTransformerElement(DOMImportExportHandler helper, LNElement element) {
        super(helper, element);
        // The map must exist before loadFromXML registers reference setters that later fill it.
        dependentStatements = new LinkedHashMap<>();
        loadFromXML(helper, element);
    }

    @Override
    public void validateNode(List<Data> errorMessageList) {
        super.validateNode(errorMessageList);

        // One message is reported however many parameters lack a column, including parameters
        // whose column is an empty string.
        boolean nullColumnExists = false;
        for(ParameterColumnContainer parameterColumn : parameterColumns) {
            if(parameterColumn.getColumn() == null || parameterColumn.getColumn().isEmpty()) {
                nullColumnExists = true;
                break;
            }
        }

        if(nullColumnExists) {
            errorMessageList.add(UIText.DE("Bitte geben Sie für jeden Parameter eine Eingabespalte an!"));
        }
    }

    /**
     * Each returned transformer holds its own connection, prepared statement, pending batch count
     * and remembered auto-commit flag.
     */
    @Override
    public DataRowTransformer createDataRowTransformer(final ProcessLogger stepLog, final ClassLoader classLoader) throws ScriptExecutionException {
        return new DataRowTransformer(stepLog)
        {
            private JDBCConnection connection;

            private JDBCPreparedStatement statement;

            private int batchCount;

            private boolean autoCommit;

            @Override
            public void init(ScriptExecutionContext webContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
                try {
                    connection = (JDBCConnection) webContext.openConnection(this, getJDBCConnectionElement().getElementID());
                    // The original auto-commit is remembered so cleanup can restore it; switching
                    // it off lets executeBatchAndCommit commit each batch as one transaction.
                    autoCommit = connection.isAutoCommit();
                    if(autoCommit) {
                        connection.setAutoCommit(false);
                    }
                    // The statement is chosen once here by getStatementSql and has its delimited
                    // names reduced to plain markers before preparing.
                    statement = connection.prepareStatement(this, replacePlaceholders(webContext, getStatementSql()));
                } catch (IOException | SQLException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
                try {
                    // Parameters are parsed in textual order with duplicates kept, so position i
                    // in this list is the bind position; a name used twice is bound twice.
                    List<String> parameters = parseParameters(getStatementSql());
                    for(int i = 0; i < parameters.size(); i++) {
                        String parameter = parameters.get(i);
                        // Only the first container with a matching name is used; a parsed name
                        // with no container leaves its position unbound.
                        for(ParameterColumnContainer parameterColumnContainer : parameterColumns) {
                            if(parameterColumnContainer.getParameter().equals(parameter)) {
                                Data data = inputDataRow.getData(parameterColumnContainer.getColumn());

                                try {
                                    statement.setData(i, data);
                                } catch (SQLException ex) {
                                    // Adds the data type and Java value to the error for
                                    // diagnosis; with null data the original exception is rethrown
                                    // unchanged.
                                    if(data != null) {
                                        throw new SQLException("error setting '" + data.getDataType() + "' with value '" + DataUtil.getJavaObject(data) + "'", ex);
                                    }
                                    else {
                                        throw ex;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    try {
                        // Example with batch size 100 and 250 rows: commits after rows 100 and
                        // 200, and flush commits the last 50. A batch size of zero or below never
                        // equals the growing count, so every row waits for flush.
                        statement.addToBatch();
                        batchCount++;

                        if (batchCount == getBatchSize()) {
                            executeBatchAndCommit();
                            batchCount = 0;
                        }
                    } catch (SQLException e) {
                        throw new ScriptExecutionException(e);
                    }
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                }

                // The input row is passed through unchanged; the transformer only has a side
                // effect on the database.
                outputDataRow.writeDirectly(inputDataRow);
            }

            // Returns the statement of the first dependent entry whose field value equals Bool
            // true, else the base statement.
            private String getStatementSql()
            {
                for (Map.Entry<FieldValueElement, String> entry : dependentStatements.entrySet())
                {
                    if (entry.getKey().getValue().equals(Bool.valueOf(true))) {
                        return entry.getValue();
                    }
                }
                return updateStatement;
            }

            @Override
            public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
                try {
                    // Rows still pending since the last full batch are executed and committed
                    // before the statement is closed.
                    if(batchCount > 0) {
                        executeBatchAndCommit();
                    }
                    statement.close();
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void cleanup(Throwable cause) throws Exception {
                // Null when init failed before the connection was opened, so there is no
                // auto-commit setting to restore.
                if(connection == null) {
                    return;
                }
                // Auto-commit is switched back on only if init found it on and turned it off.
                if(autoCommit) {
                    connection.setAutoCommit(true);
                }
            }

            private void executeBatchAndCommit() throws SQLException {
                // Commit directly after each batch makes every batch its own transaction, so rows
                // from earlier batches stay committed if a later one fails.
                statement.executeBatch();
                connection.commit();
            }

            private String replacePlaceholders(ScriptExecutionContext context, String statement) {
                // The pattern matches a delimiter, one or more characters that are neither a
                // delimiter nor a newline, and a closing delimiter; "UPDATE t SET a = ?val? WHERE
                // id = ?id?" becomes "UPDATE t SET a = ? WHERE id = ?".
                statement = statement.replaceAll("\\" + PARAMETER_DELIMITER + "[^\\" + PARAMETER_DELIMITER + "\n]+\\" + PARAMETER_DELIMITER, PARAMETER_MARKER);
                // The marked text is then passed to the inherited replace together with the
                // execution context.
                statement = replace(statement, context);
                return statement;
            }
        };
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Datensätze in SQL-Tabelle aktualisieren/löschen (UPDATE/DELETE)");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domGUIContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new JDBCUpdateTransformerElementDPSection(domGUIContext, sectionModel, mode, options);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        // After the inherited handling, updateConfig is re-run so the configuration is rechecked
        // against the changed subject.
        super.subjectChanged(context, subject);
        updateConfig(context);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // As for subject changes, updateConfig is re-run after a node below was removed.
        super.nodeKilled(context, killedNode, parent);
        updateConfig(context);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected Symbol doGetSymbol() {
        return transformerSymbol;
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        element.setAttribute("updateStatement", XMLUtil.toString(updateStatement));
        LNElement columnsRoot = new LNElement("ParameterColumns");
        element.addChild(columnsRoot);
        for (ParameterColumnContainer parameterColumn : parameterColumns)
        {
            columnsRoot.addChild(parameterColumn.toElement("ParameterColumn"));
        }
        for (Map.Entry<FieldValueElement, String> entry : dependentStatements.entrySet())
        {
            LNElement subRoot = new LNElement("DependentStatement");
            subRoot.setAttribute("id", XMLUtil.toString(entry.getKey().getElementID()));
            subRoot.setAttribute("statement", XMLUtil.toString(entry.getValue()));
            element.addChild(subRoot);
        }
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext context) {
        // Clears each mapping whose column is missing from the current input metadata, leaving it
        // for validateNode to report; nodeChanged fires once at most, however many mappings were
        // cleared.
        ColumnMetaData inputMetaData = getInputMetaData();
        boolean changed = false;
        for(ParameterColumnContainer parameterColumn : parameterColumns)
        {
            if(parameterColumn.getColumn() != null && !inputMetaData.containsColumn(parameterColumn.getColumn())) {
                parameterColumn.setColumn(null);
                changed = true;
            }
        }

        if(changed) {
            nodeChanged(context);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this element directly.
     */
    Map<FieldValueElement, String> getDependentStatements()
    {
        return dependentStatements;
    }

    private void setUpdateStatement(DOMUIContext context, String updateStatement) {
        // An unchanged statement causes neither a change notification nor a rebuild of the
        // mappings.
        if(Util.equals(this.updateStatement, updateStatement)) {
            return;
        }

        this.updateStatement = updateStatement;
        nodeChanged(context);

        // Rebuilding after nodeChanged keeps existing column assignments where parameter names
        // survive the edit.
        handleChangedUpdateStatement();
    }

    /**
     * Returns the element's own list, not a copy.
     */
    private List<ParameterColumnContainer> getParameterColumns() {
        return parameterColumns;
    }

    private void setParameterColumns(DOMUIContext context, List<ParameterColumnContainer> parameterColumns) {
        nodeChanged(context);
    }

    private void loadFromXML(DOMImportExportHandler helper, LNElement element)
    {
        // May be null; handleChangedUpdateStatement treats a null statement as having no
        // parameters.
        updateStatement = XMLUtil.getStringOrNull(element, "updateStatement");

        LNElement columnsElement = element.getChild("ParameterColumns");
        for(LNElement parameterColumnElement : (List<LNElement>) (List) columnsElement.getChildren()) {
            parameterColumns.add(new ParameterColumnContainer(parameterColumnElement));
        }
        List<LNElement> statementElements = (List<LNElement>) (List) element.getChildren("DependentStatement");
        for (LNElement subElement : statementElements)
        {
            final UUID id = XMLUtil.getUUIDOrNull(subElement, "id");
            final String statement = XMLUtil.getString(subElement, "statement");
            // The field element is resolved later by the import handler, so dependentStatements
            // stays empty until these setters run.
            helper.addReferenceSetter(id, new DOMImportExportHandler.DefaultReferenceSetter<FieldValueElement>()
            {
                public void setReference(FieldValueElement reference)
                {
                    dependentStatements.put(reference, statement);
                }
            });
        }
    }

    protected void handleChangedUpdateStatement() {
        // With an empty base statement and only empty dependent statements, every mapping is
        // dropped.
        if(StringUtil.isEmpty(updateStatement) && dependentStatements.values().stream().allMatch(String::isEmpty))
        {
            parameterColumns.clear();
        } else {
            // Names from the base statement come first, then those of each dependent statement in
            // map order; the LinkedHashSet drops duplicate names and keeps first-seen order.
            Set<String> parameters = new LinkedHashSet<>(updateStatement == null ? Collections.<String>emptyList() : parseParameters(updateStatement));
            for (String statement : dependentStatements.values())
            {
                parameters.addAll(parseParameters(statement));
            }

            List<ParameterColumnContainer> parameterColumns = new ArrayList<>(parameters.size());
            for(String parameter : parameters) {
                parameterColumns.add(new ParameterColumnContainer(parameter));
            }

            // Carries columns over by name: each existing mapping hands its column to the first
            // new container with the same name that has none yet, and counts as a match even if
            // its own column was null.
            int match = 0;
            for(ParameterColumnContainer existingColumn : this.parameterColumns) {
                for(ParameterColumnContainer newColumn : parameterColumns) {
                    if(existingColumn.getParameter().equals(newColumn.getParameter()) && newColumn.getColumn() == null) {
                        newColumn.setColumn(existingColumn.getColumn());
                        match++;
                        break;
                    }
                }
            }

            // Every old name survived; the list is replaced only when names were added, otherwise
            // the existing list is kept. Example: a→colA, b→colB plus a new ?c? gives a→colA,
            // b→colB, c→null.
            if(match == this.parameterColumns.size()) {
                if(this.parameterColumns.size() != parameterColumns.size()) {
                    this.parameterColumns.clear();
                    this.parameterColumns.addAll(parameterColumns);
                }
            } else if(match == this.parameterColumns.size() - 1 && parameterColumns.size() == this.parameterColumns.size()) {
                // a parameter was changed manually in the text area
                // try to find out which one by comparing the unchanged parameters
                int number = 0;
                // Exactly one old name vanished while the count stayed the same, so it is taken as
                // a rename and its index found. Example: a→colA, b→colB with ?b? renamed to ?x?; b
                // sits at index 1.
                for(int i = 0; i < this.parameterColumns.size(); i++) {
                    ParameterColumnContainer existingColumn = this.parameterColumns.get(i);
                    boolean found = false;
                    for(ParameterColumnContainer newColumn : parameterColumns) {
                        if(newColumn.getParameter().equals(existingColumn.getParameter())) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        number = i;
                        break;
                    }
                }

                // The renamed parameter is the new container still lacking a column; continuing
                // the example, x receives colB.
                for(ParameterColumnContainer newColumn : parameterColumns) {
                    if(newColumn.getColumn() == null) {
                        newColumn.setColumn(this.parameterColumns.get(number).getColumn());
                        if(newColumn.getColumn() != null) {
                            break;
                        }
                    }
                }

                this.parameterColumns.clear();
                this.parameterColumns.addAll(parameterColumns);
            } else {
                // In any other case the new list replaces the old one whenever they differ in
                // names or columns, so columns of unmatched names are lost.
                if(!this.parameterColumns.equals(parameterColumns)) {
                    // an unknown number of parameters got changed
                    // get rid of the mapping and start over
                    this.parameterColumns.clear();
                    this.parameterColumns.addAll(parameterColumns);
                }
            }
        }
    }

    private String getUpdateStatement() {
        return updateStatement;
    }

    /**
     * Parst die Parameter aus dem SQL-Statement. Ein Parameter ist von "?" eingeschlossen,
     * einzeilig und liegt außerhalb von Block- und Zeilenkommentaren.
     * @param statement das SQL-Statement
     * @return die Liste der Parameter
     */
    private static List<String> parseParameters(String statement)
    {
        List<String> parameters = new ArrayList<>();
        boolean blockcomment = false;
        boolean comment = false;
        boolean parameter = false;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < statement.length(); i++) {
            char c = statement.charAt(i);
            if(blockcomment) {
                if(startsWithAt(statement, i, "*/")) {
                    blockcomment = false;
                    // Together with the loop's i++ this moves past both characters of the closing
                    // token.
                    i += "*/".length() - 1;
                }
            }
            else if(comment) {
                if(c == '\n') {
                    comment = false;
                }
            }
            else if(parameter) {
                if(c == '\n') {
                    parameter = false;
                    // A parameter must end on its own line; the text gathered so far is discarded.
                    builder.setLength(0);
                } else if(startsWithAt(statement, i, PARAMETER_DELIMITER)) {
                    parameter = false;
                    String s = builder.toString().trim();
                    if(s.length() > 0) {
                        // Duplicates are kept here, since the transformer binds by position.
                        parameters.add(s);
                    }
                    builder.setLength(0);
                    i += PARAMETER_DELIMITER.length() - 1;
                } else {
                    builder.append(c);
                }
            }
            else {
                if(startsWithAt(statement, i, "/*")) {
                    blockcomment = true;
                    i += "/*".length() - 1;
                }
                else if(startsWithAt(statement, i, "//")) {
                    comment = true;
                    i += "//".length() - 1;
                }
                else if(startsWithAt(statement, i, PARAMETER_DELIMITER)) {
                    // An opening delimiter still unclosed when the text ends is never added.
                    parameter = true;
                    i += PARAMETER_DELIMITER.length() - 1;
                }
            }
        }
        return parameters;
    }

    private static boolean startsWithAt(String string, int index, String prefix)
    {
        // True when prefix occurs at index; index must lie between 0 and the string length.
        String substring = string.substring(index);
        return substring.startsWith(prefix);
    }

    /**
     * Pairs an immutable parameter name with a mutable input column name that may be null.
     */
    public static class ParameterColumnContainer {
        private final String parameter;

        private String column;

        public ParameterColumnContainer(String parameter) {
            this.parameter = parameter;
        }

        public String getParameter() {
            return parameter;
        }

        public String getColumn() {
            return column;
        }

        public ParameterColumnContainer(LNElement parameterColumnElement) {
            // A missing parameter attribute loads as the name "ERROR".
            parameter = XMLUtil.getString(parameterColumnElement, "parameter", "ERROR");
            column = XMLUtil.getStringOrNull(parameterColumnElement, "column");
        }

        public void setColumn(String columnName) {
            column = columnName;
        }

        /**
         * Compares both name and column, null-safely for the column, so
         * handleChangedUpdateStatement detects reassigned columns as well as renamed parameters.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ParameterColumnContainer that = (ParameterColumnContainer) o;

            if (column != null ? !column.equals(that.column) : that.column != null) return false;
            if (!parameter.equals(that.parameter)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = parameter.hashCode();
            result = 31 * result + (column != null ? column.hashCode() : 0);
            return result;
        }

        /**
         * Writes both attributes in the form the LNElement constructor reads back.
         */
        private LNElement toElement(String elementName) {
            LNElement element = new LNElement(elementName);
            element.setAttribute("parameter", XMLUtil.toString(parameter));
            element.setAttribute("column", XMLUtil.toString(column));
            return element;
        }
    }

    /**
     * Registers the three operations under their keys; each setValue returns the keys it changed,
     * so a statement edit also reports the parameter list.
     */
    public static class EditController extends DefaultJDBCPipelineTransformerElementEditorController<JDBCUpdateTransformerElement> {

        public static final String PARAMETER_LIST = "parameterList";
        public static final String UPDATE_STATEMENT = "updateStatement";
        public static final String ADDITIONAL_STATEMENT = "additionalStatement";

        public EditController(JDBCUpdateTransformerElement element) {
            super(element);
            registerEditControllerOperation(PARAMETER_LIST, new ParameterListOperation());
            registerEditControllerOperation(UPDATE_STATEMENT, new UpdateStatementOperation());
            registerEditControllerOperation(ADDITIONAL_STATEMENT, new DependentStatementOperation());
        }
    }

    /**
     * Exposes the mapping list under PARAMETER_LIST; getValue hands out the element's own list.
     */
    private static class ParameterListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCUpdateTransformerElement, List<ParameterColumnContainer>> {

        @Override
        public List<String> setValue(DOMUIContext context, JDBCUpdateTransformerElement element, List<ParameterColumnContainer> value) {
            if(Util.equals(element.updateStatement, value)) {
                return Collections.emptyList();
            }
            element.setParameterColumns(context, value);
            return Collections.singletonList(EditController.PARAMETER_LIST);
        }

        @Override
        public List<ParameterColumnContainer> getValue(DOMUIContext context, JDBCUpdateTransformerElement element) {
            return element.getParameterColumns();
        }
    }

    private static class UpdateStatementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCUpdateTransformerElement, String> {

        @Override
        public List<String> setValue(DOMUIContext context, JDBCUpdateTransformerElement element, String value) {
            // Setting the statement rebuilds the mappings, hence both keys are returned.
            element.setUpdateStatement(context, value);
            return Arrays.asList(EditController.UPDATE_STATEMENT, EditController.PARAMETER_LIST);
        }

        @Override
        public String getValue(DOMUIContext context, JDBCUpdateTransformerElement element) {
            return element.getUpdateStatement();
        }
    }

    /**
     * The map is expected to have been modified in place already, checked by the assert only when
     * assertions are enabled, so setValue just signals the change and rebuilds the parameter
     * mappings.
     */
    private static final class DependentStatementOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCUpdateTransformerElement, Map<FieldValueElement, String>>
    {
        protected List<String> setValue(DOMUIContext context, JDBCUpdateTransformerElement element, Map<FieldValueElement, String> value)
        {
            // already handled in PanelSQLSyntaxTextArea.writeDependentStatementToModel()
            assert element.dependentStatements == value : "PanelSQLSyntaxTextArea already set dependentUpdateStatements in writeDependentStatementToModel()";
            element.nodeChanged(context);
            element.handleChangedUpdateStatement();
            return Arrays.asList(EditController.ADDITIONAL_STATEMENT, EditController.PARAMETER_LIST);
        }

        protected Map<FieldValueElement, String> getValue(DOMUIContext context, JDBCUpdateTransformerElement element)
        {
            return element.dependentStatements;
        }
    }
}
