/*
 * Lighter tab base in which the tab is itself the form panel, styled with the panel background
 * colour and an empty form border. It does not keep a separate layout and row counter. It holds
 * the context, the section model and the title, and tracks a visible flag that starts true.
 * setTabVisible notifies the registered visibility callback only when the flag actually changes,
 * and it does so directly on the calling thread.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.borders.EmptyFormPanelBorder;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEmptyBorderIDEDetailPanelTab extends FormPanel implements IDEDetailPanelTab
{
    private final IDEContext ideContext;
    private final IDEDPSectionModel dpSectionModel;

    private final Data tabTitle;
    private VisibilityCallback visibilityCallback;
    private boolean tabVisible = true;


    protected AbstractEmptyBorderIDEDetailPanelTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, @NotNull final Data tabTitle)
    {
        super(false);
        this.ideContext = ideContext;
        this.dpSectionModel = dpSectionModel;
        setBackground(LookAndFeel.getUIColor("Panel.background"));
        setBorder(new EmptyFormPanelBorder(this));
        this.tabTitle = tabTitle;
    }


    @NotNull
    @Override
    public final FormPanel getPanel()
    {
        return this;
    }


    @Override
    public final Data getTabTitle()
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
        // Lets every usability change through as requested; subclasses override this to exempt
        // particular components.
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


    protected final IDEContext getIdeContext()
    {
        return ideContext;
    }


    protected final IDEDPSectionModel getDPSectionModel()
    {
        return dpSectionModel;
    }


    protected final void setTabVisible(final boolean tabVisible)
    {
        // Comparing first means repeated calls with the same value fire nothing. If no callback
        // has been set yet, only the flag changes.
        if(this.tabVisible != tabVisible)
        {
            this.tabVisible = tabVisible;
            if(visibilityCallback != null)
            {
                visibilityCallback.visibilityChanged();
            }
        }
    }
}
