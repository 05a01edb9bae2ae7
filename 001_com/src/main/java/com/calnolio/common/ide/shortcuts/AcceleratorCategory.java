package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.editor.tree.core.TreeEditor;
import com.calnolio.common.ide.perspective.IDEDetailPanelPerspective;
import com.calnolio.common.ide.perspective.IDEExplorerPerspective;
import com.calnolio.common.ide.perspective.IDEUsagePerspective;

import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.Nullable;

/**
 * A category of {@link com.calnolio.common.ide.action.IDEActionListener} which indicates in which context the listener
 * is usable. {@link #GENERAL} is treated as a default category as it is active whenever an IDE panel is focused.
 * <p>
 * The categories are ordered from least to most specific:
 * <ol>
 * <li>{@link #GENERAL}</li>
 * <li>Perspectives</li>
 * <li>Tree editor</li>
 * <li>Code editors</li>
 * </ol>
 */
public enum AcceleratorCategory {
    /**
     * Declaration order is significant: getCurrentFocusedCategory scans from the last constant
     * backwards, so more specific categories must be declared after less specific ones.
     */
    GENERAL(UIText.DE("Allgemein"),
            focusedComponents -> focusedComponents.getFocusedIDEPanel() != null),

    EXPLORER_PERSPECTIVE(UIText.DE("Strukturansicht"),
            focusedComponents -> focusedComponents.checkFocusedPerspective(IDEExplorerPerspective.class)),

    USAGE_PERSPECTIVE(UIText.DE("Verwendungen"),
            focusedComponents -> focusedComponents.checkFocusedPerspective(IDEUsagePerspective.class)),

    DETAIL_PERSPECTIVE(UIText.DE("Eigenschaften"),
            focusedComponents -> focusedComponents.checkFocusedPerspective(IDEDetailPanelPerspective.class)),

    /**
     * TREE_EDITOR and EDITOR both need the detail perspective plus a matching component between
     * the focus owner and that perspective. EDITOR is declared later, so it wins when both match.
     */
    TREE_EDITOR(UIText.DE("Struktureditor"),
            focusedComponents -> focusedComponents.checkFocusedPerspectiveAndComponent(IDEDetailPanelPerspective.class,
                    TreeEditor.class)),

    EDITOR(UIText.DE("Editor"),
            focusedComponents -> focusedComponents.checkFocusedPerspectiveAndComponent(IDEDetailPanelPerspective.class,
                    RSyntaxTextArea.class));

    private final UIText label;
    private final Predicate<IDEFocusedComponents> focusPredicate;

    AcceleratorCategory(UIText label, Predicate<IDEFocusedComponents> focusPredicate) {
        this.label = label;
        this.focusPredicate = focusPredicate;
    }

    /**
     * Returns the topmost category that is matched by the given {@link IDEFocusedComponents}, or null if nothing is
     * focused that is managed by the ide.
     */
    @Nullable
    public static AcceleratorCategory getCurrentFocusedCategory(IDEFocusedComponents focusedComponents) {
        // The scan runs from the end, so the most specific matching category is returned. If
        // GENERAL fails, which means no IDE panel is focused, every other predicate is expected to
        // fail too, and the result is null.
        AcceleratorCategory[] values = values();
        for (int i = values.length - 1; i >= 0; i--) {
            AcceleratorCategory category = values[i];
            if (category.focusPredicate.test(focusedComponents)) {
                return category;
            }
        }
        return null;
    }

    public UIText getUIText() {
        return label;
    }

    @Override
    public String toString() {
        // The label is shown through the display formatter, so combo boxes and tables render the
        // localized text rather than the enum name.
        return DisplayDataFormatContextManager.toDisplayString((Data) label);
    }
}
