/*
 * Builds a detail-panel section in which the user picks the base data type of a user-defined type,
 * and adds UserDefinedDataTypeConfigTab as its first tab. The picker writes to "baseDataTypeKey"
 * in the shared section model, which the tab listens to in order to reset and redraw its
 * configuration. A validator rejects any pick whose base type's NIL value is not DataConstrainable
 * by throwing a SelectionException.
 */
package com.calnolio.common.dom.base.section.datatype;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Dimension;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstrainable;
import ln.base_data.i18n.UIText;

/**
 * Detailpanel Section for selecting the base data type and a configuration tab for these properties.
 */
public class UserDefinedDataTypeDPSection extends DefaultDOMDPSection {


    /**
     * The superclass sets up the section model and general panel before the selection field and
     * tab are added.
     */
    public UserDefinedDataTypeDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode, HelpID tocID, DOMGUIController.Options... options) {
        super(context, sectionModel, tocID, mode, options);

        buildSelectionField(mode);
    }

    private void buildSelectionField(DOMGUIController.Mode mode) {
        // only static data types are offered; the base data type has to be constrainable
        DataTypeTreeSelectionField.DataTypeSelectionValidator validator = p -> {
            final DataType baseType = p.getDataType().getBaseDataType();
            try {
                if (!(baseType.NIL() instanceof DataConstrainable)) {
                    throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie einen konfigurierbaren Datentyp!"));
                }
            } catch (SelectionException e) {
                throw passThrough(e);
            }
        };

        final DataTypeTreeSelectionField baseTypeSelection = DataTypeTreeSelectionField.createForStaticDataTypes(getDPSectionModel(),
                "baseDataTypeKey", validator);
        baseTypeSelection.activate();
        // Keeps the field's current minimum height and sets its minimum width to 100.
        baseTypeSelection.setMinimumSize(new Dimension(100, (int)baseTypeSelection.getMinimumSize().getHeight()));
        addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Basiert auf:")), FormAlignment.LABEL_WEST, baseTypeSelection, FormAlignment.WEST);
        // The tab shares this section's model and is inserted at index 0, so picks made in the
        // field above reach its "baseDataTypeKey" listener.
        insertTab(0, new UserDefinedDataTypeConfigTab(getUiContext(), getDPSectionModel()));
    }

    /**
     * Returns its argument unchanged, so the validator rethrows the original exception.
     */
    private static SelectionException passThrough(SelectionException e) {
        return e;
    }
}
