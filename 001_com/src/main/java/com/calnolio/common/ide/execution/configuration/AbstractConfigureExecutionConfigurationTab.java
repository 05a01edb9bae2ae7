package com.calnolio.common.ide.execution.configuration;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besitzt das aktuelle {@link PanelModel} und stellt Methoden zur Bindung von IDE-Daten an den GUI
 * bereit.
 */
public abstract class AbstractConfigureExecutionConfigurationTab extends FormPanel {


  /**
   * Only passes the title and close-button flag on to the form panel; the model is bound later
   * through setModel and activate, not here.
   */
  public AbstractConfigureExecutionConfigurationTab(@NotNull Data title, boolean hasCloseButton) {
    super(title, hasCloseButton);
  }

  /**
   * Sorgt für den Setzen des {@link PanelModel} im Panel und bindet darüber IDE-Daten an den
   * GUI.
   *
   * @param newModel Das hereingereichte {@link PanelModel} .
   */
  public abstract void setModel(@Nullable PanelModel newModel);

  /**
   * Bindet und Prüft IDE-Daten.
   */
  public abstract void activate();

  /**
   * Setzt alle gebundenen IDE-Daten zurück.
   */
  public abstract void deactivate();
}
