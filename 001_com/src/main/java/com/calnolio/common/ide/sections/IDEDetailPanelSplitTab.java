package com.calnolio.common.ide.sections;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for tabs that stack activatable panels in rows, each filling its row.
 */
public class IDEDetailPanelSplitTab implements IDEDetailPanelTab {

  private final InnerFormPanel formPanel;
  private final FormLayout layout;
  private final Data title;
  private final UsableCallbackCollection usabilityCallbacks = new UsableCallbackCollection();
  private final List<Activatable> activatables = new ArrayList<>();
  private VisibilityCallback visibilityCallback;
  private boolean tabVisible = true;
  private int rowIndex;

  /**
   * Creates a new {@link IDEDetailPanelSplitTab}, using {@link InnerFormPanel} as the panel returned by
   * {@link #getPanel()}.
   */
  public IDEDetailPanelSplitTab(@NotNull Data tabTitle, boolean scrollable) {
    title = tabTitle;
    formPanel = new InnerFormPanel();

    // When scrollable, rows go into an inner panel wrapped in a scroll pane that fills the outer
    // panel; otherwise rows go straight into formPanel.
    if (scrollable) {
      InnerFormPanel innerPanel = new InnerFormPanel();
      layout = FormLayout.createEmbeddedDefault(innerPanel);

      FormLayout panelLayout = FormLayout.createEmbeddedDefault(formPanel);
      panelLayout.add(0, 0, LNScrollPane.createForInnerFormPanel(innerPanel), FormAlignment.BOTH_FILL);
      panelLayout.addRowToFillIfSpaceAvailable(0);
      panelLayout.addColumnToFillIfSpaceAvailable(0);
    } else {
      layout = FormLayout.createEmbeddedDefault(formPanel);
    }
    // The single column always takes the full width.
    layout.addColumnToFillIfSpaceAvailable(0);
  }

  @Override
  public void activate() {
    activatables.forEach(Activatable::activate);
  }

  @Override
  public void deactivate() {
    activatables.forEach(Activatable::deactivate);
  }

  @Override
  @NotNull
  public LNPanel getPanel() {
    return formPanel;
  }

  @Override
  public Data getTabTitle() {
    return title;
  }

  @NotNull
  @Override
  public Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  public Data getTooltip() {
    return Text.NIL;
  }

  @Override
  public boolean shouldSetUsable(Usable usableComponent, boolean readOnly) {
    // Unlike DefaultRowBuilderTab, no superclass decision is involved; with no registered
    // callbacks the outcome depends only on the collection's default.
    return usabilityCallbacks.shouldSetUsable(usableComponent, readOnly);
  }

  @Override
  public boolean isTabVisible() {
    return tabVisible;
  }

  /**
   * Sets the internal flag returned by {@link #isTabVisible()}. If (and only if) the value changes, the registered
   * {@link #setVisibilityCallback(VisibilityCallback) visibilityCallback} will be called.
   */
  protected final void setTabVisible(boolean visible) {
    // The callback is notified only on an actual change, so setting the same value again is
    // silent.
    if(tabVisible != visible) {
      tabVisible = visible;
      if(visibilityCallback != null) {
        visibilityCallback.visibilityChanged();
      }
    }
  }

  @Override
  public void setVisibilityCallback(VisibilityCallback visibilityCallback) {
    this.visibilityCallback = visibilityCallback;
  }

  /**
   * Sets the row at the given index to be filled, i.e. to get all remaining space.
   *
   * @see FormLayout#addRowToFillIfSpaceAvailable(int)
   */
  protected final void setFilledRow(int row) {
    // Pass an index already used by addPanel; rows are numbered from 0 in the order panels were
    // added.
    layout.addRowToFillIfSpaceAvailable(row);
  }

  /**
   * Adds the given panel to a new row, which it fills, and activates/deactivates it together with this tab.
   *
   * @param panel
   *     The panel to add.
   */
  protected final <T extends FormPanel & Activatable> void addPanel(T panel) {
    // Panels are activated and deactivated in the order they were added.
    activatables.add(panel);

    // Each panel takes the next row index, starting at 0; panels are never removed.
    layout.add(0, rowIndex++, panel, FormAlignment.BOTH_FILL);
  }

}
