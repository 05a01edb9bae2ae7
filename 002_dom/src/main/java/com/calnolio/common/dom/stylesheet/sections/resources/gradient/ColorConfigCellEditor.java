/*
 * Edits one color configuration in a table cell by opening the color dialog. The editor is built
 * per cell with that cell's current color, which becomes the dialog's starting value. The content
 * passed in by the cell editing flow replaces it when it is not null.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import javax.swing.JComponent;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class ColorConfigCellEditor extends ComplexDataCellEditor<LNColorConfig> {

    /**
     * Color of the cell this editor was created for; it seeds the dialog model, and content counts
     * as empty only when it is null, whatever the cell holds.
     */
    private final LNColorConfig config;
    private final DOMUIContext context;

    ColorConfigCellEditor(DOMUIContext uiContext, LNColorConfig colorConfig) {
        super(uiContext);
        this.config = colorConfig;
        this.context = uiContext;
    }

    @SuppressWarnings({"ReturnOfNull"})
    @Override
    public JComponent getEditorComponent(Object c) {
        return null;
    }

    @SuppressWarnings({"ReturnOfNull"})
    @Override
    public Object getCellPaintContent(Object o) {
        return null;
    }

    @Override
    public boolean isEmptyContent(Object o) {
        return config == null;
    }

    @Override
    protected ComplexDataResult<LNColorConfig> showDialog(UIContext uiContext, @NotNull Data title, Mode mode, boolean editable, LNColorConfig content) {
        // Uses the context stored at construction instead of the one passed in, and always opens
        // the dialog as editable.
        return ColorConfigDialog.showDialog(context, true, mode, config, content);
    }

    @Override
    protected LNColorConfig getValidContent(Object c) {
        return (LNColorConfig) c;
    }
}
