/*
 * Overview panel contract: activation, its Swing component, and creation from context and model
 * through OverviewPanelMetaInfo.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface IDEDetailPanelOverviewPanel {
  void activate();

  void deactivate();

  @NotNull
  JComponent getJComponent();

  @FunctionalInterface
  interface OverviewPanelMetaInfo {
    IDEDetailPanelOverviewPanel createOverviewPanel(IDEContext context, IDEDPSectionModel model);
  }
}
