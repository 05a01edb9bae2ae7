/*
 * Base type for the ways a repository content type can be defined: by a fixed data type or by a
 * referenced node. On save, fillProperties writes the subclass's tag under
 * "<key>.repositoryTypeBuilderType", followed by the subclass's own entries. On load,
 * createRepositoryTypeBuilder reads that tag and lets the matching enum constant rebuild the
 * subclass from the same map.
 */
package com.calnolio.common.ide.nodes.rest.type;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.RQLDataStructureNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSingletonNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Collection;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryTypeBuilder {
  public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(UserDefinedDataIDENode.class,
      RQLEnumIDENode.class, RQLInterfaceNode.class, RQLDataStructureNode.class, RQLSingletonNode.class,
      RQLObjectClassNode.class, RQLObjectNode.class, IDEDataStructureNode.class);

  @Nullable
  public static <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createRepositoryTypeBuilder(ImportHandler handler,
      T node, String propertyKey, Map<String, Data> properties) {
    // Returns null when no tag is stored; a tag that names no constant makes valueOf throw
    // IllegalArgumentException. Example: "NODE_BASED" leads to a RepositoryNodeTypeBuilder built
    // from the same keys.
    Data data = properties.get(propertyKey + ".repositoryTypeBuilderType");
    return data == null ? null : RepositoryTypeBuilderType.valueOf(((Text) data).stringValue()).createBuilder(handler,
        node, propertyKey, properties);
  }

  /**
   * Final, so the tag is always written before the subclass entries under the same key prefix.
   */
  public final void fillProperties(String propertyKey, Map<String, Data> propertyMap) {
    propertyMap.put(propertyKey + ".repositoryTypeBuilderType", Text.valueOf(getType().name()));
    doFillProperties(propertyKey, propertyMap);
  }

  /**
   * Builds the builder to be used by copyNode, which becomes owner where the subclass keeps node
   * state.
   */
  public abstract  <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createCopy(T copyNode,
                                        NodeResolver nodeResolver);

  @Nullable
  public abstract Object getTypeSource(NodeResolver nodeResolver);

  public abstract boolean hasEqualSource(@NotNull Object typeSource);

  public abstract ContentValueType createContentValueType(UserMode userMode);

  public abstract Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver);

  public abstract RepositoryTypeBuilderType getType();

  protected abstract void doFillProperties(String propertyKey, Map<String, Data> propertyMap);
}
