/*
 * Base class for input-field builders whose editor is a ListSelectionField supplied by a subclass.
 * The base keeps the field's combo box selection and the element's value in step in both
 * directions. createInputFieldComponent first obtains the field. It then registers a data provider
 * listener, keyed by the element ID, that copies new values into the combo box model, and a
 * "selectionChanged" listener that writes the selected item back through setFieldValue. The field
 * is finally wrapped by the static helper. Other builders call the same helper to place a
 * selection field in a form panel and register style operations.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.base.style.operation.ComponentForegroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

abstract class ListSelectionInputFieldBuilder extends SwingInputFieldBuilder {
    protected ListSelectionInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    /**
     * Wraps the given {@code SelectionField} and registers the style operations, if the Style Sheet Preview Feature is activated.
     *
     * @param context the dashboard UI context
     * @param stylableElement the DOM element which provides the style properties
     * @param selectionField the {@code SelectionField}
     */
    public static JComponent wrapSelectionFieldAndRegisterStyleOperations(DashboardUIContext context, StylableElement stylableElement, SelectionField selectionField) {
        //create the container and add everything.
        InnerFormPanel container = new InnerFormPanel();
        FormLayout selectionFieldLayout = FormLayout.createEmbeddedDefault(container);
        selectionFieldLayout.add(0, 0, selectionField, FormAlignment.BOTH_FILL);
        // Column 0 and row 0 take any spare space, so together with BOTH_FILL the field grows with
        // the container in both directions.
        selectionFieldLayout.addColumnToFillIfSpaceAvailable(0);
        selectionFieldLayout.addRowToFillIfSpaceAvailable(0);

        // When the style sheet preview feature is off, the container is returned with no style
        // operations registered for the field or the container.
        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            List styleOperations = new ArrayList<>();
            styleOperations.add(ComponentForegroundStyleOperation.INSTANCE);
            // The field gets only the foreground operation and the surrounding container gets the
            // default container operations, both driven by the same stylable element.
            context.getStyleManager().registerStyleOperations(stylableElement, selectionField, styleOperations);
            context.getStyleManager().registerStyleOperations(stylableElement, container, DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
        }

        return container;
    }

    /**
     * Creates the {@code ListSelectionField}.
     *
     * @return the {@code ListSelectionField} that will be used by this builder
     */
    abstract ListSelectionField createListSelectionField();

    @Override
    final JComponent createInputFieldComponent(final DashboardUIContext context) {
        final ListSelectionField listSelectionField = createListSelectionField();

        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(@Nullable Object oldValue, @Nullable Object newValue) {
                // Both checks skip redundant work. The second means a value that already matches
                // the shown selection, such as one that came from this field through the listener
                // below, does not set the model again.
                if (!Util.equals(oldValue, newValue)) {
                    if (!Util.equals(listSelectionField.getLNComboBoxModel().getSelectedItem(), newValue)) {
                        listSelectionField.getLNComboBoxModel().setSelectedItem((newValue == null) ? null : newValue);
                    }                }
            }
        });
        // Every selection change in the model is pushed to the element through setFieldValue,
        // whatever caused it.
        listSelectionField.getLNComboBoxModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                setFieldValue(listSelectionField.getSelectedItem());
            }
        });

        return wrapSelectionFieldAndRegisterStyleOperations(context, getElement(), listSelectionField);
    }
}
