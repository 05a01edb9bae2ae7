/*
 * Builds two rows for Excel sheet providers: one selects between the workbook's first sheet and a
 * named sheet, the other sets the data area by top-left cell and an optional last row. Each widget
 * is bound to a key of the section model. Two listeners, run at registration and on each change,
 * show the sheet name field only while the named-sheet option is chosen, and the last-row field
 * only while its checkbox is set. The builder keeps no fields, so the shared ROW_BUILDER instance
 * can serve every panel.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * Creates the row builder for the common sheet selection elements.
 */
public class ExcelSheetProviderPanelBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        LNRadioButton firstWorkSheetRadioButton = new LNRadioButton(
                (Data) UIText.DE("1. Arbeitsblatt der Arbeitsmappe"));
        LNRadioButton chooseWorkSheetRadioButton = new LNRadioButton((Data) UIText.DE("Arbeitsblatt festlegen"));
        PanelDataField tfSheetNameProvider = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf((DataType) Name.TYPE));

        // Both radio models write the same key, FALSE for the first sheet and TRUE for a named
        // sheet, so the stored Bool alone records the choice.
        firstWorkSheetRadioButton
                .setModel(new PanelRadioButtonModel(dpSectionModel, "keyChooseSheetNameProperty", Bool.FALSE));
        chooseWorkSheetRadioButton
                .setModel(new PanelRadioButtonModel(dpSectionModel, "keyChooseSheetNameProperty", Bool.TRUE));
        // The radio button takes the field's minimum height, so the button and the sheet name
        // field line up in the same layout row.
        chooseWorkSheetRadioButton.setMinimumHeightLike(tfSheetNameProvider);

        tfSheetNameProvider.setModelAndKey(dpSectionModel, "keySheetNamePropert");

        PanelDataField tfDataAreaProperty = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf((DataType) Name.TYPE));
        PanelDataField cbDefineLastRowProperty = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        cbDefineLastRowProperty
                .addRenderingHint(new BoolCheckBoxRenderingHint((Data) UIText.DE("Letzte Zeile festlegen")));
        // The last row is an Int32 limited by a NumericDataConstraint with bounds 0 and
        // Integer.MAX_VALUE.
        PanelDataField tfDataAreaLastRowProperty = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf((DataType) Int32.TYPE, new NumericDataConstraint(Int32.valueOf(0), false,
                        Int32.valueOf(Integer.MAX_VALUE), true, false)));

        tfDataAreaProperty.setModelAndKey(dpSectionModel, "keyDataAreaProperty");
        tfDataAreaLastRowProperty.setModelAndKey(dpSectionModel, "keyDataAreaLastRowProperty");
        cbDefineLastRowProperty.setModelAndKey(dpSectionModel, "keyDefineLastRowProperty");

        // Grouping makes the two buttons exclusive in the UI, matching the single model key they
        // share.
        LNSwingUtilities.groupRadioButtons(firstWorkSheetRadioButton, chooseWorkSheetRadioButton);

        InnerFormPanel dataAreaPanel = new InnerFormPanel();
        // Grid of two columns and two rows: column 0 holds the caption or checkbox, column 1 the
        // matching field; row 0 is the top-left cell, row 1 the optional last row.
        FormLayout dataAreaLayout = FormLayout.createEmbeddedDefault(dataAreaPanel);
        dataAreaLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Obere linke Zelle:")), FormLayout.LABEL_WEST);
        dataAreaLayout.add(1, 0, tfDataAreaProperty);
        dataAreaLayout.add(0, 1, cbDefineLastRowProperty);
        dataAreaLayout.add(1, 1, tfDataAreaLastRowProperty);
        // The hide mode is set explicitly because the last-row field in this grid is hidden and
        // shown by a listener below; the sheets grid gets the same setting for its sheet name
        // field.
        dataAreaLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        InnerFormPanel sheetsPanel = new InnerFormPanel();
        FormLayout sheetsLayout = FormLayout.createEmbeddedDefault(sheetsPanel);
        sheetsLayout.add(0, 0, chooseWorkSheetRadioButton);
        sheetsLayout.add(1, 0, tfSheetNameProvider);
        sheetsLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // The first-sheet button sits above the sheets panel, whose own radio button is followed
        // by the name field, so the two choices appear as one vertical radio list.
        panel.addRow(LNLabel.createInnerHeadline((Data) UIText.DE("Arbeitsblatt:")),
                new DefaultMainComponent(
                        InnerFormPanel.createWithVerticalRadioButtonsLayout(firstWorkSheetRadioButton, sheetsPanel)),
                FormLayout.WEST);
        panel.addRow(LNLabel.createInnerHeadline((Data) UIText.DE("Datenbereich:")),
                new DefaultMainComponent(dataAreaPanel), FormLayout.WEST);

        dpSectionModel.registerAndExecutePropertyChangeListener("keyChooseSheetNameProperty",
                event -> tfSheetNameProvider.setVisible(((Bool) event.getNewValue()).isTrue()));

        dpSectionModel.registerAndExecutePropertyChangeListener("keyDefineLastRowProperty",
                event -> tfDataAreaLastRowProperty.setVisible(((Bool) event.getNewValue()).isTrue()));
    }

    /** The {@link ExcelSheetProviderPanelBuilder} */
    public static final RowBuilder ROW_BUILDER = new ExcelSheetProviderPanelBuilder();
}
