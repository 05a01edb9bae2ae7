package com.calnolio.common.ide.io;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Versions of the IDE, which are relevant for serialization.
 */
public enum IDEVersion
{
    /**
     * Declaration order is the version order: ordinal comparison, the next version and the current
     * version all depend on it, so new versions must be appended at the end.
     */
    V105(Text.valueOf("105.0")), V106(Text.valueOf("106.0")),
    V107(Text.valueOf("107.0")), V108(Text.valueOf("108.0")),
    V109(Text.valueOf("109.0")), V110(Text.valueOf("110.0")),
    V111(Text.valueOf("111.0")), V112(Text.valueOf("112.0")),
    V1801(Text.valueOf("1801.0")), V1811(Text.valueOf("1811.0")),
    V1905(Text.valueOf("1905.0")), V1910(Text.valueOf("1910.0")),
    V1911(Text.valueOf("1911.0"));

    private final Text softwareVersion;

    IDEVersion(Text softwareVersion)
    {
        this.softwareVersion = softwareVersion;
    }

    public static @NotNull
    IDEVersion getCurrentVersion()
    {
        IDEVersion[] values = IDEVersion.values();
        // The last declared constant is the current version, V1911 here.
        return values[values.length - 1];
    }

    /**
     * Gets the next version for the receiving version. When the receiving version is the current
     * one, then <code>null</code> is returned.
     *
     * @return The {@link IDEVersion} for the next version; <code>null</code> when the receiving
     * version is the current one
     */
    public @Nullable
    IDEVersion getNextVersion()
    {
        int nextValueOrdinal = ordinal() + 1;
        IDEVersion[] values = IDEVersion.values();
        // For V1911 the next ordinal is 13, equal to values().length, so null is returned.
        return nextValueOrdinal < values.length ? values[nextValueOrdinal] : null;
    }

    /**
     * Maps the {@link IDEVersion} to the corresponding product version.
     *
     * @return The product release version identifier, which has this {@link IDEVersion}
     */
    public Text getSoftwareVersion()
    {
        return this.softwareVersion;
    }

    /**
     * Compares the IDE version, given as {@link Text}, against this one.
     *
     * @param ideVersion The version to be compared against this one.
     * @return True, if and only if the given version is known and older than or equal to this one.
     */
    public boolean canOpen(Text ideVersion)
    {
        IDEVersion ideVersionTag = findBySoftwareVersion(ideVersion);
        // Unknown version texts give false, so a file from an unlisted version is never opened.
        return ideVersionTag != null && ideVersionTag.ordinal() <= this.ordinal();
    }

    @Override
    public String toString()
    {
        return DisplayDataFormatContextManager.toDisplayString((Data) this.getSoftwareVersion());
    }

    @Nullable
    private static IDEVersion findBySoftwareVersion(Text ideVersion)
    {
        for (IDEVersion ideVersionTag : IDEVersion.values())
        {
            // The match is exact on the Text value, so "1911" does not match "1911.0".
            if (ideVersionTag.softwareVersion.equals(ideVersion))
                return ideVersionTag;
        }
        return null;
    }

    /**
     * Returns null instead of throwing for an unknown constant name; a null name still throws
     * NullPointerException from valueOf.
     */
    public static IDEVersion safeValueOf(String name)
    {
        try
        {
            return IDEVersion.valueOf(name);
        }
        catch (IllegalArgumentException ignore)
        {
            return null;
        }
    }
}
