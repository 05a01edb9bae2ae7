/*
 * Shows one selection field for the column type, bound to the keyColumnType property of the given
 * section model, and keeps a usable flag of its own that isUsable reports back.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;

public class ColumnTypeChooser extends InnerFormPanel implements Usable {

    private static final long serialVersionUID = 6815078406863931518L;

    private boolean               usable = true;

	public ColumnTypeChooser(DOMDPSectionModel sectionModel) {

		SelectionField  selection = SelectableListSelectionField.createSelectableListSelectionField(ColumnType.getColumnTypes(), sectionModel, "keyColumnType");

        // The inner field is made usable and active once here; setUsable on this panel only stores
        // the panel's own flag.
        selection.setUsable(true);
        selection.activate();

        FormLayout  layout = FormLayout.createEmbeddedDefault(this);

        layout.add(0, 0, selection);

	}

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    @Override
    public boolean isUsable() {
        return this.usable;
    }

}
