package com.calnolio.common.dom.base;

import com.calnolio.lisa.ui.UIContext;

/**
 * Callback for dialogs of type {@link DefaultDOMDialogContent}.
 *
 * @param <T> The used UI context type.
 */
public interface DialogCallback<T extends UIContext> {

  /**
   * Initialization method for the contained content. Default does nothing.
   */
  default void init(T context) {}

  /**
   * Callback for a canceled dialog.
   */
  void dialogCanceled();

  /**
   * Callback for committed dialog.
   */
  void dialogCommitted();

  /**
   * Controls the 'valid' state of the dialog.
   * <p>
   * The dialog can only be closed via the confirm button if this method return {@code true}.
   *
   * @param context
   *          The context of the dialog.
   * @return {@code true} if the dialog is valid.
   */
  boolean canCommit(T context);

}
