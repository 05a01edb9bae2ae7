package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A limited history for dialog navigation or for navigation in embedded scenes/scene loops.
 */
public final class HistoryManager {

    /**
     * The list may reach 42 entries: trimming starts only above 40, and one entry is removed
     * before each append.
     */
    public static final int MAX_HISTORY_LENGTH = 40;
    private final List<SceneElement> scenes = new ArrayList<SceneElement>();
    /**
     * index is -1 when empty; otherwise it points at the current scene, from 0 to lastIndex().
     */
    private int index = -1;

    HistoryManager(@Nullable SceneElement scene) {
        addScene(scene);
    }

    /**
     * scene navigation: forward
     */
    boolean hasForward() {
        return index < lastIndex();
    }

    /**
     * scene navigation: backward
     */
    boolean hasBackward() {
        return index > 0;
    }

    /**
     * Adds the given scene after the current one; null is ignored.
     *
     * @param scene scene
     */
    void addScene(SceneElement scene) {
        if (scene == null) {
            return;
        }
        // After going back, forward entries are dropped and the size limit is not checked in the
        // same call.
        if (index < lastIndex()) {
            //If we have travelled back in history, all elements after the current should be removed
            truncateForward();
        } else if (scenes.size() > MAX_HISTORY_LENGTH) {
            //If the maximum number of stages is reached, oldest stage is removed
            removeOldest();
        }
        append(scene);
    }

    /**
     * Replaces the current scene with the given one, dropping all forward history.
     *
     * @param scene scene
     */
    void pushScene(SceneElement scene) {
        // Moves back one step so the following add replaces the current scene; with nothing
        // behind, the history restarts with the scene.
        if (backward() == null) {
            clear();
        }
        addScene(scene);
    }

    @Nullable
    SceneElement forward() {
        SceneElement result = null;
        if (hasForward()) {
            result = scenes.get(++index);
        }
        return result;
    }

    @Nullable
    SceneElement backward() {
        SceneElement result = null;
        if (hasBackward()) {
            result = scenes.get(--index);
        }
        return result;
    }

    @Nullable
    SceneElement current() {
        return index == -1 ? null : scenes.get(index);
    }

    boolean isEmpty() {
        return scenes.isEmpty();
    }

    void clear() {
        index = -1;
        scenes.clear();
    }

    private int lastIndex() {
        return scenes.size() - 1;
    }

    private void removeOldest() {
        scenes.remove(0);
        index--;
    }

    private void truncateForward() {
        // Removes from the end until the current scene is last; e.g. five scenes at index 1 leave
        // two.
        while (scenes.size() > index + 1) {
            scenes.remove(index + 1);
        }
    }

    private void append(SceneElement scene) {
        index++;
        scenes.add(scene);
    }
}
