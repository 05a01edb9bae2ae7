/*
 * Defines an IDE action registered under ACTION_KEY with the edit icon, in the general shortcut
 * category and with no default key binding, that opens the execution configuration dialog for the
 * IDE context it was created with.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a Dialog that allows to modify the execution configurations.<br>
 */
public class ConfigureExecutionAction extends AbstractIDEActionListener {

  public static final String ACTION_KEY = "ACTION_CONFIGURE_EXECUTION"; //$NON-NLS-1$


  public ConfigureExecutionAction(IDEContext ideContext) {
    super(ideContext, ACTION_KEY, Symbol.EDIT_16);
  }

  @Override
  @NotNull
  public AcceleratorCategory getAcceleratorCategory() {
    return AcceleratorCategory.GENERAL;
  }

  @Override
  @NotNull
  public UIText getShortDescription() {
    return UIText.DE("Ausführung konfigurieren");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Öffnet einen Dialog zum Bearbeiten der Ausführungskonfigurationen.");
  }

  @Override
  @NotNull
  public List<LNKeyStroke> getDefaultAccelerators() {
    // Empty list, so no keystroke triggers this action by default.
    return Collections.emptyList();
  }

  @Override
  protected void execute(ActionEvent e) {
    // Each invocation delegates to ConfigureExecutionConfigurationDialogCreator with this action's
    // IDE context; the event itself is not read.
    ConfigureExecutionConfigurationDialogCreator.showDialog(getIDEContext());
  }
}
