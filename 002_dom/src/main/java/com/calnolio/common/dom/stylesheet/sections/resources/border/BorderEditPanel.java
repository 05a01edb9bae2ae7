package com.calnolio.common.dom.stylesheet.sections.resources.border;

import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FadingColor;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Panel that shows a preview of a {@link LNBorder} surrounded by buttons for selecting which parts of the border should be drawn
 */
class BorderEditPanel extends InnerFormPanel {

    private final InnerFormPanel previewPanel;

    // various buttons that can be used to select particular border parts
    private final BorderPartButton topButton, leftButton, bottomButton, rightButton;
    private final BorderPartButton topLeftButton, topRightButton, bottomLeftButton, bottomRightButton;

    // the currently selected border parts
    private final Set<BorderPart> selectedParts;

    // a set of listeners that are notified whenever the selected border parts change
    private final Set<ChangeListener> changeListeners;

    BorderEditPanel(LNBorderConfig config) {
        this(config, false);
    }

    BorderEditPanel(LNBorderConfig config, boolean isPreviewOnly) {
        previewPanel = new InnerFormPanel();
        this.selectedParts = new HashSet<BorderPart>();
        // Every part starts selected; a preview-only panel keeps this full selection because it
        // never gets buttons.
        selectedParts.addAll(BorderPartSelectionPanel.ALL);
        this.topButton = new BorderPartButton("Oben", BorderPart.TOP);
        // Left and right are vertical buttons, so their label is drawn rotated and their preferred
        // size swaps width and height.
        this.leftButton = new BorderPartButton("Links", BorderPart.LEFT, true);
        this.bottomButton = new BorderPartButton("Unten", BorderPart.BOTTOM);
        this.rightButton = new BorderPartButton("Rechts", BorderPart.RIGHT, true);
        this.topLeftButton = new BorderPartButton("1", BorderPart.TOP_LEFT);
        this.topRightButton = new BorderPartButton("2", BorderPart.TOP_RIGHT);
        this.bottomLeftButton = new BorderPartButton("3", BorderPart.BOTTOM_LEFT);
        this.bottomRightButton = new BorderPartButton("4", BorderPart.BOTTOM_RIGHT);
        this.changeListeners = new HashSet<ChangeListener>();

        // The preview panel's own border is the border being edited, so the panel shows the
        // configured LNBorder directly.
        previewPanel.setBorder(new LNBorder(config));

        // Preview size is scaled through the UI scale context, so 120x80 is the unscaled size and
        // grows with the display scale.
        Dimension previewPanelSize = new Dimension(uiScaleContext.scaleValue(120), uiScaleContext.scaleValue(80));
        previewPanel.setPreferredSize(previewPanelSize);
        previewPanel.setBackground(Color.WHITE);
        previewPanel.setOpaque(true);

        FormLayout layout = FormLayout.createDefault(this);
        // The four grid-line components span whole rows 1 and 3 and whole columns 1 and 3 of a 5x5
        // grid, separating the buttons in columns and rows 0, 2 and 4 from the preview in cell
        // (2,2).
        layout.add(0, 1, 5, 1, new BorderPreviewPanel(), FormAlignment.BOTH_FILL);
        layout.add(1, 0, 1, 5, new BorderPreviewPanel(), FormAlignment.BOTH_FILL);
        layout.add(0, 3, 5, 1, new BorderPreviewPanel(), FormAlignment.BOTH_FILL);
        layout.add(3, 0, 1, 5, new BorderPreviewPanel(), FormAlignment.BOTH_FILL);
        layout.add(2, 2, previewPanel, FormAlignment.BOTH_FILL);

        if (!isPreviewOnly) {
            layoutButtons(layout);
        }
    }

