/*
 * Shows a DOM detail section in a non-modal OK/cancel dialog and registers it with the
 * application's edit control, so closing can ask about unsaved changes. Each static factory builds
 * the content object, the dialog, the menu bar and the navigation bar, then returns a DialogHandle
 * whose showDialog adds menu buttons and opens the dialog. Committing runs the wrapped
 * DialogCallback's check and then a save action chosen by the factory, either to the section's
 * current file or to its root node. A successful commit and a confirmed close both unregister from
 * the edit control and shut the section down.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.editcontrol.Editable;
import com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedSectionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a dialog that hosts a {@link DOMExplorerDetailSection}.
 */
class DOMExplorerDialog extends DefaultDOMDialogContent<DOMUIContext> implements Editable {
  /**
   * Owned section; shutDown is called on it when a commit hides the dialog or a close is
   * confirmed.
   */
  private final DOMExplorerDetailSection detailSection;
  /**
   * Set by the factories right after the dialog is built, because LNMenuBar needs the dialog; it
   * must be set before setupNavigation and addMenuButtons use it.
   */
  private LNMenuBar                      menuBar;
  /**
   * Becomes true once stopEditing has decided to close, so the next onCancel takes the base cancel
   * path instead of asking again.
   */
  private boolean                        closeConfirmed;


  /**
   * Creates a dialog for the specified file.
   *
   * @param detailSection The section for displaying the node and its content.
   * @return a handle to the created dialog and its content object.
   */
  static DialogHandle createWithFile(XWindow parent, DOMUIContext context,
      DialogBoundsConfig.Type dialogType, @NotNull Data dialogTitle,
      DOMExplorerDetailSection detailSection,
      DialogCallback<DOMUIContext> callback, String styleSheetName, long resolutionFactor) {
    // Stores the parent in the context before any content is built from it.
    context.setXWindow(parent);
    // Saves go to the file the section currently shows, using the given resolution factor.
    DOMExplorerDialog explorerDialog = new DOMExplorerDialog(context, detailSection,
        new FileSaveCallback(callback, detailSection, styleSheetName, resolutionFactor));

    XOKCancelDialog dialog = explorerDialog.buildDialog(parent, context, dialogTitle,
        dialogType, explorerDialog);

    // The menu bar can only be created now because it needs the dialog, and it must exist before
    // setupNavigation places it in the tab header.
    explorerDialog.menuBar = new LNMenuBar(dialog, detailSection.getUIContext().getUiContainer());
    explorerDialog.setupNavigation();

    return new DialogHandle(explorerDialog, dialog);
  }

  /**
   * Creates a dialog for the root node in the section.
   *
   * @param parent The parent window.
   *
   * @param detailSection The section for displaying the node and its content.
   * @return a handle to the created dialog and its content object.
   */
  static DialogHandle createForRootNode(XWindow parent, DOMUIContext context,
      DialogBoundsConfig.Type dialogType, @NotNull Data dialogTitle, DOMExplorerDetailSection detailSection,
      DialogCallback<DOMUIContext> callback, String styleSheetName) {
    // Saves write back into the section's root node instead of a file.
    DOMExplorerDialog explorerDialog = new DOMExplorerDialog(context, detailSection,
        new RootNodeSaveCallback(callback, detailSection, styleSheetName));
    // A null parent falls back to the window the context already holds.
    final XOKCancelDialog dialog = explorerDialog.buildDialog(
        parent != null ? parent : context.getXWindow(), context, dialogTitle, dialogType,
        explorerDialog);

    explorerDialog.menuBar = new LNMenuBar(dialog, detailSection.getUIContext().getUiContainer());
    explorerDialog.setupNavigation();

    return new DialogHandle(explorerDialog, dialog);
  }

  private DOMExplorerDialog(DOMUIContext context, DOMExplorerDetailSection infoPanel,
      DialogCallback<DOMUIContext> callback) {
    super(context, callback);
    this.detailSection = infoPanel;
    // From construction on this dialog takes part in the edit control; it is removed again only
    // after a successful commit or a confirmed close.
    UIController.getInstance().getEditControl().addEditingComponent(this);
  }

  @Override
  public boolean isOwnedBy(XComponent component) {
    // Only UIContainer components can own it, and they do when their window is the owner of the
    // dialog that holds the section; the cast assumes the section's window is an XDialog.
    if (component instanceof UIContainer) {
      final XDialog dialog = (XDialog) detailSection.getXWindow();
      return component.getXWindow() == dialog.getOwner();
    }
    return false;
  }

  @Override
  public boolean isEditing() {
    // Reports editing unconditionally; whether there is anything to save is decided in
    // stopEditing.
    return true;
  }

