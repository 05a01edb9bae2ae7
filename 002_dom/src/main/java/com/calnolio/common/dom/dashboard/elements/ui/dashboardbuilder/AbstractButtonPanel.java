package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDataModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows one button per value from the value source and keeps the selected button in sync with the
 * element's value in both directions.
 */
public abstract class AbstractButtonPanel<T> extends InnerFormPanel implements DataProvider.DataProviderListener, FIDataModelListener, Usable {

    /**
     * ValueElement, which contains all infos needed to create the component.
     */
    private final ValueElement<T> valueElement;
    /**
     * Context, which is used for accessing the different DataProviders.
     */
    private final DashboardUIContext context;
    private final DOMVariableDataProvider dataProvider;
    @Nullable
    private final InstanceDocumentValueManager valueManager;
    private final List<DataButton> buttons = new ArrayList<DataButton>();
    private final UIElement.LookAndFeelType lookAndFeel;
    private boolean usable = false;
    /**
     * While true, button action events are not written back to the data provider; this stops a
     * programmatic selection from echoing back as a user change.
     */
    private boolean suppressUpdates = false;
    private DataProvider.DataProviderListener dataListener = new DataProvider.DataProviderListener() {
        @Override
        public void valuesChanged(final Object source, final Object value) {
            // The selection is set with write-back suppressed, so an incoming value does not
            // trigger updateDataProviderValue and loop through the provider again.
            suppressUpdates = true;

            updateSelectedValue(value);

            // This is reset without a finally block, so an exception in updateSelectedValue leaves
            // updates suppressed.
            suppressUpdates = false;
        }
    };
    /**
     * Handles selection changes. Only if not in suppressUpdates mode.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!suppressUpdates) {
                updateDataProviderValue();
            }
        }
    };

    protected AbstractButtonPanel(ValueElement<T> valueElement, DashboardUIContext context,
                                  UIElement.LookAndFeelType lookAndFeel) {
        this.valueElement = valueElement;
        this.lookAndFeel = lookAndFeel;
        this.context = context;

        this.dataProvider = context.getDataProvider();
        // This may be null when the context has no "keyValueManager" property.
        this.valueManager = (InstanceDocumentValueManager) context.getProperty("keyValueManager");

        // Listeners are registered before the first layout and only once here; rebuild does not
        // register them again.
        registerProviderListeners(valueElement.getValueSourceConfiguration());

        buildLayout();
    }

    /**
     * Handles model changes.
     */
    public void fiDataModelChanged() {
        // Any model change rebuilds all buttons, because the list of shown values may have
        // changed.
        rebuild();
    }

    /**
     * Enables/disables the widget and child components
     *
     * @param usable new value, which is used for enabling the widget
     */
    @Override
    public final void setUsable(final boolean usable) {
        this.usable = usable;
        // The stored flag is combined with the state reference in applyComponentState, so the
        // panel is enabled only when both allow it.
        applyComponentState();
    }

    /**
     * Returns the enable status of the widget
     *
     * @return true, if the widget is usable, else false
     */
    public final boolean isUsable() {
        return usable;
    }

    /**
     * Create, configures and returns the corresponding button.
     *
     * @param showData the value represented by the button.
     * @param text the text to display.
     */
    protected abstract DataButton createButton(Data showData, @NotNull Data text);

    /**
     * Retrieves the new value.
     */
    protected abstract T getNewValue();

    /**
     * Used to reset the oldValue in its datastructure.
     *
     * @param oldValue the value to reset.
     */
    protected abstract T getNullValue(T oldValue);

    /**
     * used to retrieve the current value from the datastructure
     */
    protected abstract T getValue(DOMVariableDataProvider domVariableDataProvider);

    /**
     * Method to update the selected value.
     * From outside sources. (FI model)
     *
     * @param value new selection.
     */
    protected abstract void updateSelectedValue(Object value);

    /**
     * Check if the button is of a type which can be placed horizontally.
     */
    protected abstract boolean isHorizontal(UIElement.LookAndFeelType lookAndFeelType);

    /**
     * Check if the button is of a type which can be placed vertically.
     */
    protected abstract boolean isVertical(UIElement.LookAndFeelType lookAndFeelType);

    /**
     * (Re-)Create all buttons.
     */
    protected List<DataButton> createButtons() {
        List<DataButton> buttons = new ArrayList<DataButton>();

        final ValueSourceConfiguration valueSourceConfiguration = valueElement.getValueSourceConfiguration();

        List<Data> showList = valueSourceConfiguration.getShowList(dataProvider);
        for (Data showValue : showList) {
            final Data text;
            // A display value that is not Data is converted through toString; a null display value
            // would throw here.
            Object displayValue = valueSourceConfiguration.toDisplayValue(dataProvider, showValue);
            if (displayValue instanceof Data) {
                text = (Data) displayValue;
            } else {
                text = TextBlock.safeValueOf(displayValue.toString());
            }

            buttons.add(createButton(showValue, text));
        }

        return buttons;
    }

    /**
     * Rebuild the whole layout of the panel.
     */
    protected void rebuild() {
        // All child components are removed first, because buildLayout adds a fresh set of buttons
        // each time.
        removeAll();
        buildLayout();

        // For non-FI sources the current selection is written back after the rebuild, since the
        // previous value may no longer be among the buttons.
        if (valueElement.getValueSourceConfiguration().getValueSource()
                != ValueSourceCapable.ValueSource.FI_DataModel) {
            this.updateDataProviderValue();
        }

        applyComponentState();

        LNSwingUtilities.validateAndRepaint(this);
    }

