package com.calnolio.common.ide.perspective.preview;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.useraction.UserActionList;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.Nullable;

/*
 *
 * Hook in order to supply contextual functionality to the 'Preview' {@link IDEPerspective}
 */
public interface IDEPreviewUserActionSupplier {
    
    /**
     * Creates a list of UserActions for the preview.
     */
    UserActionList createPreviewUserActionList(IDEContext context, @Nullable DashboardDataKey contextKey);
    
}
