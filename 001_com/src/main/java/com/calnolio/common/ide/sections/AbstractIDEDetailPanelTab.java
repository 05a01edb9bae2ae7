/*
 * Base for detail-panel tabs that lay out a two-column form, with captions in column 0 and value
 * components in column 1. The constructor builds the outer form panel. When scrolled, it also
 * wraps an inner panel in a scroll pane, and that inner layout receives all rows; otherwise rows
 * go straight into the panel's own layout. Every add method writes at the current row counter and
 * then advances it, so rows appear in call order after an invisible placeholder row. Visibility
 * changes reach the registered callback on the Swing event thread.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractIDEDetailPanelTab implements IDEDetailPanelTab
{
    private final FormPanel panel;
    private final Data tabTitle;
    private final FormLayout layout;
    private final IDEContext ideContext;
    private final IDEDPSectionModel dpSectionModel;
    /**
     * Decides whether setUsabilityCallback targets the scroll pane or the outer panel.
     */
    private final boolean scrolled;

    private VisibilityCallback visibilityCallback;
    private boolean tabVisible = true;
    /**
     * Next free layout row; each add method writes there and increments it, so it is already 1
     * after the constructor because of the placeholder row.
     */
    private int row;

    /**
     * Assigned only when scrolled is true and null otherwise; setUsabilityCallback checks scrolled
     * before touching it.
     */
    private LNScrollPane scrollPane;


    public AbstractIDEDetailPanelTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, @NotNull final Data tabTitle)
    {
        this(ideContext, dpSectionModel, tabTitle, false);
    }


    public AbstractIDEDetailPanelTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, @NotNull final Data tabTitle,
                                     final boolean scrolled)
    {
        panel = new FormPanel(Text.NIL, true, this);
        this.ideContext = ideContext;
        this.dpSectionModel = dpSectionModel;
        this.scrolled = scrolled;
        this.tabTitle = tabTitle;

        if(scrolled)
        {
            final InnerFormPanel scrollTarget = new InnerFormPanel();
            layout = FormLayout.createEmbeddedDefault(scrollTarget);
            scrollPane = LNScrollPane.createForInnerFormPanel(scrollTarget);
            // The tab acts as the scroll pane's usability callback, so shouldSetUsable overrides
            // also govern scrolled content.
            scrollPane.setUsableCallback(this);
            panel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
            // Column 0 and row 0 of the outer panel take any spare space, letting the scroll pane
            // fill the whole tab.
            panel.addColToFillIfSpaceAvailable(0);
            panel.addRowToFillIfSpaceAvailable(0);
        } else
        {
            layout = panel.getFormLayout();
        }

        // Column 1, holding the values, takes spare width and may be crunched with order 50 when
        // space runs short. Column 0 gets a width controller with REMOVE_NOTHING.
        layout.addColumnToFillIfSpaceAvailable(1);
        layout.setColumnToCrunchIfNecessary(1, 50);
        layout.setColumnWidthController(0, new FormLayout.ColumnWidthController(FormLayout.HideMode.REMOVE_NOTHING));

        // Occupies the first row with two invisible caption labels.
        addPlaceholderRow();
    }


    @NotNull
    @Override
    public final FormPanel getPanel()
    {
        return panel;
    }


    @Override
    public Data getTabTitle()
    {
        return tabTitle;
    }


    @NotNull
    @Override
    public Symbol getSymbol()
    {
        return Symbol.NIL;
    }


    @Override
    public Data getTooltip()
    {
        return Text.NIL;
    }


    @Override
    public boolean shouldSetUsable(final Usable component, final boolean usable)
    {
        return usable;
    }


    @Override
    public void setVisibilityCallback(final VisibilityCallback visibilityCallback)
    {
        this.visibilityCallback = visibilityCallback;
    }


    @Override
    public boolean isTabVisible()
    {
        return tabVisible;
    }


    @Override
    public void activate()
    {
    }


    @Override
    public void deactivate()
    {
    }


    protected final IDEContext getIDEContext()
    {
        return ideContext;
    }


    protected final IDEDPSectionModel getDPSectionModel()
    {
        return dpSectionModel;
    }


    protected final void addRowWithLabel(@Nullable final Component label, final Component value, final FormAlignment fillStyle)
    {
        if(label != null)
        {
            layout.add(0, row, label, FormAlignment.LABEL_WEST);
        }
        // A null label leaves column 0 of this row empty; the counter still advances exactly once.
        layout.add(1, row++, value, fillStyle);
    }


    /**
     * Adds a row with a label component and a value component
     * @param label the label displayed in the first column; has to be {@link NotNull}
     * @param value the component displayed in the second column
     * @param fillStyle the alignment of the value component
     */
    protected final void addRowWithLabelComponent(@NotNull final Component label, @NotNull final Component value, final FormAlignment fillStyle)
    {
        // Unlike addRowWithLabel, the label is aligned north-west, so it stays at the top beside a
        // tall value component.
        layout.add(0, row, label, FormAlignment.NORTHWEST);
        layout.add(1, row++, value, fillStyle);
    }


    protected final void addRowWithLabel(final LNLabel label, final Component value)
    {
        addRowWithLabel(label, value, FormAlignment.WEST);
    }


    protected final void addRow(final Component component, final FormAlignment fillStyle)
    {
        addRow(Text.NIL, component, fillStyle);
    }


    protected final void addRow(@NotNull final Data title, final Component component, final FormAlignment fillStyle)
    {
        // A caption is always created, even for the Text.NIL title passed by the shorter addRow,
        // so column 0 is never left without a component here.
        layout.add(0, row, LNLabel.createCaption(title), FormAlignment.LABEL_WEST);
        layout.add(1, row++, component, fillStyle);
    }


    protected final void addFillableRow(@NotNull final Data title, final Component component, final FormAlignment fillStyle)
    {
        // The row is marked before addRow increments the counter, so the fill applies to the row
        // that the component actually lands in.
        layout.addRowToFillIfSpaceAvailable(row);
        addRow(title, component, fillStyle);
    }


    protected final void addFillableRow(final Component component, final FormAlignment fillStyle)
    {
        layout.addRowToFillIfSpaceAvailable(row);
        // Spans two columns and one row, so the component covers both the label and the value
        // column.
        layout.add(0, row++, 2, 1, component, fillStyle);
    }


    protected final void addSpannedRow(final Component component, final FormAlignment fillStyle)
    {
        layout.add(0, row++, 2, 1, component, fillStyle);
    }


    protected final void setVerticalGapBefore(final Component component, final FormGap verticalGap)
    {
        layout.setVerticalGapBefore(component, verticalGap);
    }


    protected final void fireVisibilityChanged()
    {
        // Called off the event thread, the method re-posts itself via invokeLater, so the callback
        // always runs on the event thread. A null callback makes it do nothing.
        if(LNSwingUtilities.isEventDispatchThread())
        {
            if(visibilityCallback != null)
            {
                visibilityCallback.visibilityChanged();
            }
        } else
        {
            LNSwingUtilities.invokeLater(this::fireVisibilityChanged);
        }
    }


    protected final void setTabVisible(final boolean tabVisible)
    {
        if(this.tabVisible != tabVisible)
        {
            this.tabVisible = tabVisible;
            fireVisibilityChanged();
        }
    }


    protected void setUsabilityCallback(final Usable.Callback usableCallback)
    {
        // When scrolled, the callback goes to the scroll pane and replaces the tab set there in
        // the constructor; otherwise it goes to the outer panel.
        if(scrolled)
        {
            scrollPane.setUsableCallback(usableCallback);
        } else
        {
            panel.setUsableCallback(usableCallback);
        }
    }


    protected final void setRowToCrunchIfNecessary(final Component component, final int order)
    {
        layout.setRowToCrunchIfNecessary(component, order);
    }


    protected final void setRowToCrunchIfNecessary(final int rowIndex, final int order)
    {
        layout.setRowToCrunchIfNecessary(rowIndex, order);
    }


    private void addPlaceholderRow()
    {
        final LNLabel placeholderLabel = LNLabel.createCaption();
        final LNLabel placeHolderValue = LNLabel.createCaption();

        layout.add(0, row, placeholderLabel);
        layout.add(1, row++, placeHolderValue);

        placeholderLabel.setVisible(false);
        placeHolderValue.setVisible(false);
    }
}
