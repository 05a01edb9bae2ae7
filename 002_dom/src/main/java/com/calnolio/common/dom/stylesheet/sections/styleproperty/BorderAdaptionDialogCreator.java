package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderAdaption;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Modal dialog that edits the BorderAdaption of one AdaptableStyleProperty; callers use showDialog
 * and never the constructor.
 */
public final class BorderAdaptionDialogCreator extends AbstractComplexDataDialogBuilder<BorderAdaption> {

    private static final Data title = UIText.DE("Anpassung");
    private final LNScrollPane scrollPane;
    private final BorderAdaptionPanel adaptionPanel;

    /**
     * Creates the border adaption dialog for the given {@link AdaptableStyleProperty}
     *
     * @param adaptableProperty The adaptable property, must not be {@code null}.
     * @param context           The UIContext, may be {@code null}.
     * @return Returns a {@link ComplexDataResult} containing the edited content and a boolean if the dialog was canceled.
     */
    public static ComplexDataResult<BorderAdaption> showDialog(
            @NotNull final AdaptableStyleProperty adaptableProperty, final UIContext context, BorderAdaption initialContent) {

        BorderAdaptionDialogCreator dialog = new BorderAdaptionDialogCreator(adaptableProperty, context);
        // With null initial content the panel keeps the adaption that the property already holds.
        if (initialContent != null) {
            dialog.setData(initialContent);
        }
        XOKCancelDialog bd =
                dialog.getBuilder(context, title, Mode.WRITE, true).create();
        // show blocks until the dialog closes, so the result below reflects the user's final
        // edits.
        bd.show();
        // The data is returned even on cancel; callers must check the canceled flag before
        // applying it.
        return new ComplexDataResult<BorderAdaption>(bd.isCanceled(), dialog.getData());

    }

    private BorderAdaptionDialogCreator(@NotNull final AdaptableStyleProperty adaptableProperty, final UIContext context) {
        super(context, Mode.WRITE);

        // The resource value must be an LNBorderConfig, otherwise this cast throws
        // ClassCastException.
        final LNBorderConfig originalConfig =
                (LNBorderConfig) adaptableProperty.getResourceValue();
        // The context must be a DOMUIContext, otherwise this cast throws ClassCastException.
        adaptionPanel = new BorderAdaptionPanel(originalConfig, adaptableProperty, (DOMUIContext) context);
        scrollPane = LNScrollPane.create(adaptionPanel);
        scrollPane.setViewportBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(LNScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        layoutContent();
    }

    /**
     * Returns the {@link BorderAdaption} of the {@link BorderAdaptionPanel}
     *
     * @return Returns the {@link BorderAdaption} of the {@link BorderAdaptionPanel}
     */
    @Override
    public BorderAdaption getData() {
        // Null means the adaption holds no entries, not that the dialog was canceled.
        return adaptionPanel.getData();
    }

    /**
     * Sets the {@link BorderAdaption} for the {@link BorderAdaptionPanel}
     *
     * @param adaption The adaption.
     */
    @Override
    protected void setData(final BorderAdaption adaption) {
        adaptionPanel.setData(adaption);
    }

    private void layoutContent() {
        VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel()).addRow(scrollPane, FormAlignment.BOTH_FILL);
    }

}