    /**
     * Puts different buttons in different cells of a {@link FormLayout}.
     */
    private void layoutButtons(FormLayout layout) {
        layout.add(0, 0, topLeftButton, FormAlignment.BOTH_FILL);
        layout.add(4, 0, topRightButton, FormAlignment.BOTH_FILL);
        layout.add(0, 4, bottomLeftButton, FormAlignment.BOTH_FILL);
        layout.add(4, 4, bottomRightButton, FormAlignment.BOTH_FILL);
        layout.add(2, 0, topButton, FormAlignment.BOTH_FILL);
        layout.add(0, 2, leftButton, FormAlignment.BOTH_FILL);
        layout.add(4, 2, rightButton, FormAlignment.BOTH_FILL);
        layout.add(2, 4, bottomButton, FormAlignment.BOTH_FILL);

        // Selecting all parts again before updateButtons makes the freshly placed buttons start
        // out all selected.
        selectedParts.addAll(BorderPartSelectionPanel.ALL);
        updateButtons();
    }

    /**
     * Returns the live set, so callers changing it bypass the listeners and the button states.
     */
    Set<BorderPart> getSelectedParts() {
        return selectedParts;
    }

    InnerFormPanel getPreviewPanel() {
        return previewPanel;
    }

    void setSelectedParts(Set<BorderPart> parts) {
        selectedParts.clear();
        selectedParts.addAll(parts);
        // Listeners are notified before the buttons are repainted; they receive the live
        // selectedParts set, not a copy.
        notifyChangeListeners();
        updateButtons();
    }

    void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Updates the state of all buttons in the panel (depending on the currently selected parts)
     */
    private void updateButtons() {
        updateButtonState(BorderPart.BOTTOM, bottomButton);
        updateButtonState(BorderPart.TOP, topButton);
        updateButtonState(BorderPart.LEFT, leftButton);
        updateButtonState(BorderPart.RIGHT, rightButton);

        updateButtonState(BorderPart.TOP_LEFT, topLeftButton);
        updateButtonState(BorderPart.TOP_RIGHT, topRightButton);
        updateButtonState(BorderPart.BOTTOM_LEFT, bottomLeftButton);
        updateButtonState(BorderPart.BOTTOM_RIGHT, bottomRightButton);

    }

    private void notifyChangeListeners() {
        for (ChangeListener listener : changeListeners) {
            // Each listener gets the same mutable set that this panel keeps changing.
            listener.changed(selectedParts);
        }
    }

    /**
     * Updates a given button's selection state.
     */
    private void updateButtonState(BorderPart part, BorderPartButton button) {
        button.setSelected(selectedParts.contains(part));
    }

    /**
     * Mouse listener that is added to the parts of the {@link BorderEditPanel}, see {@link BorderPartButton}.
     */
    private static class BorderPartMouseListener extends MouseAdapter {

        private final BorderPartButton button;