  @Override
  public void stopEditing() throws KeepsEditingException {
    // Done first so that the change check below runs on the section after commitChanges.
    LNSwingUtilities.commitChanges(detailSection);
    // The question is skipped when nothing changed or when the cancel button has focus; in both
    // cases the code falls through and closes without saving.
    if (detailSection.hasChanged() && !((XOKCancelDialog) LNSwingUtilities
        .getXDialogAncestor(getRootPanel())).getCancelButton().isFocusOwner()) {
      // Yes/no/cancel question: CANCEL keeps the dialog open by throwing, YES commits the dialog,
      // and NO falls through to closing without saving.
      Answer answer = LNOptionPane.showYesNoCancelDialog(detailSection.getXWindow(),
          UIText.DE("Beenden (DE:Schlie\u00dfen)"),
          UIText.DE("M\u00f6chten Sie die \u00c4nderungen speichern?"));
      if (answer == Answer.CANCEL) {
        throw new KeepsEditingException();
      } else if (answer == Answer.YES) {
        // Unregistering and shutdown after a successful commit are left to onCommit, so this
        // branch returns without doing them.
        LNSwingUtilities.getXDialogAncestor(getRootPanel()).commit();
        // A still visible dialog means saving did not succeed, so editing goes on.
        if (LNSwingUtilities.getXDialogAncestor(getRootPanel()).isVisible()) {
          throw new KeepsEditingException();
        }
        return;
      }
    }
    // Set before cancel() so that an onCancel reached from it goes to the base class, which closes
    // and notifies the callback, instead of re-entering stopEditing.
    this.closeConfirmed = true;
    // Closing, unregistering and shutting down happen in this order for the NO answer, for an
    // unchanged section and for a focused cancel button.
    LNSwingUtilities.getXDialogAncestor(getRootPanel()).cancel();
    UIController.getInstance().getEditControl().removeEditingComponent(this);
    detailSection.shutDown();
  }

  @Override
  public void abortChanges() {
    // nothing to do
  }

  @Override
  protected void onCancel(final Runnable runnable) {
    // A first cancel routes through stopEditing, which may ask the user; a KeepsEditingException
    // just leaves the dialog open. The runnable is not run on this path, since stopEditing closes
    // the dialog through cancel() itself.
    if (!closeConfirmed) {
      try { stopEditing(); } catch (KeepsEditingException e) { /* the user chose to keep editing */ }
    } else {
      super.onCancel(runnable);
    }
  }

  @Override
  protected void onCommit(final Runnable runnable) {
    // The base class asks the callback chain (wrapped check, then save action) and only then runs
    // the runnable.
    super.onCommit(runnable);
    // A dialog that is no longer visible is taken as a successful commit; if the check or the save
    // failed, it stays open and registered.
    final boolean committed = !LNSwingUtilities.getXDialogAncestor(getRootPanel()).isVisible();
    if (committed) {
      UIController.getInstance().getEditControl().removeEditingComponent(this);
      detailSection.shutDown();
    }
  }

  private XOKCancelDialog buildDialog(XWindow parent, DOMUIContext context,
      @NotNull Data dialogTitle, DialogBoundsConfig.Type dialogType, DOMExplorerDialog explorerDialog) {
    // No default button, OK not default and no cancel on Escape, so the dialog does not close
    // through a default button or Escape; commit and cancel are routed to this subclass's
    // overrides.
    return getBuilder(parent, context, dialogTitle, dialogType,explorerDialog)
        .defaultButton(null).okayButtonNotDefault().disableCancelOnEscape()
        .onCommit(explorerDialog::onCommit).onCancel(explorerDialog::onCancel).create();
  }

  private void setupNavigation() {
    // A single tab holding the section's panel.
    final DefaultLNTabbedPaneModel model = new DefaultLNTabbedPaneModel();
    model.addTab(detailSection.getPanel(), detailSection.getSectionName());

    final NavigationManager navigationManager = detailSection.getUIContext().getUiContainer()
        .getNavigationManager();
    // Back and forward act on the history key of the section's navigation controller, so they move
    // through that section's history.
    final AbstractButton backButton = navigationManager.createBackNavigateUserAction(
        this.getContext(), detailSection.getNavigationController().getHistoryKey(),
        true).createToolbarButton(true);
    final AbstractButton forwardButton = navigationManager.createNextNavigateUserAction(
        this.getContext(), detailSection.getNavigationController().getHistoryKey(),
        true).createToolbarButton(true);

    final InnerFormPanel buttonsPanel = new InnerFormPanel();
    HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(buttonsPanel);
    layout.addColumn(backButton);
    layout.addColumn(forwardButton);

    // The navigation buttons sit before the tab and the menu bar after it.
    final LNTabbedPane tabbedPane = LNTabbedSectionPane.createForSection(model, 1);
    tabbedPane.setAdditionalFirstComponent(buttonsPanel);
    tabbedPane.setAdditionalLastComponent(menuBar);

    // The tabbed pane fills cell (0,0) of the root panel, and that column and row take any extra
    // space.
    final FormLayout mainLayout = FormLayout.createEmbeddedDefault(getRootPanel());
    mainLayout.add(0, 0, tabbedPane, FormAlignment.BOTH_FILL);
    mainLayout.addColumnToFillIfSpaceAvailable(0);
    mainLayout.addRowToFillIfSpaceAvailable(0);
  }

