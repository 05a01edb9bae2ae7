/*
 * Edits one color configuration held in a PanelModel under string keys: color type, standard
 * color, RGB components, derived base color, brightness and transparency. The constructor builds
 * the derived-color tree field and binds every widget to its model key. It then lays out the rows
 * and draws the first preview. A listener on all model properties re-runs updateVisibility and
 * updatePreview after every change, and two key-specific listeners show or hide the brightness and
 * transparency inputs. The owner must call kill to detach these listeners and deactivate the
 * selectors.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.color;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.color.StandardColor;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelPercentageNumberField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;

/**
 * Lays out five form rows: color type, a shared base-color row, brightness, transparency and
 * preview. The base-color row holds three label/panel pairs, and only the pair for the current
 * type is shown.
 */
public class ColorConfigurationPanel extends InnerFormPanel {

    private final LNLabel colorTypeLabel = LNLabel.createCaption(UIText.DE("Art der Farbe:"));

    private final LNLabel standardColorLabel = LNLabel.createCaption(UIText.DE("Standardfarbe:"));

    private final LNLabel baseColorLabel = LNLabel.createCaption(UIText.DE("Basisfarbe:"));

    private final LNLabel rgbLabel = LNLabel.createCaption(UIText.DE("RGB:"));

    private final LNLabel brightnessLabel = LNLabel.createCaption(UIText.DE("Helligkeit:"));

    private final LNLabel transparencyLabel = LNLabel.createCaption(UIText.DE("Transparenz:"));

    private final LNLabel previewLabel = LNLabel.createCaption(UIText.DE("Vorschau:"));

