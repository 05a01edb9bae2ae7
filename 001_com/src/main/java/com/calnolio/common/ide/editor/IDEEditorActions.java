/*
 * Holds a static table of editor action configurations keyed by id and turns them into IDE action
 * listeners for two categories. The static block fills the table once at class load, and
 * registration rejects duplicate ids. getDevelopEditorActions binds EDITOR entries to the Swing
 * actions of RSyntaxTextArea's editor kit, matched by Action.NAME, while getTreeEditorActions
 * binds TREE_EDITOR entries to the action and constraint maps of TreeEditorBehavior. Both throw
 * IllegalArgumentException when a registered id has no counterpart, so every id added here needs a
 * matching implementation.
 */
package com.calnolio.common.ide.editor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.IDEActionConfiguration;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.action.IDEActionWrapper;
import com.calnolio.common.ide.editor.tree.core.TreeEditorBehavior;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaEditorKit;
import org.jetbrains.annotations.NotNull;

public class IDEEditorActions {

    /**
     * Maps id to configuration; it is a HashMap, so the streams below yield actions in no fixed
     * order.
     */
    private static final Map<String, IDEActionConfiguration> actionConfigs = new HashMap<>();

    static {
        // EDITOR ids must equal the Action.NAME of an RSyntaxTextAreaEditorKit action, and
        // TREE_EDITOR ids must be keys in both TreeEditorBehavior.ACTIONS and CONSTRAINTS;
        // otherwise the getters below throw once their stream is consumed.
        IDEEditorActions.registerAction(AcceleratorCategory.EDITOR, "RTA.RedoAction", UIText.DE("Wiederherstellen"), UIText.DE("Stellt die letzte Änderung wieder her."), Symbol.REDO_16, LNKeyStroke.create(KeyEvent.VK_Y, 3));
        IDEEditorActions.registerAction(AcceleratorCategory.EDITOR, "RTA.UndoAction", UIText.DE("Rückgängig"), UIText.DE("Macht die letzte Änderung rückgängig."), Symbol.UNDO_16, LNKeyStroke.create(KeyEvent.VK_Z, 3));
        // Several entries pass two keystrokes; all of them go into the one configuration's stroke
        // list.
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "CollapseAll", UIText.DE("Alles zuklappen"), UIText.DE("Alles zuklappen"), Symbol.FOLDER_COLLAPSE_16, LNKeyStroke.COLLAPSE_ALL_SHIFT, LNKeyStroke.COLLAPSE_ALL_NUM_SHIFT);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "CollapseItem", UIText.DE("Element(e) zuklappen"), UIText.DE("Akuelles Element zuklappen"), Symbol.COLLAPSE_BLUE_16, LNKeyStroke.COLLAPSE_ALL, LNKeyStroke.COLLAPSE_ALL_NUM);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "DeleteItems", UIText.DE("Element(e) löschen"), UIText.DE("Entfernt die aktuell markierten Elemente"), Symbol.DELETE_16, LNKeyStroke.DELETE_SELECTION);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "CancelEdit", UIText.DE("Bearbeitungsmodus beenden"), UIText.DE("Beendet den Bearbeitungsmodus für das markierte Element"), Symbol.COMMIT_16, LNKeyStroke.ESCAPE);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "EditItem", UIText.DE("Bearbeitungsmodus starten"), UIText.DE("Startet den Bearbeitungsmodus für das markierte Element"), Symbol.EDIT_16, LNKeyStroke.ENTER);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "ExpandAll", UIText.DE("Alles aufklappen"), UIText.DE("Alles aufklappen"), Symbol.FOLDER_EXPAND_16, LNKeyStroke.EXPAND_ALL_SHIFT, LNKeyStroke.EXPAND_ALL_NUM_SHIFT);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "ExpandItem", UIText.DE("Element(e) aufklappen"), UIText.DE("Akuelles Element aufklappen"), Symbol.NIL, LNKeyStroke.EXPAND_ALL, LNKeyStroke.EXPAND_ALL_NUM);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "MoveDown", UIText.DE("Nach unten verschieben"), UIText.DE("Elemente nach unten verschieben"), Symbol.ARROW_DOWN_16, LNKeyStroke.create(KeyEvent.VK_DOWN, 10));
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "MoveUp", UIText.DE("Nach oben verschieben"), UIText.DE("Elemente nach oben verschieben"), Symbol.ARROW_UP_16, LNKeyStroke.create(KeyEvent.VK_UP, 10));
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "SelectNext", UIText.DE("Markiert das nächstes Element"), UIText.DE("Markiert das nächste Element"), Symbol.NIL, LNKeyStroke.SELECT_DOWN_WITH_CTRL_DOWN);
        IDEEditorActions.registerAction(AcceleratorCategory.TREE_EDITOR, "SelectPrevious", UIText.DE("Markiert das vorherige Element"), UIText.DE("Markiert das vorherige Element"), Symbol.NIL, LNKeyStroke.SELECT_UP_WITH_CTRL_DOWN);
    }

    /**
     * True only when the id is registered and its category matches; an unknown id yields false
     * rather than an exception.
     */
    public static boolean hasAction(@NotNull String id, @NotNull AcceleratorCategory category) {
        IDEActionConfiguration config = IDEEditorActions.actionConfigs.get(id);
        return config != null && config.getCategory() == category;
    }

    public static Stream<AbstractIDEActionListener> getDevelopEditorActions(IDEContext context) {
        // A fresh editor kit supplies the text actions; toMap throws IllegalStateException if two
        // kit actions share a name.
        Map<String, Action> actions = Stream.of(new RSyntaxTextAreaEditorKit().getActions())
            .collect(Collectors.toMap(action -> (String)action.getValue(Action.NAME), Function.identity()));

        return IDEEditorActions.actionConfigs.entrySet().stream()
            .filter(e -> e.getValue().getCategory() == AcceleratorCategory.EDITOR)
            .map(e -> {
                // Looked up by configuration id, e.g. the "RTA.UndoAction" entry only resolves if
                // a kit action carries exactly that name.
                Action action = actions.get(e.getKey());

                if (action == null) {
                    throw new IllegalArgumentException(String.format("action key '%s' is not available", e.getKey()));
                }

                // The wrapper receives the configuration, and execute forwards the event unchanged
                // to the kit action.
                return new IDEActionWrapper(context, e.getValue()) {
                    @Override
                    public void execute(ActionEvent evt) {
                        action.actionPerformed(evt);
                    }
                };
            });
    }

    /**
     * Unlike the editor actions, each tree action also needs a constraint predicate, which update
     * evaluates to enable or disable the listener.
     */
    public static Stream<AbstractIDEActionListener> getTreeEditorActions(IDEContext context) {
        return IDEEditorActions.actionConfigs.entrySet().stream()
            .filter(e -> e.getValue().getCategory() == AcceleratorCategory.TREE_EDITOR)
            .map(e -> {
                String key = e.getKey();
                Action action = TreeEditorBehavior.ACTIONS.get(key);
                Predicate<? super IDEActionEvent> constraint = TreeEditorBehavior.CONSTRAINTS.get(key);

                // Both maps must contain the id; a missing action and a missing constraint are
                // reported the same way.
                if (action == null || constraint == null) {
                    throw new IllegalArgumentException(String.format("action key '%s' is not available", key));
                }

                return new IDEActionWrapper(context, e.getValue()) {
                    @Override
                    public void execute(ActionEvent evt) {
                        action.actionPerformed(evt);
                    }

                    @Override
                    public void update(@NotNull IDEActionEvent evt) {
                        // Enablement is recomputed on every update call, e.g. a constraint that is
                        // false for the event disables the listener.
                        evt.getActionListener().setEnabled(constraint.test(evt));
                    }
                };
            });
    }

    /**
     * Varargs convenience; Arrays.asList keeps the strokes in the order given.
     */
    private static void registerAction(AcceleratorCategory category, String id, @NotNull UIText label, @NotNull UIText descr, @NotNull Symbol icon, LNKeyStroke... stroke) {
        IDEEditorActions.registerAction(category, id, label, descr, icon, Arrays.asList(stroke));
    }

    private static void registerAction(AcceleratorCategory category, String id, @NotNull UIText label, @NotNull UIText descr, @NotNull Symbol icon, List<LNKeyStroke> strokes) {
        // Ids are unique across both categories, so a tree action and a text action cannot share
        // an id.
        if (IDEEditorActions.actionConfigs.containsKey(id)) {
            throw new IllegalStateException(String.format("action key '%s' already registered", id));
        }

        // Every configuration gets AcceleratorScope.DETAILS regardless of category.
        IDEActionConfiguration config = new IDEActionConfiguration(id, label, descr, strokes, icon, category, AcceleratorScope.DETAILS);
        IDEEditorActions.actionConfigs.put(id, config);
    }

}
