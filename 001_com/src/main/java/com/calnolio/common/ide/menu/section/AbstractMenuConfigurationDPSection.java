package com.calnolio.common.ide.menu.section;

import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTitle;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for {@link MenuConfigurationDPSection menu configuration sections}, simplifying
 * the configuration dialog construction. Concrete implementations may use {@link #addToolbarButtons}
 * and {@link #addFillableRow(Component)} to add components for the dialog. Additional configuration
 * options are available via {@link #setPreferredSize(int, int)}.
 *
 */
public abstract class AbstractMenuConfigurationDPSection implements MenuConfigurationDPSection {
    /**
     * The {@link InnerFormPanel} containing all {@link Component}s of this section.
     */
    private final InnerFormPanel innerPanel = new InnerFormPanel();
    /**
     * The {@link FormLayout} of {@link #innerPanel}.
     */
    private final FormLayout layout;

    /**
     * The section's title.
     */
    private final Data title;
    /**
     * The row index for the next component to be added to {@link #innerPanel}.
     */
    private int rowIndex;

    /**
     * Creates a new {@link AbstractMenuConfigurationDPSection} with the given title and initializes
     * it accordingly.
     *
     * @param title the title
     */
    protected AbstractMenuConfigurationDPSection(@NotNull Data title) {
        // The title field must be set before addTitleRow runs, since that row reads it; the title
        // therefore always occupies row 0.
        this.title = title;
        innerPanel.setMinimumSize(new Dimension(20, 20));
        layout = FormLayout.createEmbeddedDefault(innerPanel);
        // Column 0 is the only column used by this layout, so it absorbs all extra width.
        layout.addColumnToFillIfSpaceAvailable(0);
        // Called last so the layout exists; rows added later by subclasses start at index 1.
        addTitleRow();
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public final LNPanel getComponent() {
        return innerPanel;
    }

    /**
     * {@inheritDoc}. 
     * <p>
     * The default implementation
     * always returns {@code true}. Override for custom checks.
     */
    @Override
    public boolean isValidConfiguration() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Data getTitle() {
        return title;
    }

    /**
     * Adds a {@link ToolBar} containing all given buttons at the top of
     * {@link MenuConfigurationDPSection this section}. The buttons are added to a group
     * with the id/caption "General".
     *
     * @param buttons the buttons to add to the {@link ToolBar}
     */
    protected void addToolbarButtons(@NotNull List<Component> buttons) {
        ToolBar toolbar = new ToolBar();
        // All buttons go into one toolbar group; an empty list yields a toolbar row with an empty
        // group.
        buttons.forEach(toolbar.newGroup("General")::add);
        ToolBarPanel buttonPanel = new ToolBarPanel(toolbar);
        // Placed at the current row index, so it sits directly under the title only when called
        // before addFillableRow.
        layout.add(0, rowIndex++, buttonPanel, FormAlignment.HORIZONTAL_FILL);
    }

    /**
     * Adds a {@link ToolBar} containing all given buttons at the top of
     * {@link MenuConfigurationDPSection this section}. The buttons are added to a group
     * with the id/caption "General".
     *
     * @param buttons the buttons to add to the {@link ToolBar}
     */
    protected void addToolbarButtons(@NotNull Component... buttons) {
        addToolbarButtons(Arrays.asList(buttons));
    }

    /**
     * Adds the given {@link Component} to {@link MenuConfigurationDPSection this section} in a
     * row that fills the available space.
     *
     * @param component the {@link Component} to add
     */
    protected void addFillableRow(@NotNull Component component) {
        // The row must be marked fillable before the post-increment below, or the wrong row would
        // stretch.
        layout.addRowToFillIfSpaceAvailable(rowIndex);
        layout.add(0, rowIndex++, component, FormAlignment.BOTH_FILL);
    }

    /**
     * Sets the given width and height as preferred size for
     * {@link MenuConfigurationDPSection this section}.
     *
     * @param width the width
     * @param height the height
     */
    protected void setPreferredSize(int width, int height) {
        // Only the preferred size changes; the minimum stays at the 20 by 20 set in the
        // constructor.
        innerPanel.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Adds a row with a {@link LNTitle primary title} containing this section's title to
     * {@link MenuConfigurationDPSection this section}.
     */
    private void addTitleRow() {
        LNTitle titleComp = LNTitle.createPrimary();
        titleComp.setTitle(title);
        titleComp.setBorder(null);
        // Post-increment reserves this row and advances the index for the next added component.
        layout.add(0, rowIndex++, titleComp, FormAlignment.HORIZONTAL_FILL);
    }

}
