/*
 * Tab base whose rows come from RowBuilder objects. Each builder receives this tab as an
 * IDERowPanel, plus the context and section model, and calls back into the addRow overloads. Each
 * such row is recorded in a RowComponentContainer with its optional binding data and visibility
 * callback. It is then placed in the form, either beside its label or spanning both columns when
 * the label is null. activate and deactivate are delegated to the container instead of the base
 * class's empty versions.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLocalizableNameConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel
{
    @NotNull
    private final RowComponentContainer rowContainer = new RowComponentContainer();


    public AbstractLocalizableNameConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, @NotNull final Data tabTitle,
                                                   final boolean scrolled)
    {
        super(ideContext, dpSectionModel, tabTitle, scrolled);
    }


    public AbstractLocalizableNameConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel, @NotNull final Data tabTitle)
    {
        super(ideContext, dpSectionModel, tabTitle);
    }


    @Override
    public void addRow(final LNLabel label, final RowMainComponent component, final FormAlignment alignment)
    {
        // The shorter overloads fill in null binding data and then a null visibility callback, so
        // every LNLabel-based row ends in the five-argument version below.
        addRow(null, label, component, alignment);
    }


    @Override
    public void addRow(@Nullable final Object bindingData, final LNLabel label, final RowMainComponent component, final FormAlignment alignment)
    {
        addRow(bindingData, null, label, component, alignment);
    }


    @Override
    public void addRow(@Nullable final Object bindingData,
                       @Nullable final RowVisibilityCallback visibilityCallback,
                       final LNLabel label,
                       final RowMainComponent component,
                       final FormAlignment alignment)
    {
        // The row is recorded in the container before its components are placed in the form.
        rowContainer.addRow(bindingData, visibilityCallback, label, component);
        addRow(label, component.getComponent(), alignment);
    }


    @Override
    public void addRow(@Nullable final Object bindingData,
                       @Nullable final RowVisibilityCallback visibilityCallback,
                       final RowMainComponent label,
                       final RowMainComponent component,
                       final FormAlignment alignment)
    {
        rowContainer.addRow(bindingData, visibilityCallback, label, component);
        // A label supplied as a row component is placed through its getComponent, the same way as
        // the value.
        addRow(label.getComponent(), component.getComponent(), alignment);
    }


    @Override
    public void activate()
    {
        rowContainer.activate();
    }


    @Override
    public void deactivate()
    {
        rowContainer.deactivate();
    }


    protected void createAdditionalRowBuilder(final IDEDPSectionModel dpSectionModel)
    {
        // The cast throws ClassCastException unless the current node is a RowBuilderConfigIDENode.
        // Builders run in list order, so rows appear in that order.
        final RowBuilderConfigIDENode node = (RowBuilderConfigIDENode) dpSectionModel.getCurrentNode();
        addAll(node.getRowBuilderList());
    }


    protected void addAll(@NotNull final List<RowBuilder> builder)
    {
        builder.forEach(this::add);
    }


    protected final void addRow(@Nullable final Component label, final Component component, final FormAlignment alignment)
    {
        // A null label makes the value span both columns instead of leaving column 0 empty.
        if(label != null)
        {
            addRowWithLabel(label, component, alignment);
        } else
        {
            addSpannedRow(component, alignment);
        }
    }


    protected void add(final RowBuilder builder)
    {
        builder.create(this, getIDEContext(), getDPSectionModel());
    }
}
