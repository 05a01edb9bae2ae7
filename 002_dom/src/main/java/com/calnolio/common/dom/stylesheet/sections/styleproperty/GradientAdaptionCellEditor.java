package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.GradientAdaption;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * A cell editor for a GradientAdaption, which displays a dialog (see {@link GradientAdaptionDialogCreator}) for configuring
 * the GradientAdaption.
 */
public class GradientAdaptionCellEditor extends ComplexDataCellEditor<GradientAdaption> {

    private final AdaptableStyleProperty adaptableProperty;

    /**
     * Creates a GradientAdaptionCellEditor cell editor.
     * @param domContext a DOM context for the UI
     * @param adaptableProperty the AdaptableStyleProperty whose gradient is adapted
     */
    public GradientAdaptionCellEditor(DOMUIContext domContext, AdaptableStyleProperty adaptableProperty) {
        super(domContext);
        this.adaptableProperty = adaptableProperty;
    }

    /**
     * Content that is not a GradientAdaption, or an adaption with nothing set, counts as empty.
     */
    public boolean isEmptyContent(Object content) {
        GradientAdaption adaption = getValidContent(content);
        return adaption == null || adaption.isEmpty();
    }

    @Override
    protected ComplexDataResult<GradientAdaption> showDialog(UIContext uiContext, @NotNull Data dialogCaption, Mode mode,
            boolean editable, GradientAdaption value) {
        // The caption, mode and editable arguments are not passed on; the dialog receives only the
        // property and the current value.
        return GradientAdaptionDialogCreator.showDialog(uiContext, adaptableProperty, value);
    }

    @Override
    protected GradientAdaption getValidContent(Object content) {
        // Any content that is not a GradientAdaption is treated as absent, never cast.
        return content instanceof GradientAdaption ? (GradientAdaption)content : null;
    }
}
