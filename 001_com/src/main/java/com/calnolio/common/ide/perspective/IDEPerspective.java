package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.perspective.AbstractPerspectivePaneModel;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModelListener;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Defines a subpart of the IDE panel.
 */
public interface IDEPerspective extends Perspective, HelpIDHolder, PerspectivePaneModelListener {

        void initIDEPerspective(IDEContext context);

        default void shutdown() {
                // override if needed
        }

        /**
         * Focuses the component
         */
        default void focusPerspective() {
                // Moves focus to the next component after this perspective's component, not into
                // it.
                getComponent().transferFocus();
        }

        void refresh();

        /**
         * Returns the ID of the action that shows this perspective, if any.
         */
        @Nullable
        String getShowActionID();

        default List<LNKeyStroke> getDefaultAccelerators() {
                return Collections.emptyList();
        }

        /**
         * @return true, iff the perspective should be restored
         */
        default boolean shouldBeRestored() {
                return true;
        }

        /**
         * Retrieves the context of this Perspective
         *
         * @return this perspectives UIContext
         */

        UIContext getUIContext();

        @Override
        default void modelChanged(
                final Perspective perspective,
                @Nullable final PerspectivePaneModel.Location oldLocation,
                @Nullable final PerspectivePaneModel.Location newLocation,
                final AbstractPerspectivePaneModel.OperationType opType) {
                // Refreshes only when this perspective moves to a new, visible location; hiding it
                // or an unchanged location does nothing.
                if ((perspective == this) && (oldLocation != newLocation)
                        && (newLocation != PerspectivePaneModel.Location.HIDDEN)
                ) {
                        refresh();
                }
        }
}
