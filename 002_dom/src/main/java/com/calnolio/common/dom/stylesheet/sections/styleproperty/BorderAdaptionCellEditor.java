/*
 * Table cell editor for BorderAdaption values. Content that is not a BorderAdaption is treated as
 * null, and null or empty adaptions count as empty. Editing opens the border adaption dialog
 * through BorderAdaptionDialogCreator, built from the adaptable property this editor holds. The
 * label, mode and createDisabled arguments are not passed on, so that dialog always opens in
 * Mode.WRITE.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderAdaption;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Cell editor for a BorderAdaption.
 */
public class BorderAdaptionCellEditor extends ComplexDataCellEditor<BorderAdaption> {

    /**
     * Supplies the resource value, base value and adaption the dialog edits against. It is set
     * once and used for every dialog this editor opens.
     */
    private final AdaptableStyleProperty adaptableProperty;

    /**
     * Constructs a new BorderAdaptionCellEditor
     *
     * @param adaptableProperty The adaptable style property, must not be {@code null}.
     */
    public BorderAdaptionCellEditor(final DOMUIContext context, @NotNull final AdaptableStyleProperty adaptableProperty) {
        super(context);
        this.adaptableProperty = adaptableProperty;
    }

    /**
     * Non-BorderAdaption content maps to null in getValidContent and so counts as empty, just like
     * an adaption whose isEmpty is true.
     */
    public boolean isEmptyContent(Object content) {
        final BorderAdaption adaption = getValidContent(content);
        return (adaption == null || adaption.isEmpty());
    }

    @Override
    protected ComplexDataResult<BorderAdaption> showDialog(UIContext context, @NotNull Data label, Mode dialogMode,
            boolean createDisabled, BorderAdaption initialContent) {
        // Only the property and the initial content reach the dialog; a null initialContent leaves
        // the dialog's panel at the property's own adaption.
        return BorderAdaptionDialogCreator.showDialog(adaptableProperty, context, initialContent);
    }

    @Override
    protected BorderAdaption getValidContent(Object content) {
        return (content instanceof BorderAdaption) ? (BorderAdaption) content : null;
    }
}
