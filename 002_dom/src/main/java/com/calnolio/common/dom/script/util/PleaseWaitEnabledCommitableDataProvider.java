/*
 * Commits the changes buffered by ScriptExecutionDataProvider into the delegate provider once a
 * script finishes successfully. Nothing is committed when no variable or script table changed. On
 * the event dispatch thread the commit runs at once; from any other thread it is queued on the
 * PleaseWaitFinisher and runs later.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFinisher;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public class PleaseWaitEnabledCommitableDataProvider extends ScriptExecutionDataProvider {

    @NotNull
    private final DOMVariableDataProvider provider;
    @NotNull
    private       PleaseWaitFinisher      pleaseWaitFinisher;

    public PleaseWaitEnabledCommitableDataProvider(@NotNull DOMVariableDataProvider provider, @NotNull PleaseWaitFinisher pleaseWaitFinisher) {
        super(provider);
        this.provider = provider;
        this.pleaseWaitFinisher = pleaseWaitFinisher;
    }

    @Override
    public void scriptExecutionFinishedSuccessfully() {
        if (!getChangedVariableKeys().isEmpty() || !getChangedScriptTableKeys().isEmpty()) {
            if (LNSwingUtilities.isEventDispatchThread()) {
                commitChanges();
            } else {
                pleaseWaitFinisher.addFinisher(this::commitChanges);
            }
        }
    }

    private void commitChanges() {
        // Value-change handling is switched off while the buffered values are copied, and switched
        // back on only after script tables and then variables have all been written.
        provider.disableValueChangeHandler(false);
        for (UUID changedScriptTableKey : getChangedScriptTableKeys()) {
            provider.setScriptTable(changedScriptTableKey, getScriptTable(changedScriptTableKey));
        }
        for (UUID changedVariableKey : getChangedVariableKeys()) {
            provider.setValue(changedVariableKey, getValue(changedVariableKey));
        }
        provider.enableValueChangeHandler();
    }
}
