/*
 * List editor model for the rows of a gradient. Each row is a GradientConfigContainer with a start
 * color, an end color and a proportion, held in the list from getList and shared by the three
 * columns (from, to, proportion). New rows come from addEmptyRow, which continues from the
 * previous row's end color, or from insertRow, which starts from a given color; both fire a model
 * change. A footer row shows the summed relative proportion under the proportion column.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigContainer;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientProportion;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradientConfigListEditorModel extends AbstractColumnBasedPanelModelListEditorModel<GradientConfigContainer> implements ListEditor.AddEmptyRowHandler {

    private final List<Column> columns = new ArrayList<Column>();
    private final DOMUIContext context;
    private final LNCellFormat footerFormat = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();
    private final boolean editable;

    protected GradientConfigListEditorModel(PanelModel panelModel, DOMUIContext uiContext, String key, boolean editable) {
        super(panelModel, 0, key);
        columns.add(new ColorGradientColorColumn(uiContext, ColorGradientColorColumn.ColorColumnName.FROM, getList(), editable));
        columns.add(new ColorGradientColorColumn(uiContext, ColorGradientColorColumn.ColorColumnName.TO, getList(), editable));
        columns.add(new ProportionColumn(getList(), editable));
        this.context = uiContext;
        setHasFooterRow(true);
        this.editable = editable;
    }


    public void addEmptyRow(int rowIndex) {
        // The new row starts where row rowIndex ends, so the gradient stays continuous.
        LNColorConfig startcolor = getList().get(rowIndex).getEndColor().cloneConfig();
        LNColorConfig endColor;
        // Appending after the last row gives a fresh default end color. Inserting between rows
        // gives a solid segment whose end equals its start.
        if ((rowIndex + 1) >= getList().size()) {
            endColor = new LNColorConfig();
        } else {
            endColor = startcolor.cloneConfig();
        }
        // The new row gets the relative share that is left: with existing relative proportions 30
        // and 50 it receives 20, and once they reach 100 it receives 0.
        getList().add(rowIndex + 1, new GradientConfigContainer(startcolor, endColor, new LNGradientProportion(getRemainingProportion(), false)));
        fireModelChanged();
    }

    @Override
    public void insertRow(int rowIndex, Object data) {
        LNColorConfig endColor = new LNColorConfig();
        LNColorConfig startColor = (LNColorConfig) data;
        // A row inserted from a color gets a relative proportion of 100, whatever the other rows
        // hold.
        getList().add(rowIndex, new GradientConfigContainer(startColor, endColor, new LNGradientProportion(100.0F, false)));
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        LNCellFormat result = new LNCellFormat();
        if (editable)
            result.setCellEditor(new ColorConfigCellEditor(context, new LNColorConfig()));
        return result;
    }

    @Override
    public Object getFooterValue(int column) {
        // Index 2 is the proportion column, the third one added in the constructor; the other
        // footer cells stay empty.
        if (column != 2) {
            return null;
        }
        int proportionSum = getProportionSum();
        return proportionSum + "%";
    }

    @Override
    public LNCellFormat getFooterCellFormat(int column) {
        return footerFormat;
    }

    @Override
    protected List<? extends Column> getColumnList() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * Rows with absolute proportions are left out. The sum is capped at 100, so relative values 70
     * and 50 show as 100%.
     */
    private int getProportionSum() {
        int retval = 0;
        for (GradientConfigContainer gradientConfigContainer : getList()) {
            if (!gradientConfigContainer.getProportion().isAbsolute()) {
                retval += gradientConfigContainer.getProportion().getProportionValue();
            }
        }
        return Math.min(100, retval);
    }

    private int getRemainingProportion() {
        int retval = 0;
        for (GradientConfigContainer gradientConfigContainer : getList()) {
            if (!gradientConfigContainer.getProportion().isAbsolute()) {
                retval += gradientConfigContainer.getProportion().getProportionValue();
            }
        }
        // This result is capped below at 0, so a relative sum of 120 gives 0.
        return Math.max(0, 100 - retval);
    }
}