    /**
     * Get the current list of buttons
     */
    protected List<DataButton> getButtonList() {
        // This returns the live internal list, which is cleared and refilled on every rebuild.
        return buttons;
    }

    protected DOMVariableDataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * Update the value in the FI-Data model
     * or variable depending on the value-source.
     */
    protected abstract void updateDataProviderValue();

    protected final ValueElement getValueElement() {
        return valueElement;
    }

    protected final DashboardUIContext getDashboardUIContext() {
        return context;
    }

    /**
     * Refresh the list of current buttons
     */
    private void refreshButtons() {
        // The list is replaced in place rather than reassigned, so references returned by
        // getButtonList stay valid.
        buttons.clear();
        buttons.addAll(createButtons());
    }

    /**
     * Register the DataProviderListeners needed to retrieve the current values from
     * different sources like FI-Model, tables etc.
     *
     * @param valueSourceConfiguration the ValueSourceConfiguration to check which listeners are needed.
     */
    private void registerProviderListeners(final ValueSourceConfiguration valueSourceConfiguration) {
        // register data provider listener for the element itself
        dataProvider.addDataProviderListener(valueElement.getElementID(), dataListener);

        // The panel itself listens on the instance document reference or table reference, so
        // changes there end in fiDataModelChanged and a rebuild.
        if (valueSourceConfiguration instanceof FIValueSourceConfigurationCapable) {
            final FICategoryContainer fiCategoryContainer = ((FIValueSourceConfigurationCapable) valueSourceConfiguration)
                    .getFiCategoryContainer();

            if (fiCategoryContainer != null
                    && (fiCategoryContainer.getFICategory() == FICategory.InstanceDocument
                    || fiCategoryContainer.getFICategory() == FICategory.EBalanceInstanceDocument)) {
                final Variable refNode = fiCategoryContainer.getRefNode();

                if (refNode != null) {
                    dataProvider.addDataProviderListener(refNode.getElementID(), this);
                }
            }
        }

        if (valueSourceConfiguration instanceof ScriptTableValueSourceConfigurationCapable) {
            final TableValueElement tableReference = ((ScriptTableValueSourceConfigurationCapable)
                    valueSourceConfiguration).getTableReference();

            if (tableReference != null) {
                dataProvider.addDataProviderListener(tableReference.getElementID(), this);
            }
        }
    }

    /**
     * Concrete method to build the layout.
     */
    private void buildLayout() {

        refreshButtons();

        // set initial selection
        suppressUpdates = true;
        // The initial selection is applied before the action listeners are attached, and with
        // write-back suppressed, so building the layout does not write to the provider.
        updateSelectedValue(getValue(dataProvider));
        suppressUpdates = false;

        // attach action listener to all buttons
        for (DataButton button : buttons) {
            button.getButton().addActionListener(actionListener);
        }

        // The horizontal check wins when a subclass accepts a type for both directions; a type
        // accepted by neither fails.
        if (isHorizontal(lookAndFeel)) {
            HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForRadioButtons(this);
            for (DataButton table : buttons) {
                layout.addColumn(table.getButton());
            }
            // An empty show list yields a placeholder caption instead of an empty panel.
            if (buttons.isEmpty()) {
                layout.addColumn(LNLabel.createCaption(UIText.DE("Keine Elemente vorhanden.")));
            }
        } else if (isVertical(lookAndFeel)) {
            VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForRadioButtons(this);
            for (DataButton table : buttons) {
                layout.addRow(table.getButton());
            }
            if (buttons.isEmpty()) {
                layout.addRow(LNLabel.createCaption(UIText.DE("Keine Elemente vorhanden.")));
            }
        } else {
            throw new IllegalArgumentException(
                    String.format("Unknown lookAndFeelType: %s", lookAndFeel));
        }
    }

    /**
     * Update the component state (enabling & visibility)
     */
    private void applyComponentState() {
        final UIComponentLayoutConfiguration uiComponentElement
                = valueElement.getLayoutConfiguration();

        final UIComponentLayoutConfiguration.ComponentStateType componentStateType
                = uiComponentElement.getComponentStateType();

        final TextReference componentStateReference
                = uiComponentElement.getComponentStateReference();


        // When the usable state is false, the panel is still shown disabled if the state type says
        // it should be visible; otherwise it is hidden.
        boolean usable = AbstractDashboardBuilder.isUsableState(componentStateType,
                dataProvider, valueManager, componentStateReference, true);


        // Set visibility of the component
        if (usable || AbstractDashboardBuilder.isVisibleState(componentStateType,
                dataProvider, valueManager, componentStateReference)) {
            // The component state and the flag set through setUsable must both allow use before
            // the panel is enabled.
            this.setVisible(true);
            LNSwingUtilities.updateUsability(this, null, usable && isUsable());
        } else {
            this.setVisible(false);
        }
    }

    /**
     * Wrapper for a button which is displayed for a data value.
     */
    public static interface DataButton {

        /**
         * The used value for this button if it is clicked.
         */
        Data getShowData();

        /**
         * The wrapped button.
         */
        AbstractButton getButton();

    }

}
