/*
 * Builds an OK/Cancel dialog that shows the base font config of an adaptable style property
 * read-only and lets the user lay a FontAdaption over it: an optional size change in percent and
 * toggles for bold, italic, underline and strike-through. showDialog creates the builder, whose
 * constructor lays out the widgets, then loads any given adaption through setData, shows the
 * dialog and reads the result through getData. The style checkboxes hold the absolute style the
 * user wants, while a FontAdaption stores only which styles differ from the base config, so
 * setData converts with XOR and getData with inequality. A shared action listener keeps visibility
 * and the preview labels in step with the boxes.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.stylesheet.elements.resources.font.LNFontConfig;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.FontAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.font.FontConfigTab;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog for editing a FontAdaption of an LNFontConfig (DOM Resource).
 */
public final class FontAdaptionDialogCreator extends AbstractComplexDataDialogBuilder<FontAdaption> {

    private final LNFontConfig fontConfig;
    /**
     * Used only for the title of the read-only font config tab.
     */
    private final String resourceName;

    /**
     * Holds a fraction from -1 to 1; getData turns it into whole percent, and -100 to 100 fits in
     * the byte that FontAdaption stores.
     */
    private final PercentageNumberField sizeField  = new PercentageNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, new PercentageNumber(0.0, 2, true), -1d, 1d, true);
    
    private final LNLabel sizeCaption = LNLabel.createCaption(UIText.DE("Positive Werte machen die Schrift größer."));
    /**
     * Holds one label per font container of the config, or a single label if the config has none;
     * updatePreviewFonts addresses each label by its index.
     */
    private final List<LNLabel> previewLabels = new ArrayList<>();

    private final LNCheckBox sizeCheckBox = new LNCheckBox();
    /**
     * Master switches: sizeCheckBox shows the size field and caption, and styleCheckBox shows the
     * four style boxes.
     */
    private final LNCheckBox styleCheckBox = new LNCheckBox();

    private final LNCheckBox boldCheckBox = new LNCheckBox(UIText.DE("Fett"));
    private final LNCheckBox italicCheckBox = new LNCheckBox(UIText.DE("Kursiv"));
    private final LNCheckBox underlineCheckBox = new LNCheckBox(UIText.DE("Unterstrichen"));
    private final LNCheckBox strikeThroughCheckBox = new LNCheckBox(UIText.DE("Durchgestrichen"));
    /**
     * Unticking the style box resets all four style boxes to the base font config, so no hidden style
     * change survives into getData().
     */
    private ActionListener actionListener = evt -> {
        // Only unticking the style master box causes the reset. The same listener also serves the
        // size box and the four style boxes, which only need visibility and the preview refreshed.
        if (evt.getSource() == styleCheckBox && !styleCheckBox.isSelected()) {
            boldCheckBox.setSelected(FontAdaptionDialogCreator.this.fontConfig.isBold());
            italicCheckBox.setSelected(FontAdaptionDialogCreator.this.fontConfig.isItalic());
            underlineCheckBox.setSelected(FontAdaptionDialogCreator.this.fontConfig.isUnderlined());
            strikeThroughCheckBox.setSelected(FontAdaptionDialogCreator.this.fontConfig.isStrikeThrough());
        }
        updateVisibility();
        updatePreviewFonts();
    };

    /**
     * Read-only adapter through which FontConfigTab reads the base font config. set and
     * firePropertyChange do nothing, so the tab cannot change the config, and the support object
     * only supplies the property change facade.
     */
    private final PanelModel panelModel = new PanelModel() {
        private final PanelModelSupport support = new PanelModelSupport(this);
        @Override
        public void firePropertyChange(String propertyName) {}
        @Override
        public void set(String propertyName, @Nullable Object value) {}
        @Override
        public Object get(String propertyName) {
            // "fontConfig" returns the whole config, and any other key the config handles is
            // answered by the config itself.
            if (propertyName.equals("fontConfig")) {
                return fontConfig;
            }
            // delegate to fontConfig, otherwise.
            if (LNFontConfig.handlesKey(propertyName)) {
                return fontConfig.getValue(propertyName);
            }
            // An unknown property name fails at once instead of yielding a silent null.
            throw new UnsupportedOperationException("snh: unknown property name: " + propertyName);
        }
        @Override
        public PropertyChangeFacade getPropertyChangeFacade() { return support.getPropertyChangeFacade(); }
    };

    /**
     * Shows a LNFontConfig (DOM Resource) edit dialog for a FontAdaption of an AdaptableStyleProperty.
     * The FontAdaption value initializes the UI.
     * @return the result; in case of success, {@code result.getData()} contains the FontAdaption, or {@code null}
     * @param uiContext the UIContext for the dialog
     * @param caption the user-readable dialog caption
     * @param modal whether the dialog shall be modal
     * @param mode a ComplexDataEditor mode
     * @param adaptableProperty the DOM AdaptableStyleProperty that contains the Resource whose LNFontConfig is adapted
     * @param adaption the FontAdaption to initially configure the UI (to apply to the {@code adaptableProperty})
     */
    public static ComplexDataResult<FontAdaption> showDialog(UIContext uiContext, @NotNull Data caption, boolean modal,
                                                             Mode mode, AdaptableStyleProperty adaptableProperty,
                                                             FontAdaption adaption) {
        FontAdaptionDialogCreator creator = new FontAdaptionDialogCreator(uiContext, modal, mode, adaptableProperty);
        // Without an adaption setData is skipped, so no box is ticked and the size field stays at
        // 0.
        if (adaption != null) {
            creator.setData(adaption);
        }
        XOKCancelDialog dialog = creator.getBuilder(uiContext, caption, mode, modal).create();
        dialog.show();
        // getData is read only after show returns; the result carries the cancel flag and the
        // adaption, which is null when nothing differs from the base.
        return new ComplexDataResult<>(dialog.isCanceled(), creator.getData());
    }

    private FontAdaptionDialogCreator(UIContext uiContext, boolean modal, Mode mode, AdaptableStyleProperty adaptableProperty) {
        super(uiContext, mode);
        this.fontConfig = (LNFontConfig)adaptableProperty.getResourceValue();
        this.resourceName = adaptableProperty.getResourceName();
        // The layout is built here, before showDialog calls setData, so the preview labels already
        // exist when setData refreshes their fonts.
        buildDialogLayout();
    }

    @Override
    protected FontAdaption getData() {
        // Each flag marks a difference from the base: a bold base font with the bold box cleared
        // gives boldChanged true.
        boolean boldChanged = boldCheckBox.isSelected() != fontConfig.isBold();
        boolean italicChanged = italicCheckBox.isSelected() != fontConfig.isItalic();
        boolean underlinedChanged = underlineCheckBox.isSelected() != fontConfig.isUnderlined();
        boolean strikeThroughChanged = strikeThroughCheckBox.isSelected() != fontConfig.isStrikeThrough();

        // Example: a field value of 0.25 gives Math.round(25.0) = 25; with the size box unticked
        // the field is ignored and 0 is used.
        byte sizePercent = sizeCheckBox.isSelected() ? (byte) Math.round(sizeField.getPercentageNumber().doubleValue() * 100) : 0;
        // Returns null when neither the size nor any style differs, so an adaption that changes
        // nothing is never returned.
        boolean adaptionPresent = sizePercent != 0
                                  || boldChanged || italicChanged || underlinedChanged || strikeThroughChanged;
        if (!adaptionPresent) {
            return null;
        }
        else {
            // The size is stored only when its box is ticked. updateVisibility does not reset
            // the field, unlike in ColorAdaptionPanel.
            return new FontAdaption(sizePercent,
                    boldChanged, italicChanged, underlinedChanged, strikeThroughChanged);
        }
    }

    @Override
    protected void setData(FontAdaption data) {
        // A zero grade leaves the size box unticked; a stored grade of 20 ticks it and puts 0.20
        // into the field.
        if (data.getPercentalFontGrade() != 0) {
            sizeCheckBox.setSelected(true);
            sizeField.setPercentageNumber(new PercentageNumber(data.getPercentalFontGrade() / 100.0, 2, true));
        }
        // XOR turns a change flag back into an absolute state: a non-italic base with
        // italicChanged true ticks the italic box, and a bold base with boldChanged true clears
        // the bold box.
        boldCheckBox.setSelected(fontConfig.isBold() ^ data.isBoldChanged());
        italicCheckBox.setSelected(fontConfig.isItalic() ^ data.isItalicChanged());
        underlineCheckBox.setSelected(fontConfig.isUnderlined() ^ data.isUnderlinedChanged());
        strikeThroughCheckBox.setSelected(fontConfig.isStrikeThrough() ^ data.isStrikeThroughChanged());
        boolean anyChanged = data.isBoldChanged() || data.isItalicChanged() || data.isUnderlinedChanged() || data.isStrikeThroughChanged();
        boolean anySelected = boldCheckBox.isSelected() || italicCheckBox.isSelected() || underlineCheckBox.isSelected() || strikeThroughCheckBox.isSelected();
        // The style section opens if any style is changed or any box ends up ticked, so a base
        // that is already bold is shown open as well.
        styleCheckBox.setSelected(anyChanged || anySelected);

        updateVisibility();
        updatePreviewFonts();
    }

    private void buildDialogLayout() {
        // The read-only font config tab sits above the adaption panel.
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel());
        layout.addCrunchableRow(createFontConfigTab(), 550);
        layout.addFillableRow(createAdaptionPanel());
    }

    private FormPanel createFontConfigTab() {
        FontConfigTab tab = new FontConfigTab(panelModel, Text.NIL);
        // The tab is not usable for input; it only shows the base resource under its name.
        tab.setTitle(UIText.textDE("Ressource: '%1'").param("%1", Name.safeValueOf(resourceName)).build());
        tab.setUsable(false);
        return tab;
    }

    private FormPanel createAdaptionPanel() {
        FormPanel panel = new FormPanel(UIText.DE("Anpassungen"), true);
        FormLayout layout = panel.getFormLayout();
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Schriftstil:")), FormAlignment.NORTHWEST);
        layout.add(1, 0, createStyleGrid(), FormAlignment.NORTHWEST);
        
        layout.add(0, 1, LNLabel.createCaption(UIText.DE("Schriftgrad:")));
        layout.add(1, 1, createSizeRow());
        
        layout.add(0, 2, LNLabel.createCaption(UIText.DE("Vorschau:")), FormAlignment.NORTHWEST);
        layout.add(1, 2, createPreviewPane());
        return panel;
    }

    private InnerFormPanel createSizeRow() {
    	sizeCheckBox.setMinimumHeightLike(sizeField);
    	
    	sizeCheckBox.addActionListener(actionListener);
        // Only "value" changes of the field refresh the preview; visibility is handled by the
        // checkbox listener.
        sizeField.addPropertyChangeListener("value", evt -> {
            updatePreviewFonts();
        });
        
        InnerFormPanel panel = new InnerFormPanel();
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
        layout.addColumn(sizeCheckBox);
        layout.addColumn(sizeField);
        layout.addColumn(sizeCaption);
        
        return panel;
    }

    private InnerFormPanel createStyleGrid() {
        InnerFormPanel panel = new InnerFormPanel();

        // styleCheckBox sits in column 0 of the first row, and the four style boxes form a
        // two-by-two grid in columns 1 and 2, with a minor gap before the second row.
        styleCheckBox.setMinimumHeightLike(boldCheckBox);
        styleCheckBox.addActionListener(actionListener);
        boldCheckBox.addActionListener(actionListener);
        italicCheckBox.addActionListener(actionListener);
        underlineCheckBox.addActionListener(actionListener);
        strikeThroughCheckBox.addActionListener(actionListener);

        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, styleCheckBox);
        layout.add(1, 0, boldCheckBox);
        layout.add(2, 0, underlineCheckBox);
        layout.add(1, 1, italicCheckBox);
        layout.add(2, 1, strikeThroughCheckBox);
        layout.setVerticalGapBefore(1, FormGap.MINOR_GAP);
        return panel;
    }

    /**
     * Starts from the config's size and scales it only when the size box is ticked and the field
     * is non-zero. For example, size 12 with 0.25 gives (int)(12 * 1.25) = 15, and with -0.5 gives
     * 6; the cast truncates toward zero.
     */
    private int computeFontSize() {
        int result = fontConfig.getFontSize();
        if (sizeCheckBox.isSelected() && sizeField.getPercentageNumber().doubleValue() != 0) {
            result = (int) (result * (1d + sizeField.getPercentageNumber().doubleValue()));
        }
        return result;
    }
    
    private void updateVisibility() {
    	// Hidden boxes keep their state and getData still compares them with the base, which is
    	// why actionListener resets them when the style box is unticked.
    	boldCheckBox.setVisible(styleCheckBox.isSelected());
        italicCheckBox.setVisible(styleCheckBox.isSelected());
        underlineCheckBox.setVisible(styleCheckBox.isSelected());
        strikeThroughCheckBox.setVisible(styleCheckBox.isSelected());
        
        // The size field is only hidden and keeps its value; getData and computeFontSize skip it
        // while the box is unticked.
        sizeField.setVisible(sizeCheckBox.isSelected());
        sizeCaption.setVisible(sizeCheckBox.isSelected());
    }

    private void updatePreviewFonts() {
    	for (int i = 0; i < previewLabels.size(); i++) {
    		LNLabel previewLabel = previewLabels.get(i);
    		// Copies the label's current font attributes and overlays those built from the config
    		// for this container index, the computed size and the four style boxes, then creates a
    		// new font from the merged map.
    		Map attributes = previewLabel.getFont().getAttributes();
    		attributes.putAll(fontConfig.createTextAttributeMap(i, computeFontSize(), boldCheckBox.isSelected(), italicCheckBox.isSelected(),
                    underlineCheckBox.isSelected(), strikeThroughCheckBox.isSelected()));
    		previewLabel.setFont(new Font(attributes));
		}
        // Repacks the surrounding dialog so it fits the new fonts; before the dialog exists no
        // ancestor is found and this step is skipped.
        Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel())).ifPresent(XWindow::pack);
    }

    private LNScrollPane createPreviewPane() {
        InnerFormPanel previewPanel = new InnerFormPanel();
        // The panel does not follow the viewport width, so a long preview line can scroll sideways
        // inside the pane.
        previewPanel.setScrollableTracksViewPortWidth(false);
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(previewPanel);
        // A config without font containers still gets one preview label, which updatePreviewFonts
        // addresses as index 0.
        if (fontConfig.getFontContainerList().isEmpty()) {
            LNLabel previewLabel = new LNLabel(Text.safeValueOf("The quick brown fox jumps over the lazy dog."));
            previewLabels.add(previewLabel);
            layout.addRow(previewLabel);
        }
        for (int i = 0; i < fontConfig.getFontContainerList().size(); i++) {
        	LNLabel previewLabel = new LNLabel(Text.safeValueOf("The quick brown fox jumps over the lazy dog."));
        	layout.addRow(previewLabel);
            previewLabels.add(previewLabel);
        }
        return new FontConfigTab.PreviewScrollPane(previewPanel);
    }
}
