/*
 * Records which actions use each key stroke, grouped by accelerator category, so that conflicts
 * can be queried. rebuild replaces all contents from a list of configurations and must be called
 * again after strokes change. GENERAL overlaps every other category: a stroke in GENERAL clashes
 * with the same stroke anywhere. isConflicted reports whether any clash existed at the last
 * rebuild.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class KeyStrokeIndex {

    /**
     * Category to stroke to the actions using it. The same action appears twice in a list if both
     * its slots hold that stroke.
     */
    private final Map<AcceleratorCategory, Map<LNKeyStroke, List<IDEActionListener>>> listenersByCategory = new HashMap<>();
    private boolean hasConflicts = false;

    void rebuild(List<KeyStrokeConfiguration> configurations) {
        listenersByCategory.clear();
        hasConflicts = false;
        for (KeyStrokeConfiguration configuration : configurations) {
            IDEActionListener listener = configuration.getActionListener();
            if (listener == null) {
                continue;
            }
            AcceleratorCategory category = listener.getAcceleratorCategory();
            // Only the two stroke positions 0 and 1 are indexed.
            for (int i = 0; i <= 1; i++) {
                LNKeyStroke stroke = configuration.getKeyStrokeOrNull(i);
                if (stroke != null) {
                    Map<LNKeyStroke, List<IDEActionListener>> map = listenersByCategory.computeIfAbsent(category, key -> new HashMap<>());
                    // The check runs before adding, so any second use of a stroke within one
                    // category marks a conflict. Example: A and B both using Ctrl+S in EDITOR.
                    hasConflicts = hasConflicts || map.containsKey(stroke);
                    map.computeIfAbsent(stroke, key -> new ArrayList<>()).add(listener);
                }
            }
        }
        // Clashes between GENERAL and other categories are not seen by the per-category check
        // above, so they are added here.
        hasConflicts = hasConflicts || hasGeneralConflict();
    }

    boolean isConflicted() {
        return hasConflicts;
    }

    /**
     * Counts distinct actions, so one action using a stroke twice is not a conflict. A null stroke
     * is never stored, so it gives an empty set and false.
     */
    boolean hasConflict(AcceleratorCategory category, LNKeyStroke stroke) {
        return getListeners(category, stroke).size() > 1;
    }

    @NotNull
    Set<IDEActionListener> getListeners(AcceleratorCategory category, LNKeyStroke stroke) {
        Set<IDEActionListener> listeners = new HashSet<>();
        // GENERAL merges every category's listeners, GENERAL included, because values() contains
        // it.
        if (category == AcceleratorCategory.GENERAL) {
            for (AcceleratorCategory key : AcceleratorCategory.values()) {
                listeners.addAll(getListenersFor(key, stroke));
            }
        } else {
            listeners.addAll(getListenersFor(category, stroke));
            listeners.addAll(getListenersFor(AcceleratorCategory.GENERAL, stroke));
        }
        return listeners;
    }

    /**
     * True as soon as any GENERAL stroke also appears in any other category.
     */
    private boolean hasGeneralConflict() {
        List<AcceleratorCategory> categories = new ArrayList<>(Arrays.asList(AcceleratorCategory.values()));
        categories.remove(AcceleratorCategory.GENERAL);

        if (listenersByCategory.containsKey(AcceleratorCategory.GENERAL)) {
            for (LNKeyStroke stroke : listenersByCategory.get(AcceleratorCategory.GENERAL).keySet()) {
                for (AcceleratorCategory category : categories) {
                    if (listenersByCategory.getOrDefault(category, Collections.emptyMap()).containsKey(stroke)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private List<IDEActionListener> getListenersFor(AcceleratorCategory category, LNKeyStroke stroke) {
        return listenersByCategory.getOrDefault(category, Collections.emptyMap()).getOrDefault(stroke, Collections.emptyList());
    }
}
