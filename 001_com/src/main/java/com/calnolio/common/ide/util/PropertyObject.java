/*
 * Reads from untyped maps of String to Object and checks the runtime class before handing a value
 * back. get casts without any check, getOrDefault takes the required class from the fallback's
 * runtime class, and the OrElseThrow variants take it explicitly and throw a supplied exception.
 * toEnumOrDefault parses enum names and is also used by PropertyData.
 */
package com.calnolio.common.ide.util;

import java.util.Map;
import java.util.function.Supplier;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyObject {

    public PropertyObject() {
        throw new AssertionError();
    }

    @Nullable
    public static <T> T get(@NotNull Map<String, Object> properties, @Nullable String key) {
        // Unchecked: a wrong type only shows up as a ClassCastException where the caller assigns
        // the result.
        return (T) properties.get(key);
    }

    @NotNull
    public static <T> T getOrDefault(@NotNull Map<String, Object> properties, @Nullable String key, @NotNull T fallback) {
        Object value = properties.get(key);
        Class<?> type = fallback.getClass();
        // The check uses the fallback's runtime class, so a fallback of ArrayList rejects a stored
        // LinkedList even when T is List.
        return value != null && type.isAssignableFrom(value.getClass()) ? (T) value : fallback;
    }

    @NotNull
    public static <T, X extends Throwable> T getOrElseThrow(@NotNull Class<T> type, @NotNull Map<String, Object> properties, @Nullable String key, @NotNull Supplier<? extends X> exceptionSupplier) throws X {
        Object value = properties.get(key);
        if (value != null && type.isAssignableFrom(value.getClass())) {
            return (T) value;
        }
        throw exceptionSupplier.get();
    }

    @NotNull
    public static <E extends Enum<E>, X extends Throwable> E getEnumOrElseThrow(@NotNull Class<E> enumType, @NotNull Map<String, Object> properties, @Nullable String key, @NotNull Supplier<? extends X> exceptionSupplier) throws X {
        Object object = getOrElseThrow(CharSequence.class, properties, key, exceptionSupplier);
        // Any CharSequence is accepted and converted with toString. A name that matches no
        // constant throws IllegalArgumentException rather than the supplied exception.
        return Enum.valueOf(enumType, object.toString());
    }

    @NotNull
    public static <E extends Enum<E>> E toEnumOrDefault(@NotNull String enumString, @NotNull E fallback) {
        // The enum class comes from fallback, so strings rejected by StringUtil.isEmpty, and names
        // that match no constant, both return the fallback.
        if (StringUtil.isEmpty(enumString)) {
            return fallback;
        }
        try {
            return Enum.valueOf(fallback.getDeclaringClass(), enumString);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
