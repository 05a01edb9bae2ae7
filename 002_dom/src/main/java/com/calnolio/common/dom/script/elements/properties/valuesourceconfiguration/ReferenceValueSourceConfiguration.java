/*
 * Forwards value-source queries to the configuration of one referenced dashboard element, so one
 * element can reuse another's values, show texts, FI category and table source. The reference is
 * set directly through setReferenceElement or, when read from XML, resolved later by the
 * import/export handler through a reference setter. It is written back as the "variableReference"
 * attribute. The listener hooks register the referenced element as a subject and clear the field
 * when that node is killed. While no reference is set, most lookups return empty, null or
 * superclass results instead of delegating.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;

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

/**
 * Value source configuration that delegates to the configuration of a referenced dashboard element
 */
public class ReferenceValueSourceConfiguration extends AbstractValueSourceConfiguration
    implements FIValueSourceConfigurationCapable, ScriptTableValueSourceConfigurationCapable {

    /** The element referenced */
    private DashboardReferenceElement referenceElement;

    /**
     * Starts with no reference, so lookups use their fallbacks until setReferenceElement is
     * called.
     */
    ReferenceValueSourceConfiguration(ValueSourceCapable.ValueSource source) {
        super(source);
    }

    /**
     * The reference is not resolved here but handed to the import/export handler, so the field
     * stays null until the handler calls the registered setter.
     */
    ReferenceValueSourceConfiguration(final DOMImportExportHandler importExportHandler,
                                      LNElement element,
                                      ValueSourceCapable.ValueSource source) {
        super(source);
        readReference(importExportHandler, element);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Registering the referenced element as a subject is what lets its changes reach
        // subjectChanged.
        subjects.add(referenceElement);
    }

    @Override
    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        // Identity comparison: only the exact referenced instance counts as a relevant change, not
        // an equal copy.
        return referenceElement == subject;
    }

    @Override
    public boolean nodeKilled(AbstractDOMNode node) {
        // Clearing the reference when its node dies keeps later calls from delegating to a removed
        // element; returning true reports that this configuration was affected.
        if(referenceElement == node) {
            referenceElement = null;
            return true;
        }

        return false;
    }

    @Override
    public void validate(List<Data> errors) {
        // Only the presence of a reference is checked here, so no error may be added even when
        // isValid returns false because the referenced configuration is itself invalid.
        if (referenceElement == null) {
            errors.add(UIText.DE("Bitte wählen Sie ein Referenzelement!"));
        }
    }

    @Override
    public boolean isValid() {
        // Validity chains through the reference: if A references B and B's configuration is
        // invalid, A is invalid too.
        return referenceElement != null && referenceElement.getValueSourceConfiguration().isValid();
    }

    @NotNull
    @Override
    public Data getValueDataFor(DOMVariableDataProvider variableDataProvider, @NotNull Data key) {
        // Without a reference the key lookup uses the superclass behaviour, matching
        // getShowDataFor.
        if(referenceElement == null) {
            return super.getValueDataFor(variableDataProvider, key);
        }

        return referenceElement.getValueSourceConfiguration().getValueDataFor(variableDataProvider, key);
    }

    @NotNull
    @Override
    public Data getShowDataFor(DOMVariableDataProvider variableDataProvider, @NotNull Data keyData) {
        if(referenceElement == null) {
            // With no reference this falls back to the superclass show data lookup.
            return super.getShowDataFor(variableDataProvider, keyData);
        }

        return referenceElement.getValueSourceConfiguration().getShowDataFor(variableDataProvider, keyData);
    }

    @NotNull
    @Override
    public List<Data> getShowList(@NotNull DOMVariableDataProvider variableDataProvider) {
        // Unlike the single-key lookups, a missing reference yields an empty list rather than a
        // superclass result.
        if(referenceElement != null) {
            return referenceElement.getValueSourceConfiguration().getShowList(variableDataProvider);
        }

        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Object toDisplayValue(@NotNull final DOMVariableDataProvider variableDataProvider, @NotNull final Data value) {
        if(referenceElement != null) {
            return referenceElement.getValueSourceConfiguration().toDisplayValue(variableDataProvider, value);
        } else {
            // With nothing to delegate to, an empty string is shown.
            return "";
        }
    }

    @Override
    public Data getColumnLabel(int keyColumn, int valueColumn) {
        // Text.NIL stands in as the label when no reference is set.
        return referenceElement != null ?
                referenceElement.getValueSourceConfiguration().getColumnLabel(keyColumn, valueColumn) : Text.NIL;
    }

    public List<String> setReferenceElement(DashboardReferenceElement referenceElement) {
        // Returns the names of changed properties for the caller. Setting the same element twice
        // yields ["keyVariableReference"] the first time and an empty list the second.
        if(!Util.equals(this.referenceElement, referenceElement)) {
            this.referenceElement = referenceElement;
            return Collections.singletonList("keyVariableReference");
        }

        return Collections.emptyList();
    }

    public DashboardReferenceElement getReferenceElement() {
        return referenceElement;
    }

    @Nullable
    @Override
    public FICategoryContainer getFiCategoryContainer() {
        if (referenceElement != null) {
            ValueSourceConfiguration valueSourceConfiguration =
                    referenceElement.getValueSourceConfiguration();

            // A container is only available when the referenced configuration supports FI
            // categories; otherwise this returns null.
            if (valueSourceConfiguration instanceof FIValueSourceConfigurationCapable) {
                return ((FIValueSourceConfigurationCapable) valueSourceConfiguration).getFiCategoryContainer();
            }
        }

        return null;
    }

    @Nullable
    @Override
    public TableValueElement getTableReference() {
        if (referenceElement != null) {
            ValueSourceConfiguration valueSourceConfiguration =
                    referenceElement.getValueSourceConfiguration();

            // Table references are likewise only passed through when the referenced configuration
            // is table-capable.
            if (valueSourceConfiguration instanceof ScriptTableValueSourceConfigurationCapable) {
                return ((ScriptTableValueSourceConfigurationCapable) valueSourceConfiguration).getTableReference();
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base state is compared first; references are then compared with equals, and two unset
        // references count as equal.
        if (!super.equals(o)) return false;

        ReferenceValueSourceConfiguration that = (ReferenceValueSourceConfiguration) o;

        return referenceElement != null ? referenceElement.equals(that.referenceElement) : that.referenceElement == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the base hash with the reference's hash, using 0 for null, so that objects
        // which are equal by equals hash alike.
        result = 31 * result + (referenceElement != null ? referenceElement.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public AbstractInputFieldBuilder getInputFieldBuilder(InputFieldElement inputFieldElement,
                                                          DashboardUIContext context) {
        // This delegates directly, so it must only be called once a reference is set.
        return referenceElement.getValueSourceConfiguration().getInputFieldBuilder(inputFieldElement, context);
    }

    @NotNull
    @Override
    public AbstractScriptTableBuilder getScriptTableBuilder(ScriptTableElement scriptTableElement) {
        // Same precondition as getInputFieldBuilder: a reference must be set.
        return referenceElement.getValueSourceConfiguration().getScriptTableBuilder(scriptTableElement);
    }

    @Nullable
    @Override
    public FICategory getFICategory() {
        return referenceElement == null ? null : referenceElement.getValueSourceConfiguration().getFICategory();
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn keyColumn) {
        // Without a reference the key column's own data type is used.
        return referenceElement != null ?
                referenceElement.getValueSourceConfiguration().getDataType(keyColumn) : keyColumn.getDataType();
    }

    @Override
    protected void doGetXMLElement(LNElement valueSourceElement) {
        // With no reference, no attribute is written, so readReference later gets a null ID from
        // getUUIDOrNull.
        if(referenceElement != null) {
            valueSourceElement.setAttribute("variableReference",
                    XMLUtil.toString(referenceElement.getElementID()));
        }
    }

    private void readReference(DOMImportExportHandler importExportHandler, LNElement element) {
        // The handler calls setReference with the node whose ID matches the attribute, or calls
        // referenceNotFound when none is found.
        importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "variableReference"), new DOMImportExportHandler.ReferenceSetter() {
            @Override
            public void setReference(DOMNode referenceElement) {
                // The cast requires that the node stored under that ID is a
                // DashboardReferenceElement.
                ReferenceValueSourceConfiguration.this.referenceElement = (DashboardReferenceElement)referenceElement;
            }

            @Override
            public void referenceNotFound() {
                ReferenceValueSourceConfiguration.this.referenceElement = null;
            }
        });
    }
}
