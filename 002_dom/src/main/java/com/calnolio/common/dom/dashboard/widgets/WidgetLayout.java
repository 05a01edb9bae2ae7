/*
 * Lays out one widget made of an optional label on the left and a single content component to its
 * right. The components arrive through addLayoutComponent: a component with constraints becomes
 * the content and its alignment and fixed-size configuration, and one without constraints becomes
 * the label. Preferred and minimum sizes are computed together by computeSizes, cached until
 * invalidateLayout, and both use the same label gap, indent and fixed-size scaling as
 * layoutContainer. A three-value state keeps layoutContainer from running again until the layout
 * is invalidated.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.LayoutUtil;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.ui_scaling.api.UIScaleContextAware;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * Holds exactly one content and at most one label; a later add of the same kind replaces the
 * earlier reference rather than adding a second one.
 */
class WidgetLayout implements LayoutManager2 {

    // Horizontal gap between the label and the content:
    private static final int LABEL_GAP = 5;

    /**
     * INVALID means a layout pass is needed, VALIDATING means a pass is running, and VALID means
     * the bounds set by the last pass still hold.
     */
    private enum LayoutState {
        INVALID, VALIDATING, VALID
    }

    private UIComponent owner;
    private Component content;
    private UIComponentLayoutConfiguration layoutConfig;
    private boolean labelVisible = true;
    private Component label;

    private LayoutState state = LayoutState.INVALID;

    private Dimension preferredSize;
    private Dimension minimumSize;