    /**
     * Each RGB field is limited to 0..255 and bound in bindModels to keyRed, keyGreen or keyBlue,
     * so typing into a field writes the model value.
     */
    private final PanelNaturalFormattedNumberField redField = new PanelNaturalFormattedNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 255.0);

    private final PanelNaturalFormattedNumberField greenField = new PanelNaturalFormattedNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 255.0);

    private final PanelNaturalFormattedNumberField blueField = new PanelNaturalFormattedNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 255.0);

    private final LNButton pickColorButton = new LNButton(Text.valueOf("..."));

    private final LNLabel brightnessHintLabel =
        LNLabel.createCaption(UIText.DE("Positive Werte machen die Farbe heller."));

    private final LNLabel transparencyHintLabel =
        LNLabel.createCaption(UIText.DE("Positive Werte machen die Farbe transparenter."));

    private final PanelCheckBox useBrightnessBox = new PanelCheckBox();

    private final PanelCheckBox useTransparencyBox = new PanelCheckBox();

    /**
     * Brightness is a signed fraction in -1..1, while transparency allows only 0..1.
     */
    private final PanelPercentageNumberField brightnessField = new PanelPercentageNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, -1.0, 1.0);

    private final PanelPercentageNumberField transparencyField = new PanelPercentageNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 1.0);

    /**
     * Signed -1..1 field shown in place of transparencyField when the color type is DERIVED_COLOR;
     * both are on the same row and updateVisibility shows at most one of them.
     */
    private final PanelPercentageNumberField transparencyAdaptionField = new PanelPercentageNumberField(
        LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, -1.0, 1.0);

    private final PanelComboBoxModel colorTypeModel = new PanelComboBoxModel();

    private final ListSelectionField colorTypeSelector = new ListSelectionField(colorTypeModel);

    private final PanelComboBoxModel standardColorModel = new PanelComboBoxModel();

    private final ListSelectionField standardColorSelector = new ListSelectionField(
        standardColorModel);

    /**
     * Not initialised inline because it needs the model, the validator and the resource folder
     * from the constructor arguments.
     */
    private final DOMTreeSelectionField derivedColorField;

    private final InnerFormPanel standardColorPanel = new InnerFormPanel();

    private final InnerFormPanel rgbPanel = new InnerFormPanel();

    private final InnerFormPanel derivedColorPanel = new InnerFormPanel();

    private final InnerFormPanel transparencyPanel = new InnerFormPanel();

    private final InnerFormPanel brightnessPanel = new InnerFormPanel();

    private final ColorPreviewPanel previewPanel = new ColorPreviewPanel();

    private final PanelModel model;

    /**
     * Kept in fields only so kill can unregister the exact instances that buildBrightnessRow and
     * buildTransparencyRow registered.
     */
    private PropertyChangeListener brightnessListener;

    private PropertyChangeListener transparencyListener;

    /**
     * Registered for every property of the model, so any edit refreshes the row visibility and the
     * preview.
     */
    private final PropertyChangeListener propertyListener = evt -> {
        updateVisibility();
        updatePreview();
    };

    public ColorConfigurationPanel(DOMUIContext uiContext, PanelModel model) {
        this.model = model;

        // Must run after model is assigned, because the validator reads model. It must also run
        // before bindModels and buildLayout, which attach a listener to this field and place it.
        derivedColorField = new DOMTreeSelectionField(model, "derivedColor", createValidator(),
            findResourceFolder(uiContext));
        bindModels();

        buildLayout();

        // The model listeners fire only on later changes, so the preview for the initial values is
        // painted here once.
        updatePreview();
    }

    /**
     * Removes the three listeners before the flag resets below, so those model.set calls no longer
     * update this panel. A use flag is cleared when its value is zero. Example: for DERIVED_COLOR
     * with adaption 0, useTransparency becomes false even if transparencyField holds a nonzero
     * value, because only the field matching the type is checked.
     */
    public void kill() {
        model.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
        model.getPropertyChangeFacade()
            .removePropertyChangeListener("useBrightness", brightnessListener);
        model.getPropertyChangeFacade()
            .removePropertyChangeListener("useTransparency", transparencyListener);

        LNColorConfig.ColorType colorType =
            (LNColorConfig.ColorType) model.get("colorType");
        boolean usesTransparency =
            colorType == LNColorConfig.ColorType.DERIVED_COLOR ? transparencyAdaptionField.getPercentageNumber().longValue() != 0
                : transparencyField.getPercentageNumber().longValue() != 0;
        if (!usesTransparency) {
            model.set("useTransparency", false);
        }

        if (brightnessField.getPercentageNumber().longValue() == 0) {
            model.set("useBrightness", false);
        }

        standardColorSelector.deactivate();
        colorTypeSelector.deactivate();
        derivedColorField.deactivate();
    }

    /**
     * Connects widgets to model keys and adds the listeners. It runs before buildLayout, which
     * reads model values such as useBrightness and colorType.
     */
    private void bindModels() {
        redField.setModelAndKey(model, "keyRed");
        greenField.setModelAndKey(model, "keyGreen");
        blueField.setModelAndKey(model, "keyBlue");

        // Copies the node at the end of the selected tree path into "derivedColor". A null
        // selection is ignored, so the model keeps its previous base color.
        derivedColorField.getLNComboBoxModel().getPropertyChangeFacade()
            .addPropertyChangeListener(evt -> {
                TreeSelectionFieldTreePath selectedItem =
                    (TreeSelectionFieldTreePath) derivedColorField.getSelectedItem();
                if (selectedItem != null) {
                    Object derivedColor = selectedItem.getTreePath().getLastPathComponent();
                    model.set("derivedColor", derivedColor);
                }
            });

        useTransparencyBox.setModelAndKey(model, "useTransparency");
        transparencyField.setModelAndKey(model, "transparency");
        transparencyAdaptionField.setModelAndKey(model, "transparencyAdaption");

        useBrightnessBox.setModelAndKey(model, "useBrightness");
        brightnessField.setModelAndKey(model, "brightness");

        // Both combo boxes offer every enum constant in declaration order.
        colorTypeModel.setItemList(LNColorConfig.ColorType.values());
        colorTypeModel.setModelAndKey(model, "colorType");

        standardColorModel.setItemList(StandardColor.values());
        standardColorModel.setModelAndKey(model, "standardColor");

        // Seeds the chooser with the model's current RGB values. The chooser returns null on
        // cancel, which leaves the fields untouched. Otherwise the picked components are written
        // through the bound fields with no decimals, so the model keys update as if typed.
        pickColorButton.addActionListener(e -> {
            int rVal = ((FormattedNumber) model.get("keyRed")).intValue();
            int gVal = ((FormattedNumber) model.get("keyGreen")).intValue();
            int bVal = ((FormattedNumber) model.get("keyBlue")).intValue();

            Color chosenColor = JColorChooser.showDialog(null, "Farben", new Color(rVal, gVal, bVal));
            if (chosenColor != null) {
                redField.setValue(new FormattedNumber(chosenColor.getRed(), 0, true));
                greenField.setValue(new FormattedNumber(chosenColor.getGreen(), 0, true));
                blueField.setValue(new FormattedNumber(chosenColor.getBlue(), 0, true));
            }
        });

        model.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);

        standardColorSelector.activate();
        colorTypeSelector.activate();
    }

    /**
     * Row panels are filled first so they exist when added to the grid. The updateVisibility call
     * at the end hides the two base-color pairs that do not match the type, and the transparency
     * field that does not match.
     */
    private void buildLayout() {
        buildStandardColorRow();
        buildDerivedColorRow();
        buildRgbRow();
        buildBrightnessRow();
        buildTransparencyRow();

        // Shows each standard color's icon beside its text, both in the list and in the closed
        // box.
        standardColorSelector.setRenderer(new StandardColorCellRenderer());
        standardColorSelector
            .setPopupSizeController(new DefaultPopupSizeController());

        // top level layout
        FormLayout layout = FormLayout.createDefault(this);
        layout.add(0, 0, colorTypeLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 0, colorTypeSelector, FormAlignment.WEST);

        // 3 base color rows (only one visible)
        layout.add(0, 1, standardColorLabel, FormAlignment.LABEL_WEST);
        layout.add(0, 1, baseColorLabel, FormAlignment.LABEL_WEST);
        layout.add(0, 1, rgbLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 1, standardColorPanel, FormAlignment.WEST);
        layout.add(1, 1, derivedColorPanel, FormAlignment.WEST);
        layout.add(1, 1, rgbPanel, FormAlignment.WEST);

        layout.add(0, 2, brightnessLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 2, brightnessPanel, FormAlignment.BOTH_FILL);

        layout.add(0, 3, transparencyLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 3, transparencyPanel, FormAlignment.BOTH_FILL);

        // Aligned north-west so the caption sits at the top of the taller preview box rather than
        // centred beside it.
        layout.add(0, 4, previewLabel, FormAlignment.NORTHWEST);
        layout.add(1, 4, previewPanel);

        updateVisibility();
    }

    private void buildStandardColorRow() {
        HorizontalFormFlowLayout layout =
            HorizontalFormFlowLayout.createEmbeddedDefault(standardColorPanel);
        layout.addColumn(standardColorSelector, FormAlignment.WEST);
    }

    private void buildDerivedColorRow() {
        HorizontalFormFlowLayout layout =
            HorizontalFormFlowLayout.createEmbeddedDefault(derivedColorPanel);
        layout.addColumn(derivedColorField);
    }

    private void buildRgbRow() {
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(rgbPanel);
        layout.addColumn(LNLabel.createCaption(UIText.DE("R:")));
        layout.addColumn(redField);
        layout.addColumn(LNLabel.createCaption(UIText.DE("G:")));
        layout.addColumn(greenField);
        layout.addColumn(LNLabel.createCaption(UIText.DE("B:")));
        layout.addColumn(blueField);
        layout.addColumn(pickColorButton);
    }

    private void buildBrightnessRow() {
        HorizontalFormFlowLayout layout =
            HorizontalFormFlowLayout.createEmbeddedDefault(brightnessPanel);
        layout.addColumn(useBrightnessBox);
        layout.addColumn(brightnessField);
        layout.addColumn(brightnessHintLabel);

        // Shows the brightness field and its hint only while useBrightness is true. Unchecking
        // only hides them and keeps the value, and kill later clears the flag only if that value
        // is zero.
        brightnessListener = e -> {
                Boolean enabled = (Boolean) e.getNewValue();
                brightnessField.setVisible(enabled);
                brightnessHintLabel.setVisible(enabled);
            };
        model.getPropertyChangeFacade()
            .addPropertyChangeListener("useBrightness", brightnessListener);
        // The listener reacts only to later changes, so the current model value sets the initial
        // visibility here.
        Boolean visible = (Boolean) model.get("useBrightness");
        brightnessField.setVisible(visible);
        brightnessHintLabel.setVisible(visible);
    }

    private void buildTransparencyRow() {
        HorizontalFormFlowLayout layout =
            HorizontalFormFlowLayout.createEmbeddedDefault(transparencyPanel);
        layout.addColumn(useTransparencyBox);
        layout.addColumn(transparencyField);
        layout.addColumn(transparencyAdaptionField);
        layout.addColumn(transparencyHintLabel);

        // For DERIVED_COLOR, unchecking hides the adaption field and resets it to 0. For the other
        // types, unchecking only hides transparencyField and keeps its value. The color type is
        // read from the model when the event fires, not when the listener was built.
        transparencyListener = e -> {
                LNColorConfig.ColorType colorType =
                    (LNColorConfig.ColorType) model.get("colorType");
                Boolean enabled = (Boolean) e.getNewValue();
                if (colorType == LNColorConfig.ColorType.DERIVED_COLOR) {
                    transparencyAdaptionField.setVisible(enabled);
                    if (!enabled) {
                        transparencyAdaptionField.setValue(
                            new PercentageNumber(0L, 0, false, false));
                    }
                } else {
                    transparencyField.setVisible((Boolean) e.getNewValue());
                }
                transparencyHintLabel.setVisible(enabled);
            };
        model.getPropertyChangeFacade()
            .addPropertyChangeListener("useTransparency", transparencyListener);

        // Both transparency fields get the same visibility here. The updateVisibility call at the
        // end of buildLayout then hides the one that does not fit the color type.
        Boolean visible = (Boolean) model.get("useTransparency");
        transparencyAdaptionField.setVisible(visible);
        transparencyField.setVisible(visible);
        transparencyHintLabel.setVisible(visible);
    }

    /**
     * After rescaling, each checkbox takes at least the height of the number field beside it, so
     * the controls in its row line up.
     */
    @Override
    public void uiScaleContextChanged(UIScaleContext context) {
        super.uiScaleContextChanged(context);

        useBrightnessBox.setMinimumHeightLike(brightnessField);
        useTransparencyBox.setMinimumHeightLike(transparencyField);
    }

    /**
     * Each ColorType value shows exactly one base-color pair, and a null type hides all three. The
     * transparency choice reads the checkbox state rather than the model key. Brightness
     * visibility is left to brightnessListener.
     */
    private void updateVisibility() {
        LNColorConfig.ColorType colorType =
            (LNColorConfig.ColorType) model.get("colorType");

        standardColorLabel.setVisible(colorType == LNColorConfig.ColorType.STANDARD_COLOR);
        standardColorPanel.setVisible(colorType == LNColorConfig.ColorType.STANDARD_COLOR);

        baseColorLabel.setVisible(colorType == LNColorConfig.ColorType.DERIVED_COLOR);
        derivedColorPanel.setVisible(colorType == LNColorConfig.ColorType.DERIVED_COLOR);

        rgbLabel.setVisible(colorType == LNColorConfig.ColorType.RGB_COLOR);
        rgbPanel.setVisible(colorType == LNColorConfig.ColorType.RGB_COLOR);

        transparencyField.setVisible(colorType != LNColorConfig.ColorType.DERIVED_COLOR
            && useTransparencyBox.isSelected());
        transparencyAdaptionField.setVisible(colorType == LNColorConfig.ColorType.DERIVED_COLOR
            && useTransparencyBox.isSelected());
    }

    /**
     * Builds the preview from the model's "paintBuilder". When that is null, the previous painter
     * stays, so the preview may show an older color.
     */
    private void updatePreview() {
        PaintBuilder paintBuilder = (PaintBuilder) model.get("paintBuilder");
        if (paintBuilder != null) {
            previewPanel
                .setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(paintBuilder));
        }
    }

    /**
     * Casts the current DOM root to StyleableDOMRootNode and returns its resource folder root
     * element, which is passed to the derived-color field.
     */
    private static AbstractDOMNode findResourceFolder(DOMUIContext uiContext) {
        StyleableDOMRootNode currentDOMRoot =
            (StyleableDOMRootNode) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
        return currentDOMRoot.getResourceFolderRootElement();
    }

    /**
     * Rejects a selection whose last path node is not a ColorConfigElement. When the model is a
     * DOMDPSectionModel, it also rejects the node being edited and any choice for which
     * checkForCircle returns a non-empty list. For example, a returned list of two elements
     * appears in the message through buildListString.
     */
    private DOMTreeSelectionField.Validator createValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {

            @Override
            public void validateSelection(TreeSelectionFieldTreePath selection)
                throws SelectionException {
                try {
                    if (!(selection.getTreePath()
                        .getLastPathComponent() instanceof ColorConfigElement)) {
                        throw new SelectionException(
                            UIText.DE("Bitte w\u00e4hlen Sie die Ressource 'Farbe'!"));
                    }
                } catch (SelectionException ex) {
                    throw unwrapSelection(ex);
                }

                // Only a DOMDPSectionModel exposes the node being edited. For any other model, the
                // self and circle checks are skipped and any ColorConfigElement is accepted.
                if (model instanceof DOMDPSectionModel) {
                    ColorConfigElement currentConfig =
                        (ColorConfigElement) ((DOMDPSectionModel) model).getCurrentNode();
                    ColorConfigElement selectedColor =
                        (ColorConfigElement) selection.getTreePath().getLastPathComponent();
                    try {
                        if (Util.equals(selectedColor, currentConfig)) {
                            throw new SelectionException(
                                UIText.DE("Die gew\u00e4hlte Basisfarbe entspricht der abgeleiteten Farbe!"));
                        }
                    } catch (SelectionException ex) {
                        throw unwrapSelection(ex);
                    }

                    List foundCircle = currentConfig.checkForCircle(selectedColor);
                    try {
                        if (!foundCircle.isEmpty()) {
                            throw new SelectionException(
                                UIText.textDE("Zirkel gefunden: '%1'")
                                    .param("%1", Text.safeValueOf(CollectionUtil.buildListString(foundCircle)))
                                    .build());
                        }
                    } catch (SelectionException ex) {
                        throw unwrapSelection(ex);
                    }
                }
            }

            private SelectionException unwrapSelection(SelectionException ex) {
                return ex;
            }
        };
    }

    /**
     * Keeps the default text rendering and adds the standard color's icon. Values that are not
     * StandardColor, such as null, show text only.
     */
    private static class StandardColorCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {

            JLabel cellRenderer = (JLabel) super.getListCellRendererComponent(list, value, index,
                isSelected, cellHasFocus);

            if (value instanceof StandardColor) {
                cellRenderer.setIcon(((StandardColor) value).getIcon());
            }

            return cellRenderer;
        }
    }
}
