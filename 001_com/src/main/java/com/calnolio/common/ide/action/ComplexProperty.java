package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import org.jetbrains.annotations.NotNull;

/**
 * A property that is not a single, simple object.
 *
 * @param <T> the specific complex property implementation
 */
public interface ComplexProperty<T> {

    /**
     * Moves this complex property object to a state, in which it can not be modified anymore.
     *
     * @param ideContext IDEContext
     */
    void kill(IDEContext ideContext);

    /**
     * Returns the object creator.
     *
     * @return ObjectCreator
     */
    @NotNull
    ObjectCreator<T> getObjectCreator();

    /**
     * Returns the persistent representation of the complex object from which this {@link ComplexProperty} instance
     * originated.
     *
     * @return the complex object or observable instance
     */
    T getPersistentRepresentation();

    /**
     * Factory for creating new instances of {@link ComplexProperty}.
     *
     * @param <T> the specific complex property implementation
     */
    @FunctionalInterface
    interface ObjectCreator<T> {

        /**
         * Static factory method for an object creator that returns the passed data object itself as the complex
         * property.
         *
         * @param <T> the specific complex property implementation
         * @return a new object creator that returns the passed on complex property object
         */
        static <T> ObjectCreator<T> identity() {
            // Only valid when data already is a ComplexProperty; otherwise the unchecked cast
            // fails where the result is used.
            return (ideContext, node, data) -> (ComplexProperty<T>) data;
        }

        /**
         * Creates a complex property.
         *
         * @param ideContext the IDE context
         * @param node       the IDE node associated to the complex property
         * @param data       the data object representing the complex property
         * @return the new complex property
         */
        @NotNull ComplexProperty<T> createInstance(IDEContext ideContext, IDENode node, T data);

    }

    /**
     * @param <T> the property object type
     */
    @FunctionalInterface
    interface ObjectModifier<T extends ComplexProperty<?>> {

        /** Returns the property object unchanged. **/
        ObjectModifier NOOP = new ObjectModifier() {
            @Override
            public ComplexProperty<?> modifyObject(IDEContext ideContext, ComplexProperty object) {
                return object;
            }

            @Override
            public boolean isNoOp() {
                return true;
            }

        };

        /** Returns the property object unchanged, but dependent properties should still be notified of changes.
         **/
        ObjectModifier FIRE = new ObjectModifier() {
            @Override
            public ComplexProperty<?> modifyObject(IDEContext ideContext, ComplexProperty object) {
                return object;
            }

            @Override
            public boolean isNoOp() {
                // FIRE counts as a no-op for the object itself; only isFireDependentProperties
                // sets it apart from NOOP.
                return true;
            }

            @Override
            public boolean isFireDependentProperties() {
                return true;
            }
        };

        /** Used to kill a property object **/
        ObjectModifier KILL = new ObjectModifier() {
            @Override
            public ComplexProperty<?> modifyObject(IDEContext ideContext, ComplexProperty object) {
                // KILL is only a marker checked via isKill or identity; callers must not run it.
                throw new UnsupportedOperationException("KILL is not meant to be executed!");
            }

            @Override
            public boolean isKill() {
                return true;
            }
        };

        /**
         * Modifies the given property object.
         *
         * @param ideContext the IDEContext
         * @param property the complex property
         * @return the complex property
         */
        T modifyObject(IDEContext ideContext, T property);

        /**
         * Returns whether this object does nothing, specifically does not change the target complex property object.
         *
         * @return {@code true} if this object does nothing, {@code false} otherwise
         */
        default boolean isNoOp() {
            return false;
        }

        /**
         * Returns whether an assigned complex property's dependent properties should be notified of changes after
         * performing the assignment operation.
         *
         * @return {@code true} if dependent properties should be notified, {@code false} otherwise
         */
        default boolean isFireDependentProperties() {
            return false;
        }

        /**
         * Returns whether this object means the property object shall be killed.
         *
         * @return {@code true} if this object means the property object shall be killed, {@code false} otherwise
         */
        default boolean isKill() {
            return false;
        }

        /**
         * Combines two property object modifiers into a new one.
         * Pure no-op modifiers are skipped, and a {@link #KILL} modifier is returned as it is.
         *
         * @param modifier1 the first modifier
         * @param modifier2 the second modifier
         * @param <T> the property object type
         * @return a new object modifier that first modifies property objects by {@code modifier1} and then by {@code
         *      modifier2}
         */
        static <T extends ComplexProperty<?>> ObjectModifier<T> combine(ObjectModifier<T> modifier1, ObjectModifier<T> modifier2) {
            // Trivial cases
            if ((modifier1.isNoOp() && !modifier1.isFireDependentProperties()) || modifier2 == KILL) {
                // A pure no-op first modifier is dropped, and a KILL second modifier wins over
                // anything before it.
                return modifier2;
            }
            if ((modifier2.isNoOp() && !modifier2.isFireDependentProperties()) || modifier1 == KILL) {
                // Symmetrically, a pure no-op second modifier is dropped and a KILL first modifier
                // is kept.
                return modifier1;
            }
            if (modifier1.isNoOp() && modifier2.isNoOp()) {
                // Both are no-ops and at least one fires, so FIRE is kept.
                return modifier1;
            }

            // The combined modifier is never a no-op and fires if either part fires.
            return new ObjectModifier<T>() {
                @Override
                public boolean isNoOp() {
                    return false;
                }

                @Override
                public boolean isFireDependentProperties() {
                    return modifier1.isFireDependentProperties() || modifier2.isFireDependentProperties();
                }

                @Override
                public T modifyObject(IDEContext ideContext, T property) {
                    T modifierValue1 = modifier1.modifyObject(ideContext, property);
                    return modifier2.modifyObject(ideContext, modifierValue1);
                }
            };
        }

        /**
         * Aggregates multiple property object modifiers in one new one.
         *
         * @param modifiers the property modifiers
         * @param <T> the property object type
         * @return a new object modifier that modifies property objects by all given modifiers in order
         */
        @SafeVarargs
        static <T extends ComplexProperty<?>> ObjectModifier<T> combine(ObjectModifier<T>... modifiers) {
            // Unlike the two-argument form this skips no-op and KILL handling, and the result uses
            // default flags, so a KILL inside throws when run.
            return (ideContext, property) -> {
                T result = property;
                for (ObjectModifier<T> modifier : modifiers) {
                    result = modifier.modifyObject(ideContext, result);
                }

                return result;
            };
        }

        /**
         * Returns the no-op object modifier.
         *
         * @return no-op object modifier
         */
        static <T extends ComplexProperty<?>> ObjectModifier<T> noOp() {
            return NOOP;
        }

        /**
         * Returns the property object modifier for overwriting a property and propagating the overwritten
         * value's changes to dependent properties.
         *
         * @return fire dependent properties object modifier
         */
        static <T extends ComplexProperty<?>> ObjectModifier<T> fireDependentProperties() {
            return FIRE;
        }

        /**
         * Returns the kill object modifier.
         *
         * @return kill object modifier
         */
        static <T extends ComplexProperty<?>> ObjectModifier<T> kill() {
            return KILL;
        }
    }
}
