/*
 * Base for a "Debug" detail-panel tab that lays out three rows in order: a checkbox bound to the
 * model key "debugEnabled", a selector for the execution environment, and a data viewer that the
 * subclass supplies. A listener on "debugEnabled" shows the selector, its label and the data
 * viewer only while the flag is true. Picking a source is forwarded to the process manager and
 * announced under the caller's debugSourceKey. The selection listener is attached in activate and
 * removed in deactivate, so it only forwards selections between those two calls.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public abstract class AbstractDebugTab extends AbstractIDEDetailPanelTab
{
    private final LNLabel sourceLabel;
    private final ListSelectionField sourceSelector;
    private final LNLabel dataLabel;
    private final Component dataViewer;

    private final LNComboBoxModel debugSources;
    private final PropertyChangeListener sourceListener;


    public AbstractDebugTab(final IDEContext context, final IDEDPSectionModel model, final String debugSourceKey)
    {
        super(context, model, UIText.DE("Debug"));

        // Runs on each "selectionChanged" of the source model: the new value is cast to a console
        // entry and made the process manager's debug source. Then the property named by
        // debugSourceKey is fired so that views bound to it refresh.
        sourceListener = event ->
        {
            final IDEProcessManager.ConsoleEntry selected = (IDEProcessManager.ConsoleEntry) event.getNewValue();
            context.getProcessManager().setDebugSource(selected);
            model.firePropertyChange(debugSourceKey);
        };

        final PanelDataField debugEnableCheckbox = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(debugEnableCheckbox, UIText.DE("Debug-Modus aktivieren"));
        debugEnableCheckbox.setModelAndKey(model, "debugEnabled");

        // Subclasses may wrap the checkbox by overriding createCheckboxComponent; whatever they
        // return spans both columns.
        final Component checkboxComponent = createCheckboxComponent(debugEnableCheckbox);
        addSpannedRow(checkboxComponent, FormAlignment.HORIZONTAL_FILL);

        sourceLabel = LNLabel.createCaption(UIText.DE("Ausf\u00fchrungsumgebung:"));
        debugSources = context.getProcessManager().getAvailableDebugSources();
        sourceSelector = new ListSelectionField(debugSources);
        addRowWithLabel(sourceLabel, sourceSelector, FormAlignment.WEST);

        dataLabel = LNLabel.createCaption(UIText.DE("Daten:"));

        // Called from this base constructor, so an overriding createDataViewer runs before the
        // subclass's own field initializers and constructor body.
        dataViewer = createDataViewer();

        // dataViewer must already exist at this point, because visibilityChanged reads it along
        // with the other three components.
        model.registerAndExecutePropertyChangeListener("debugEnabled", this::visibilityChanged);
        addRowWithLabel(dataLabel, dataViewer, FormAlignment.NORTHWEST);
    }


    @Override
    public void activate()
    {
        debugSources.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", sourceListener);
        sourceSelector.activate();
    }


    @Override
    public void deactivate()
    {
        sourceSelector.deactivate();
        debugSources.getPropertyChangeFacade().removePropertyChangeListener("selectionChanged", sourceListener);
    }


    @Override
    public boolean shouldSetUsable(final Usable component, final boolean usable)
    {
        // Returning false for the data viewer leaves its usable state untouched when the rest of
        // the tab is enabled or disabled.
        return component != dataViewer && super.shouldSetUsable(component, usable);
    }


    protected Component createCheckboxComponent(final PanelDataField debugEnableCheckbox)
    {
        return debugEnableCheckbox;
    }


    protected abstract Component createDataViewer();


    protected void visibilityChanged(final PropertyChangeEvent event)
    {
        // Expects the "debugEnabled" value to be a non-null Bool; the same flag drives all four
        // visibility settings.
        final Bool debugEnabled = (Bool) getDPSectionModel().getValue("debugEnabled");
        sourceLabel.setVisible(debugEnabled.isTrue());
        sourceSelector.setVisible(debugEnabled.isTrue());
        dataLabel.setVisible(debugEnabled.isTrue());
        dataViewer.setVisible(debugEnabled.isTrue());
    }
}
