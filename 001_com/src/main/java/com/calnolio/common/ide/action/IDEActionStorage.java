/*
 * Registry mapping each storable action's key to the action through package-private register and
 * unregister; registering again under a key replaces the earlier entry.
 */
package com.calnolio.common.ide.action;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class IDEActionStorage {
    private final Map<String, AbstractStorableIDEAction> actions = new HashMap<>();

    @Nullable
    public <T extends AbstractStorableIDEAction> T getStoredAction(String key) {
        //noinspection unchecked
        return (T) actions.get(key);
    }

    void register(AbstractStorableIDEAction action) {
        actions.put(action.getActionKey(), action);
    }

    void unregister(AbstractStorableIDEAction action) {
        actions.remove(action.getActionKey());
    }

    boolean isEmpty() {
        return actions.isEmpty();
    }
}
