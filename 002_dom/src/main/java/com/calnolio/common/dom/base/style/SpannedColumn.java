package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;

/**
 * A Column that knows how many columns it wants to take in the parent layout.
 */
public interface SpannedColumn extends AbstractColumnBasedPanelModelListEditorModel.Column {

    /**
     *
     * @return the number of columns to span in the parent layout.
     */
    int getColumnSpanning();

}
