/*
 * Type builder for a fixed base data type, wrapped in a UserDefinedDataType and stored under
 * "<key>.repositoryStaticDataType". It references no node, so a copy is the same instance, it has
 * no descending nodes, and equality and hash both come from the wrapped type.
 */
package com.calnolio.common.ide.nodes.rest.type;

import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryStaticDataTypeBuilder extends RepositoryTypeBuilder {
  public static final String PROPERTY_DATA_TYPE = "repositoryStaticDataType";
  /**
   * Set once by either constructor; nothing in this class reassigns it.
   */
  private UserDefinedDataType userDefinedDataType;

  public RepositoryStaticDataTypeBuilder(DataType dataType) {
    this.userDefinedDataType = UserDefinedDataType.valueOf(dataType);
  }

  public RepositoryStaticDataTypeBuilder(String propertyKey, Map<String, Data> propertyMap) {
    // Reads back what doFillProperties writes; for key "field" the entry is
    // "field.repositoryStaticDataType".
    this.userDefinedDataType = ((UserDefinedDataType) propertyMap.get(propertyKey + "." + PROPERTY_DATA_TYPE));
  }

  @Override
  public ContentValueType createContentValueType(UserMode userMode) {
    // The display name depends on the user mode through StaticDataTypeBuilder.getName and is then
    // converted to a Name.
    return new DataTypeContentValueType((Name) Name.TYPE.convert(
        StaticDataTypeBuilder.getName(userDefinedDataType.getBaseDataType(), userMode)),
        userDefinedDataType.getBaseDataType());
  }

  @Override
  public <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createCopy(T copyNode,
      NodeResolver nodeResolver) {
    // Holds no node link or per-owner state, so the same instance can serve the copy.
    return this;
  }

  @Nullable
  @Override
  public Object getTypeSource(NodeResolver nodeResolver) {
    // The source is the base DataType, not a node, which is why the node-reference checks
    // elsewhere skip this builder.
    return userDefinedDataType.getBaseDataType();
  }

  @Override
  public boolean hasEqualSource(@NotNull Object typeSource) {
    // Matches when the argument equals the wrapped base data type.
    return typeSource.equals(userDefinedDataType.getBaseDataType());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RepositoryStaticDataTypeBuilder)) return false;
    RepositoryStaticDataTypeBuilder that = (RepositoryStaticDataTypeBuilder) o;
    // equals and hashCode both depend only on userDefinedDataType, so they stay consistent.
    if (!userDefinedDataType.equals(that.userDefinedDataType)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return userDefinedDataType.hashCode();
  }

  @Override
  public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
    return Collections.emptyList();
  }

  @Override
  public RepositoryTypeBuilderType getType() {
    return RepositoryTypeBuilderType.STATIC_DATA_TYPE;
  }

  @Override
  protected void doFillProperties(String propertyKey, Map<String, Data> propertyMap) {
    propertyMap.put(propertyKey + "." + PROPERTY_DATA_TYPE, userDefinedDataType);
  }

}
