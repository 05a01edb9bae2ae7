/*
 * Shows a scene element in its own undecorated dialog, which the user can move and resize.
 * showDialog builds the dialog with this creator's panel as its content, then fills that panel
 * with three parts: a blue resizable frame, a 16-pixel title bar that drags the dialog and holds a
 * close button, and an embedded dashboard target panel with the element as its current node. The
 * dialog is registered with the outer dashboard target, and it takes the target's usability,
 * except that the close button stays usable. Cancelling the dialog runs runAndClose, which also
 * kills the embedded panel's context, while closing it only unregisters it. buildLayout has to run
 * before any cancel, since runAndClose reads the panel that buildLayout creates.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.perspective.ResizePanel;
import com.calnolio.lisa.widgets.util.LNMouseAdapter;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SceneDialogCreator implements Usable.Callback {

    /**
     * Content panel of the dialog. runAndClose, closeDialog and the close button all reach the
     * dialog by walking up from this panel, so they only work once the panel sits inside the
     * dialog.
     */
    private final LNPanel _panel = new LNPanel();
    private final SceneElement _element;
    private final DashboardUIContext _context;
    /**
     * Assigned in createSceneContent during buildLayout; runAndClose dereferences it, so a cancel
     * before buildLayout would fail with a NullPointerException.
     */
    private DefaultDOMDashboardTargetPanel _dashboardPanel;
    /**
     * Matched by identity in shouldSetUsable.
     */
    private CloseButton _closeButton;

    /**
     * Creates a dialog to display the specified scene element in.
     *
     * @param context The dashboard context to create the dialog for.
     * @param element The scene element to populate the dialog with.
     *
     * @return True if a dialog was created successfully, false otherwise.
     */
    public static boolean showDialog(@NotNull DashboardUIContext context, @Nullable SceneElement element) {
        // Without an element no dialog is built and the caller gets false.
        if (element == null) {
            return false;
        }
        SceneDialogCreator dialogCreator = new SceneDialogCreator(context, element);
        // The owner may be null when the target component has no window.
        XWindow parent = context.getDashboardTarget().getComponent().getXWindowOrNull();
        XDialog dialog = DialogBuilder.forSimple(context.getUIContext())
                .owner(parent)
                .title(TextBlock.safeValueOf(element.toString()))
                .content(dialogCreator._panel)
                .modal(element.getDialogType() == SceneElement.DialogType.MODAL)
                .onCancel(dialogCreator::runAndClose)
                .onClose(dialogCreator::closeDialog)
                .disableCloseByDeco()
                .undecorated()
                .disableCancelOnEscape()
                .create();
        // The layout is built before the dialog is shown.
        dialogCreator.buildLayout(dialog);

        // Registration lets runAndClose and closeDialog remove exactly this dialog again later.
        context.getDashboardTarget().addSceneDialog(dialog);
        // Passes the target's current usability into the dialog's tree, with this creator as the
        // callback that can veto each control's change.
        LNSwingUtilities.updateUsability(dialog.getDelegate(), dialogCreator, context.getDashboardTarget().isUsable());

        // pack() comes before show(), which blocks while a modal dialog is open, so the dialog is
        // shown at the size of the layout built above.
        dialog.pack();
        dialog.show();
        return true;
    }

    private SceneDialogCreator(DashboardUIContext context, SceneElement element) {
        _element = element;
        _context = context;
    }

    @Override
    public boolean shouldSetUsable(Usable control, boolean usable) {
        // The close button always gets true so the dialog can still be dismissed; every other
        // control follows the requested value. For example, with an unusable target, usable is
        // false, so every control is disabled except the close button.
        return control == _closeButton || usable;
    }

    private void runAndClose(Runnable runner) {
        // Runs the Runnable that the dialog's cancel handling hands in before any cleanup.
        runner.run();
        // resolve dialog before parent is killed
        XDialog dialog = LNSwingUtilities.getXDialogAncestor(_panel);
        _context.getDashboardTarget().removeSceneDialog(dialog);
        DashboardUIContext sceneContext = _dashboardPanel.getDashboardContext();
        if (sceneContext != null) {
            // The embedded dashboard's context may not exist; it is killed only when present.
            sceneContext.kill();
        }
    }

    private void closeDialog() {
        // Assumes the window holding _panel is the XDialog; a different window type would cause a
        // ClassCastException.
        _context.getDashboardTarget().removeSceneDialog((XDialog)_panel.getXWindow());
    }

    private void buildLayout(XDialog dialog) {
        // build fill panel
        ResizePanel panel = new ResizePanel(dialog.getDelegate(), LookAndFeel.COLOR_BACKGROUND_BLUE, ResizePanel.DragLocation.values());
        // build border panel
        VerticalFormFlowLayout borderLayout = VerticalFormFlowLayout.createNoGap(panel);
        borderLayout.addRow(createTitleBar(dialog));
        // The scene content is the fillable row, so it takes any extra height when resized and the
        // title bar keeps its own height.
        borderLayout.addFillableRow(createSceneContent(dialog));
        // build basic layout
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createNoGap(_panel);
        // The resize frame fills the whole content panel.
        layout.addFillableRow(panel);
    }

    private Component createTitleBar(XDialog dialog) {
        LNPanel titleBar = new LNPanel();
        titleBar.setBackground(LookAndFeel.COLOR_BACKGROUND_BLUE);
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(titleBar);

        // The close button
        _closeButton = new CloseButton();
        // Calls cancel instead of closing directly, so the click goes through onCancel and
        // therefore runAndClose.
        _closeButton.addActionListener((e) -> LNSwingUtilities.getXDialogAncestor(_panel).cancel());
        layout.addFillableColumn(_closeButton, FormAlignment.EAST);

        // The drag mouse handler
        titleBar.setPreferredSize(new Dimension(16, 16));
        // Drags move the dialog's delegate window, not just the title bar.
        DragMouseAdapter adapter = new DragMouseAdapter(dialog.getDelegate());
        // The move cursor marks the bar as the drag handle; CloseButton resets it to the default
        // cursor for itself.
        titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        titleBar.addMouseListener(adapter);
        titleBar.addMouseMotionListener(adapter);
        return titleBar;
    }

    private Component createSceneContent(XDialog dialog) {
        AbstractUIRootNode rootNode = _context.getDataProvider().getUIRootNode();
        // The root node and data provider come from the outer context, so the embedded panel works
        // on the same data as the dashboard that opened it.
        DefaultDOMDashboardTargetPanel.DefaultPanelConfig config = new DefaultDOMDashboardTargetPanel.DefaultPanelConfig(rootNode, _context.getDataProvider(), "");
        SceneDialogContext context = new SceneDialogContext(dialog);
        // The identity resolver makes the selected element its own root, and the
        // SceneDialogContext gives the embedded panel access to this dialog.
        _dashboardPanel = new DefaultDOMDashboardTargetPanel(_context.getUIContext(), config, new IdentityRootResolver(), context);
        // Copies the outer context's execution properties into the embedded dashboard context
        // under the same key.
        _dashboardPanel.addDashboardContextProperty("ExecutionPropertiesMap", _context.getProperty("ExecutionPropertiesMap"));
        // Shows the scene element in the embedded panel.
        _dashboardPanel.setCurrentNode(_element, true, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);

        return wrapInPanel(_dashboardPanel);
    }

    private static Component wrapInPanel(Component component) {
        InnerFormPanel panel = new InnerFormPanel();
        // The default layout gives the embedded panel the usual form insets inside the blue frame.
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(panel);
        layout.addFillableRow(component);
        return panel;
    }

    /**
     * Returns the selection unchanged, so the scene itself is treated as the root instead of some
     * ancestor.
     */
    private static class IdentityRootResolver implements DefaultDOMDashboardTargetPanel.RootElementResolver {

        @Override
        public DashboardComponentElement getRootElementFor(DashboardComponentElement selected) {
            return selected;
        }
    }

    /**
     * Context object passed when a Scene's dialog is created.
     */
    public interface DashboardDialogContext {

        XDialog getSceneDialog();
    }

    public static class SceneDialogContext implements DashboardDialogContext {

        private final XDialog _dialog;

        SceneDialogContext(@NotNull XDialog dialog) {
            _dialog = dialog;
        }

        @Override
        public XDialog getSceneDialog() {
            return _dialog;
        }
    }

    private static final class CloseButton extends LNButton {

        /**
         * The button has no text, a white close symbol and a zero minimum size so it fits the
         * 16-pixel bar; it is not focusable, so it never takes focus from the scene content.
         */
        private CloseButton() {
            super(Text.NIL, Symbol.CLOSE_BUTTON_WHITE_16);
            enablePaintHandler(true);
            setFont(LookAndFeel.FONT_STANDARD);
            setForeground(Color.white);
            setMinimumSize(new Dimension(0, 0));
            setCursor(Cursor.getDefaultCursor());
            setFocusable(false);
        }
    }

    /**
     * Moves the target by the pointer's distance from the press point. For example, a press at
     * (500,300) while the dialog is at (400,200), followed by a drag to (520,310), gives offsets
     * of 20 and 10 and a new location of (420,210).
     */
    private static final class DragMouseAdapter extends LNMouseAdapter {

        private final Component _target;
        private Point _dragStart;
        private Point _dialogOrigin;
        
        DragMouseAdapter(Component target) {
            _target = target;
        }

        @Override
        protected void handleMousePressed(MouseEvent e) {
            // Records the press point and the dialog origin in screen coordinates as the fixed
            // reference for the whole drag.
            _dragStart = screenPoint(e);
            _dialogOrigin = _target.getLocationOnScreen();
        }

        @Override
        protected void handleMouseReleased(MouseEvent e) {
            // Clears the reference so the next press starts a new drag.
            _dragStart = null;
            _dialogOrigin = null;
        }

        @Override
        protected void handleMouseDragged(MouseEvent e) {
            Point dragLocation = screenPoint(e);
            int xOffset = dragLocation.x - _dragStart.x;
            int yOffset = dragLocation.y - _dragStart.y;
            _target.setLocation(_dialogOrigin.x + xOffset, _dialogOrigin.y + yOffset);
        }

        private Point screenPoint(MouseEvent e) {
            Point location = _target.getLocationOnScreen();
            // Adds the event's component-relative offset to the target's current screen location.
            return new Point(location.x + e.getX(), location.y + e.getY());
        }
    }
}
