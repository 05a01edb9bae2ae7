/*
 * Builds a resource tree selection field for an input element and links its tree selection to the
 * element's value in the data provider. The component is constructed and returned at once. Its
 * data setup, activation, initial selection and selection listener are deferred through
 * LNSwingUtilities.invokeLater, so the caller gets a field that is not yet initialized. The
 * resource configuration is taken from the element itself, or from the referenced element when the
 * element only holds a reference.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.ResourceTreeSelectionField;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.Nullable;

/**
 * Creates a {@code ResourceTreeSelectionField}.
 */
public class ResourceInputFieldBuilder extends SwingInputFieldBuilder {

    public ResourceInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext context) {
        ResourceTreeSelectionField component = new ResourceTreeSelectionField(getElement(),
                getResourceConfiguration(), getExecutionContext(context));
        LNSwingUtilities.invokeLater(() -> initializeField(context, component));
        return component;
    }

    private void initializeField(DashboardUIContext context, ResourceTreeSelectionField component) {
        // The execution properties are read from a context property looked up by name and cast to
        // a raw Map.
        Map executionPropertiesMap = (Map) (context.getProperty("ExecutionPropertiesMap"));
        component.initSelectionFieldData(context.getDataProvider(), getExecutionContext(context), executionPropertiesMap,
                getElement(), getResourceConfiguration());
        // The field is activated and the element's current value is applied before the selection
        // listener is added, so this initial selection is not written back to the data provider.
        component.activate();
        component.updateSelection(getElement().getValue());

        component.getTreeSelectionFieldModel().addSelectionListener((old, next) -> {
            // An empty selection (no tree path) is stored as URIPath.NIL. Otherwise the last path
            // component is cast to URIPathNode and its path becomes the element's value.
            URIPath newPath = (next.getTreePath() == null) ? URIPath.NIL : ((ResourceTreeSelectionField.URIPathNode) next.getTreePath().getLastPathComponent()).getPath();
            getDataProvider().setValue(getElement().getElementID(), newPath);
        });
    }

    @Nullable
    private DOMExecutionContext getExecutionContext(DashboardUIContext context) {
        // Returns null when the UI context is not a DOMExecutionContext. That null reaches both
        // the field constructor and initSelectionFieldData.
        if (context.getUIContext() instanceof DOMExecutionContext) {
            return (DOMExecutionContext) (context.getUIContext());
        } else {
            return null;
        }
    }

    private ResourceValueSourceConfiguration getResourceConfiguration() {
        ValueSourceConfiguration configuration = getElement().getValueSourceConfiguration();
        // A reference configuration is resolved one level, to the referenced element's
        // configuration. The result is cast to ResourceValueSourceConfiguration, so any other
        // configuration type fails with a ClassCastException.
        return (ResourceValueSourceConfiguration) ((configuration instanceof ReferenceValueSourceConfiguration)
                ? ((ReferenceValueSourceConfiguration) configuration).getReferenceElement().getValueSourceConfiguration() : configuration);
    }
}