  /**
   * Puts one button per controller into a single row (three controllers land in columns 0, 1 and
   * 2) and adds that row to the menu bar. The buttons are always created; editable only decides
   * whether they are visible.
   */
  private void addMenuButtons(List<DOMMenuController> menuList, boolean editable) {
    final InnerFormPanel menuPanel = new InnerFormPanel();
    final FormLayout layout = FormLayout.createNoGap(menuPanel);
    int idx = 0;
    for (final DOMMenuController controller : menuList) {
      final AbstractButton menuButton = controller.createMenuBarButton();
      menuButton.setVisible(editable);
      layout.add(idx++, 0, menuButton);
    }
    menuBar.addComponent(menuPanel);
  }

  /**
   * Pairs the content object with its dialog so the caller can show it later with the menu and
   * cancel-button state it needs.
   */
  static final class DialogHandle {
    private DOMExplorerDialog dialogContent;
    private XOKCancelDialog dialog;

    private DialogHandle(DOMExplorerDialog dialogContent, XOKCancelDialog dialog) {
      this.dialogContent = dialogContent;
      this.dialog = dialog;
    }

    void showDialog(boolean editable, DOMSectionConfig sectionConfig,
        boolean fileOpenedAndEditable, DialogCallback<DOMUIContext> callback,
        DOMUIContext context) {
      // A non-editable request never shows the dialog: it is cancelled straight away, which goes
      // through onCancel.
      if (editable) {
        final List<DOMMenuController> menuControllerList = sectionConfig
            .createMenuControllerList(dialogContent.detailSection);
        // Menu buttons are added only when the config yields controllers, and they stay hidden
        // unless the file is open for editing.
        if (!menuControllerList.isEmpty()) {
          dialogContent.addMenuButtons(menuControllerList, fileOpenedAndEditable);
        }
        // Without an editable file the cancel button is hidden.
        if (!fileOpenedAndEditable) {
          this.dialog.getCancelButton().setVisible(false);
        }
        // Properties are loaded before show, and the callback's init runs only after show.
        dialogContent.detailSection.loadPropertiesFromViewConfiguration();

        dialog.show();
        callback.init(context);
      } else {
        this.dialog.cancel();
      }
    }

    public XDialog getDialog() {
      return dialog;
    }
  }

  /**
   * Wraps the caller's DialogCallback and adds a save step to canCommit; cancel and commit
   * notifications are passed through unchanged.
   */
  private static abstract class SectionDialogCallback implements DialogCallback<DOMUIContext> {
    private final DOMExplorerDetailSection detailSection;
    private final DialogCallback<DOMUIContext> callback;
    private final String styleSheetName;

    SectionDialogCallback(DOMExplorerDetailSection detailSection,
        DialogCallback<DOMUIContext> callback, String styleSheetName) {
      this.detailSection = detailSection;
      this.callback = callback;
      this.styleSheetName = styleSheetName;
    }

    /**
     * Performs the save; false blocks the commit.
     */
    protected abstract boolean saveAction();

    @Override
    public void dialogCanceled() {
      this.callback.dialogCanceled();
    }

    @Override
    public boolean canCommit(DOMUIContext context) {
      // Short-circuit: the save runs only when the wrapped callback allows the commit, so a
      // refused check saves nothing.
      return this.callback.canCommit(context) && saveAction();
    }

    @Override
    public void dialogCommitted() {
      this.callback.dialogCommitted();
    }

    public DOMExplorerDetailSection getSection() {
      return detailSection;
    }

    /**
     * Returns the style sheet name passed to the save calls.
     */
    String getName() {
      return styleSheetName;
    }
  }

  /**
   * Saves to a file and forwards the resolution factor.
   */
  private static class FileSaveCallback extends SectionDialogCallback {
    private final long resolutionFactor;

    private FileSaveCallback(DialogCallback<DOMUIContext> callback,
        DOMExplorerDetailSection detailSection, String styleSheetName,
        long resolutionFactor) {
      super(detailSection, callback, styleSheetName);
      this.resolutionFactor = resolutionFactor;
    }

    /** Saves the document shown to the file it came from ("Öffnen" and "Speichern unter" change it). */
    @Override
    protected boolean saveAction() {
      return DOMUserActions.saveToFile(getSection(), getSection().getCurrentFile(), getName(), resolutionFactor);
    }
  }

  /**
   * Saves into the section's root node, passing the style sheet name.
   */
  private static class RootNodeSaveCallback extends SectionDialogCallback {
    private RootNodeSaveCallback(DialogCallback<DOMUIContext> callback,
        DOMExplorerDetailSection detailSection, String styleSheetName) {
      super(detailSection, callback, styleSheetName);
    }

    @Override
    protected boolean saveAction() {
      return DOMUserActions.saveToRootNode(getSection(), getName());
    }
  }
}
