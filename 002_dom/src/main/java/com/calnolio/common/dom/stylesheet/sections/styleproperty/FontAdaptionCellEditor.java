/*
 * Table cell editor for a FontAdaption that shows the adaption as text, describing the change
 * relative to the property's font config, and opens FontAdaptionDialogCreator to edit it. The font
 * config is taken once from the adaptable property when the editor is constructed. If the config
 * or the value is missing, each text view falls back to empty text.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.font.LNFontConfig;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.FontAdaption;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A cell editor for a FontAdaption, which displays a dialog (see {@link FontAdaptionDialogCreator}) for configuring the
 * FontAdaption.
 */
public class FontAdaptionCellEditor extends ComplexDataCellEditor<FontAdaption> {

    /**
     * Cast from the property's resource value; every text method checks it for null before
     * formatting.
     */
    private final LNFontConfig fontConfig;
    private final AdaptableStyleProperty adaptableProperty;
    /**
     * One label is reused for every editor request, so each call overwrites the text set by the
     * call before.
     */
    private final LNLabel editorLabel = new LNLabel();

    /**
     * Creates a FontAdaptionCellEditor.
     * 
     * @param domContext a DOM context for the UI
     * @param adaptableProperty the AdaptableStyleProperty with the LNFontConfig to display
     */
    public FontAdaptionCellEditor(DOMUIContext domContext, AdaptableStyleProperty adaptableProperty) {
        super(domContext);
        this.fontConfig = (LNFontConfig)adaptableProperty.getResourceValue();
        this.adaptableProperty = adaptableProperty;
    }

    public boolean isEmptyContent(Object content) {
        FontAdaption adaption = getValidContent(content);
        // Content that is not a FontAdaption, is null, or reports itself empty counts as empty.
        return adaption == null || adaption.isEmpty();
    }

    @Override
    public JComponent getEditorComponent(Object content) {
        FontAdaption adaption = (FontAdaption)content;
        // Text.NIL is used when the value or the font config is missing, so the shared label never
        // keeps text from an earlier cell.
        editorLabel.setText(adaption != null && fontConfig != null ? (Data)adaption.getAdaptionString(fontConfig) : (Data)Text.NIL);
        return editorLabel;
    }

    public Object getCellPaintContent(Object content) {
        FontAdaption adaption = (FontAdaption)content;
        // Returns the same string as getPreferredWidthContent, so the width measured for the
        // column matches what is painted.
        return adaption != null && fontConfig != null
                ? DisplayDataFormatContextManager.toDisplayString(adaption.getAdaptionString(fontConfig)) : "";
    }

    public Object getPreferredWidthContent(Object content) {
        FontAdaption adaption = (FontAdaption)content;
        return adaption != null && fontConfig != null
                ? DisplayDataFormatContextManager.toDisplayString(adaption.getAdaptionString(fontConfig)) : "";
    }

    @Override
    protected ComplexDataResult<FontAdaption> showDialog(UIContext uiContext, @NotNull Data dialogCaption,
                                                         Mode mode, boolean editable, FontAdaption value) {
        // The dialog is always requested as modal and the editable flag is not passed on; the
        // whole adaptable property goes along so the dialog can show the base font and the
        // resource name.
        return FontAdaptionDialogCreator.showDialog(uiContext, dialogCaption, true, mode, adaptableProperty,
                                                    value);
    }

    @Override
    protected FontAdaption getValidContent(Object content) {
        // Filtering by type turns a foreign or null cell value into null instead of failing on a
        // cast.
        return content instanceof FontAdaption ? (FontAdaption)content : null;
    }

}
