/*
 * Adds two form rows, one for a minimum and one for a maximum bound. Each row has an activation
 * check box, a value field bound to the value key and an "Inklusive" check box bound to the
 * inclusive key. Ticking the activation box shows both fields and sets a numeric value to zero in
 * its own type. Clearing it hides them, sets the value to NIL and resets the inclusive flag to
 * false. Both rows are filed under getRowKey(), which decides for which constraint configuration
 * type the tab shows them.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.num.Int64;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.MIN_MAX;
import static com.calnolio.lisa.widgets.LNLabel.createCaption;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Builder to add rows to define a min and a max value.
 */
public class MinMaxConstraintRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        addMinMaxRow(DE("Minimum:"), ideContext, sectionModel, "minValue", "includeMinValue", rowPanel);
        addMinMaxRow(DE("Maximum:"), ideContext, sectionModel, "maxValue", "includeMaxValue", rowPanel);
    }

    /**
     * Row key for both bound rows. The configuration tab shows them only while its current
     * constraint configuration type is this key. NumericConstraintRowBuilder overrides it.
     */
    protected ConstraintConfigurationType getRowKey() {
        return MIN_MAX;
    }

    /**
     * Builds one bound row. valueKey holds the bound value and inclusiveKey the flag for whether
     * the bound itself is allowed, for example "minValue" with "includeMinValue".
     */
    private void addMinMaxRow(@NotNull Data label, IDEContext ideContext, IDEDPSectionModel sectionModel, String valueKey, String
            inclusiveKey, IDERowPanel rowPanel) {
        PanelDataField pdfValue = new PanelDataField(ideContext);
        pdfValue.setModelAndKey(sectionModel, valueKey);

        PanelDataField pdfInclusive = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        pdfInclusive.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Inklusive")));
        pdfInclusive.setModelAndKey(sectionModel, inclusiveKey);

        // The activation box carries no text of its own. The row caption passed in as label names
        // the bound.
        LNCheckBox activationCb = new LNCheckBox();
        // Deferred rather than run now, so the check box takes the value field's height after the
        // current construction code has finished.
        LNSwingUtilities.invokeLater(() -> activationCb.setMinimumHeightLike(pdfValue));
        activationCb.addActionListener(e -> {
            pdfValue.setVisible(activationCb.isSelected());
            pdfInclusive.setVisible(activationCb.isSelected());

            // reset value
            Data val = sectionModel.getValue(valueKey);
            // Reset only when the stored value is numeric, since both the zero and the NIL come
            // from that value's own data type. For any other value, neither the value nor the
            // inclusive flag is touched.
            if (val instanceof NumericData) {
                // Take a value whose numeric type is T. Ticking stores Int64.ZERO converted to T,
                // which is zero in T. Unticking stores T's NIL, so the key keeps type T either
                // way.
                sectionModel.set(valueKey, activationCb.isSelected()
                        ? val.getDataType().convert(Int64.ZERO)
                        : val.getDataType().NIL());
                // Clearing a bound also clears its inclusive flag, so a disabled bound keeps no
                // leftover flag.
                if (! activationCb.isSelected()) {
                    sectionModel.set(inclusiveKey, Bool.FALSE);
                }
            }
        });

        // initial state
        boolean isSelected = !sectionModel.<Data>get(valueKey).isNIL();
        // A non-NIL stored value means the bound is set, so the box starts ticked and both fields
        // start visible. The value under valueKey must not be null here, or isNIL fails.
        activationCb.setSelected(isSelected);
        pdfValue.setVisible(isSelected);
        pdfInclusive.setVisible(isSelected);

        // The activation box, value field and inclusive box sit side by side in one main
        // component.
        Component component = InnerFormPanel.createWithHorizontalEmbeddedDefault(activationCb, pdfValue, pdfInclusive);
        rowPanel.addRow(getRowKey(),
                createCaption(label),
                new DefaultMainComponent(component),
                WEST);
    }
}
