package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cell editor for a ColorAdaption.
 */
public class ColorAdaptionCellEditor extends ComplexDataCellEditor<ColorAdaption> {

    private final AdaptableStyleProperty adaptableProperty;
    /**
     * Exactly one source is used: either adaptableProperty, or colorConfig together with adaption,
     * depending on the constructor.
     */
    private final ColorConfigElement colorConfig;
    private final ColorAdaption adaption;
    private final LNLabel label = LNLabel.createEmptyText();

    /**
     * Constructs a new ColorAdaptionCellEditor
     *
     * @param adaptableProperty The AdaptableStyleProperty, must not be {@code null}.
     */
    public ColorAdaptionCellEditor(final DOMUIContext context, @NotNull final AdaptableStyleProperty adaptableProperty) {
        super(context);
        this.adaptableProperty = adaptableProperty;
        // With this constructor showDialog takes the paint builder and the original adaption from
        // the property.
        colorConfig = null;
        adaption = null;
    }

    /**
     * Constructs a new ColorAdaptionCellEditor
     *
     * @param context     The used context. Must not be {@code null}.
     * @param colorConfig The ColorConfigElement, must not be {@code null}.
     * @param adaption    The ColorAdaption.
     */
    ColorAdaptionCellEditor(final DOMUIContext context, @NotNull final ColorConfigElement colorConfig, final ColorAdaption adaption) {
        super(context);
        // A null adaptableProperty makes showDialog take the colorConfig branch.
        this.adaptableProperty = null;
        this.colorConfig = colorConfig;
        this.adaption = adaption;
    }

    /**
     * Content that is not a ColorAdaption counts as empty, the same as null or an adaption with no
     * entries.
     */
    public boolean isEmptyContent(final Object content) {
        final ColorAdaption adaption = getValidContent(content);
        return (adaption == null || adaption.isEmpty());
    }

    @Override
    public JComponent getEditorComponent(final Object content) {
        // One shared label is reused for every call, so each call overwrites the previous text.
        label.setText((content != null) ? Text.safeValueOf(content.toString()) : Text.NIL);
        return label;
    }

    public Object getCellPaintContent(final Object content) {
        return content;
    }

    public Object getPreferredWidthContent(final Object content) {
        // Null content gives an empty string, so width is measured on text and never on null.
        return (content == null) ? "" : content.toString();
    }

    @Override
    protected ComplexDataResult<ColorAdaption> showDialog(UIContext context, @NotNull Data label, Mode dialogMode,
            boolean createDisabledButtons, ColorAdaption initialContent) {
        // The path is chosen by which constructor was used; the colorConfig path requires
        // colorConfig to be non-null.
        if (adaptableProperty != null) {
            return ColorAdaptionDialogBuilder.showDialog(context, adaptableProperty, dialogMode, initialContent);
        } else {
            return ColorAdaptionDialogBuilder.showDialog(context, colorConfig.getPaintBuilder(), adaption, dialogMode,
                    initialContent);
        }
    }

    @Override
    protected ColorAdaption getValidContent(final Object content) {
        return (content instanceof ColorAdaption) ? (ColorAdaption) content : null;
    }

    private static final class ColorAdaptionDialogBuilder extends AbstractComplexDataDialogBuilder<ColorAdaption> {

        private final ColorAdaptionPanel adaptionPanel;
        private static final Data title = UIText.DE("Anpassungen");

        /**
         * Shows the dialog to edit the ColorAdaption of the AdaptableStyleProperty
         *
         * @param context   The UIContext, may be {@code null}.
         * @param property  The AdaptableStyleProperty, must not be {@code null}.
         * @param dialogMode The dialog mode.
         * @param adaption  The initial adaption, may be {@code null}.
         */
        public static ComplexDataResult<ColorAdaption> showDialog(final UIContext context, final AdaptableStyleProperty property,
                Mode dialogMode, ColorAdaption adaption) {
            // The property's current adaption is the original the panel starts from; a non-null
            // adaption argument then overrides what is shown.
            return showDialog(context, paintBuilderOf(property), (ColorAdaption) property.getAdaption(), dialogMode, adaption);
        }

        /**
         * Shows the dialog to edit a ColorAdaption
         *
         * @param context      The UIContext, may be {@code null}.
         * @param paintBuilder The PaintBuilder, may be {@code null}.
         * @param originalAdaption The previous adaption.
         * @param dialogMode   The dialog mode.
         * @param adaption     The initial adaption, may be {@code null}.
         */
        public static ComplexDataResult<ColorAdaption> showDialog(final UIContext context, final PaintBuilder paintBuilder,
                                                                  ColorAdaption originalAdaption, Mode dialogMode, ColorAdaption adaption) {
            ColorAdaptionDialogBuilder dialog =
                    new ColorAdaptionDialogBuilder(context, paintBuilder, originalAdaption, dialogMode);
            // With null the panel keeps showing originalAdaption.
            if (adaption != null) {
                dialog.setData(adaption);
            }
            XOKCancelDialog bd = dialog.getBuilder(context, title, dialogMode, true).create();
            bd.show();
            // The data is returned even on cancel; callers must check the canceled flag.
            return new ComplexDataResult<>(bd.isCanceled(), dialog.getData());
        }

        private ColorAdaptionDialogBuilder(UIContext context, PaintBuilder paintBuilder, ColorAdaption originalAdaption,
                                           Mode dialogMode) {
            super(context, dialogMode);
            adaptionPanel = new ColorAdaptionPanel(paintBuilder, originalAdaption);
            // A fixed preferred size of 420 by 200 pixels is set for the panel.
            adaptionPanel.setPreferredSize(new Dimension(420, 200));
            layoutEditor();
        }

        /**
         * Returns the ColorAdaption of the ColorAdaptionPanel
         *
         * @return Returns the ColorAdaption of the ColorAdaptionPanel.
         */
        @Override
        protected ColorAdaption getData() {
            return adaptionPanel.getData();
        }

        /**
         * Sets the {@link ColorAdaption} for the {@link ColorAdaptionPanel}
         *
         * @param adaption The adaption.
         */
        @Override
        protected void setData(final ColorAdaption adaption) {
            adaptionPanel.setData(adaption);
        }

        @Nullable
        private static PaintBuilder paintBuilderOf(final AdaptableStyleProperty property) {
            final Object originalValue = property.getBaseValue();
            // A missing base value gives a null builder; a base value of another type fails here
            // with ClassCastException.
            return (originalValue == null) ? null : ((ColorConfigElement) originalValue).getPaintBuilder();
        }

        private void layoutEditor() {
            FormLayout.createDefault(getRootPanel()).add(0, 0, adaptionPanel);
        }
    }

}
