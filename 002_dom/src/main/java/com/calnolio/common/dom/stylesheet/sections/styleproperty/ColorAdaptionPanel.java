/*
 * Edits a ColorAdaption as two optional percentage adjustments, brightness and transparency, each
 * switched on by its own checkbox, and previews the base paint with those adjustments applied.
 * setData loads values into the widgets, and the listeners react to later edits by calling
 * updateVisibility and updatePreview. updatePreview rebuilds the adaption through getData,
 * repaints the preview and fires ADAPTION. The checkboxes and fields are the only state; getData
 * reads them again on each call, so the widgets always hold the current value.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.color.ColorPreviewPanel;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ln.base_data.i18n.UIText;

/**
 * Displays a ColorAdaption.
 */
public final class ColorAdaptionPanel extends FormPanel {

    /**
     * The property whose change listeners are told of each new adaption (the value of getData()).
     */
    public static final String ADAPTION = "adaption";

    /**
     * The unadapted paint is kept for the life of the panel; each preview either shows it directly
     * or derives an adapted paint from it, so the base is never replaced.
     */
    private final PaintBuilder basePaintBuilder;

    private final LNCheckBox brightnessCheckBox = new LNCheckBox();
    /**
     * Starts at 0 and accepts fractions from -1 to 1, which is -100 % to +100 %; setData divides
     * the stored percent by 100 to fit this scale.
     */
    private final PercentageNumberField brightnessField = new PercentageNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD,
            new PercentageNumber(0.0, 2, true), -1d, 1d, true);
    private final LNLabel brightnessCaption =
            LNLabel.createCaption(UIText.DE("Positive Werte machen die Farbe heller."));

    private final LNLabel transparencyCaption =
            LNLabel.createCaption(UIText.DE("Positive Werte machen die Farbe transparenter."));
    private final PercentageNumberField transparencyField = new PercentageNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD,
            new PercentageNumber(0.0, 2, true), -1d, 1d, true);
    private final LNCheckBox transparencyCheckBox = new LNCheckBox();

    /**
     * updatePreview gives it a fresh background painter on every change.
     */
    private final ColorPreviewPanel previewPanel = new ColorPreviewPanel();

    /**
     * Typing in a field refreshes the preview and tells the listeners of ADAPTION. Visibility is
     * driven by the checkboxes alone.
     */
    private PropertyChangeListener fieldChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updatePreview();
        }
    };

    /**
     * Ticking or unticking a box first runs updateVisibility, which zeroes an unticked field, so
     * the preview computed next already ignores the switched-off adjustment.
     */
    private ChangeListener checkBoxChangeListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateVisibility();
            updatePreview();
        }
    };

    /**
     * Creates a new ColorAdaptionPanel.
     * <p>
     * The ColorPreviewPanel-based adapted color preview will take the given {@code paintBuilder} as its
     * base paint.
     * @param paintBuilder the underlying, unadapted paint, used for rendering the color preview
     * @param adaption the ColorAdaption that defines the initial values in the UI, possibly {@code null}.
     */
    public ColorAdaptionPanel(PaintBuilder paintBuilder, ColorAdaption adaption) {
        super(UIText.DE("Anpassungen"), true);
        this.basePaintBuilder = paintBuilder;

        // setData runs before buildLayout registers the listeners, so setting the initial
        // selection triggers no listener; that is why setData calls updateVisibility and
        // updatePreview itself.
        setData(adaption);
        buildLayout();
    }

    /**
     * Sets the configuration values in the UI.
     */
    public void setData(ColorAdaption adaption) {
        // A null adaption or a zero component leaves the matching box unticked and its field at 0.
        // Only a non-zero value ticks a box: a transparency of 30 ticks the transparency box and
        // puts 0.30 into the field.
        if (adaption != null) {
            if (adaption.getPercentalTransparencyAdaption() != 0) {
                transparencyCheckBox.setSelected(true);
                transparencyField
                        .setPercentageNumber(new PercentageNumber(adaption.getPercentalTransparencyAdaption() / 100.0, 2, true));
            }
            if (adaption.getPercentalBrightnessAdaption() != 0) {
                brightnessCheckBox.setSelected(true);
                brightnessField
                        .setPercentageNumber(new PercentageNumber(adaption.getPercentalBrightnessAdaption() / 100.0, 2, true));
            }
        }
        updateVisibility();
        updatePreview();
    }

    /**
     * @return the configured ColorAdaption from the UI, or {@code null} if no adjustments were entered.
     */
    public ColorAdaption getData() {
        // A component counts only when its box is ticked and its field is non-zero; if neither
        // component counts, null is returned instead of an adaption holding two zeros.
        boolean transparencyPresent =
                (transparencyCheckBox.isSelected() && transparencyField.getPercentageNumber().longValue() != 0);
        boolean brightnessPresent =
                (brightnessCheckBox.isSelected() && brightnessField.getPercentageNumber().longValue() != 0);
        if (!transparencyPresent && !brightnessPresent) {
            return null;
        }
        // Once at least one component is present, the other is still read from its field if its
        // box is ticked, and stored as 0 otherwise.
        byte percentalTransparency =
                transparencyCheckBox.isSelected() ? transparencyField.getPercentageNumber().byteValue() : 0;
        byte percentalBrightness =
                brightnessCheckBox.isSelected() ? brightnessField.getPercentageNumber().byteValue() : 0;

        return new ColorAdaption(percentalTransparency, percentalBrightness);
    }

    private void buildLayout() {
        add(0, 0, LNLabel.createCaption(UIText.DE("Helligkeit:")));
        add(1, 0, createBrightnessRow());
        add(0, 1, LNLabel.createCaption(UIText.DE("Transparenz:")));
        add(1, 1, createTransparencyRow());
        add(0, 2, LNLabel.createCaption(UIText.DE("Vorschau:")), FormAlignment.NORTHWEST);
        add(1, 2, previewPanel);
    }

    private InnerFormPanel createBrightnessRow() {
        InnerFormPanel panel = new InnerFormPanel();
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
        layout.addColumn(brightnessCheckBox);
        layout.addColumn(brightnessField);
        layout.addColumn(brightnessCaption);

        // Checkboxes report through a ChangeListener, fields through a PropertyChangeListener
        // registered for all properties, so any property change on a field refreshes the preview.
        brightnessCheckBox.addChangeListener(checkBoxChangeListener);
        brightnessField.addPropertyChangeListener(fieldChangeListener);

        return panel;
    }

    private InnerFormPanel createTransparencyRow() {
        InnerFormPanel panel = new InnerFormPanel();
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
        layout.addColumn(transparencyCheckBox);
        layout.addColumn(transparencyField);
        layout.addColumn(transparencyCaption);

        transparencyCheckBox.addChangeListener(checkBoxChangeListener);
        transparencyField.addPropertyChangeListener(fieldChangeListener);

        return panel;
    }

    @Override
    public void uiScaleContextChanged(UIScaleContext scaleFactors) {
        super.uiScaleContextChanged(scaleFactors);
        // After rescaling, each checkbox gets at least the height of the field next to it.
        brightnessCheckBox.setMinimumHeightLike(brightnessField);
        transparencyCheckBox.setMinimumHeightLike(transparencyField);
    }

    private void updatePreview() {
        ColorAdaption adaption = getData();
        // Without an adaption the base paint is shown unchanged; otherwise the adaption derives
        // the adapted paint from the base.
        PaintBuilder paintBuilder = adaption == null ? basePaintBuilder : adaption.getAdaptedValue(basePaintBuilder);
        previewPanel.setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(paintBuilder));
        // Listeners receive the adaption that was just computed, which is null when no adjustment
        // is active.
        firePropertyChange(ADAPTION, null, adaption);
    }

    private void updateVisibility() {
        // An unticked adjustment is zeroed so that getData and the preview cannot pick up a value
        // the user no longer sees; ticking the box again starts from 0.
        if (!transparencyCheckBox.isSelected()) {
            transparencyField.setValue(new PercentageNumber(0.0, 2, true));
        }
        if (!brightnessCheckBox.isSelected()) {
            brightnessField.setValue(new PercentageNumber(0.0, 2, true));
        }
        // The field and caption follow the box, while the box itself stays visible so the
        // adjustment can be switched back on.
        transparencyField.setVisible(transparencyCheckBox.isSelected());
        transparencyCaption.setVisible(transparencyCheckBox.isSelected());

        brightnessField.setVisible(brightnessCheckBox.isSelected());
        brightnessCaption.setVisible(brightnessCheckBox.isSelected());
    }

}
