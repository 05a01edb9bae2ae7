/*
 * Lets a Swing component expose named data: the provider is either the object itself or one stored
 * once under the "DataProvider" client property, and typed lookups go through DataKey, which
 * passes its name to getData.
 */
package com.calnolio.common.ide.editor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentDataProvider {

    Object getData(String name);

    static void register(@NotNull JComponent component, @NotNull ComponentDataProvider provider) {
        // Registration happens once per component; a second call fails instead of replacing the
        // provider.
        if (component.getClientProperty("DataProvider") != null) {
            throw new IllegalStateException("data provider already registered");
        }
        component.putClientProperty("DataProvider", provider);
    }

    @Nullable
    static ComponentDataProvider getDataProvider(@NotNull Object obj) {
        if (obj instanceof ComponentDataProvider) {
            return (ComponentDataProvider)obj;
        }
        if (obj instanceof JComponent) {
            return (ComponentDataProvider)((JComponent)obj).getClientProperty("DataProvider");
        }
        return null;
    }

    @Nullable
    static <T> T getData(@NotNull Object obj, @NotNull DataKey<T> key) {
        ComponentDataProvider provider = getDataProvider(obj);
        if (provider != null) {
            return key.getData(provider);
        }
        return null;
    }

}
