package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.action.IDEActionable;
import com.calnolio.common.ide.perspective.IDEPerspective;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the topmost {@link IDEPanel}, the topmost {@link IDEPerspective} and the {@link KeyboardFocusManager
 * current focus owner} of the application. Can be used to test whether any of these components match any predicates in
 * order to resolve the {@link AcceleratorCategory} for the event.
 * <p>
 * An instance of this class represents a specific point in time.
 */
public final class IDEFocusedComponents {
    /** Can be null if the focus owner is not part of an {@link IDEPanel} */
    private final @Nullable IDEPanel panel;
    /** Can be null if the focus owner is not part of an {@link IDEPerspective} */
    private final @Nullable IDEPerspective perspective;
    /** Can be null if no component is focused. */
    private final @Nullable Component focusOwner;

    private IDEFocusedComponents(@Nullable IDEPanel panel,
                                 @Nullable IDEPerspective perspective,
                                 @Nullable Component focusOwner) {
        this.panel = panel;
        this.perspective = perspective;
        this.focusOwner = focusOwner;
    }

    /**
     * Scans the hierarchy of the {@link KeyboardFocusManager#getFocusOwner() current focus owner} for instances of
     * {@link IDEPanel} and {@link IDEPerspective} to determine the currently focused contexts.
     */
    public static @NotNull IDEFocusedComponents current() {
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = focusManager.getFocusOwner();

        IDEPerspective perspective = null;
        Component currentComponent = focusOwner;
        IDEPanel panel = null;

        // walk up from the focus owner and stop at the first IDEPanel;
        // the outermost perspective found below that panel is kept
        while ((currentComponent != null) && (panel == null)) {
            if (currentComponent instanceof IDEPerspective) {
                perspective = (IDEPerspective)currentComponent;
            } else if (currentComponent instanceof IDEPanel) {
                panel = (IDEPanel)currentComponent;
            }
            currentComponent = currentComponent.getParent();
        }

        return new IDEFocusedComponents(panel, perspective, focusOwner);
    }

    /** Tests whether the {@link #focusOwner} is an {@link IDEActionable} that {@link IDEActionable#testEvent(IDEActionEvent) matches}
     * the given {@link IDEActionEvent}. */
    boolean testActionEvent(IDEActionEvent actionEvent) {
        // If there is no focus owner, this is false.
        return (focusOwner instanceof IDEActionable) && (((IDEActionable)focusOwner).testEvent(actionEvent));
    }

    /**
     * Returns the currently focused {@link IDEPanel} if {@link KeyboardFocusManager#getFocusOwner() focus owner} is a
     * child of one or null, if {@link #current()} was called at a point in time at which no IDE is focused.
     */
    public @Nullable IDEPanel getFocusedIDEPanel() {
        return panel;
    }

    /**
     * Returns the deepest {@link AcceleratorCategory category} that is satisfied by these {@link IDEFocusedComponents}.
     * That means that for any of the IDE elements that are focused (perspective / component), the deepest category
     * will be returned. Never returns null if the method was not called when no IDE is focused.
     *
     * @see AcceleratorCategory#getCurrentFocusedCategory(IDEFocusedComponents)
     */
    public @Nullable AcceleratorCategory getFocusedAcceleratorCategory() {
        return AcceleratorCategory.getCurrentFocusedCategory(this);
    }

    /**
     * Determines if the {@link #perspective} is an instance or subclass of the given perspective class.
     */
    public boolean checkFocusedPerspective(@NotNull Class<? extends IDEPerspective> focusedPerspectiveClass) {
        // Subclasses match too. A null perspective never matches.
        return (perspective != null)
                && (focusedPerspectiveClass.isAssignableFrom(perspective.getClass()));
    }

    /**
     * First uses {@link #checkFocusedPerspective(Class)} in order to determine if the {@link #perspective} is an
     * instance or subclass of the given perspective class, then traverses the {@link #focusOwner focused} component to
     * determine if it is a subclass or instance of the given component class.
     * <p>
     * Returns whether a component being focused within the given perspective class matches the given component class.
     * Checks from the deepest level to the shallowest, terminating when either a match has been found or when the
     * perspective itself has been reached.
     */
    public boolean checkFocusedPerspectiveAndComponent(@NotNull Class<? extends IDEPerspective> focusedPerspectiveClass,
                                                       @NotNull Class<? extends Component> focusedComponentClass) {
        if (!checkFocusedPerspective(focusedPerspectiveClass)) {
            return false;
        } else {
            Component current = focusOwner;
            while (current != null) {
                if (focusedComponentClass.isAssignableFrom(current.getClass())) {
                    return true;
                }

                // Matching the perspective itself counts, because it is checked first. Components
                // outside the perspective are never examined.
                if (current == perspective) {
                    return false;
                }

                current = current.getParent();
            }

            return false;
        }
    }

}
