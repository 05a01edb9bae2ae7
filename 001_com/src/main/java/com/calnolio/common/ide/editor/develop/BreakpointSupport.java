/*
 * Keeps breakpoint markers in one text area and its gutter in step with the debug manager, for the
 * class name the supplier returns. Each breakpoint line gets a red highlight and a gutter icon,
 * tracked per line in two maps so they can be removed singly, and the line currently stopped on in
 * the visible console gets a blue highlight. update rebuilds the markers from the debug manager,
 * toggleBreakpoint changes the caret line and informs debugged VMs, and the gutter's icon row
 * header is shown or hidden as breakpoints appear or vanish.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.debug.CodePoint;
import com.calnolio.common.ide.debug.DebugUtils;
import com.calnolio.common.ide.debug.IDEDebugManager;
import com.calnolio.common.ide.editor.text.IDESyntaxTextArea;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.calnolio.lisa.util.LookAndFeel;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.IconService;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;

import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

public class BreakpointSupport {

    /**
     * Tells updateGutterHeader which direction to check: INSERTED can only turn the icon header
     * on, REMOVED can only turn it off.
     */
    private enum ChangeType {
        INSERTED, REMOVED;
    }

	private static final Color redBackground = LookAndFeel.COLOR_BACKGROUND_RED;
    private static final Color blueBackground = LookAndFeel.COLOR_BACKGROUND_BLUE;

    /**
     * Line number to the tag returned by the text area or gutter, kept so one line's marker can be
     * removed later.
     */
    private final Map<Integer, Object> highlights = new HashMap<>();
    private final Map<Integer, GutterIconInfo> gutterIcons = new HashMap<>();

    private final IDEContext context;
    private final IDEDebugManager debugManager;
    private final IDEProcessManager processManager;
    private final IDEPanel panel;
    private final RTextScrollPane scrollPane;
    private final Supplier<String> classNameSupplier;
    private final IDESyntaxTextArea textArea;

    public BreakpointSupport(IDEContext context, IDESyntaxTextArea textArea, RTextScrollPane scrollPane, Supplier<String> classNameSupplier) {
        this.context = context;
        this.textArea = textArea;
        this.scrollPane = scrollPane;
        this.debugManager = context.getDebugManager();
        this.processManager = context.getProcessManager();
        this.panel = context.getIDEPanel();
        this.classNameSupplier = classNameSupplier;
    }

    public void update() {
        this.clear();

        for (CodePoint breakPoint : this.debugManager.getBreakpointsForClass(this.classNameSupplier.get())) {
            // The icon reflects the breakpoint's activation state in the visible console; see
            // getBreakpointSymbol.
            boolean inserted = this.addMarkers(breakPoint.getLineNumber(), IconService.get().createIcon(this.getBreakpointSymbol(breakPoint)));
            // A breakpoint whose line can no longer be marked, e.g. when the text area rejects the
            // line number, is dropped from the debug manager.
            if (!inserted) {
                this.debugManager.removeBreakPoint(new CodePoint(this.classNameSupplier.get(), breakPoint.getLineNumber()));
            }
        }

        // Runs after the red markers so the blue highlight replaces the red one on the stopped
        // line.
        this.updateDebugLine();
    }

    public void clear() {
        this.highlights.clear();
        this.gutterIcons.clear();

        // The component calls remove all highlights and tracking icons, including the blue debug
        // highlight, not only those in the maps.
        this.textArea.removeAllLineHighlights();
        this.scrollPane.getGutter().removeAllTrackingIcons();

        this.updateGutterHeader(ChangeType.REMOVED);
    }

    public void toggleBreakpoint() {
        this.toggleLineBreakpoint(this.textArea.getCaretLineNumber());
    }

    public void removeAllBreakpoints() {
        // The manager forgets the class's breakpoints first, so clear finds none and hides the
        // header.
        this.debugManager.removeAllBreakpointsFor(this.classNameSupplier.get());
        this.clear();
    }

    private void toggleLineBreakpoint(int lineNumber) {
        if (!this.isBreakpointLine(lineNumber)) {
            return;
        }

        CodePoint point = new CodePoint(this.classNameSupplier.get(), lineNumber);
        // An existing breakpoint is always removed, even on the stopped line; adding is refused
        // there so the blue highlight is kept.
        if (this.debugManager.breakPointExists(point)) {
            this.removeBreakpoint(lineNumber);
            return;
        }

        if (this.isDebuggedLine(lineNumber)) {
            return;
        }

        // New breakpoints start with the plain red bullet; the state-dependent icon appears after
        // the next update.
        this.addMarkers(lineNumber, SwingIcon.Bullet_Red_16);
        this.debugManager.addBreakPoint(new CodePoint(this.classNameSupplier.get(), lineNumber));
        // Called after addBreakPoint so the manager already reports the new breakpoint and the
        // header is switched on.
        this.updateGutterHeader(ChangeType.INSERTED);

        // Each debugged VM gets a breakpoint request only if a console perspective is visible at
        // that moment.
        this.processManager.getAllVMsToDebug().forEach(wrapper -> {
            IDEConsolePerspective perspective = this.panel.getVisibleConsolePerspective();
            if (perspective != null) {
                DebugUtils.initBreakPointEventRequest(wrapper, this.context, this.processManager.getUUIDForVMWrapper(wrapper));
            }
        });
    }

    private void updateDebugLine() {
        IDEConsolePerspective perspective = this.panel.getVisibleConsolePerspective();
        if (perspective == null) {
            return;
        }

        // Negative results mean no active line and leave the text unchanged.
        int lineNumber = this.debugManager.getActiveDebuggedLineNumberFor(perspective.getConsoleUUID(), classNameSupplier.get());
        if (lineNumber <= -1) {
            return;
        }

        removeHighlight(lineNumber);
        try {
            textArea.addLineHighlight(lineNumber, blueBackground);
        } catch (BadLocationException ex) {
            Logger.fatal(ex);
        }
    }

    private Symbol getBreakpointSymbol(CodePoint breakPoint) {
        IDEConsolePerspective perspective = this.panel.getVisibleConsolePerspective();
        if (perspective == null) {
            return Symbol.BULLET_RED_16;
        }

        // A null state, like a hidden console, falls back to the plain red bullet; ENABLED and
        // DISABLED overlay an OK or stop mark on it.
        IDEDebugManager.BreakPointActivationState state = this.debugManager.getActivationState(breakPoint, perspective.getConsoleUUID());
        if (state == null) {
            return Symbol.BULLET_RED_16;
        }

        switch (state) {
            case ENABLED:
                return Symbol.createCascadingSymbol(new Symbol[]{Symbol.BULLET_RED_16, Symbol.SMALL_OK_16});
            case DISABLED:
                return Symbol.createCascadingSymbol(new Symbol[]{Symbol.BULLET_RED_16, Symbol.SMALL_STOP_16});
            default:
                throw new IllegalStateException("snh: unhandled state");
        }
    }

    private void removeBreakpoint(int lineNumber) {
        // On the stopped line the highlight is kept so the blue debug marker is not lost.
        if (!this.isDebuggedLine(lineNumber)) {
            this.removeHighlight(lineNumber);
        }

        this.removeGutterIcon(lineNumber);

        CodePoint point = new CodePoint(this.classNameSupplier.get(), lineNumber);
        this.debugManager.removeBreakPoint(point);
        // Runs after the manager removal, so the header is hidden once the last breakpoint goes.
        this.updateGutterHeader(ChangeType.REMOVED);

        this.processManager.getAllVMsToDebug().forEach(wrapper -> {
            DebugUtils.removeBreakPoint(wrapper, point);
        });
    }

    private void removeHighlight(int lineNumber) {
        Object highlight = this.highlights.remove(lineNumber);
        this.textArea.removeLineHighlight(highlight);
    }

    private void removeGutterIcon(int lineNumber) {
        final GutterIconInfo iconInfo = this.gutterIcons.remove(lineNumber);
        this.scrollPane.getGutter().removeTrackingIcon(iconInfo);
    }

    private boolean addMarkers(int lineNumber, Icon icon) {
        try {
            // Both markers must succeed to be tracked; if either call returns null or throws,
            // nothing enters the maps and false is returned.
            Object hl = this.textArea.addLineHighlight(lineNumber, redBackground);
            GutterIconInfo iconInfo = this.scrollPane.getGutter().addLineTrackingIcon(lineNumber, icon);

            if (hl != null && iconInfo != null) {
                this.highlights.put(lineNumber, hl);
                this.gutterIcons.put(lineNumber, iconInfo);
                return true;
            }
        } catch (BadLocationException ex) {
            Logger.fatal(ex);
        }

        return false;
    }

    private void updateGutterHeader(ChangeType changeType) {
        Collection<CodePoint> breakPoints = this.debugManager.getBreakpointsForClass(this.classNameSupplier.get());
        // Inserting the first breakpoint shows the header; removing the last one hides it.
        if (changeType == ChangeType.INSERTED && !breakPoints.isEmpty()) {
            this.scrollPane.setIconRowHeaderEnabled(true);
        } else if (changeType == ChangeType.REMOVED && breakPoints.isEmpty()) {
            this.scrollPane.setIconRowHeaderEnabled(false);
        }
    }

    // Empty lines, line comments and lone braces cannot hold a breakpoint.
    private boolean isBreakpointLine(int lineNumber) {
        try {
            String lineText = this.textArea.getText();
            if (lineText == null) {
                return false;
            }

            // Offsets index the whole document text, so the substring is exactly that line,
            // including any newline, which trim removes.
            int startOffset = this.textArea.getLineStartOffset(lineNumber);
            int endOffset = this.textArea.getLineEndOffset(lineNumber);

            String text = lineText.substring(startOffset, endOffset).trim();
            // For example, "} // end" is accepted, because only a lone brace or a leading // is
            // excluded.
            return !text.isEmpty() && !text.startsWith("//") && !text.equals("{") && !text.equals("}");
        } catch (BadLocationException ex) {
            return false;
        }
    }

    private boolean isDebuggedLine(int lineNumber) {
        IDEConsolePerspective perspective = this.panel.getVisibleConsolePerspective();
        if (perspective != null) {
            return this.debugManager.getActiveDebuggedLineNumberFor(perspective.getConsoleUUID(), this.classNameSupplier.get()) == lineNumber;
        }

        return false;
    }

}
