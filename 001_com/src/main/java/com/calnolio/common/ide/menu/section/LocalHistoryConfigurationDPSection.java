/*
 * Edits the local action history limit: a checkbox turns the limit on or off, and a number field
 * holds how many entries are kept. The constructor fills both controls from the history manager of
 * the context's action handler. Each change to either control sets the shared modified flag.
 * saveChanges writes both values back through the action handler. The restore-default link only
 * resets the controls, so nothing is stored until saveChanges runs.
 */
package com.calnolio.common.ide.menu.section;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;

import javax.swing.AbstractButton;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class LocalHistoryConfigurationDPSection extends AbstractMenuConfigurationDPSection {

    /**
     * Limit of 50 that restoreDefaultSettings puts into the field.
     */
    private static final NaturalFormattedNumber DEFAULT_LIMIT = new NaturalFormattedNumber(50L, true);
    private final LNLabel limitLabel = LNLabel.createCaption((Data) UIText.DE("Anzahl Datens\u00E4tze:"));
    private final IDEContext context;
    private final W_ObservableBoolean modified;
    private final LNCheckBox limitCheckBox;
    private final NaturalFormattedNumberField limitField;

    public LocalHistoryConfigurationDPSection(IDEContext context, W_ObservableBoolean modified) {
        super((Data) UIText.DE("Historie"));
        this.context = context;
        this.modified = modified;
        final NaturalFormattedNumber currentSavedLimit = new NaturalFormattedNumber(context.getActionHandler().getHistoryManager().getActionNumberLimit(), true);

        limitCheckBox = new LNCheckBox((Data) UIText.DE("Anzahl der Zeilen beschr\u00E4nken"), context.getActionHandler().getHistoryManager().isActionNumberLimited());
        // The field accepts values from 0 to 10000 and starts at the saved limit, even when
        // limiting is off.
        limitField = new NaturalFormattedNumberField(currentSavedLimit, 0.0, 10000.0);
        // The toolbar must be added before the form so that the base class places it in the row
        // under the title and above the configuration panel.
        addToolbar();
        buildForm();
    }

    @Override
    public void saveChanges() {
        // Writes both settings on every call, whether or not anything changed; the field's number
        // is narrowed to an int through intValue.
        context.getActionHandler().setActionNumberLimitationSetting(context, limitCheckBox.isSelected(), limitField.getFormattedNumber().intValue());
    }

    private void addToolbar() {
        final AbstractButton helpButton = new ShowHelpTopicUserAction(context, HelpID.create("LocalHistoryConfigurationDialog"), false).createToolbarButton(true);
        final LNHyperlink restoreDefaultButton = new LNHyperlink((Data) UIText.DE("Standard wiederherstellen"));
        restoreDefaultButton.addActionListener(e -> restoreDefaultSettings());
        addToolbarButtons(helpButton, restoreDefaultButton);
    }

    private void buildForm() {
        final FormPanel configPanel = new FormPanel((Data) UIText.DE("Konfiguration"), true);
        configPanel.add(0, 0, 2, 1, limitCheckBox);
        configPanel.add(0, 1, limitLabel);
        configPanel.add(1, 1, limitField);
        // Checking or clearing the box enables or disables the count controls and reports a
        // modification.
        limitCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", e -> {
            setLimitControlsEnabled(limitCheckBox.isSelected());
            modified.set(true);
        });
        // The listener only reacts to later changes, so the initial enabled state is set here from
        // the loaded checkbox value; a saved unlimited setting therefore starts with the field
        // unusable.
        setLimitControlsEnabled(limitCheckBox.isSelected());
        limitField.addPropertyChangeListener("value", event -> modified.set(true));

        addFillableRow(configPanel);
    }

    /**
     * Resets only the controls, to limiting on with 50 entries; the history manager keeps its
     * values until saveChanges.
     */
    private void restoreDefaultSettings() {
        limitCheckBox.setSelected(true);
        limitField.setValue(DEFAULT_LIMIT);
    }

    private void setLimitControlsEnabled(final boolean isEnabled) {
        limitLabel.setEnabled(isEnabled);
        limitField.setUsable(isEnabled);
    }
}
