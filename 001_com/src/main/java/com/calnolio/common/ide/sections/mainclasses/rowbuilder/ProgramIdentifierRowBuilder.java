/*
 * Builds the app ID and version rows of a main class section: a nested form with developer
 * account, identifier and variant fields, then a separate row for the version number. Each field
 * is bound to its own property key on the section model, so edits and generated values pass
 * through that model. The generate button writes an ID produced by the current node into the
 * identifier property. The usability callback keeps the account and identifier fields from being
 * made usable.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.HorizontalRowComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionEvent;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

public class ProgramIdentifierRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {

        //App-ID
        LNLabel developerAccountLabel = LNLabel.createCaption(UIText.DE("Entwicklerkonto:"));
        PanelDataField developerAccountField = new PanelDataField(context, UserDefinedDataType.valueOf(VarChar.TYPE));
        developerAccountField.setModelAndKey(model, "propertyDeveloperAccount");

        LNLabel programIdentifierLabel = LNLabel.createCaption(UIText.DE("Schlüssel:"));
        PanelDataField programIdentifierField = new PanelDataField(context, UserDefinedDataType.valueOf(Identifier.TYPE));
        programIdentifierField.setModelAndKey(model, "propertyProgramIdentifier");

        LNButton generatePrgIdentifierButton = LNButton.createToolbarButton(Text.NIL, Symbol.ENTRY_GENERATOR_16, UIText.DE("App-ID erzeugen"));
        // The current node must be an AbstractMainClass, or the cast throws when the button is
        // clicked. The new ID is written with model.set rather than into the field, so the bound
        // identifier field takes its value from the model.
        generatePrgIdentifierButton.addActionListener((ActionEvent e) -> model.set("propertyProgramIdentifier", ((AbstractMainClass) model.getCurrentNode()).generateAppID()));

        HorizontalRowComponent identifierWithGenerateButton = new HorizontalRowComponent(programIdentifierField, generatePrgIdentifierButton);

        LNLabel programVariantLabel = LNLabel.createCaption(UIText.DE("Variante:"));
        // The variant accepts Int32 values from 0 upward, with 0 inclusive, so a value such as -1
        // falls outside the constraint. Int32.NIL is passed as the upper bound.
        PanelDataField programVariantField = new PanelDataField(context,
                UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(0), true, Int32.NIL, true)));
        programVariantField.setModelAndKey(model, "propertyProgramVariant");

        //Version
        PanelDataField versionField = new PanelDataField(context,
                UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(0), true, Int32.NIL, true)));
        versionField.setModelAndKey(model, "propertyProgramVersion");

        //layout app id form panel elements
        InnerFormPanel appIDPanel = new InnerFormPanel();
        // All three app ID inputs share this embedded layout. Column 0 holds the captions and
        // column 1 the inputs, with rows 0, 1 and 2 for account, identifier and variant.
        FormLayout appIDPanelLayout = FormLayout.createEmbeddedDefault(appIDPanel);
        appIDPanelLayout.add(0, 0, developerAccountLabel);
        appIDPanelLayout.add(1, 0, developerAccountField);

        appIDPanelLayout.add(0, 1, programIdentifierLabel);
        // getComponent unwraps the field-plus-button pair so the pair fits into a single layout
        // cell.
        appIDPanelLayout.add(1, 1, identifierWithGenerateButton.getComponent());

        appIDPanelLayout.add(0, 2, programVariantLabel);
        appIDPanelLayout.add(1, 2, programVariantField);

        // The nested app ID panel fills its row horizontally, while the version field in the next
        // row stays aligned west.
        panel.addRow(LNLabel.createCaption(UIText.DE("App-ID:")), new HorizontalRowComponent(appIDPanel), FormAlignment.HORIZONTAL_FILL);
        panel.addRow(LNLabel.createCaption(UIText.DE("Versionsnummer:")), new DefaultMainComponent(versionField), FormAlignment.WEST);

        // Only the account and identifier fields are forced unusable. The variant, the version and
        // the generate button follow the propagated state, so the identifier can still change
        // through the button while its field stays unusable.
        panel.registerUsabilityCallback((component, s) -> component != developerAccountField && component != programIdentifierField && s);
    }
}
