package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;

import java.awt.Color;

import ln.base_data.Data;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for datapoints sections tabs. Extends {@link Usable.Callback} to allow tabs to decide on the usability of
 * their components according to the implementor's needs.
 */
public interface IDEDetailPanelTab extends Usable.Callback, Activatable, SymbolOwner {

  /**
   * Notified by a tab when its isTabVisible() result changes.
   */
  @FunctionalInterface
  interface VisibilityCallback {

    void visibilityChanged();

  }

  /**
   * Returns the panel that is shown for this tab.
   *
   * @return The tab's panel.
   */
  @NotNull
  LNPanel getPanel();

  /**
   * @return The localized title of this tab.
   */
  @NotNull
  Data getTabTitle();

  /** @return The localized tooltip of this tab. */
  @NotNull
  Data getTooltip();

  /**
   * Foreground color getter that defaults to {@code null}.
   * @return the foreground color currently used by this tab, may be {@code null}
   */
  @Nullable
  default Color getForegroundColor() {
    // Null means the tab uses the default foreground color.
    return null;
  }

  /**
   * Returns {@code true} if this tab should be currently shown.
   *
   * @return If this panel is currently visible.
   */
  boolean isTabVisible();

  /**
   * Sets the callback that will have its {@link VisibilityCallback#visibilityChanged()} method called when the tab's
   * {@link #isTabVisible() visibility} returned by this tab changes.
   */
  void setVisibilityCallback(VisibilityCallback callback);

  /**
   * Allows implementation of {@link IDEDetailPanelTab} creation via lambda expressions that get the {@link
   * IDEContext} and the calling {@link IDEDPSectionModel}.
   */
  @FunctionalInterface
  interface TabMetaInfo {

    /**
     * Creates the tab.
     *
     * @param context
     *     The current IDEContext.
     * @param model
     *     The DataPoints Section Model for the [current] data point set section.
     * @return The tab to add, or null.
     */
    @Nullable
    IDEDetailPanelTab createTab(IDEContext context, IDEDPSectionModel model);

  }

}
