/*
 * Builds a row holding a license-type selection followed by a "Modul:" label and a module
 * selection, the last two visible only while "propertyLicenseType" equals LicenseType.MODULE. Each
 * selection is backed by a PanelComboBoxModel bound to its own key of the section model. The row's
 * anonymous RowMainComponent exposes the shared panel and forwards activate and deactivate to both
 * combo box models together. The visibility listener is registered through
 * registerAndExecutePropertyChangeListener, so the module controls are meant to reflect the
 * current license type from the start.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;

import ln.base_data.i18n.UIText;

/**
 * A {@link RowBuilder} for a {@link ListSelectionField} in which the user can choose
 * which type of license is required. If the chosen license type is specifically for a module, then another
 * {@link ListSelectionField} appears so that the {@link LicenseModule} can be chosen.
 */
public class LicenseTypeRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        PanelComboBoxModel licenseTypeComboModel = new PanelComboBoxModel(model, "propertyLicenseType");
        // All LicenseType values are offered; the selection is written to propertyLicenseType.
        licenseTypeComboModel.setItemList(LicenseType.values());
        ListSelectionField licenseTypeComboBox = new ListSelectionField(licenseTypeComboModel);

        PanelComboBoxModel moduleComboModel = new PanelComboBoxModel(model, "propertyLicenseModule");
        // All LicenseModule values are offered; the selection is written to propertyLicenseModule,
        // even while the module field is hidden.
        moduleComboModel.setItemList(LicenseModule.values());
        ListSelectionField licenseModuleComboBox = new ListSelectionField(moduleComboModel);

        LNLabel comboBoxLabel = LNLabel.createCaption(UIText.DE("Modul:"));

        // property listener for licenseTypeComboBox to update the visibility of licenseModuleComboBox when MODULE is selected
        model.registerAndExecutePropertyChangeListener("propertyLicenseType", event -> {
            // Compared by identity with the enum constant; any other value, including null, counts
            // as not MODULE and hides the module controls.
            boolean isModule = event.getNewValue() == LicenseType.MODULE;
            licenseModuleComboBox.setVisible(isModule);
            // Label and field are toggled together so the caption never shows without its field.
            comboBoxLabel.setVisible(isModule);
        });

        InnerFormPanel licensePanel = new InnerFormPanel();
        // The three columns are added in order: type selection, module label, module selection.
        HorizontalFormFlowLayout licenseForm = HorizontalFormFlowLayout.createEmbeddedDefault(licensePanel);
        licenseForm.addColumn(licenseTypeComboBox);
        licenseForm.addColumn(comboBoxLabel);
        licenseForm.addColumn(licenseModuleComboBox);

        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("Lizenzierung:")),
                new RowMainComponent() {
                    @Override
                    public Component getComponent() {
                        return licensePanel;
                    }

                    @Override
                    public void activate() {
                        // Both models are activated together so the two selections stay bound
                        // while the row is active.
                        licenseTypeComboModel.activate();
                        moduleComboModel.activate();
                    }

                    @Override
                    public void deactivate() {
                        // Deactivation mirrors activate and covers both models.
                        licenseTypeComboModel.deactivate();
                        moduleComboModel.deactivate();
                    }
                },
                FormAlignment.WEST);
    }

}