        private BorderPartMouseListener(BorderPartButton button) {
            this.button = button;
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover and clicks are ignored on disabled buttons.
            if (button.isEnabled()) {
                button.setHovered(true);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseExited(MouseEvent e) {
            if (button.isEnabled()) {
                button.setHovered(false);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            if (button.isEnabled()) {
                button.handleMouseRelease(e);
            }
        }
    }

    /**
     * Component with a thin grey line border, used as a grid line between the buttons of the panel
     */
    private static class BorderPreviewPanel extends JComponent implements SwingXComponent {

        private static final Color borderColor = LookAndFeel.COLOR_BORDER_GREY;

        public BorderPreviewPanel() {
            setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(borderColor, 1));

        }
    }

    /**
     * A button for one of the borders' parts (see {@link BorderPart}).
     * The buttons are rendered using a specific select- and background color specified in {@link LookAndFeel}, the components text
     * indicates the location. 
     */
    private class BorderPartButton extends JComponent implements SwingXComponent {

        // the (top-left,top-right,etc...) corner, edge or all sides where the button is located in the BorderEditPanel
        private final BorderPart part;
        // the button's label
        private final String label;
        // whether the button has a vertical border(--> has to be rotated 90 degrees)
        private final boolean vertical;
        // the background color to display mouse hovering (see BorderPartMouseListener)
        private final Color hoverColor;
        // the background color to mark the selection of this button
        private final Color selectionColor;
        // the font used to display the label
        private final Font font;
        // a flag indicating whether this button is currently hovered
        private boolean hovered;
        // a flag indicating whether this button is currently selected
        private boolean selected;

        private BorderPartButton(String label, BorderPart part) {
            this(label, part, false);
        }

        private BorderPartButton(String label, BorderPart part, boolean vertical) {
            this.hoverColor = LookAndFeel.COLOR_BACKGROUND_GREY_HOVER;
            this.selectionColor = LookAndFeel.COLOR_BACKGROUND_BLUE_SELECTION;
            this.hovered = false;
            this.selected = false;
            this.font = LookAndFeel.FONT_STANDARD.getAWTFont();
            addMouseListener(new BorderPartMouseListener(this));
            this.label = label;
            this.part = part;
            this.vertical = vertical;

            if (vertical) {
                AffineTransform transform = new AffineTransform();
                // A rotation of -90 degrees makes the vertical label read from bottom to top.
                transform.rotate(-Math.PI / 2);
                setFont(font.deriveFont(transform));
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#getPreferredSize()
         */
        @Override
        public Dimension getPreferredSize() {
            // The size is measured with the unrotated font, so for vertical buttons the text width
            // becomes the height.
            FontMetrics fontMetrics = getFontMetrics(font);
            int fontWidth = fontMetrics.stringWidth(label);
            int fontHeight = fontMetrics.getHeight();
            if (vertical) {
                return new Dimension(fontHeight, fontWidth);
            } else {
                return new Dimension(fontWidth, fontHeight);
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
         */
        @Override
        protected void paintComponent(Graphics g) {
            final int width = getWidth();
            final int height = getHeight();

            FontMetrics fontMetrics = getFontMetrics(font);
            final int fontWidth = fontMetrics.stringWidth(label);
            final int fontHeight = fontMetrics.getHeight();

            // Selection wins over hover when both are set; the fill is inset by one pixel so the
            // black frame drawn afterwards stays visible.
            if (selected || hovered) {
                Color color = selected ? selectionColor : hoverColor;
                // The fill fades from a colour 0.2 brighter down to the base colour.
                FadingColor fadingColor = new FadingColor(LNSwingUtilities.brighter(color, 0.2), color);
                fadingColor.fillFadingRect(g, new Rectangle(1, 1, width - 2, height - 2));
            }

            g.setColor(Color.BLACK);

            g.drawRect(0, 0, width - 1, height - 1);
            int textx = 0;
            int texty = 0;
            if (vertical) {
                // For rotated text the baseline sits near the left edge and the start point is
                // moved down by half the text width, so text rising upwards is centred vertically;
                // for example height 80 and text width 30 give y = 55.
                textx = fontHeight - 3;
                texty = (height + fontWidth) / 2;
            } else {
                // Horizontal text is centred by width; for example width 60 and text width 20 give
                // x = 20.
                textx = (width - fontWidth) / 2;
                texty = fontHeight - 3;
            }
            LNSwingUtilities.drawString((Graphics2D) g, label, textx, texty, BorderEditPanel.this.getUIScaleContext());
        }

        /**
         * Either toggles the selection state of the button if ctrl was pressed, or selects only this button's part
         */
        private void handleMouseRelease(MouseEvent e) {
            // Ctrl toggles only this part; a plain click replaces the whole selection with this
            // part.
            if (e.isControlDown()) {
                if (selected) {
                    setSelected(false);
                } else {
                    setSelected(true);
                }
            } else {
                // This path changes the set directly and does not notify the change listeners;
                // updateButtons only syncs the button flags.
                selectedParts.clear();
                selectedParts.add(part);
            }
            // Updating all buttons makes the other buttons reflect a plain click that cleared
            // their parts.
            updateButtons();
        }

        private void setHovered(boolean hovered) {
            if (this.hovered != hovered) {
                this.hovered = hovered;
                repaint();
            }
        }

        private void setSelected(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                // The button flag and the shared set are kept in step here, and listeners are told
                // only when the flag really changes.
                if (selected) {
                    selectedParts.add(part);
                } else {
                    selectedParts.remove(part);
                }
                notifyChangeListeners();
                repaint();
            }
        }
    }
}
