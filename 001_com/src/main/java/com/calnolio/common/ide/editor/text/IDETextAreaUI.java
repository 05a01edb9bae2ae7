/*
 * Installs a syntax text area UI that draws with a custom highlighter and adds editor key bindings
 * when it is built. Quote and comment commands are bound as accelerators that wrap or prefix the
 * text. Line up and line down are moved from Ctrl+Shift+arrow to configured strokes, and
 * delete-line, select-all and clipboard strokes are mapped onto existing action keys of the input
 * map.
 */
package com.calnolio.common.ide.editor.text;

import com.calnolio.lisa.util.text.TextManipulationAction;
import com.calnolio.lisa.util.text.TextManipulators;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.Highlighter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaUI;
import org.jetbrains.annotations.Nullable;

class IDETextAreaUI extends RSyntaxTextAreaUI {
    private final JTextArea textArea;

    IDETextAreaUI(JTextArea textArea) {
        super(textArea);
        this.textArea = textArea;
        // Runs after the field is set, because the accelerators below are registered on textArea;
        // the input map comes from the inherited UI.
        registerKeyBindings();
    }

    @Override
    protected Highlighter createHighlighter() {
        return new IDESyntaxTextAreaHighlighter();
    }

    private void registerKeyBindings() {
        LNKeyStrokeManager.addKeyAccelerator(textArea, LNKeyStroke.MARK_AS_DOUBLE_QUOTES,
                new TextManipulationAction(TextManipulators.createSurroundingTextManipulator("\"", "\""), textArea));

        LNKeyStrokeManager.addKeyAccelerator(textArea, LNKeyStroke.MARK_AS_SINGLE_QUOTES,
                new TextManipulationAction(TextManipulators.createSurroundingTextManipulator("'", "'"), textArea));

        // Unlike the other three, this uses a line manipulator with only a "//" prefix rather than
        // a surrounding pair.
        LNKeyStrokeManager.addKeyAccelerator(textArea, LNKeyStroke.MARK_AS_LINE_COMMENT,
						new TextManipulationAction(TextManipulators.createLineTextManipulator("//"), textArea));
        
        LNKeyStrokeManager.addKeyAccelerator(textArea, LNKeyStroke.MARK_AS_BLOCK_COMMENT, 
                new TextManipulationAction(TextManipulators.createSurroundingTextManipulator("/*", "*/"), textArea));

        // The Ctrl+Shift+Up stroke is removed from this map and every parent before the new stroke
        // is put, so no inherited map still fires the line move on the old keys.
        bindKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), LNKeyStroke.TRAVERSE_UP_WITH_CTRL_DOWN.getKeyStroke(), "RTA.LineUpAction", getRTextAreaInputMap());
        bindKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), LNKeyStroke.TRAVERSE_DOWN_WITH_CTRL_DOWN.getKeyStroke(), "RTA.LineDownAction", getRTextAreaInputMap());

        // These strokes are only added; other bindings for the same action keys stay in place.
        getRTextAreaInputMap().put(LNKeyStroke.DELETE_LINE.getKeyStroke(), "RTA.DeleteLineAction");
        getRTextAreaInputMap().put(LNKeyStroke.SELECT_ALL.getKeyStroke(), "select-all");
        getRTextAreaInputMap().put(LNKeyStroke.COPY.getKeyStroke(), "copy-to-clipboard");
        getRTextAreaInputMap().put(LNKeyStroke.CUT.getKeyStroke(), "cut-to-clipboard");
        getRTextAreaInputMap().put(LNKeyStroke.PASTE.getKeyStroke(), "paste-from-clipboard");
    }

    // Removes the key stroke from the given map and all of its parents.
    private void removeKeyStrokeFromMap(KeyStroke keyStroke, @Nullable InputMap inputMap) {
        // Recursion stops at the map whose parent is null; a null stroke changes nothing.
        if (inputMap == null || keyStroke == null) {
            return;
        }

        inputMap.remove(keyStroke);
        removeKeyStrokeFromMap(keyStroke, inputMap.getParent());
    }

    private void bindKeyStroke(KeyStroke oldStroke, KeyStroke newStroke, String actionKey, InputMap inputMap) {
        assert inputMap != null;
        // Removal comes first, so if oldStroke equals newStroke the put afterwards still leaves
        // the binding in place.
        removeKeyStrokeFromMap(oldStroke, inputMap);
        inputMap.put(newStroke, actionKey);
    }
}
