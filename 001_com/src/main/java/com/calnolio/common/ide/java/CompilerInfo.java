/*
 * Holds the module-info providers for compiling dynamic Java; DynamicIDEJavaEnvironment compiles
 * with APP_MODULE_INFO_PROVIDER.
 */
package com.calnolio.common.ide.java;

import com.calnolio.lisa.util.compiler.DefaultModuleInfoProvider;
import com.calnolio.lisa.util.compiler.ModuleInfoProvider;

public final class CompilerInfo {

    public static final ModuleInfoProvider APP_MODULE_INFO_PROVIDER = new DefaultModuleInfoProvider("ln.app.rt",
            new String[]{"annotations", "ln.base_data", "ln.source", "com.calnolio.base", "ln.deprecated_collection", "ln.base_binding", "app.designer", "_vm"});

    /**
     * Same module name as the app provider, with the same eight required modules plus
     * ln.base_util, ln.base_log, ln.imdb, identifiable_server and ln.application.
     */
    public static final ModuleInfoProvider RQL_MODULE_INFO_PROVIDER = new DefaultModuleInfoProvider("ln.app.rt",
            new String[]{"annotations", "ln.base_data", "ln.source", "com.calnolio.base", "ln.deprecated_collection", "ln.base_binding",
                    "app.designer", "_vm", "ln.base_util", "ln.base_log", "ln.imdb", "identifiable_server", "ln.application"});

    private CompilerInfo() {
        // Thrown even when the constructor is reached through reflection, so no instance can
        // exist.
        throw new AssertionError();
    }
}
