package com.calnolio.common.ide.io;

import java.io.Serializable;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import org.eclipse.collections.impl.factory.Maps;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for the serialized properties in a {@link Map} and information about the root element.
 * <p>
 * {@link #serializedProperties} maps the {@link UUID} identifying a {@link
 * com.calnolio.common.ide.nodes.base.IDENode}, to another {@link Map}. The latter {@link Map} maps
 * the properties' name (as {@link String}s) to their values (as {@link Data}). The {@link UUID}
 * identifying the root element of the stored tree is {@link #rootID}.
 */
public final class IDESerializedTree implements Serializable
{
    /**
     * Maps the {@link UUID} of a {@link com.calnolio.common.ide.nodes.base.IDENode} to a
     * {@link Map}, which forms the mapping from the properties' name (as {@link String}s) to their
     * values (as {@link Data}).
     */
    private final Map<UUID, Map<String, Data>> serializedProperties = Maps.mutable.empty();

    /** Defines the root of the tree as {@link UUID}. */
    private final UUID rootID;

    /**
     * Stores the local revision of each {@link com.calnolio.common.ide.nodes.base.IDENode} (that
     * means relative to the parent).
     */
    private final transient Map<UUID, Integer> localRevisionMap = Maps.mutable.empty();

    /**
     * The software version of the tree represented by this wrapper.
     */
    private IDEVersion treeLanguageLevel;

    /** Flag which indicates if this tree is at the current version. */
    private boolean currentVersion = false;

    /**
     * Default constructor for empty tree.
     *
     * @param rootID The {@link UUID} of the root
     */
    public IDESerializedTree(UUID rootID)
    {
        // The property map starts empty, so the root has no entry until a subtree or properties
        // are added.
        this.rootID = rootID;
    }

    /**
     * Tree with serialized content.
     *
     * @param rootID               The {@link UUID} of the root
     * @param serializedProperties Internal structure {@link Map} of content
     */
    public IDESerializedTree(UUID rootID, @NotNull Map<UUID, Map<String, Data>> serializedProperties)
    {
        this.rootID = rootID;
        // The entries are copied into this tree's own map, so later changes to the caller's outer
        // map do not show here; the inner property maps are shared, not copied.
        this.serializedProperties.putAll(serializedProperties);
    }

    /**
     * Combined structure of properties for all {@link com.calnolio.common.ide.nodes.base.IDENode}s
     * in the tree.
     *
     * @return {@link Map} of {@link com.calnolio.common.ide.nodes.base.IDENode} {@link UUID}s, to
     * nested maps of property names as {@link String}s, to property values as {@link Data}
     */
    @NotNull
    public Map<UUID, Map<String, Data>> getSerializedProperties()
    {
        // Returns the live map, so changes made by callers change this tree.
        return this.serializedProperties;
    }

    /**
     * Returns the map with the local revisions of the elements in this tree.
     *
     * @return {@link Map} of local revisions by {@link UUID}
     */
    @Nullable
    public Map<UUID, Integer> getLocalRevisionMap()
    {
        // This map is transient, so after Java deserialization it is null rather than empty; that
        // is why it is marked nullable.
        return this.localRevisionMap;
    }

    /**
     * Root {@link UUID} of program in this tree.
     *
     * @return {@link UUID} identifying the root {@link com.calnolio.common.ide.nodes.base.IDENode}
     */
    public UUID getRootID()
    {
        return this.rootID;
    }

    /**
     * Sets the flag that this tree is for the current product version.
     */
    public void setCurrentVersionFlag()
    {
        this.currentVersion = true;
    }

    /**
     * Queries the flag whether this tree is for current product version or not.
     *
     * @return True if this tree is for current product version
     */
    public boolean isCurrentVersion()
    {
        return this.currentVersion;
    }

    /**
     * Adds another branch to this tree. This means that {@link #serializedProperties} and {@link
     * #localRevisionMap} from the new tree are added. The {@link #rootID} of this {@link
     * IDESerializedTree} is not changed.
     *
     * @param tree Another {@link IDESerializedTree} to be added to this; the {@link
     *             #localRevisionMap} of the new tree must be computed
     */
    public void addSubTree(IDESerializedTree tree)
    {
        // With assertions disabled, a deserialized subtree whose revision map is null makes putAll
        // throw NullPointerException.
        assert tree.getLocalRevisionMap() != null;
        // On duplicate node UUIDs the added subtree's entries replace this tree's entries.
        this.serializedProperties.putAll(tree.getSerializedProperties());
        this.localRevisionMap.putAll(tree.getLocalRevisionMap());
    }

    /**
     * Returns language level of tree represented by this wrapper.
     *
     * @return Software version {@link IDEVersion} of tree represented by this wrapper
     */
    public IDEVersion getTreeLanguageLevel()
    {
        // Computed lazily from the root's properties and cached; an explicitly set level is never
        // recomputed.
        if (this.treeLanguageLevel == null)
        {
            this.treeLanguageLevel = IDESerializationUtil.getProjectVersion(this.getSerializedProperties().get(this.getRootID()));
        }
        return this.treeLanguageLevel;
    }

    /**
     * Sets the language level of the represented tree. This must correspond to the language level
     * in which the tree is stored.
     *
     * @param treeLanguageLevel The language level of the tree
     */
    public void setTreeLanguageLevel(IDEVersion treeLanguageLevel)
    {
        // Overrides any cached value read from the root properties.
        this.treeLanguageLevel = treeLanguageLevel;
    }
}
