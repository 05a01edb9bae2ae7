package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.AbstractPanelTextArea;
import com.calnolio.lisa.panelwidgets.PanelDataArea;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

/**
 * Supplementary row for HTTP connections
 * Optional setting for the request body
 */
public class HTTPBodyRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel dpSectionModel) {

        //Body on/off checkbox
        final PanelDataField setBodyEnabledField = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
        // The checkbox is bound lazily through LateModelBinder keyed on "fileConnectionType", so
        // it only attaches to "propertyHTTPBodyEnabled" when the connection type offers the
        // HTTP_BODY row.
        BoolCheckBoxRenderingHint.setLabelText(setBodyEnabledField, UIName.DE("Body setzen"));
        LateModelBinder.bind(FilePipelineRowKey.HTTP_BODY, "fileConnectionType", setBodyEnabledField, dpSectionModel,
                "propertyHTTPBodyEnabled", PanelDataField::setModelAndKey);
        
        //Body text area
        final PanelDataArea bodyField = new PanelDataArea(UserDefinedDataType.valueOf(VarChar.TYPE)) {
            @Override
            public void setVisible(boolean visible) {
                // Shown with its row only while the body is enabled.
                super.setVisible(visible && ((Bool) dpSectionModel.get("propertyHTTPBodyEnabled")).booleanValue());
            }
        };
        // Four visible text lines for the request body.
        bodyField.setRows(4);
        LateModelBinder.bind(FilePipelineRowKey.HTTP_BODY, "fileConnectionType", bodyField, dpSectionModel,
                "propertyHTTPBody", AbstractPanelTextArea::setModelAndKey);

        //HTTP-Body visibility depends on checkbox state
        LateModelBinder.installChangeListener(FilePipelineRowKey.HTTP_BODY, "fileConnectionType", dpSectionModel,
                "propertyHTTPBodyEnabled", modelEvent -> bodyField.setVisible(((Bool) dpSectionModel.get("propertyHTTPBodyEnabled")).booleanValue()));

        //Row visible only for HTTP connections; the body field follows the checkbox
        rowPanel.addRow(FilePipelineRowKey.HTTP_BODY, bodyVisibilityCallback(dpSectionModel),
                new DefaultMainComponent(setBodyEnabledField), new DefaultActivatableMainComponent(bodyField), FormAlignment.HORIZONTAL_FILL);

    }

    /**
     * A row is shown only if usability allows it and the connection type is exactly HTTP; the
     * enabled flag holds the checkbox inside the row, so it does not hide the row itself.
     */
    private IDERowPanel.RowVisibilityCallback bodyVisibilityCallback(IDEDPSectionModel dpSectionModel) {
        return respectUsabilityState -> respectUsabilityState
                && dpSectionModel.get("fileConnectionType") == FileConnectionType.HTTP;
    }
}
