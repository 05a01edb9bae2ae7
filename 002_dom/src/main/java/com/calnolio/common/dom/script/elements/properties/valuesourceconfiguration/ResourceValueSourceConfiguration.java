/*
 * Holds the settings for a value source of kind Resource: an RQL statement, a connection element,
 * a flag that chooses between passing the statement as it is and wrapping it in a SELECT over
 * chosen config columns, and a list of validation type strings. Validation parses the statement
 * after replacing %...% placeholders, checks that a connection is set and reports any stored
 * invalid-data message. validateColumnDefinitions sets that message from a result table's columns,
 * and the setters for statement, type flag, column configuration, connection and validation list
 * clear it. The nested GenericColumnConfiguration keeps one enabled flag per fixed config column
 * and recomputes each column's position in the generated SELECT whenever flags are applied.
 * Settings go to and come from XML attributes and child elements, with the connection resolved
 * through a reference setter on the import handler.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.ResourceInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.ResourceScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.Table;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.num.Int32;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.expression.parser.ParseException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.modelling.parser.rql.RQLAstTransformer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceValueSourceConfiguration extends AbstractValueSourceConfiguration {

    /**
     * The reluctant match takes each %...% pair on its own, so "x %a% y %b%" becomes "x noData y
     * noData" rather than one match from the first to the last percent sign.
     */
    private static final Pattern placeholderPattern = Pattern.compile("%.*?%");

    private VarChar rqlStatement = VarChar.NIL;
    private CalnoLioRQLConnectionElement connectionElement = null;
    private boolean genericType = true;
    /**
     * NIL means no column problem is recorded; any other value makes isValid return false and is
     * added by validate.
     */
    private Data invalidDataMessage = UIText.NIL;
    /**
     * Final and changed in place by setGenericColumnConfiguration, so a reference obtained from
     * getGenericColumnConfiguration sees later changes.
     */
    private final GenericColumnConfiguration genericColumnConfiguration = new GenericColumnConfiguration();
    /**
     * Final and refilled in place; getValidationList hands out this live list.
     */
    private final List<String> validationList = new ArrayList<>();

    ResourceValueSourceConfiguration(ValueSourceCapable.ValueSource valueSource) {
        super(valueSource);

        // Only checked when assertions are enabled; the XML constructor does not check the value
        // source at all.
        assert ValueSourceCapable.ValueSource.Resource.equals(valueSource);
    }

    ResourceValueSourceConfiguration(DOMImportExportHandler importExportHandler, LNElement xmlElement, ValueSourceCapable.ValueSource valueSource) {
        super(valueSource);

        importXMLElement(importExportHandler, xmlElement);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Only the connection is registered as a subject; with no connection nothing is added.
        if (connectionElement != null) {
            subjects.add(connectionElement);
        }
    }

    @Override
    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        // Changes in the registered connection never alter this configuration.
        return false;
    }

    @Override
    public boolean nodeKilled(AbstractDOMNode node) {
        // Returns true only when the removed node is the connection, after dropping the reference,
        // so validate then reports the missing connection.
        if (node.equals(connectionElement)) {
            connectionElement = null;

            return true;
        }

        return false;
    }

    @Override
    public void validate(List<Data> holeList) {
        // A NIL statement gets its own message and is not parsed; otherwise the sanitized
        // statement is parsed, which in non-generic mode includes the SELECT wrapper.
        if (rqlStatement.isNIL()) {
            holeList.add(UIText.DE("Bitte geben Sie ein RQL-Statement an!"));
        } else {
            try {
                // The transformer is built only to trigger a ParseException; the object itself is
                // discarded.
                new RQLAstTransformer(getSanitizedRQLStatement());
            } catch (ParseException e) {
                holeList.add(UIText.DE("Bitte geben Sie ein gültiges RQL-Statement an!"));
            }
        }

        if (connectionElement == null) {
            holeList.add(UIText.DE("Bitte wählen Sie eine Verbindung!"));
        }

        // The stored message is added as it is, so after a failed column check it appears next to
        // any other problems.
        if (!this.invalidDataMessage.isNIL()) {
            holeList.add(this.invalidDataMessage);
        }
    }

    @Override
    public boolean isValid() {
        // Checks run in order: parse, then connection, then stored message; any ParseException
        // yields false.
        try {
            new RQLAstTransformer(getSanitizedRQLStatement());

            if (connectionElement == null) {
                return false;
            }

            return this.invalidDataMessage.isNIL();
        } catch (ParseException e) {
            return false;
        }
    }

    @NotNull
    @Override
    public AbstractInputFieldBuilder getInputFieldBuilder(InputFieldElement inputFieldElement, DashboardUIContext dashboardUIContext) {
        // Only the data provider is taken from the UI context.
        return new ResourceInputFieldBuilder(inputFieldElement, dashboardUIContext.getDataProvider());
    }

    @NotNull
    @Override
    public AbstractScriptTableBuilder getScriptTableBuilder(ScriptTableElement scriptTableElement) {
        return new ResourceScriptTableBuilder(scriptTableElement);
    }

    @NotNull
    @Override
    public List<Data> getShowList(@NotNull DOMVariableDataProvider dataProvider) {
        // No predefined values exist to show for this source.
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Object toDisplayValue(@NotNull DOMVariableDataProvider dataProvider, @NotNull Data referenceData) {
        // The display value is the encoded form of the reference data.
        return referenceData.encode();
    }

    @NotNull
    @Override
    public Data getColumnLabel(int columnIndex, int columnCount) {
        // columnCount is not used; column 2 gets the label "label2".
        return Text.safeValueOf("label"+columnIndex);
    }

    @Override
    public @Nullable FICategory getFICategory() {
        return null;
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn dataColumn) {
        // Every column is reported as the URIPath type, whatever dataColumn holds.
        return UserDefinedDataType.valueOf(URIPath.TYPE);
    }

    public VarChar getRQLStatement() {
        return rqlStatement;
    }

    /**
     * In generic mode the statement is returned as it is; otherwise, with all columns enabled, "Q"
     * becomes "SELECT URIPath, Name, Level, Symbol, Format, Type, Tab FROM Q".
     */
    public String getRQLStatementForQuery() {
        if (this.genericType) {
            return rqlStatement.stringValue();
        }

        return this.genericColumnConfiguration.buildSelectStatement(rqlStatement.stringValue());
    }

    /**
     * Changing a setting resets the stored message because it describes the earlier settings; the
     * next validateColumnDefinitions run can set it again.
     */
    public void setRQLStatement(VarChar rqlStatement) {
        this.rqlStatement = rqlStatement;
        invalidDataMessage = UIText.NIL;
    }

    public boolean isGenericType() {
        return this.genericType;
    }

    public void setIsGenericType(boolean genericType) {
        this.genericType = genericType;
        invalidDataMessage = UIText.NIL;
    }

    public GenericColumnConfiguration getGenericColumnConfiguration() {
        return this.genericColumnConfiguration;
    }

    /**
     * Copies the other instance's flags into this one instead of replacing it; null is ignored and
     * the stored message is then kept.
     */
    public void setGenericColumnConfiguration(GenericColumnConfiguration genericColumnConfiguration) {
        if (genericColumnConfiguration != null) {
            this.genericColumnConfiguration.applyEnabledColumns(new ArrayList<>(genericColumnConfiguration.enabledColumns));
            this.invalidDataMessage = UIText.NIL;
        }
    }

    public CalnoLioRQLConnectionElement getConnectionElement() {
        return connectionElement;
    }

    public void setConnectionElement(CalnoLioRQLConnectionElement connenctionElement) {
        this.connectionElement = connenctionElement;
        invalidDataMessage = UIText.NIL;
    }

    public List<String> getValidationList() {
        return validationList;
    }

    public void setValidationList(List<String> validationList) {
        // Copying first keeps the input intact when the caller passes the live list from
        // getValidationList, which clear would otherwise empty before addAll.
        List<String> newList = new ArrayList<>(validationList);
        this.validationList.clear();
        this.validationList.addAll(newList);
        this.invalidDataMessage = UIText.NIL;
    }

    public void setInvalidDataMessage(@NotNull Data invalidDataMessage,
                                      @Nullable AbstractValueElement abstractValueElement,
                                      @Nullable DOMExecutionContext domExecutionContext) {

        // An unchanged message returns early, so no change notification is posted.
        if (Util.equals(this.invalidDataMessage, invalidDataMessage)) {
            return;
        }

        this.invalidDataMessage = invalidDataMessage;

        if (abstractValueElement != null) {
            // The notification is queued on the Swing event thread and runs after this call
            // returns; the context is passed on even when null.
            SwingUtilities.invokeLater(() -> abstractValueElement.fireNodeChanged(domExecutionContext));
        }
    }

    /**
     * Checks the result table's definition in order: at least two columns, a first column whose
     * type's NIL value is a URIPath, and a second whose type's NIL value is UnicodeData. The first
     * failing check stores its message and returns false; passing all three returns true and does
     * not touch the stored message.
     */
    public boolean validateColumnDefinitions(Table<ReadableRow> table,
                                             @Nullable AbstractValueElement abstractValueElement,
                                             @Nullable DOMExecutionContext domExecutionContext) {
        TableDefinition tableDefinition = table.getTableDefinition();

        if (tableDefinition.getColumnCount() < 2) {
            setInvalidDataMessage(UIText.DE("Bitte geben Sie ein RQL-Statement an, das mindestens zwei Spalten enthält!"),
                    abstractValueElement, domExecutionContext);
            return false;
        }

        // The type is tested through its NIL instance, so a column of URIPath type passes and one
        // of VarChar type does not.
        if (!(tableDefinition.getColumnDefinition(0).getColumnDataType().NIL() instanceof URIPath)) {
            setInvalidDataMessage(UIText.DE("Bitte geben Sie ein RQL-Statement an, das in der ersten Spalte eine Ressource enthält!"),
                    abstractValueElement, domExecutionContext);
            return false;
        }

        if (!(tableDefinition.getColumnDefinition(1).getColumnDataType().NIL() instanceof UnicodeData)) {
            setInvalidDataMessage(UIText.DE("Bitte geben Sie ein RQL-Statement an, das in der zweiten Spalte einen Namen enthält!"),
                    abstractValueElement, domExecutionContext);
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ResourceValueSourceConfiguration)) {
            return false;
        }

        if (!super.equals(other)) {
            return false;
        }

        ResourceValueSourceConfiguration otherConf = (ResourceValueSourceConfiguration) other;

        // The statement is compared by string value and the column flags as lists;
        // invalidDataMessage takes no part in equality.
        return (connectionElement != null ? connectionElement.equals(otherConf.connectionElement) : otherConf.connectionElement == null)
                && rqlStatement.stringValue().equals(otherConf.rqlStatement.stringValue())
                && genericType == otherConf.genericType
                && this.genericColumnConfiguration.enabledColumns.equals(otherConf.genericColumnConfiguration.enabledColumns)
                && this.validationList.equals(otherConf.validationList);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the fields compared in equals with the usual factor of 31; invalidDataMessage
        // is left out here as well.
        result = 31 * result + rqlStatement.hashCode();
        result = 31 * result + (genericType ? 1 : 0);
        result = 31 * result + (connectionElement != null ? connectionElement.hashCode() : 0);
        result = 31 * result + genericColumnConfiguration.enabledColumns.hashCode();
        result = 31 * result + validationList.hashCode();
        return result;
    }

    @Override
    protected void doGetXMLElement(LNElement xmlElement) {
        // The connection is stored by element ID and turned back into an element by the reference
        // setter on import.
        xmlElement.setAttribute("rqlStatement", rqlStatement.stringValue());
        xmlElement.setAttribute("isGenericType", XMLUtil.toString(genericType));

        if (connectionElement != null) {
            xmlElement.setAttribute("connectionElement", XMLUtil.toString(connectionElement.getElementID()));
        }

        // Each validation entry becomes its own ValidationType child with a value attribute, in
        // list order.
        for (String type : this.validationList) {
            LNElement validationTypeElement = new LNElement("ValidationType");
            validationTypeElement.setAttribute("value", type);
            xmlElement.addChild(validationTypeElement);
        }

        this.genericColumnConfiguration.writeEnabledColumns(xmlElement);
    }

    /**
     * Replaces %...% placeholders with "noData" so the statement can be parsed.
     *
     * @return the query statement without placeholders
     */
    private String getSanitizedRQLStatement() {
        // Works on the statement as queried, so in non-generic mode the SELECT wrapper is
        // sanitized and parsed as well.
        return placeholderPattern.matcher(getRQLStatementForQuery()).replaceAll("noData");
    }

    private void importXMLElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        rqlStatement = VarChar.valueOf(XMLUtil.getString(xmlElement, "rqlStatement"));
        // A missing attribute defaults to true, the same as the field's initial value.
        genericType = XMLUtil.getBoolean(xmlElement, "isGenericType", true);
        // With no EnabledColumn children the all-enabled flags set by the nested constructor stay
        // in place.
        this.genericColumnConfiguration.readEnabledColumns(xmlElement);

        UUID connectionElementID = XMLUtil.getUUIDOrNull(xmlElement, "connectionElement");

        List<LNElement> validationTypesElements = xmlElement.getChildren("ValidationType");
        for (LNElement validationTypeElement : validationTypesElements) {
            // Entries are appended to the list, which is empty for an object being built by this
            // constructor.
            validationList.add(XMLUtil.getString(validationTypeElement, "value"));
        }

        if (connectionElementID != null) {
            // The handler later calls setReference with the element for this ID; the direct field
            // assignment skips setConnectionElement and so leaves the stored message alone.
            importExportHandler.addReferenceSetter(connectionElementID,
                    new DOMImportExportHandler.DefaultReferenceSetter<CalnoLioRQLConnectionElement>() {
                        @Override
                        public void setReference(CalnoLioRQLConnectionElement reference) {
                            ResourceValueSourceConfiguration.this.connectionElement = reference;
                        }
                    });
        }
    }

    /**
     * Fixed list of seven selectable columns with one enabled flag each, plus the position each
     * enabled column takes in the generated SELECT.
     */
    public static final class GenericColumnConfiguration {

        private static final String PATH_COLUMN = "URIPath";
        private static final String NAME_COLUMN = "Name";
        private static final String LEVEL_COLUMN = "Level";
        private static final String SYMBOL_COLUMN = "Symbol";
        private static final String FORMAT_COLUMN = "Format";
        private static final String TYPE_COLUMN = "Type";
        private static final String TAB_COLUMN = "Tab";

        /**
         * The order of this list fixes the order of the enabled flags, of the XML EnabledColumn
         * children and of the columns in the generated SELECT.
         */
        public static final List<DataColumn> CONFIG_COLUMNS;

        static {
            List<DataColumn> list = new ArrayList<>(7);
            /* 0 */ list.add(new DataColumn(new DataColumn(PATH_COLUMN, UserDefinedDataType.valueOf(URIPath.TYPE), true, null)));
            /* 1 */ list.add(new DataColumn(new DataColumn(NAME_COLUMN, UserDefinedDataType.valueOf(VarChar.TYPE), false, DataColumn.SpecialColumnFeature.DISPLAY_NAME)));
            /* 2 */ list.add(new DataColumn(new DataColumn(LEVEL_COLUMN, UserDefinedDataType.valueOf(Int32.TYPE), false, DataColumn.SpecialColumnFeature.HIERARCHY_LEVEL)));
            /* 3 */ list.add(new DataColumn(new DataColumn(SYMBOL_COLUMN, UserDefinedDataType.valueOf(Symbol.TYPE), false, DataColumn.SpecialColumnFeature.SYMBOL)));
            /* 4 */ list.add(new DataColumn(new DataColumn(FORMAT_COLUMN, UserDefinedDataType.valueOf(RowFormat.TYPE), false, DataColumn.SpecialColumnFeature.ROW_FORMAT)));
            /* 5 */ list.add(new DataColumn(new DataColumn(TYPE_COLUMN, UserDefinedDataType.valueOf(VarChar.TYPE), false, null)));
            /* 6 */ list.add(new DataColumn(new DataColumn(TAB_COLUMN, UserDefinedDataType.valueOf(VarChar.TYPE), false, null)));

            CONFIG_COLUMNS = Collections.unmodifiableList(list);
        }

        /**
         * One flag per CONFIG_COLUMNS entry in the same order; applyEnabledColumns keeps the size
         * at seven.
         */
        private final List<Boolean> enabledColumns = new ArrayList<>(7);
        /**
         * Each index field is a position among enabled columns only, that is, in the SELECT
         * result; -1 means the column is disabled.
         */
        private int pathColumnIndex = -1;
        private int nameColumnIndex = -1;
        private int levelColumnIndex = -1;
        private int symbolColumnIndex = -1;
        private int formatColumnIndex = -1;
        private int typeColumnIndex = -1;
        private int tabColumnIndex = -1;

        /**
         * All seven columns start enabled; the constructor is private, so only the outer class
         * creates instances.
         */
        private GenericColumnConfiguration() {
            applyEnabledColumns(Arrays.asList(true, true, true, true, true, true, true));
        }

        public int getPathColumnIndex() {
            return pathColumnIndex;
        }

        public int getNameColumnIndex() {
            return nameColumnIndex;
        }

        public int getLevelColumnIndex() {
            return levelColumnIndex;
        }

        public int getSymbolColumnIndex() {
            return symbolColumnIndex;
        }

        public int getFormatColumnIndex() {
            return formatColumnIndex;
        }

        public int getTypeColumnIndex() {
            return typeColumnIndex;
        }

        public int getTabColumnIndex() {
            return tabColumnIndex;
        }

        /**
         * The four optional columns get presence checks; path, name and level are read through
         * their index getters only.
         */
        public boolean hasSymbolColumn() {
            return symbolColumnIndex >= 0;
        }

        public boolean hasFormatColumn() {
            return formatColumnIndex >= 0;
        }

        public boolean hasTypeColumn() {
            return typeColumnIndex >= 0;
        }

        public boolean hasTabColumn() {
            return tabColumnIndex >= 0;
        }

        /**
         * Index out of the range 0 to 6 throws from the list.
         */
        public Boolean isColumnEnabled(int index) {
            return this.enabledColumns.get(index);
        }

        /**
         * Only the flag changes; the index fields keep the values from the last
         * applyEnabledColumns call, and the outer message is not cleared.
         */
        public void enableColumn(int index, Boolean isEnabled) {
            this.enabledColumns.set(index, isEnabled);
        }

        public boolean isEditableColumn(int index) {
            // Symbol, Format, Type and Tab, positions 3 to 6, are editable; URIPath, Name and
            // Level are not.
            return Arrays.asList(SYMBOL_COLUMN, FORMAT_COLUMN, TYPE_COLUMN, TAB_COLUMN).contains(CONFIG_COLUMNS.get(index).getColumnName());
        }

        public List<DataColumn> getEnabledColumns() {
            // A new list in CONFIG_COLUMNS order, holding only enabled columns.
            List<DataColumn> resultList = new ArrayList<>();

            for (int i = 0; i < CONFIG_COLUMNS.size(); i++) {
                if (enabledColumns.get(i)) {
                    resultList.add(CONFIG_COLUMNS.get(i));
                }
            }

            return resultList;
        }

        /**
         * With only path and name enabled, "Q" becomes "SELECT URIPath, Name FROM Q"; with none
         * enabled the column part is empty.
         */
        private String buildSelectStatement(String queryToExecute) {
            StringBuilder statementBuilder = new StringBuilder("SELECT ");

            List<DataColumn> enabledColumns = getEnabledColumns();

            for (int i = 0; i < enabledColumns.size(); i++) {
                statementBuilder.append(enabledColumns.get(i).getColumnName());

                if (i < enabledColumns.size() - 1) {
                    statementBuilder.append(", ");
                }
            }

            statementBuilder.append(" FROM ").append(queryToExecute);

            return statementBuilder.toString();
        }

        private void applyEnabledColumns(List<Boolean> enabledColumns) {
            // The size is checked before anything changes, so a wrong count leaves the old flags
            // and indexes intact.
            if (enabledColumns.size() != CONFIG_COLUMNS.size()) {
                throw new IllegalStateException("need to set " + CONFIG_COLUMNS.size() + " columns");
            }

            this.enabledColumns.clear();
            this.enabledColumns.addAll(enabledColumns);

            // Counts enabled columns seen so far, which gives each one its SELECT position.
            int counter = 0;

            // All indexes go back to -1 first, so disabled columns read as absent.
            this.pathColumnIndex = -1;
            this.nameColumnIndex = -1;
            this.levelColumnIndex = -1;
            this.symbolColumnIndex = -1;
            this.formatColumnIndex = -1;
            this.typeColumnIndex = -1;
            this.tabColumnIndex = -1;

            // With flags true, true, false, true, false, false, true this yields path 0, name 1,
            // symbol 2, tab 3 and -1 for level, format and type.
            for (DataColumn dataColumn : getEnabledColumns()) {
                switch (dataColumn.getColumnName()) {
                    case PATH_COLUMN:
                        this.pathColumnIndex = counter;
                        counter++;
                        break;
                    case NAME_COLUMN:
                        this.nameColumnIndex = counter;
                        counter++;
                        break;
                    case LEVEL_COLUMN:
                        this.levelColumnIndex = counter;
                        counter++;
                        break;
                    case SYMBOL_COLUMN:
                        this.symbolColumnIndex = counter;
                        counter++;
                        break;
                    case FORMAT_COLUMN:
                        this.formatColumnIndex = counter;
                        counter++;
                        break;
                    case TYPE_COLUMN:
                        this.typeColumnIndex = counter;
                        counter++;
                        break;
                    case TAB_COLUMN:
                        this.tabColumnIndex = counter;
                        counter++;
                        break;
                    default:
                        // Every name in CONFIG_COLUMNS has a case above; this branch guards
                        // against an entry added to the list without one.
                        throw new IllegalStateException("unknown config column: " + dataColumn.getColumnName());
                }
            }
        }

        private void writeEnabledColumns(LNElement parent) {
            // One EnabledColumn child per flag, in list order, since reading maps children back by
            // position.
            for (Boolean enabledColumn : this.enabledColumns) {
                LNElement columnElement = new LNElement("EnabledColumn");
                columnElement.setAttribute("enabled", XMLUtil.toString((boolean) enabledColumn));

                parent.addChild(columnElement);
            }
        }

        private void readEnabledColumns(LNElement parent) {
            List<LNElement> enabledColumnElements = parent.getChildren("EnabledColumn");

            // No children leaves the current flags; a count other than seven makes
            // applyEnabledColumns throw, and the exception leaves the import.
            if (!enabledColumnElements.isEmpty()) {
                List<Boolean> enabledColumns = new ArrayList<>(enabledColumnElements.size());

                for (LNElement enabledColumnElement : enabledColumnElements) {
                    // A child without an enabled attribute counts as enabled.
                    boolean enabled = XMLUtil.getBoolean(enabledColumnElement, "enabled", true);

                    enabledColumns.add(enabled);
                }

                applyEnabledColumns(enabledColumns);
            }
        }
    }
}
