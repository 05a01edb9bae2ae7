package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default behavior for adding rows with configurable components to a tab.
 */
public class DefaultRowBuilderTab extends AbstractIDEDetailPanelTab implements IDERowPanel, Activatable {

  /**
   * Only the private two-argument constructor matches this factory, so the model's current node
   * must be a RowBuilderConfigIDENode or creation fails with a ClassCastException.
   */
  public static final TabMetaInfo TAB_META_INFO = DefaultRowBuilderTab::new;

  /**
   * Records every row with its key and visibility callback; activation and change listeners reach
   * the rows through this container.
   */
  @NotNull private final RowComponentContainer rowContainer = new RowComponentContainer();

  /**
   * Collects usability callbacks registered by row components; it is installed as this tab's
   * callback in the constructor.
   */
  @NotNull private final UsableCallbackCollection usabilityCallbacks = new UsableCallbackCollection();

  /**
   * Constructor. Executes the given row builders on this tab.
   *
   * @param context     The current IDE context.
   * @param model       the DP section model of the section owning this tab
   * @param tabTitle    The title to use for this tab.
   * @param rowBuilders Acceptable content of this section
   * @param scrollable  Passed on to the super constructor.
   */
  public DefaultRowBuilderTab(IDEContext context,
                              IDEDPSectionModel model,
                              @NotNull Data tabTitle,
                              @NotNull List<RowBuilder> rowBuilders,
                              boolean scrollable) {
    super(context, model, tabTitle, scrollable);
    // Installed before any row builder runs, so components created by the builders are checked
    // against this collection.
    setUsabilityCallback(usabilityCallbacks);
    // The initial usable state follows the writability of the node at construction time; it is not
    // recomputed here when the node changes.
    usabilityCallbacks.setUsable(model.getCurrentNode().isWritable(context));
    // Builders run in list order, and rows are laid out in that same order; an empty list yields a
    // tab with no rows.
    rowBuilders.forEach(this::add);
  }

  /**
   * @see #DefaultRowBuilderTab(IDEContext, IDEDPSectionModel, Data, List, boolean) DefaultRowBuilderTab(...,
   * true)
   */
  public DefaultRowBuilderTab(IDEContext context,
                              IDEDPSectionModel model,
                              @NotNull Data tabTitle,
                              @NotNull List<RowBuilder> rowBuilders) {
    this(context, model, tabTitle, rowBuilders, true);
  }

  /**
   * Constructs the tab using the row builders of the model's current node.
   *
   * @see #DefaultRowBuilderTab(IDEContext, IDEDPSectionModel, Data, List, boolean) DefaultRowBuilderTab(...,
   * true)
   */
  private DefaultRowBuilderTab(IDEContext context, IDEDPSectionModel model) {
    // Uses the fixed title "Konfiguration" and the scrollable default of the four-argument
    // constructor.
    this(context, model, UIText.DE("Konfiguration"),
         ((RowBuilderConfigIDENode)model.getCurrentNode()).getRowBuilderList());
  }

  /**
   * @param label            The row's label.
   * @param component        The content component to add.
   * @param labelHorizontalAlignment Horizontal alignment of the label (or variations) within its cell.
   */
  @Override
  public void addRow(LNLabel label, RowMainComponent component, FormAlignment labelHorizontalAlignment) {
    // A null row key means the row is not looked up by key in the row container.
    addRow(null, label, component, labelHorizontalAlignment);
  }

  @Override
  public void addRow(@Nullable Object rowKey,
                     LNLabel label,
                     RowMainComponent component,
                     FormAlignment labelHorizontalAlignment) {
    // No visibility callback is attached to rows added through this overload.
    addRow(rowKey, null, label, component, labelHorizontalAlignment);
  }

  @Override
  public void addFillableRow(LNLabel label,
                             RowMainComponent component,
                             FormAlignment labelHorizontalAlignment) {
    // Fillable rows are stored without key or visibility callback and take the remaining vertical
    // space.
    addLabeledFillableRow(null, label, component, labelHorizontalAlignment);
  }

  @Override
  public void addRow(@Nullable Object rowKey,
                     @Nullable RowVisibilityCallback rowVisibilityCallback,
                     LNLabel label,
                     RowMainComponent component,
                     FormAlignment labelHorizontalAlignment) {
    // The row is registered in the container before it is laid out, so a listener triggered during
    // layout already finds it.
    rowContainer.addRow(rowKey, rowVisibilityCallback, label, component);
    // A LNLabel is a Component, so this call always takes the labelled branch; a null label
    // produces a spanned row.
    addRowOrSpannedRow(label, component.getComponent(), labelHorizontalAlignment);
  }

