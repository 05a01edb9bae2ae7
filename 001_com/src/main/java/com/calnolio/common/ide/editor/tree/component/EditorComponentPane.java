/*
 * Lays out one tree entry as a grid. Column 0 holds the expand icon and column 1 a left side
 * border. Column 2 holds the header above the padded child component, and column 3 a right side
 * border; both borders span the two rows. The side borders follow the tree component's marked
 * property and switch to the marked border while it is set. Column 2 and row 1 take any spare
 * space, so header and children widen together and the child row grows vertically.
 */
package com.calnolio.common.ide.editor.tree.component;

import com.calnolio.common.ide.editor.tree.RenderConstants;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class EditorComponentPane extends InnerFormPanel {

    enum Side {LEFT, RIGHT}

    /**
     * A non-static inner class because it reads the pane's treeComponent and headerComponent. The
     * pane's constructor assigns both before any SideBorder is created.
     */
    private class SideBorder extends JComponent implements IndividualFirstLineOwner, SwingXComponent {

        SideBorder(Side side) {
            // The side decides which default and marked border pair is used.
            final Border defaultBorder = side == Side.LEFT ? RenderConstants.BORDER_LEFT_SIDE : RenderConstants.BORDER_RIGHT_SIDE;
            final Border markedBorder = side == Side.LEFT ? RenderConstants.BORDER_LEFT_SIDE_MARKED : RenderConstants.BORDER_RIGHT_SIDE_MARKED;

                final int width = 10;
                // Only the width is fixed at 10; the height is whatever the component reports
                // before a preferred size is set.
                final int height = getPreferredSize().height;
                this.setPreferredSize(new Dimension(width, height));
                this.setFocusable(false);
                this.setBorder(defaultBorder);

                // Re-reads isMarked on every invalidation, so the border matches the marked state
                // current at that moment.
                treeComponent.markedProperty().addListener(o -> {
                    if (treeComponent.isMarked()) {
                        this.setBorder(markedBorder);
                    } else {
                        this.setBorder(defaultBorder);
                    }
                });
        }

        @Override
        public FirstLineSize getFirstLineSize() {
            final int width = 9;
            final int height = headerComponent.getPreferredSize().height;
            return new FirstLineSize(width, height);
        }

    }

    private static class PaddedComponent extends JComponent implements SwingXComponent {

        PaddedComponent(Component component) {
            // Empty insets of 10, 0, 10, 0 around the child, which fills the center of a
            // BorderLayout.
            this.setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(10, 0, 10, 0));
            this.setLayout(new BorderLayout());
            this.add(component, BorderLayout.CENTER);
        }

    }

    private final TreeComponent<?> treeComponent;
    private final JComponent headerComponent;

    public EditorComponentPane(TreeComponent<?> treeComponent, JComponent headerComponent, Component childComponent) {
        this.treeComponent = treeComponent;
        this.headerComponent = headerComponent;

        // Create children
        final ExpandIcon expandIcon = new ExpandIcon(treeComponent);

        // No gaps, so the side borders touch the header and children directly.
        FormLayout layout = FormLayout.createNoGap(this);

        layout.add(0, 0, expandIcon, FormLayout.LABEL_WEST);
        layout.add(1, 0, 1, 2, new SideBorder(Side.LEFT), FormAlignment.VERTICAL_FILL);
        layout.add(2, 0, headerComponent, FormAlignment.BOTH_FILL);
        layout.add(2, 1, new PaddedComponent(childComponent), FormAlignment.BOTH_FILL);
        layout.add(3, 0, 1, 2, new SideBorder(Side.RIGHT), FormAlignment.VERTICAL_FILL);

        layout.addColumnToFillIfSpaceAvailable(2);
        layout.addRowToFillIfSpaceAvailable(1);
        // With REMOVE_NOTHING, hidden children such as the expand icon of a leaf are not removed
        // from the grid.
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
    }
}
