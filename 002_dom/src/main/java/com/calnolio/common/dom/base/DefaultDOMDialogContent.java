/*
 * Supplies dialog content with a root panel and a preconfigured non-modal OK/cancel builder whose
 * commit, cancel and show hooks go to overridable methods here. Commit is gated by the optional
 * DialogCallback, while cancel always closes and then notifies it. On show, F11 is bound to an
 * action that toggles the dialog between the full effective screen and its previous bounds.
 */
package com.calnolio.common.dom.base;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.TempDirManager;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.service.xwindowservice.swing.DialogIdUIInitialization;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.ui_data.geom.Bounds;
import ln.ui_data.geom.Point;
import ln.ui_data.geom.Size;
import ln.ui_data.keyboard.KeyCode;
import ln.ui_data.keyboard.KeyStroke;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for building dialogs that contains a root panel for DOM content.
 * @param <T> the context type used by the contained DOM content.
 */
public class DefaultDOMDialogContent<T extends UIContext> {
  /**
   * May be null; then commits are never blocked and no notifications are sent.
   */
  private final DialogCallback<T> callback;
  private final T                 context;
  private final LNPanel           rootPanel = new LNPanel();

  /**
   * @param context the context for the created dialog.
   * @param callback the callback where actions from the dialog are signaled. May be {@code null}.
   */
  public DefaultDOMDialogContent(final T context, final DialogCallback<T> callback) {
    this.callback = callback;
    this.context = context;
  }

  /**
   * Method for subclasses to obtain basic configuration of a dialog builder.
   */
  protected OKCancelDialogBuilder getBuilder(final XWindow parent, final T context,
      final @NotNull Data title, final DialogBoundsConfig.Type type,
      final DefaultDOMDialogContent<T> content) {
    // Commit and cancel hooks are wired to the content argument rather than to this, so a subclass
    // instance passed there receives them; onShow always goes to this instance.
    return OKCancelDialogBuilder.forOKCancel(context).owner(parent).title(title).content(rootPanel)
        .notModal().onShow(this::onShow)
        .setSpecialUIInitialization(new DialogIdUIInitialization(type)).preferredSize(800, 600)
        .cancelButtonHidden().onCommit(content::onCommit).onCancel(content::onCancel)
        .onFocusGained(() -> {
          // The frame listener is activated only when a TempDirManager is available.
          if (TempDirManager.isAvailable()) {
            TempDirManager.getInstance().activateFrameListener(context.getUiContainer());
          }
        });
  }

  protected LNPanel getRootPanel() {
    return rootPanel;
  }

  protected T getContext() {
    return context;
  }

  protected void onCancel(final Runnable runnable) {
    // The close runs before the callback hears of it.
    runnable.run();
    if (callback != null) {
      callback.dialogCanceled();
    }
  }

  protected void onCommit(final Runnable runnable) {
    // The runnable runs only if the callback accepts; otherwise the dialog stays open and
    // dialogCommitted is not sent.
    if (callback == null || callback.canCommit(context)) {
      runnable.run();
      if (callback != null) {
        callback.dialogCommitted();
      }
    }
  }

  protected void onShow(final Runnable runnable) {
    // The key is bound before the show runnable, on every show.
    bindSizeToggleKey();
    runnable.run();
  }

  private void bindSizeToggleKey() {
    // Each call registers a new SizeToggleAction that starts with nothing saved.
    this.rootPanel.getXWindow().registerKeyAction(KeyStroke.valueOf(KeyCode.F11),
        new SizeToggleAction());
  }

  /**
   * Toggles between the full effective screen bounds and the bounds the dialog had before; the
   * saved bounds live in this instance.
   */
  private class SizeToggleAction implements Runnable {
    private @Nullable Point savedLocation;
    private Size savedSize = Size.NIL;

    @Override
    public void run() {
      toggleSize();
    }

    private void toggleSize() {
      final XDialog xDialogAncestor = LNSwingUtilities.getXDialogAncestor(getRootPanel());
      final Bounds effectiveScreenBounds = xDialogAncestor.getEffectiveScreenBounds();
      final Size fullSize = Size.valueOf(effectiveScreenBounds.width, effectiveScreenBounds.height);
      final Point fullPos = Point.valueOf(effectiveScreenBounds.x, effectiveScreenBounds.y);

      final Point oldLocation = xDialogAncestor.getLocation();
      final Size oldSize = xDialogAncestor.getSize();

      // Counts as full screen only if both size and position match; a moved full-size dialog gets
      // its bounds saved and is enlarged again.
      if (oldSize.equals(fullSize) && oldLocation.equals(fullPos)) {
        // With nothing saved, falls back to three quarters of the screen at width/8, height/8; for
        // 1600x900 that is 1200x675 at (200, 112), using integer division.
        xDialogAncestor.setSize(!this.savedSize.isNIL() ? this.savedSize.width : fullSize.width * 3 / 4,
            !this.savedSize.isNIL() ? this.savedSize.height : fullSize.height * 3 / 4);
        xDialogAncestor.setLocation(this.savedLocation != null ? this.savedLocation.x : fullSize.width / 8,
            this.savedLocation != null ? this.savedLocation.y : fullSize.height / 8);
      } else {
        // Bounds are saved before enlarging so the next toggle can restore them.
        this.savedLocation = oldLocation;
        this.savedSize = oldSize;
        xDialogAncestor.setSize(fullSize.width, fullSize.height);
        xDialogAncestor.setLocation(fullPos.x, fullPos.y);
      }
    }
  }

}
