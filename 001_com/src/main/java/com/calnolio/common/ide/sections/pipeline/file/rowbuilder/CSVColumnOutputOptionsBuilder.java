/*
 * Builds the output-option rows of the CSV column-format section. The first row holds a
 * time-format combo box. The second holds a value-delimiter checkbox with a standard/custom radio
 * choice and a quote-all choice. The third holds an escape-character checkbox with its own
 * standard/custom choice. Every control reads and writes a key of the section model, and
 * property-change listeners keep the sub-panels and the custom flags consistent with their
 * checkboxes. All input components are collected in one list so that a single call at the end can
 * bind their usability to the connection type.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.csv.TimeFormat;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

public class CSVColumnOutputOptionsBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        // Collects every input control of the three rows; any control added later must be put in
        // this list before the bindUsabilityList call at the end, or its usability will not follow
        // the connection type.
        List<JComponent> usabilityList = new ArrayList<>();

        LNLabel caption = LNLabel.createCaption(UIName.DE("Format von Zeitwerten:"));
        // The combo model is bound to the model key "propertyTimeFormat", and its items are every
        // constant of TimeFormat in declaration order.
        PanelComboBoxModel timeFormatModel = new PanelComboBoxModel(model, "propertyTimeFormat");
        timeFormatModel.setItemList(TimeFormat.values());
        ListSelectionField timeFormatField = new ListSelectionField(timeFormatModel);
        usabilityList.add(timeFormatField);

        // Unlike the DefaultMainComponent rows below, this main component forwards activate and
        // deactivate to the combo model, tying the model to the row's lifecycle.
        rowPanel.addRow(CSVColumnFormatRowKey.OUTPUT_OPTIONS, caption, new RowMainComponent() {
            @Override
            public Component getComponent() {
                return timeFormatField;
            }

            @Override
            public void activate() {
                timeFormatModel.activate();
            }

            @Override
            public void deactivate() {
                timeFormatModel.deactivate();
            }
        }, FormAlignment.WEST);

        // A Bool field rendered as a labelled checkbox; it switches the whole delimiter block
        // through "useColumnValueDelimiter".
        PanelDataField valueDelimiterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(valueDelimiterField, UIName.DE("Spalteninhaltsbegrenzer"));
        valueDelimiterField.setModelAndKey(model, "useColumnValueDelimiter");

        // Free-text field for a custom delimiter; it is attached to the "custom" radio button
        // below and stores into "columnValueDelimiter".
        PanelDataField customValueDelimiterField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        customValueDelimiterField.setModelAndKey(model, "columnValueDelimiter");

        // The radio group writes a Bool into "customColumnValueDelimiter": FALSE means the
        // standard double quote, and TRUE means custom, with the text field beside that button.
        RadioButtonPanelBuilder valueDelimiterBuilder = new RadioButtonPanelBuilder(model, "customColumnValueDelimiter");
        valueDelimiterBuilder.addRadioButton(UIName.DE("Standard ( \" )"), Bool.FALSE, null);
        valueDelimiterBuilder.addRadioButton(UIName.DE("benutzerdefiniert"), Bool.TRUE, customValueDelimiterField);
        valueDelimiterBuilder.fillUsableComponentList(usabilityList);

        InnerFormPanel valueDelimiterRadioButtonPanel = valueDelimiterBuilder.build();

        usabilityList.add(valueDelimiterField);
        usabilityList.add(customValueDelimiterField);

        // The radio group writes "propertyQuoteAll": FALSE quotes only columns holding strings,
        // and TRUE quotes all columns.
        RadioButtonPanelBuilder quoteAllBuilder = new RadioButtonPanelBuilder(model, "propertyQuoteAll");
        quoteAllBuilder.addRadioButton(UIName.DE("Nur Spalten mit Zeichenketten"), Bool.FALSE, null);
        quoteAllBuilder.addRadioButton(UIName.DE("Alle Spalten"), Bool.TRUE, null);
        quoteAllBuilder.fillUsableComponentList(usabilityList);

        InnerFormPanel rightValueDelimiterPanel = quoteAllBuilder.build();

        InnerFormPanel valueDelimiterPanel = new InnerFormPanel();
        FormLayout valueDelimiterLayout = FormLayout.createEmbeddedDefault(valueDelimiterPanel);
        valueDelimiterLayout.add(0, 0, valueDelimiterRadioButtonPanel);

        // The quote-all panel gets its own embedded layout so that a block-size horizontal gap
        // precedes it; it then fills the second cell of valueDelimiterPanel, after the delimiter
        // radio panel.
        InnerFormPanel rightValueDelimiterFormPanel = new InnerFormPanel();
        FormLayout rightValueDelimiterLayout = FormLayout.createEmbeddedDefault(rightValueDelimiterFormPanel);
        rightValueDelimiterLayout.add(0, 0, rightValueDelimiterPanel);
        rightValueDelimiterLayout.setHorizontalGapBefore(0, FormGap.BLOCK_GAP);

        valueDelimiterLayout.add(0, 1, rightValueDelimiterFormPanel);
        valueDelimiterLayout.addColumnToFillIfSpaceAvailable(0);

        // When the checkbox is off, both the delimiter choice and the quote-all choice are hidden,
        // and the custom flag is forced to FALSE; the listener below reacts to that flag.
        model.registerAndExecutePropertyChangeListener("useColumnValueDelimiter", evt -> {
            boolean value = ((Bool) model.get("useColumnValueDelimiter")).booleanValue();
            valueDelimiterPanel.setVisible(value);
            if (!value) {
                model.set("customColumnValueDelimiter", Bool.FALSE);
            }
        });
        // Whenever the custom flag becomes FALSE, the text field is reset to a single double
        // quote. For example, if ';' was typed under "custom" and "Standard" is then chosen, the
        // field holds '"' again, matching the label of the standard button.
        model.registerAndExecutePropertyChangeListener("customColumnValueDelimiter", evt -> {
            if (!((boolean) ((Bool) evt.getNewValue()).booleanValue())) {
                // if custom is not defined, then the default is enforced
                customValueDelimiterField.setData(VarChar.valueOf(String.valueOf('"')));
            }
        });
        // The row predicate ANDs the incoming enabled flag with the current checkbox value, so
        // enabled=true with the box unchecked yields false.
        rowPanel.addRow(CSVColumnFormatRowKey.OUTPUT_OPTIONS,
                enabled -> enabled
                        && ((boolean) ((Bool) model.get("useColumnValueDelimiter")).booleanValue()),
                new DefaultMainComponent(valueDelimiterField), new DefaultMainComponent(valueDelimiterPanel), FormAlignment.NORTHWEST
        );

        // The escape block repeats the delimiter pattern with the keys "useEscapeCharacter",
        // "escapeCharacter" and "customEscapeCharacter", but without a quote-all choice, so the
        // radio panel itself serves as the right-hand component.
        PanelDataField escapeField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(escapeField, UIName.DE("Escape-Zeichen"));
        escapeField.setModelAndKey(model, "useEscapeCharacter");

        PanelDataField customEscapeField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        customEscapeField.setModelAndKey(model, "escapeCharacter");

        RadioButtonPanelBuilder escapeMarkBuilder = new RadioButtonPanelBuilder(model, "customEscapeCharacter");
        escapeMarkBuilder.addRadioButton(UIName.DE("Standard ( \" )"), Bool.FALSE, null);
        escapeMarkBuilder.addRadioButton(UIName.DE("benutzerdefiniert"), Bool.TRUE, customEscapeField);
        escapeMarkBuilder.fillUsableComponentList(usabilityList);

        InnerFormPanel escapePanel = escapeMarkBuilder.build();

        usabilityList.add(escapeField);
        usabilityList.add(customEscapeField);

        // Unchecking hides the radio panel and forces the custom flag to FALSE.
        model.registerAndExecutePropertyChangeListener("useEscapeCharacter", evt -> {
            boolean value = ((Bool) model.get("useEscapeCharacter")).booleanValue();
            escapePanel.setVisible(value);
            if (!value) {
                model.set("customEscapeCharacter", Bool.FALSE);
            }
        });
        // A FALSE custom flag restores the standard double quote in the escape field.
        model.registerAndExecutePropertyChangeListener("customEscapeCharacter", evt -> {
            if (!((boolean) ((Bool) evt.getNewValue()).booleanValue())) {
                // if custom is not defined, then the default is enforced
                customEscapeField.setData(VarChar.valueOf(String.valueOf('"')));
            }
        });
        // Same predicate shape as the delimiter row, keyed on "useEscapeCharacter".
        rowPanel.addRow(CSVColumnFormatRowKey.OUTPUT_OPTIONS,
                enabled -> enabled
                        && ((boolean) ((Bool) model.get("useEscapeCharacter")).booleanValue()),
                new DefaultMainComponent(escapeField), new DefaultMainComponent(escapePanel), FormAlignment.NORTHWEST
        );

        // Binds the usability of every collected control, including the radio buttons added by the
        // fillUsableComponentList calls, in one step.
        ConnectionTypeUsability.bindUsabilityList(rowPanel, model, usabilityList);
    }

}