    /**
     * Registers itself as the owner's layout manager, so owner and layout are tied for their whole
     * life.
     */
    WidgetLayout(UIComponent owner) {
        this.owner = owner;
        this.owner.setLayout(this);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // A non-null constraint must be a UIComponentLayoutConfiguration or the cast fails. The
        // label gets the current visibility flag here, so hideLabel called before the label is
        // added still hides it.
        synchronized (comp.getTreeLock()) {
            if (constraints != null) {
                content = comp;
                layoutConfig = (UIComponentLayoutConfiguration) constraints;
            } else {
                label = comp;
                label.setVisible(labelVisible);
            }
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        throw new UnsupportedOperationException(
                "Not meant to be called. Use addLayoutComponent(Component, Object) instead.");
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        throw new UnsupportedOperationException("No need to remove components from this layout");
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // computeSizes fills both caches at once, so one null check is enough.
        if (this.minimumSize == null) {
            synchronized (target.getTreeLock()) {
                computeSizes(target);
            }
        }
        // Clone to prevent corruption of the internal state:
        return (Dimension) this.minimumSize.clone();
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        if (this.preferredSize == null) {
            synchronized (target.getTreeLock()) {
                computeSizes(target);
            }
        }
        // Clone to prevent corruption of the internal state:
        return (Dimension) this.preferredSize.clone();
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
        // Clearing the caches makes the next size query or layout pass recompute them from the
        // current children.
        this.preferredSize = null;
        this.minimumSize = null;
        // Only VALID is reset. While a pass is VALIDATING the state is left alone, and
        // layoutContainer sets it to VALID when the pass ends.
        if (this.state == LayoutState.VALID) {
            this.state = LayoutState.INVALID;
        }
    }

    // Lays out the whole component tree, children before their parents.
    private void doLayoutTree(Component comp) {
        // Depth-first walk, so every nested container has placed its own children before this
        // component lays out.
        if (comp instanceof Container) {
            for (int i = 0; i < ((Container) comp).getComponents().length; i++) {
                Component child = ((Container) comp).getComponents()[i];
                doLayoutTree(child);
            }
        }
        comp.doLayout();
    }

    @Override
    public void layoutContainer(Container target) {
        final Dimension targetSize = target.getSize();

        // A call that arrives while a pass is running, for example from setBounds inside the pass,
        // returns at once instead of recursing.
        if (this.state == LayoutState.VALIDATING) {
            return;
        }
        if (this.state == LayoutState.VALID) {
            return;
        }
        if (this.state == LayoutState.INVALID) {
            this.state = LayoutState.VALIDATING;
            synchronized (target.getTreeLock()) {
                // Compute sizes:
                if (this.preferredSize == null) {
                    // The caches may still be empty if no size was queried before this first pass.
                    computeSizes(target);
                }
                Insets insets = target.getInsets();
                Rectangle displayRect = null;
                if (this.labelVisible && this.label != null) {
                    // Do label:
                    Dimension labelDim = this.label.getPreferredSize();

                    // Do the content first, so we get the layout set up for its first line
                    // size.
                    doLayoutTree(this.content);
                    // The content tree is laid out before its first-line size is read, so that
                    // size reflects the current layout.
                    FirstLineSize fls = LayoutUtil.getFirstLineSize(this.content);

                    // Center the label within the first line of the display rectangle.
                    int labelSH = Math.max(fls.getHeight() - labelDim.height, 0);
                    this.label.setBounds(insets.left, insets.top + fls.getYOffset()
                                    + (labelSH / 2), labelDim.width, labelDim.height);

                    // Create the display rectangle, content will be laid out within.
                    int labelWidth = insets.left + this.getIndent() + LABEL_GAP;
                    // The content area starts after the left inset, the indent and the 5-pixel
                    // gap. Outside a vertical form the indent equals the label width, so with a
                    // 40-wide label and a left inset of 2 the content starts at x = 47.
                    displayRect = new Rectangle(labelWidth, insets.top, targetSize.width
                                    - insets.right - labelWidth, targetSize.height - insets.top
                                    - insets.bottom);
                } else {
                    // Create the display rectangle, content will be laid out within.
                    displayRect = new Rectangle(insets.left, insets.top, targetSize.width
                                    - insets.left - insets.right, targetSize.height - insets.top
                                    - insets.bottom);
                }

                // Do content:
                Dimension contentSize = this.content.getPreferredSize();

                // A fixed width replaces the preferred width. It is scaled with the content's own
                // scale context when the content provides one, and with the default context
                // otherwise. The fixed height below is handled the same way.
                if (this.layoutConfig.isFixedPreferredWidthSet()) {
                    UIScaleContext scaleContext =
                                    UIScalingManagerService.getDefaultUIScaleContext();
                    if (this.content instanceof UIScaleContextAware) {
                        scaleContext = ((UIScaleContextAware) this.content).getUIScaleContext();
                    }
                    contentSize.width =
                                    scaleContext.scaleValue(this.layoutConfig
                                                    .getFixedPreferredWidth());
                }
                if (this.layoutConfig.isFixedPreferredHeightSet()) {
                    UIScaleContext scaleContext =
                                    UIScalingManagerService.getDefaultUIScaleContext();
                    if (this.content instanceof UIScaleContextAware) {
                        scaleContext = ((UIScaleContextAware) this.content).getUIScaleContext();
                    }
                    contentSize.height =
                                    scaleContext.scaleValue(this.layoutConfig
                                                    .getFixedPreferredHeight());
                }

                Rectangle rect = new Rectangle();

                // Try to fit horizontally.
                if (contentSize.width > displayRect.width) {
                    // Never assign a size bigger than the available space.
                    rect.x = displayRect.x;
                    // Alignment is ignored when the content is too wide, and it is clamped to the
                    // display rectangle.
                    rect.width = displayRect.width;
                } else {
                    switch (this.layoutConfig.getHorizontalAlignment()) {
                        case LEFT:
                            rect.x = displayRect.x;
                            rect.width = contentSize.width;
                            break;
                        case RIGHT:
                            // Example: display x 10 and width 200 with content width 120 gives x =
                            // 10 + 200 - 120 = 90.
                            rect.x = displayRect.x + displayRect.width - contentSize.width;
                            rect.width = contentSize.width;
                            break;
                        case CENTER:
                            // Example: the same numbers give x = 10 + 100 - 60 = 50. Integer
                            // halving can shift odd sizes by one pixel.
                            rect.x =
                                            displayRect.x + (displayRect.width / 2)
                                                            - (contentSize.width / 2);
                            rect.width = contentSize.width;
                            break;
                        case FILL:
                            // FILL takes the full display width even when the preferred width is
                            // smaller.
                            rect.x = displayRect.x;
                            rect.width = displayRect.width;
                            break;
                        default:
                            throw new RuntimeException("Unknown horizontal alignment: "
                                            + this.layoutConfig.getHorizontalAlignment());
                    }
                }
                // Try to fit vertically.
                if (contentSize.height > displayRect.height) {
                    // Never assign a size bigger than the available space.
                    rect.y = displayRect.y;
                    // As horizontally, content taller than the area is clamped to it and the
                    // alignment is skipped.
                    rect.height = displayRect.height;
                } else {
                    switch (this.layoutConfig.getVerticalAlignment()) {
                        case TOP:
                            rect.y = displayRect.y;
                            rect.height = contentSize.height;
                            break;
                        case BOTTOM:
                            rect.y = displayRect.y + displayRect.height - contentSize.height;
                            rect.height = contentSize.height;
                            break;
                        case CENTER:
                            rect.y =
                                            displayRect.y + (displayRect.height / 2)
                                                            - (contentSize.height / 2);
                            rect.height = contentSize.height;
                            break;
                        case FILL:
                            rect.y = displayRect.y;
                            rect.height = displayRect.height;
                            break;
                        default:
                            throw new RuntimeException("Unknown vertical alignment: "
                                            + this.layoutConfig.getVerticalAlignment());
                    }
                }
                this.content.setBounds(rect);
            }
            // Set after the tree lock is released. Only invalidateLayout moves the state back to
            // INVALID.
            this.state = LayoutState.VALID;
        }
    }

    /**
     * Returns 0 when the label is absent or hidden, so neither the layout nor getIndent reserves
     * room for it.
     */
    int getLabelWidth() {
        if (this.labelVisible && this.label != null) {
            Dimension labelDim = this.label.getPreferredSize();
            return labelDim.width;
        }
        return 0;
    }

    /**
     * labelVisible only ever changes from true to false, so a hidden label stays hidden for this
     * layout. Later size and layout passes leave out its gap and indent.
     */
    void hideLabel() {
        this.labelVisible = false;
        if (this.label != null) {
            this.label.setVisible(false);
        }
    }
    
    /**
     * Requires the content and its configuration to be added, because both are read here and in
     * combineSizes. Minimum and preferred sizes follow the same rules; only the component sizes
     * fed in differ.
     */
    private void computeSizes(Container container) {
        Insets insets = container.getInsets();
        // Extract sizes:
        Dimension contentPrefSize = this.content.getPreferredSize();
        // A null label size tells combineSizes to add neither the gap nor the indent.
        Dimension labelPrefSize =
                        this.labelVisible && this.label != null ? this.label.getPreferredSize()
                                        : null;

        // Put them together:
        this.preferredSize = combineSizes(insets, contentPrefSize, labelPrefSize);

        // Extract sizes:
        Dimension contentMinSize = this.content.getMinimumSize();
        Dimension labelMinSize =
                        this.labelVisible && this.label != null ? this.label.getMinimumSize()
                                        : null;

        // Put them together:
        this.minimumSize = combineSizes(insets, contentMinSize, labelMinSize);
    }

    /**
     * Fixed sizes override the given content size, even when computing the minimum size. Example
     * outside a form: content 100x20, label 40x14 and all insets 2 give width 100 + 5 + 40 + 4 =
     * 149 and height max(20, 14) + 4 = 24.
     */
    private Dimension combineSizes(Insets insets, Dimension contentSize, Dimension labelSize) {
        int height;
        if (this.layoutConfig.isFixedPreferredHeightSet()) {
            UIScaleContext scaleContext = UIScalingManagerService.getDefaultUIScaleContext();
            if (this.content instanceof UIScaleContextAware) {
                scaleContext = ((UIScaleContextAware) this.content).getUIScaleContext();
            }
            height = scaleContext.scaleValue(this.layoutConfig.getFixedPreferredHeight());
        } else {
            height = contentSize.height;
        }

        int width;
        if (this.layoutConfig.isFixedPreferredWidthSet()) {
            UIScaleContext scaleContext = UIScalingManagerService.getDefaultUIScaleContext();
            if (this.content instanceof UIScaleContextAware) {
                scaleContext = ((UIScaleContextAware) this.content).getUIScaleContext();
            }
            width = scaleContext.scaleValue(this.layoutConfig.getFixedPreferredWidth());
        } else {
            width = contentSize.width;
        }

        if (labelSize != null) {
            width = width + LABEL_GAP;
            width = width + this.getIndent();
            // The label only adds height when it is taller than the content, because it sits
            // beside the content.
            height = Math.max(height, labelSize.height);
        }
        width += insets.left + insets.right;
        height += insets.top + insets.bottom;

        return new Dimension(width, height);
    }

    /*
     * Returns the indent from the left reserved for the label. Inside a vertical form flow the
     * parent container provides it, otherwise it is this label's own width.
     */
    private int getIndent() {
        // The form layout is detected on the AWT parent's layout, while the indent value comes
        // from getParentContainer, so both must be set for the form case.
        if (this.owner.getParentContainer() != null
                        && this.owner.getParent().getLayout() instanceof VerticalFormFlowLayout) {
            return this.owner.getParentContainer().getMaxChildLayoutSize();
        } else {
            return this.getLabelWidth();
        }
    }
}
