/*
 * Applies the parent's class remapping to Java-generated nodes whose compiled classes are stored
 * as a map from names to class bytes rather than as a jar. Each entry's bytes go through
 * remapClassBytes, and the rebuilt map replaces the original under the same key. A node without
 * that key is left unchanged.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.LegacyClassMapper;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Binary;
import ln.base_data.text.Text;

/**
 * Remaps java code of java generated nodes.
 */
public class JavaCompilationResultLegacyHandler extends EnhanceAPILegacyHandler {

    /**
     * Constructor
     *
     * @param v to convert to
     */
    public JavaCompilationResultLegacyHandler(LegacyClassMapper.TargetVersion v) {
        super(v);
    }

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer prop,
            IDEProjectContainer ideProject) {
        final String key = "javaEnvironment.compilationResult.classes";
        final Data d = prop.getValue(key);
        if (d != null) {
            // Keys are kept as they are; only the class bytes change.
            final Map<Text, Binary> map = new HashMap<>();
            for (@SuppressWarnings("unchecked")
            final RMap.Entry<Text, Binary> entry : ((ReadableDataMap<Text, Binary>) d)) {
                map.put(entry.key(), remapEntry(entry));
            }

            prop.putValue(key, PropertyMapDataUtil.toReadableDataMap(map));
        }
    }

    private Binary remapEntry(final RMap.Entry<Text, Binary> e) {
        // Each binary holds a single class file, so the jar handling of the parent is not needed.
        return Binary.valueOf(this.remapClassBytes(e.value().getBytes()));
    }

}
