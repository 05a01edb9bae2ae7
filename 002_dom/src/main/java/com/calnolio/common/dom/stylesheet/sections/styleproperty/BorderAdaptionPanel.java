/*
 * Panel for editing a border adaption. It shows three rows built around one BorderAdaptionModel:
 * the resource border in a disabled panel, a part selection, and an editable view of the adapted
 * border. Under the key "config", the model reads out the resource config with each stored part
 * adaption applied. Writing under the same key compares the edited config with the resource config
 * part by part and builds a new BorderAdaption from the differences. getData and setData go
 * straight to the model, and getData gives null while the adaption is empty. As a ChangeListener,
 * the panel fills four labels with the paint, edge type, corner type and paint adaption that the
 * base value's border config holds for a set of parts.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPartConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.border.CornerConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.EdgeConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.border.BorderPartSelectionPanel;
import com.calnolio.common.dom.stylesheet.sections.resources.border.BorderPartSettingPanel;
import com.calnolio.common.dom.stylesheet.sections.resources.border.ChangeListener;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel containing the adaption settings for a {@link BorderConfigElement}
 */
public class BorderAdaptionPanel extends InnerFormPanel implements ChangeListener {

    /**
     * Border config of the property's base value. changed() reads from this one, not from the
     * resource config or the adapted config.
     */
    private final LNBorderConfig borderConfig;
    private final BorderPartSettingPanel resourcePanel;
    private final BorderPartSelectionPanel selectionPanel;
    private final BorderPartSettingPanel adaptionSettingPanel;
    /**
     * Shared by both setting panels. It holds the current adaption and converts it to and from a
     * full border config.
     */
    private final BorderAdaptionModel model;

    private final LNLabel edgeTypeLabel = new LNLabel();
    private final LNLabel paintLabel = new LNLabel();
    private final LNLabel paintAdaptionLabel = new LNLabel();
    private final LNLabel cornerTypeLabel = new LNLabel();

    /**
     * Constructs a new BorderAdaptionPanel
     *
     * @param resourceConfig The configuration of the resource, must not be {@code null}.
     * @param property       The adaptable property holding base value and adaption, must not be {@code null}.
     * throws IllegalStateException if the base value or the adaption of the property is {@code null}.
     */
    public BorderAdaptionPanel(final LNBorderConfig resourceConfig, @NotNull final AdaptableStyleProperty property, DOMUIContext context) {
        final BorderConfigElement baseValue = (BorderConfigElement) property.getBaseValue();
        final BorderAdaption propertyAdaption = (BorderAdaption) property.getAdaption();
        // Both must be present: the base value provides borderConfig for changed(), and the
        // adaption seeds the model and the adapted config below.
        if (baseValue == null || propertyAdaption == null) {
            throw new IllegalStateException("snh! Property parameters are null.");
        }
        this.borderConfig = baseValue.getBorderConfig();

        // The model keeps resourceConfig as its reference, so each later adaption is worked out as
        // a difference from it.
        model = new BorderAdaptionModel(resourceConfig, propertyAdaption);

        // The resource config with the property's current adaption applied. It seeds both the
        // selection panel and the editable adaption panel.
        final LNBorderConfig adaptedConfig = propertyAdaption.getAdaptedConfig(resourceConfig);

        // For a resource named Thin, the %1 substitution gives the title Ressource - 'Thin'.
        final UIText resourcePanelTitle =
                (UIText) UIText.textDE("Ressource - '%1'").param("%1", Text.safeValueOf(property.getResourceName())).build();
        // Built first because both setting panels take it as a constructor argument.
        selectionPanel = new BorderPartSelectionPanel(UIText.DE("Konfiguration"), adaptedConfig);
        resourcePanel =
                new BorderPartSettingPanel(selectionPanel, resourcePanelTitle, model, context, resourceConfig, true,
                        property.getResourceName());

        // Works on the adapted config with the same model and selection panel as the resource
        // panel, so edits here feed the shared model.
        adaptionSettingPanel =
                new BorderPartSettingPanel(selectionPanel, UIText.DE("Anpassungen"), model, context, adaptedConfig);

        layoutPanels();
    }

    /**
     * Returns the {@link BorderAdaption} of the adaption settings
     *
     * @return Returns the {@link BorderAdaption} of the adaption settings or {@code null} when the adaption was
     * not modified.
     */
    public BorderAdaption getData() {
        // An empty adaption is reported as null rather than as an empty object, so callers see no
        // adaption at all.
        if (!model.getAdaption().isEmpty()) {
            return model.getAdaption();
        } else {
            return null;
        }
    }

    /**
     * Sets the {@link BorderAdaption} for the adaption settings.
     *
     * @param adaption The adaption.
     */
    public void setData(final BorderAdaption adaption) {
        // Replaces only the model's adaption. The reference config is kept, and the setting panels
        // are not notified from here.
        model.setAdaption(adaption);
    }

    @Override
    public void changed(Object content) {
        // The content is cast to a set of border parts without a check.
        Set<BorderPart> parts = (Set<BorderPart>) content;
        // Each lookup takes the whole part set; a null result sets the label to Text.NIL instead
        // of text.
        PaintConfigElement paint = borderConfig.getPaint(parts);
        paintLabel.setText((paint == null) ? Text.NIL : Text.safeValueOf(paint.toString()));

        EdgeConfigElement.EdgeType edgeType = borderConfig.getEdgeType(parts);
        edgeTypeLabel.setText((edgeType == null) ? Text.NIL : Text.safeValueOf(edgeType.toString()));

        CornerConfigElement.CornerType cornerType = borderConfig.getCornerType(parts);
        cornerTypeLabel.setText((cornerType == null) ? Text.NIL : Text.safeValueOf(cornerType.toString()));

        // The paint adaption lookup takes the paint read above, so the paint must be fetched
        // first.
        PaintAdaption paintAdaption = borderConfig.getPaintAdaption(parts, paint);
        paintAdaptionLabel.setText((paintAdaption == null) ? Text.NIL : Text.safeValueOf(paintAdaption.toString()));
    }

