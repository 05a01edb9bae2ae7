/*
 * Maps between the primary-key values and the display values of a referenced table element. Each
 * lookup fetches the current ScriptTable for that element's ID from the DOMVariableDataProvider
 * and scans its rows linearly; the first matching row wins. The reference is set through
 * setTableReference or resolved from XML by the import handler, and it is cleared when the
 * referenced node is killed. Validation requires a reference whose table has exactly one primary
 * key. The column data type comes from that key column's own value source configuration.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.ScriptTableValueSourceInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.ScriptTableValueSourceScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptTableValueSourceConfiguration extends AbstractValueSourceConfiguration
        implements ScriptTableValueSourceConfigurationCapable {

    /**
     * Null until it is set or resolved, and again after the referenced node is killed; most
     * lookups fall back to pass-through or to empty results while it is null.
     */
    private TableValueElement tableReference;

    ScriptTableValueSourceConfiguration(ValueSourceCapable.ValueSource source) {
        super(source);
    }

    ScriptTableValueSourceConfiguration(DOMImportExportHandler handler, LNElement xml, ValueSourceCapable.ValueSource source) {
        super(source);

        // The field is not assigned here directly; it is assigned only when the handler invokes
        // the registered setter.
        linkTableReference(handler, xml);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        subjects.add(this.tableReference);
    }

    @Override
    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        return this.tableReference == subject;
    }

    @Override
    public boolean nodeKilled(AbstractDOMNode node) {
        if (this.tableReference == node) {
            this.tableReference = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void validate(List<Data> messages) {
        if (this.tableReference == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Referenztabelle!"));
        } else if (!hasSinglePrimaryKey(this.tableReference)) {
            messages.add(UIText.DE("Die Basistabelle muss genau einen Primärschlüssel enthalten!"));
        }
    }

    @Override
    public boolean isValid() {
        List<Data> messages = new ArrayList<Data>();
        validate(messages);

        // When the reference is null, validate has already added a message, so the short-circuit
        // keeps getValueSourceConfiguration from being called on null. Validity also requires the
        // referenced table's own configuration to be valid.
        return messages.isEmpty() && this.tableReference.getValueSourceConfiguration().isValid();
    }

    @Override
    @NotNull
    public Data getValueDataFor(final DOMVariableDataProvider dataProvider, @NotNull final Data showData) {
        if (this.tableReference != null) {
            final ScriptTable scriptTable = dataProvider.getScriptTable(this.tableReference.getElementID());

            int showColumn = ScriptTableUtil.getShowColumn(scriptTable);

            // Reverse lookup from show cell to key. For rows (1, "Berlin") and (2, "Paris"),
            // "Paris" yields 2, while "Rome" matches no row and falls through to super, which
            // returns "Rome" unchanged.
            for (InputDataRow row : scriptTable.getRowList()) {
                if (row.getData(showColumn).equals(showData)) {
                    return row.getData(ScriptTableUtil.getPrimaryKeyColumn(scriptTable));
                }
            }
        }

        return super.getValueDataFor(dataProvider, showData);
    }

    @Override
    @NotNull
    public Data getShowDataFor(final DOMVariableDataProvider dataProvider, @NotNull final Data valueData) {
        if (this.tableReference != null) {
            final ScriptTable scriptTable = dataProvider.getScriptTable(this.tableReference.getElementID());

            int primaryKeyColumn = ScriptTableUtil.getPrimaryKeyColumn(scriptTable);

            // Inverse of getValueDataFor. With the rows above, key 2 yields "Paris", and an
            // unknown key is returned as is.
            for (InputDataRow row : scriptTable.getRowList()) {
                if (row.getData(primaryKeyColumn).equals(valueData)) {
                    return row.getData(ScriptTableUtil.getShowColumn(scriptTable));
                }
            }
        }

        return super.getShowDataFor(dataProvider, valueData);
    }

    @Override
    @NotNull
    public List<Data> getShowList(@NotNull final DOMVariableDataProvider dataProvider) {
        // The list follows row order and includes duplicate show values; it is empty when there is
        // no reference.
        List<Data> result = new ArrayList<Data>();

        if (this.tableReference != null) {
            final ScriptTable scriptTable = dataProvider.getScriptTable(this.tableReference.getElementID());

            int showColumn = ScriptTableUtil.getShowColumn(scriptTable);

            for (MutableInputDataRow row : scriptTable.getRowList()) {
                result.add(row.getData(showColumn));
            }
        }

        return result;
    }

    @Override
    @NotNull
    public Object toDisplayValue(@NotNull final DOMVariableDataProvider dataProvider, @NotNull final Data data) {
        if (this.tableReference != null) {
            final ScriptTable scriptTable = dataProvider.getScriptTable(this.tableReference.getElementID());

            int primaryKeyColumn = ScriptTableUtil.getPrimaryKeyColumn(scriptTable);
            int showColumn = ScriptTableUtil.getShowColumn(scriptTable);

            for (InputDataRow row : scriptTable.getRowList()) {
                // The data may be either a key or a show value. Either way the row's show cell is
                // formatted with the show column's value source.
                if (row.getData(primaryKeyColumn).equals(data) || row.getData(showColumn).equals(data)) {
                    // The show cell is formatted by the configuration of the referenced table's
                    // show column, so nested value sources are resolved recursively.
                    return this.tableReference.getColumnMetaData()
                            .getValueSourceConfiguration(showColumn)
                            .toDisplayValue(dataProvider, row.getData(showColumn));
                }
            }
        }

        // Returned both when no reference is set and when no row's key or show cell equals the
        // data.
        return "";
    }

    @Override
    public Data getColumnLabel(final int column, final int subColumn) {
        // The label is the name of the referenced table's show column; column and subColumn do not
        // affect the result.
        return Text.safeValueOf(this.tableReference.getColumnMetaData().getColumnName(this.tableReference.getShowColumn()));
    }

    @Override
    @Nullable
    public TableValueElement getTableReference() {
        return this.tableReference;
    }

    /**
     * The returned list names the changed property, "keyVariableReference", only when the
     * reference actually changes; an equal reference yields an empty list and leaves the field
     * untouched.
     */
    public List<String> setTableReference(TableValueElement reference) {
        if (!Util.equals(this.tableReference, reference)) {
            this.tableReference = reference;
            return Collections.singletonList("keyVariableReference");
        }

        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ScriptTableValueSourceConfiguration that = (ScriptTableValueSourceConfiguration) o;

        // The super call has already compared the source, so two configurations are equal only
        // when both their source and their table reference match.
        if (this.tableReference != null ? !this.tableReference.equals(that.tableReference) : that.tableReference != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same two fields that equals compares, which keeps equal objects at equal
        // hash codes.
        result = 31 * result + (this.tableReference != null ? this.tableReference.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public AbstractInputFieldBuilder getInputFieldBuilder(final InputFieldElement inputFieldElement, final DashboardUIContext uiContext) {
        return new ScriptTableValueSourceInputFieldBuilder(inputFieldElement, uiContext);
    }

    @NotNull
    @Override
    public AbstractScriptTableBuilder getScriptTableBuilder(final ScriptTableElement scriptTableElement) {
        return new ScriptTableValueSourceScriptTableBuilder(scriptTableElement);
    }

    @Nullable
    @Override
    public FICategory getFICategory() {
        if (this.tableReference == null) {
            return null;
        } else if (this.tableReference.getShowColumn() == -3) {
            return null;
        }

        return this.tableReference.getColumnMetaData()
                .getValueSourceConfiguration(this.tableReference.getShowColumn())
                .getFICategory();
    }

    @Override
    public UserDefinedDataType getDataType(final DataColumn dataColumn) {
        if (this.tableReference != null) {
            List<ColumnConfiguration> columns = this.tableReference.getColumnMetaData().toColumnList();

            // -2: no primary key found, -1: more than one primary key found
            int primaryKeyIndex = -2;
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).isPrimaryKeyColumn()) {
                    if (primaryKeyIndex != -2) {
                        primaryKeyIndex = -1;
                    } else {
                        primaryKeyIndex = i;
                    }
                }
            }

            if (primaryKeyIndex != -2 && primaryKeyIndex != -1) {
                ColumnConfiguration config = columns.get(primaryKeyIndex);
                // The type is delegated to the key column's own value source configuration, so a
                // key column that itself references a table resolves its type through that table.
                return config.getValueSourceConfiguration().getDataType(config.createDataColumn());
            }
        }
        // Also reached when the table has zero or several primary keys; createDataColumn then
        // keeps the incoming column.
        return null;
    }

    @Override
    protected void doGetXMLElement(final LNElement element) {
        if (this.tableReference != null) {
            // The ID written here is what linkTableReference reads back through getUUIDOrNull when
            // loading.
            element.setAttribute("tableReference", XMLUtil.toString(this.tableReference.getElementID()));
        }
    }

    private void linkTableReference(final DOMImportExportHandler handler, final LNElement xml) {
        handler.addReferenceSetter(XMLUtil.getUUIDOrNull(xml, "tableReference"), new DOMImportExportHandler.ReferenceSetter() {
            @Override
            public void setReference(final DOMNode node) {
                // The handler supplies the node that matches the stored ID; the cast assumes that
                // node is a TableValueElement.
                tableReference = (TableValueElement) node;
            }

            @Override
            public void referenceNotFound() {
                tableReference = null;
            }
        });
    }

    private boolean hasSinglePrimaryKey(TableValueElement reference) {
        // The key column is computed from the table's value, and any result other than -2 or -1
        // counts as exactly one key, matching the sentinels spelled out in getDataType.
        final int primaryKey = ScriptTableUtil.getPrimaryKeyColumn(reference.getValue());

        return primaryKey != -2 && primaryKey != -1;
    }
}
