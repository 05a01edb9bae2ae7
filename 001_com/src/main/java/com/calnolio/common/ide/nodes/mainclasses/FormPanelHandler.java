package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.lisa.widgets.InnerFormPanel;

public interface FormPanelHandler {
  
  /**
   * Ignores every created form panel.
   */
  public static final FormPanelHandler HEAD_LESS = (f, e) -> {};
  
  /**
   * Called after a stage-run has been started and the {@link InnerFormPanel} has been created.
   * 
   * @param formPanel The newly created {@link InnerFormPanel} of the stage.
   * @param executionContext The {@link IDEExecutionContext} that is used.
   */
  public void formPanelCreated(InnerFormPanel formPanel, IDEExecutionContext executionContext);
}
