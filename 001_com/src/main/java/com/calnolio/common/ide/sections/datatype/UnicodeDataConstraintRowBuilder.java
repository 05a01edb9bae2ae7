/*
 * Adds two rows under the UNICODE constraint type. The first is an Int32 length field bound to
 * "textLength", with lower bound 0. The second is a check box bound to "fillWithSpaces". Both rows
 * share the UNICODE key, so the configuration tab shows or hides them as one group.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.UNICODE;
import static com.calnolio.lisa.widgets.LNLabel.createCaption;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Builder to add rows to define the length and the space filling for a Unicode text DataType.
 */
public class UnicodeDataConstraintRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // Same type and constraint as the text length builder's field: Int32, lower bound 0
        // inclusive, upper bound Int32.NIL.
        PanelDataField textLength = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint<>(Int32.valueOf(0), true, Int32.NIL, true)));
        textLength.setModelAndKey(sectionModel, "textLength");

        rowPanel.addRow(UNICODE,
                createCaption(DE("Länge:")),
                new DefaultMainComponent(textLength),
                WEST);

        // A Bool-typed field rendered as a check box through the rendering hint, with its text
        // given by the hint.
        PanelDataField fillWithSpaces = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf(Bool.TYPE));
        fillWithSpaces.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Mit Leerzeichen auffüllen")));
        fillWithSpaces.setModelAndKey(sectionModel, "fillWithSpaces");

        // Passes no caption. With a null label, the tab records only the check box for this key,
        // and the check box text serves as its caption.
        rowPanel.addRow(UNICODE,
                null,
                new DefaultMainComponent(fillWithSpaces),
                WEST);
    }
}
