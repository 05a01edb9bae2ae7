package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface is used to configure the layout-options used for a {@link UIComponent}.
 */
public interface UIComponentLayoutConfiguration {

    /**
     * Defines, if the component should have a horizontal scrollbar
     * @return <code>true</code> if it should have one
     */
    boolean isUseHorizontalScrollbar();

    /**
     * Defines, if the component should have a vertical scrollbar
     * @return <code>true</code> if it should have one
     */
    boolean isUseVerticalScrollbar();

    /**
     * @return <code>true</code> if the column-width is editable
     */
    boolean isColumnWidthEditable();

    /**
     * @return <code>true</code> if the location of the divider between the columns/rows should be saved.
     */
    boolean isDividerLocationSavable();

    /**
     * @return <code>true</code> if the component is toggable.
     */
    boolean isToggable();

    /**
     * Sets the node that should be filled by the generated container
     * @param nodeToFill node to be filled
     */
    void setNodeToFill(@Nullable AbstractDOMNode nodeToFill);

    /**
     * Returns the node that should get filled.
     *
     * @return the node which should be filled
     */
    AbstractDOMNode getNodeToFill();

    /**
     * @return the {@link LayoutType}
     */
    LayoutType getSelectedLayoutType();

    /**
     * Returns the title type.
     *
     * @return the title type
     */
    UIElement.TitleType getSelectedTitleType();

    /**
     * @return <code>true</code> if the configured title is an empty string
     */
    boolean isEmptyTitle();

    /**
     * @return the title reference
     */
    TextReference getTitleReference();

    /**
     * @return the individual title
     */
    String getIndividualTitle();

    /**
     * @return the selected text type
     */
    UIElement.TitleType getSelectedTextType();

    /**
     * @return the selected text type of the RadioButton
     */
    UIElement.TitleType getSelectedRadioButtonTextType();

    /**
     * @return the text reference
     */
    TextReference getTextReference();

    /**
     * @return the text reference of the RadioButton
     */
    TextReference getRadioButtonTextReference();

    /**
     * @return the individualText
     */
    String getIndividualText();

    /**
     * @return the individualText of the RadioButton
     */
    String getRadioButtonIndividualText();

    /**
     * @return the selected tooltip type
     */
    UIElement.TitleType getSelectedTooltipType();

    /**
     * @return the TooltipReference
     */
    TextReference getTooltipReference();

    /**
     * @return the individual tooltip
     */
    String getIndividualTooltip();

    /**
     * @return the selected caption type
     */
    UIElement.TitleType getSelectedCaptionType();

    /**
     * @return the caption reference
     */
    TextReference getCaptionReference();

    /**
     * @return the individual caption as text
     */
    String getIndividualCaption();

    /**
     * @return The state-type to be configured
     */
    ComponentStateType getComponentStateType();

    /**
     * @return The state-reference to be configured
     */
    TextReference getComponentStateReference();

    /**
     * @return The current horizontal alignment
     */
    HorizontalAlignment getHorizontalAlignment();

    /**
     * @return The current vertical alignment
     */
    VerticalAlignment getVerticalAlignment();

    /**
     * @return <code>true</code>, if this component should have a fixed preferred width
     */
    boolean isFixedPreferredWidthSet();

    /**
     * @return The fixed preferred width size
     */
    int getFixedPreferredWidth();

    /**
     * @return <code>true</code>, if this component should have a fixed preferred height
     */
    boolean isFixedPreferredHeightSet();

    /**
     * @return The fixed preferred height size
     */
    int getFixedPreferredHeight();

    /**
     * @return The currently selected look'n'feel
     */
    UIElement.LookAndFeelType getSelectedLookAndFeelType();

    /**
     * @return the line width to be configured
     */
    int getLineWidth();

    /**
     * An enumeration of the layout type.
     */
    enum LayoutType {
        /**
         * toString returns the localized display text, so these constants can be shown directly in
         * combo boxes.
         */
        Horizontal(UIText.DE("Spalten")),
        Vertical(UIText.DE("Zeilen")),
        Tabs(UIText.DE("Reiter"));

        private final UIText displayText;

        private LayoutType(@NotNull UIText displayText) {
            this.displayText = displayText;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(displayText);
        }
    }

    /**
     * Definition for horizontal component alignment.
     */
    enum HorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT,
        FILL
    }

    /**
     * Definition for vertical component alignment.
     */
    enum VerticalAlignment {
        TOP,
        CENTER,
        BOTTOM,
        FILL
    }

    /**
     * An enumeration of the state type.
     */
    enum ComponentStateType {
        /**
         * The first three values show raw text, while Reference shows a localized UIText. The
         * display string depends on the current format context.
         */
        Usable(Text.valueOf("USABLE")),
        Visible(Text.valueOf("VISIBLE")),
        Hidden(Text.valueOf("HIDDEN")),
        Reference(UIText.DE("Bezug"));

        /**
         * The field has the type Data, so that both Text and UIText values fit.
         */
        private final Data displayText;

        private ComponentStateType(@NotNull Data displayText) {
            this.displayText = displayText;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(displayText);
        }
    }
}
