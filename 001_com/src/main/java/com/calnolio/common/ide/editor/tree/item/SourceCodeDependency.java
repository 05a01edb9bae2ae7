/*
 * A TreeDependency for a part of Java source, built only through its factories. Each factory ends
 * the property path with the part type's enum name and keeps as cursor keys the path without its
 * first element. For example, fromProperty("a", "b", P) gives the properties a, b and P, the key
 * "a.b.P", the cursor keys b and P and the type PROPERTY. Equality is inherited from
 * TreeDependency and compares only key and type; the key already contains the part name and every
 * cursor key.
 */
package com.calnolio.common.ide.editor.tree.item;

import com.calnolio.common.ide.sections.java.JavaPartType;

import java.util.Arrays;
import java.util.Collections;

public class SourceCodeDependency extends TreeDependency {
    private final Iterable<String> cursorKeys;
    private final JavaPartType partType;

    private SourceCodeDependency(String[] properties, Type type, Iterable<String> cursorKeys,
                                 JavaPartType partType) {
        super(properties, type);
        this.cursorKeys = cursorKeys;
        this.partType = partType;
    }

    /**
     * With a single node key, the only cursor key is the part name.
     */
    public static SourceCodeDependency fromNode(String nodeKey,
                                                JavaPartType partType) {
        String partKey = partType.name();
        String[] properties = new String[]{nodeKey, partKey};
        return new SourceCodeDependency(properties, Type.NODE, Collections.singleton(partKey),
                partType);
    }

    /**
     * The parent property leads the path, so it is dropped from the cursor keys.
     */
    public static SourceCodeDependency fromNode(String parentPropertyKey, String nodeKey,
                                                JavaPartType partType) {
        String partKey = partType.name();
        String[] properties = new String[]{parentPropertyKey, nodeKey, partKey};
        return new SourceCodeDependency(properties, Type.NODE, Arrays.asList(nodeKey, partKey),
                partType);
    }

    public static SourceCodeDependency fromProperty(String parentPropertyKey,
                                                    String propertyKey,
                                                    JavaPartType partType) {
        String partKey = partType.name();
        String[] properties = new String[]{parentPropertyKey, propertyKey, partKey};
        return new SourceCodeDependency(properties, Type.PROPERTY, Arrays.asList(propertyKey, partKey),
                partType);
    }

    /**
     * With a single property key, the only cursor key is the part name.
     */
    public static SourceCodeDependency fromProperty(String propertyKey,
                                                    JavaPartType partType) {
        String partKey = partType.name();
        String[] properties = new String[]{propertyKey, partKey};
        return new SourceCodeDependency(properties, Type.PROPERTY, Collections.singleton(partKey),
                partType);
    }

    public JavaPartType getPartType() {
        return partType;
    }

    public Iterable<String> getCursorKeys() {
        return cursorKeys;
    }
}
