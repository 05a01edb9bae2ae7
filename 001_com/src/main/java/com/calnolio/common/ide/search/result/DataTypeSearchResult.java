/*
 * Represents a data type found by search. createFromResult decodes the ID field back into a
 * DataType, reversing the encoding that getID uses. It keeps the IDE context so the name can be
 * formatted later. The path and the snippet are both the fixed "Datentyp" label, and the result is
 * never navigable.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.search.FullTextSearchResult;

import org.jetbrains.annotations.NotNull;

public class DataTypeSearchResult implements IDESearchResult {

  private final DataType dataType;
  private final NodeClassType nodeClassType;
  private final IDEContext context;
  
  public DataTypeSearchResult(DataType dataType, NodeClassType nodeClassType, IDEContext context) {
    this.dataType = dataType;
    this.nodeClassType = nodeClassType;
    this.context = context;
  }

  @NotNull
  public NameData getName() {
    // The name is produced by the context's formatter, so it follows that context's formatting.
    return context.getFormatter().formatToName(dataType);
  }

  public String getID() {
    // Returns the encoded form of the type; createFromResult decodes the same form from the ID
    // field.
    return DataUtils.encodeDataType(dataType);
  }

  @NotNull
  public Data getPath() {
    return UIName.DE("Datentyp");
  }

  @Override
  @NotNull
  public NameData getIdentifierLabel() {
    return getName();
  }

  @NotNull
  public Symbol getSymbol() {
    return StaticDataTypeBuilder.getSymbol(dataType);
  }

  @NotNull
  @Override
  public Data getSnippet() {
    return getPath();
  }

  @Override
  public boolean isNavigable() {
    return false;
  }

  @NotNull
  public Data getType() {
    return nodeClassType.getLocalizedText();
  }

  @Override
  @NotNull
  public NodeClassType getNodeClassType() {
    return nodeClassType;
  }

  @Override
  public SearchSelectableElement getSearchIdentifiable() {
    // Attaches the data type's category, so a selection can be narrowed by category as well as by
    // class type.
    return new NodeClassType.ParameterCategoryWrapper(nodeClassType, dataType.getCategory());
  }

	public DataType getDataType() {
		return dataType;
	}

  public static DataTypeSearchResult createFromResult(ResultConfiguration configuration, FullTextSearchResult ftsr) {
    String dataTypeCompactedString = ftsr.getFieldValue("ID");
    // A missing or unknown class type name falls back to NodeClassType.NONE.
    NodeClassType nodeClassType = NodeClassType.valueOf(ftsr.getFieldValue("NodeClassType"), NodeClassType.NONE);
    DataType type = DataUtils.decodeDataType(dataTypeCompactedString);
    return new DataTypeSearchResult(type, nodeClassType, configuration.getIDEContext());
  }
}
