/*
 * Type tags stored by fillProperties, each able to rebuild its builder from stored properties. The
 * constant names are written as text and read back with valueOf, so renaming one stops older
 * stored maps from loading.
 */
package com.calnolio.common.ide.nodes.rest.type;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

import java.util.Map;

import ln.base_data.Data;

public enum RepositoryTypeBuilderType {
  STATIC_DATA_TYPE {
    @Override
    <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createBuilder(ImportHandler handler, T node, String propertyKey, Map<String, Data> properties) {
      return new RepositoryStaticDataTypeBuilder(propertyKey, properties);
    }
  },
  NODE_BASED {
    @Override
    <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createBuilder(ImportHandler handler, T node, String propertyKey, Map<String, Data> properties) {
      return new RepositoryNodeTypeBuilder(handler, node, propertyKey, properties);
    }
  };

  /**
   * Package-private; reached through createRepositoryTypeBuilder with the tag read from the map.
   */
  abstract <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createBuilder(ImportHandler handler, T node,
      String propertyKey,
      Map<String, Data> properties);

}
