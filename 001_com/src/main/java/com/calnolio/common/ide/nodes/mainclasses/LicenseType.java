/*
 * Enum of license kinds, each carrying a German display name. toString renders that name through
 * DisplayDataFormatContextManager instead of returning the constant's name.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum LicenseType {
    NONE(UIName.DE("Keine")),
    SINGLE(UIName.DE("Einzellizenz")),
    MODULE(UIName.DE("Modulabhängig"));

    private final UIName displayName;

    LicenseType(@NotNull UIName displayName) {
        this.displayName = displayName;
    }

    @NotNull
    public UIName getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(displayName);
    }
}
