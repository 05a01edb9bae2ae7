/*
 * Builds one form row that shows the program URI in a URI-typed field, with a copy button beside
 * it. The field is bound to the "propertyProgramID" key of the section model. The row's usability
 * callback keeps that field from being made usable, while the copy button still reads its value.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.HorizontalRowComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;

public class ProgramIDRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField uriField = new PanelDataField(context, UserDefinedDataType.valueOf(URI.TYPE));
        uriField.setModelAndKey(model, "propertyProgramID");

        LNLabel uriLabel = LNLabel.createCaption(UIText.DE("URI:"));

        LNButton  copyToClipboardBtn = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16, UIText.DE("In die Zwischenablage kopieren"));
        // The listener reads the field at the moment of the click, converts that value through the
        // VarChar type and puts its string value on the clipboard, so the clipboard always gets
        // the value shown at that time.
        copyToClipboardBtn.addActionListener((ActionEvent e) ->
                new StringClipboardContent(((VarChar) VarChar.TYPE.convert(uriField.getData())).stringValue()).toClipboard()
        );
        panel.addRow(uriLabel, new HorizontalRowComponent(uriField, copyToClipboardBtn), FormAlignment.HORIZONTAL_FILL);

        // The callback returns false for the URI field whatever state is propagated, and passes
        // the propagated state through unchanged for every other component, including the copy
        // button.
        panel.registerUsabilityCallback((component, s) -> component != uriField && s);
    }
}
