/*
 * Wraps one user defined data type as a fixed data type builder. Name, symbol and source all come
 * from the wrapped type's base data type, while getDataType and getUserDefinedDataType return the
 * wrapped type itself. doFillProperties stores the type in a property map under the caller's
 * prefix plus ".dataType", and the package constructor reads it back from that key, so both must
 * be given the same prefix.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * A data type builder which represents a user defined data type.
 */
public class UserDefinedDataTypeBuilder implements FixedDataTypeBuilder {

  /**
   * Key suffix joined to the caller's prefix with a dot; for prefix "p" the entry is "p.dataType".
   */
  static final String dataTypeKey = "dataType";

  private final UserDefinedDataType<?> userDefinedDataType;

  /**
   * Create a data type builder which delegates to a user defined data type.
   *
   * @param userDefinedDataType the user defined data type
   */
  public UserDefinedDataTypeBuilder(@NotNull UserDefinedDataType<?> userDefinedDataType) {
    this.userDefinedDataType = userDefinedDataType;
  }

  UserDefinedDataTypeBuilder(String prefix, Map<String, Data> propertyMap) {
    // A missing key leaves the field null, and an entry of another type throws ClassCastException.
    userDefinedDataType = (UserDefinedDataType<?>) propertyMap.get(prefix + "." + dataTypeKey);
  }

  @Override
  public UserDefinedDataType<?> getUserDefinedDataType(NodeResolver nodeResolver) {
    return userDefinedDataType;
  }

  @Override
  public DataType<?> getBaseDataType() {
    return userDefinedDataType.getBaseDataType();
  }

  @Override
  public Name getName(IDEContext ide) {
    return getName(ide.getExternalAccessManager().getNodeResolver(), ide.getUserDefinedConfigurationManager().getUserMode());
  }

  @Override
  public Name getName(NodeResolver nodeResolver, UserMode userMode) {
    // Takes the static builder's name for the base type in the given user mode, formats it with
    // the shared data format context and converts the text to a Name; the node resolver is not
    // used.
    return Name.TYPE.convert(StaticDataTypeBuilder.getName(userDefinedDataType.getBaseDataType(), userMode).format(BaseLocaleManager.getDataFormatContext()));
  }

  @Override
  public Symbol getSymbol(NodeResolver nodeResolver) {
    return StaticDataTypeBuilder.getSymbol(userDefinedDataType.getBaseDataType());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    UserDefinedDataTypeBuilder that = (UserDefinedDataTypeBuilder) obj;
    return userDefinedDataType.equals(that.userDefinedDataType);
  }

  @Override
  public int hashCode() {
    return userDefinedDataType.hashCode();
  }

  @Override
  public DataTypeBuilderType getType() {
    return DataTypeBuilderType.USER_DEFINED;
  }

  @Override
  public <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createCopy(T attachedTo, NodeResolver nodeResolver,
                                                                                  boolean createReferences) {
    // The only field is final, so the same instance serves as its own copy whatever node it is
    // attached to.
    return this;
  }

  @Override
  public boolean hasEqualSource(Object source) {
    // A source matches when it equals the wrapped type, an equal builder or the base data type, so
    // the base type returned by getSource also matches.
    return userDefinedDataType.equals(source) || this.equals(source) || userDefinedDataType.getBaseDataType().equals(source);
  }

  @Override
  public void doFillProperties(String prefix, Map<String, Data> propertyMap) {
    propertyMap.put(prefix + "." + dataTypeKey, userDefinedDataType);
  }

  @Override
  public Object getSource(NodeResolver nodeResolver) {
    return userDefinedDataType.getBaseDataType();
  }

  @Override
  public UserDefinedDataType<?> getDataType() {
    return userDefinedDataType;
  }
}
