package com.calnolio.common.ide.nodes.java;

import org.jetbrains.annotations.NotNull;

/**
 * The modifier combinations a Java member (method, constructor, member variable) can be declared with: the access
 * level, and whether it is static and/or final. Stored by constant name.
 */
public enum JavaVisibility {
    /**
     * Persisted by constant name, so constants may be added or reordered but not renamed.
     */
    PUBLIC("public", false, false),
    PUBLIC_STATIC("public", true, false),
    PUBLIC_FINAL("public", false, true),
    PUBLIC_STATIC_FINAL("public", true, true),
    PROTECTED("protected", false, false),
    PROTECTED_STATIC("protected", true, false),
    PROTECTED_FINAL("protected", false, true),
    PROTECTED_STATIC_FINAL("protected", true, true),
    /**
     * Package access has no keyword, so access is empty here.
     */
    PACKAGE("", false, false),
    PACKAGE_STATIC("", true, false),
    PACKAGE_FINAL("", false, true),
    PACKAGE_STATIC_FINAL("", true, true),
    PRIVATE("private", false, false),
    PRIVATE_STATIC("private", true, false),
    PRIVATE_FINAL("private", false, true),
    PRIVATE_STATIC_FINAL("private", true, true);

    /**
     * The visibilities an abstract method may have: neither private, static nor final.
     */
    public static final JavaVisibility[] ABSTRACT_VISIBILITIES = { PUBLIC, PROTECTED, PACKAGE };

    /**
     * The visibilities a constructor may have: an access level only.
     */
    public static final JavaVisibility[] CONSTRUCTOR_VISIBILITIES = { PUBLIC, PROTECTED, PACKAGE, PRIVATE };

    private final String access;
    private final boolean isStatic;
    private final boolean isFinal;

    JavaVisibility(String access, boolean isStatic, boolean isFinal) {
        this.access = access;
        this.isStatic = isStatic;
        this.isFinal = isFinal;
    }

    /**
     * Returns the modifiers as written in source code, e.g. {@code "public static final"}; empty for package
     * visibility without further modifiers.
     */
    @NotNull
    public String getSourceCodeString() {
        // The length checks avoid a leading space, e.g. PACKAGE_STATIC gives "static",
        // PUBLIC_STATIC gives "public static".
        StringBuilder builder = new StringBuilder(access);
        if (isStatic) {
            builder.append(builder.length() > 0 ? " " : "").append("static");
        }
        if (isFinal) {
            builder.append(builder.length() > 0 ? " " : "").append("final");
        }
        return builder.toString();
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Returns whether an abstract method may be declared with this visibility.
     */
    public boolean fitsAbstractMethod() {
        // Keep in line with ABSTRACT_VISIBILITIES: true exactly for PUBLIC, PROTECTED and PACKAGE.
        return !isStatic && !isFinal && !"private".equals(access);
    }

    @Override
    public String toString() {
        // shown in the visibility combo box; package visibility has no keyword of its own
        String sourceCode = getSourceCodeString();
        // PACKAGE shows as "package" and PACKAGE_STATIC_FINAL as "package static final"; the trim
        // drops the trailing space after "package".
        return access.isEmpty() ? ("package " + sourceCode).trim() : sourceCode;
    }
}