    private void layoutPanels() {
        // The resource row is disabled before it is laid out, so only the adaption row can be
        // edited.
        resourcePanel.setUsable(false);
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);

        // Rows run top to bottom: resource, part selection, adaptions.
        layout.addRow(resourcePanel);
        layout.addRow(selectionPanel);
        layout.addRow(adaptionSettingPanel);
    }

    /**
     * Panel model with the single key "config". Reading it builds the adapted border, and writing
     * it derives a new adaption. Any other key throws IllegalArgumentException.
     */
    private static class BorderAdaptionModel extends AbstractPanelModel {
        /**
         * Reference config that adaptions are measured against. Neither set nor get assigns a new
         * value to it.
         */
        private LNBorderConfig config;
        private BorderAdaption adaption;

        private BorderAdaptionModel(LNBorderConfig config, BorderAdaption adaption) {
            this.config = config;
            this.adaption = adaption;
        }

        public BorderAdaption getAdaption() {
            return adaption;
        }

        public void setAdaption(BorderAdaption adaption) {
            this.adaption = adaption;
        }

        @Override
        public void set(String key, @Nullable Object value) {
            // The value must be a non-null LNBorderConfig; it is cast and used without further
            // checks.
            if (key.equals("config")) {
                LNBorderConfig othConfig = (LNBorderConfig) value;
                // A fresh map is built on each write, so parts that now match the reference drop
                // out. For example, if only the top edge yields a non-empty part adaption, the map
                // holds one entry, TOP.
                Map<BorderPart, BorderPartAdaption> map = new HashMap<>();
                putPartAdaption(map, config.getEdgeTop(), othConfig.getEdgeTop(), BorderPart.TOP);
                putPartAdaption(map, config.getEdgeRight(), othConfig.getEdgeRight(), BorderPart.RIGHT);
                putPartAdaption(map, config.getEdgeBottom(), othConfig.getEdgeBottom(), BorderPart.BOTTOM);
                putPartAdaption(map, config.getEdgeLeft(), othConfig.getEdgeLeft(), BorderPart.LEFT);
                putPartAdaption(map, config.getCornerTopLeft(), othConfig.getCornerTopLeft(), BorderPart.TOP_LEFT);
                putPartAdaption(map, config.getCornerTopRight(), othConfig.getCornerTopRight(), BorderPart.TOP_RIGHT);
                putPartAdaption(map, config.getCornerBottomLeft(), othConfig.getCornerBottomLeft(), BorderPart.BOTTOM_LEFT);
                putPartAdaption(map, config.getCornerBottomRight(), othConfig.getCornerBottomRight(), BorderPart.BOTTOM_RIGHT);

                // The previous adaption object is replaced, not changed in place.
                setAdaption(new BorderAdaption(map));
            } else {
                throw new IllegalArgumentException("Unsupported key: " + key);
            }
        }

        /**
         * Compares reference first, via config.createAdaption(othConfig). Empty part adaptions are
         * skipped, so the map holds only parts that carry a change.
         */
        private void putPartAdaption(Map<BorderPart, BorderPartAdaption> map, BorderPartConfig config, BorderPartConfig othConfig, BorderPart part) {
            try {
                BorderPartAdaption partAdaption = config.createAdaption(othConfig);

                if (!partAdaption.isEmpty()) {
                    map.put(part, partAdaption);
                }
            } catch (IllegalArgumentException e) {
                // passThroughArgument returns its argument, so the caught exception is rethrown
                // unchanged.
                throw passThroughArgument(e);
            }
        }

        @Override
        public Object get(String key) {
            if (key.equals("config")) {
                // Adaptions are written into the result of cloneConfig, and the model's config
                // field is left pointing at the reference.
                LNBorderConfig cloned = config.cloneConfig();
                // Each stored adaption is applied to a single-part set. Only non-null settings are
                // written, so the rest keep the reference's value.
                for (BorderPart part : adaption.getAdaptionMap().keySet()) {
                    BorderPartAdaption partAdaption = adaption.getAdaptionMap().get(part);

                    try {
                        // Paint, corner type, edge type and paint adaption are applied in that
                        // order, each in its own try block.
                        if (partAdaption.getAdaptedPaint() != null) {
                            cloned.setPaint(Collections.singleton(part), partAdaption.getAdaptedPaint());
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThroughArgument(e);
                    }

                    try {
                        if (partAdaption.getAdaptedCornerType() != null) {
                            cloned.setCornerType(Collections.singleton(part), partAdaption.getAdaptedCornerType());
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThroughArgument(e);
                    }

                    try {
                        if (partAdaption.getAdaptedEdgeType() != null) {
                            cloned.setEdgeType(Collections.singleton(part), partAdaption.getAdaptedEdgeType());
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThroughArgument(e);
                    }

                    try {
                        if (partAdaption.getAdaptedPaintAdaption() != null) {
                            cloned.setPaintAdaption(Collections.singleton(part), partAdaption.getAdaptedPaintAdaption());
                        }
                    } catch (IllegalArgumentException e) {
                        throw passThroughArgument(e);
                    }
                }
                // Gives the resource config with all stored part adaptions applied.
                return cloned;
            } else {
                throw new IllegalArgumentException("Unsupported key: " + key);
            }
        }

        /**
         * Returns the same exception it receives, so each catch rethrows the original as it is.
         */
        private static IllegalArgumentException passThroughArgument(final IllegalArgumentException e) {
            return e;
        }
    }
}
