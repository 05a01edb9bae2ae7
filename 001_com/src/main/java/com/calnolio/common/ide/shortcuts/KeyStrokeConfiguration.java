/*
 * Holds the ordered key strokes of one action and, once the action is registered, its listener.
 * The list belongs to the instance and is changed in place by replaceKeyStrokes and addKeyStrokes,
 * and getKeyStrokes hands out that same list. createCopy gives a new list with the same strokes
 * and the same listener, which is how working copies are edited apart from the manager's entries.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.Nullable;

public class KeyStrokeConfiguration {
    private final List<LNKeyStroke> keyStrokes = new ArrayList<>();
    private @Nullable IDEActionListener actionListener;

    /** orders {@link KeyStrokeConfiguration}s by their {@link IDEActionListener#getShortDescription()}, without listener first */
    static final Comparator<KeyStrokeConfiguration> SHORT_DESCRIPTION_ORDER =
            (kc1, kc2) -> {
                // Entries without a listener sort before all others and are equal among
                // themselves.
                if (kc1.getActionListener() == null) {
                    return (kc2.getActionListener() == null) ? 0 : -1;
                } else if (kc2.getActionListener() == null) {
                    return 1;
                } else {
                    // Descriptions are compared with the current data format context, so the order
                    // follows the locale.
                    return kc1.getActionListener().getShortDescription()
                            .compareTo(kc2.getActionListener().getShortDescription(),
                                       BaseLocaleManager.getDataFormatContext());
                }
            };

    @Override
    public String toString() {
        // An entry without a listener shows as an empty string.
        return actionListener == null ? "" : DisplayDataFormatContextManager.toDisplayString((Data) actionListener.getShortDescription());
    }

    public @Nullable IDEActionListener getActionListener() {
        return actionListener;
    }

    public KeyStrokeConfiguration createCopy() {
        KeyStrokeConfiguration copy = new KeyStrokeConfiguration();
        // The listener is shared, while the strokes go into the copy's own list, so later edits to
        // either list do not affect the other.
        copy.setActionListener(actionListener);
        copy.replaceKeyStrokes(keyStrokes);
        return copy;
    }

    /** Returns the keystroke at the given index of the handled actionlistener, or null if the requested keystroke is
     * not configured */
    public @Nullable LNKeyStroke getKeyStrokeOrNull(int index) {
        // An index past the end gives null, e.g. with two strokes index 2 returns null; a negative
        // index is not guarded.
        return index < keyStrokes.size() ? keyStrokes.get(index) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        KeyStrokeConfiguration that = (KeyStrokeConfiguration)o;

        if (!keyStrokes.equals(that.keyStrokes))
            return false;
        // Equal means the same strokes in the same order plus equal listeners, or both listeners
        // null.
        return actionListener != null ? actionListener.equals(that.actionListener) : that.actionListener == null;
    }

    @Override
    public int hashCode() {
        int result = keyStrokes.hashCode();
        // Combines the same two parts as equals, so equal configurations hash alike.
        result = 31 * result + (actionListener != null ? actionListener.hashCode() : 0);
        return result;
    }

    void replaceKeyStrokes(List<LNKeyStroke> updatedKeyStrokes) {
        // Clears first, so the result holds exactly the given strokes in their order.
        this.keyStrokes.clear();
        this.keyStrokes.addAll(updatedKeyStrokes);
    }

    void addKeyStrokes(List<LNKeyStroke> moreKeyStrokes) {
        // Appends without checking for strokes already present.
        this.keyStrokes.addAll(moreKeyStrokes);
    }

    public List<LNKeyStroke> getKeyStrokes() {
        // Returns the live list, so callers that change it change this configuration.
        return keyStrokes;
    }

    void setActionListener(@Nullable IDEActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