  @Override
  public void addRow(@Nullable Object rowKey,
                     @Nullable RowVisibilityCallback rowVisibilityCallback,
                     RowMainComponent preLabelComponent,
                     RowMainComponent postLabelComponent,
                     FormAlignment labelHorizontalAlignment) {
    // The pre-label component stands in the label column; if its component is null, the post-label
    // component spans the row.
    rowContainer.addRow(rowKey, rowVisibilityCallback, preLabelComponent, postLabelComponent);
    addRowOrSpannedRow(preLabelComponent.getComponent(), postLabelComponent.getComponent(),
                       labelHorizontalAlignment);
  }

  @Override
  public void registerUsabilityCallback(@NotNull Usable.Callback callback) {
    usabilityCallbacks.addCallback(callback);
  }

  @Override
  public boolean shouldSetUsable(Usable usableComponent, boolean readOnly) {
    // The superclass decides first and registered callbacks may then override, so they see the
    // default decision rather than the raw readOnly flag.
    return usabilityCallbacks.shouldSetUsable(usableComponent, super.shouldSetUsable(usableComponent, readOnly));
  }

  @Override
  public void activate() {
    // Activation is delegated entirely to the rows; the tab itself holds no other activatable
    // state.
    rowContainer.activate();
  }

  @Override
  public void deactivate() {
    rowContainer.deactivate();
  }

  /**
   * Executes the RowBuilder and adds the created rows to this tab.
   */
  protected void add(RowBuilder rowBuilder) {
    // Builders call back into the addRow methods with this tab as the row panel.
    rowBuilder.create(this, getIDEContext(), getDPSectionModel());
  }

  /**
   * Registers the given {@link RowComponentChangeListener} so that it will be called on changes of the model
   * property with the given name, and executes it once right away.
   *
   * @param propertyName
   *     Name of the model property that should be observed for changes
   * @param changeListener
   *     Listener to register
   */
  protected void registerAndExecuteRowComponentChangeListener(String propertyName,
                                                              RowComponentChangeListener changeListener) {
    // The listener runs once immediately with a null old value, so it must handle initial state as
    // well as later changes.
    getDPSectionModel().registerAndExecutePropertyChangeListener(propertyName, e ->
        changeListener.propertyChange(e, getDPSectionModel(), rowContainer)
    );
  }

  /**
   * Like {@link #addFillableRow(LNLabel, RowMainComponent, FormAlignment)}, but with an additional {@code keyObject}
   * to store in the {@link RowComponentContainer}.
   *
   * @param keyObject                If non-null this object should be associated uniquely with the created row.
   * @param labelHorizontalAlignment Horizontal alignment of the label (or variations) within its cell.
   */
  private void addLabeledFillableRow(@Nullable Object keyObject,
                                     LNLabel label,
                                     RowMainComponent component,
                                     FormAlignment labelHorizontalAlignment) {
    // No visibility callback is recorded for fillable rows.
    rowContainer.addRow(keyObject, null, label, component);
    // The superclass takes the label as data text, not as the label component.
    super.addFillableRow(label.getTextAsData(), component.getComponent(), labelHorizontalAlignment);
  }

  private void addRowOrSpannedRow(@Nullable Component label,
                                  Component component,
                                  FormAlignment labelHorizontalAlignment) {

    if (label != null) {
      addRowWithLabel(label, component, labelHorizontalAlignment);
    } else {
      addSpannedRow(component, labelHorizontalAlignment);
    }
  }

  /**
   * Functional interface for observing value changes of properties in a {@link IDEDPSectionModel} while having access
   * to the {@link RowComponentContainer} created for this tab.
   */
  @FunctionalInterface
  public interface RowComponentChangeListener {

    /**
     * Called when the given {@code event} is fired.
     *
     * @param event
     *     The property change event
     * @param model
     *     Corresponding model in which the value was changed
     * @param rowContainer
     *     Reference to the correspondingly initialized container
     */
    void propertyChange(PropertyChangeEvent event, IDEDPSectionModel model, RowComponentContainer rowContainer);

  }

}
