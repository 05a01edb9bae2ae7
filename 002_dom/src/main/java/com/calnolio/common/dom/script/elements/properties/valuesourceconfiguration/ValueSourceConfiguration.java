/*
 * Declares the operations every value source configuration provides and two factories that build
 * one per value source kind, either new or from saved XML. Both factories use the same mapping:
 * Input and Systemvariable share the input configuration, FI_DataModel, ScriptTable and Resource
 * each get their own, and the six reference-style kinds share the reference configuration. The XML
 * factory reads the valueSource attribute that getXMLElement writes, so the two form a round trip.
 * The constructors that take the handler then restore their own attributes, and they may register
 * reference setters that the handler resolves.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueSourceConfiguration {

    @NotNull
    static ValueSourceConfiguration create(final ValueSourceCapable.ValueSource valueSource) {
        try {
            // An unmatched kind reaches the default branch and throws IllegalArgumentException. A
            // null kind makes the switch throw NullPointerException, which the catch does not
            // intercept.
            switch (valueSource) {
                case Input:
                case Systemvariable:
                    return new InputValueSourceConfiguration(valueSource);
                case FI_DataModel:
                    return new FIValueSourceConfiguration(valueSource);
                case ScriptTable:
                    return new ScriptTableValueSourceConfiguration(valueSource);
                case Resource:
                    return new ResourceValueSourceConfiguration(valueSource);
                case Reference:
                case SelectedColumns:
                case SelectedRows:
                case SelectedCells:
                case ShownColumns:
                case ShownRows:
                    return new ReferenceValueSourceConfiguration(valueSource);
                default:
                    throw new IllegalArgumentException("snh: unknown value source " + valueSource);
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    static ValueSourceConfiguration create(final DOMImportExportHandler handler, final LNElement xml) {
        // valueOf runs before the try block, so an attribute that names no constant throws
        // IllegalArgumentException straight to the caller.
        final ValueSourceCapable.ValueSource valueSource = ValueSourceCapable.ValueSource.valueOf(XMLUtil.getString(xml, "valueSource"));

        try {
            switch (valueSource) {
                case Input:
                case Systemvariable:
                    return new InputValueSourceConfiguration(handler, xml, valueSource);
                case FI_DataModel:
                    return new FIValueSourceConfiguration(handler, xml, valueSource);
                case ScriptTable:
                    return new ScriptTableValueSourceConfiguration(handler, xml, valueSource);
                case Resource:
                    return new ResourceValueSourceConfiguration(handler, xml, valueSource);
                case Reference:
                case SelectedColumns:
                case SelectedRows:
                case SelectedCells:
                case ShownColumns:
                case ShownRows:
                    return new ReferenceValueSourceConfiguration(handler, xml, valueSource);
                default:
                    throw new IllegalArgumentException("snh: unknown value source " + valueSource);
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    /**
     * register, subjectChanged and nodeKilled work together: the first adds the nodes this
     * configuration depends on, and the other two report whether a given change or removal
     * concerns them.
     */
    void register(Set<DOMNodeListener.Subject> subjects);

    boolean subjectChanged(DOMNodeListener.Subject subject);

    boolean nodeKilled(AbstractDOMNode node);

    void validate(List<Data> messages);

    boolean isValid();

    @NotNull
    AbstractInputFieldBuilder getInputFieldBuilder(InputFieldElement inputFieldElement, DashboardUIContext uiContext);

    @NotNull
    AbstractScriptTableBuilder getScriptTableBuilder(ScriptTableElement scriptTableElement);

    @NotNull
    List<Data> getShowList(@NotNull DOMVariableDataProvider dataProvider);

    @NotNull
    Object toDisplayValue(@NotNull DOMVariableDataProvider dataProvider, @NotNull Data data);

    @NotNull
    Data getColumnLabel(int column, int subColumn);

    /**
     * Converts a displayed value into the stored value. The base class returns its input, and the
     * script table implementation maps a show cell to its row's key.
     */
    @NotNull
    Data getValueDataFor(DOMVariableDataProvider dataProvider, @NotNull Data showData);

    @NotNull
    Data getShowDataFor(DOMVariableDataProvider dataProvider, @NotNull Data valueData);

    /**
     * Implementations either return the given column or a retyped copy, depending on getDataType.
     */
    DataColumn createDataColumn(DataColumn dataColumn);

    ValueSourceCapable.ValueSource getValueSource();

    DOMVersion getLeastAvailableDOMVersion();

    @Nullable
    FICategory getFICategory();

    UserDefinedDataType getDataType(DataColumn dataColumn);

    LNElement getXMLElement(String elementName);

    @SuppressWarnings("ThrowableInstanceNeverThrown")
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }
}
