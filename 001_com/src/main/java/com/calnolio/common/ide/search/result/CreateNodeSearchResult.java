/*
 * Stands for an entry that offers to create a new node of a given type, not for an existing node.
 * createFromResult builds it from an index hit's ID, NodeClassType and Name fields. The decoded ID
 * selects the node meta info, which then supplies the ID string and the symbol. These entries have
 * no path and are never navigable.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.imdb.search.FullTextSearchResult;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a special entry for each possible node type which should be created if not yet present
 */
public class CreateNodeSearchResult implements IDESearchResult, Comparable<CreateNodeSearchResult> {

  private String name;
  private final NodeClassType nodeClassType;
  private IDENodeMetaInfo metaInfo;
  
  private CreateNodeSearchResult(String name, IDENodeMetaInfo metaInfo, NodeClassType nodeClassType) {
    this.nodeClassType = nodeClassType;
    this.metaInfo = metaInfo;
    this.name = name;
  }

  @NotNull
  public NameData getName() {
    // The name comes directly from the index hit's Name field.
    return Name.safeValueOf(name);
  }

  public String getID() {
    // The ID is the meta info's node ID, not a node UUID, so it depends only on the meta info.
    return String.valueOf(metaInfo.getNodeID());
  }

  @NotNull
  public Data getPath() {
    return Text.NIL;
  }

  @Override
  @NotNull
  public NameData getIdentifierLabel() {
    return getName();
  }

  @NotNull
  public Symbol getSymbol() {
    // Shows the type's symbol overlaid with a small add symbol, which marks this as a creation
    // entry.
    return Symbol.createCascadingSymbol(NodeClassType.getSymbol(metaInfo.getNodeID()), Symbol.SMALL_ADD_16);
  }

  @NotNull
  @Override
  public UIText getSnippet() {
    // Every creation entry shows the same fixed German snippet.
    return UIText.DE("Neues Element anlegen");
  }

  @Override
  public boolean isNavigable() {
    return false;
  }

  @NotNull
  public Data getType() {
    return NodeClassType.NONE.getLocalizedText();
  }

  public boolean isExistingResult() {
    return false;
  }

  @Override
  @NotNull
  public NodeClassType getNodeClassType() {
    return nodeClassType;
  }

  @Override
  public SearchSelectableElement getSearchIdentifiable() {
    return nodeClassType;
  }

  @Override
  public int compareTo(@NotNull CreateNodeSearchResult anotherResult) {
    // Sorts by name ignoring case, so "alpha" comes before "Beta".
    return name.compareToIgnoreCase(anotherResult.name);
  }

  @NotNull
  public IDENodeMetaInfo getNodeMetaInfo() {
    return metaInfo;
  }

  public static CreateNodeSearchResult createFromResult(ResultConfiguration configuration, FullTextSearchResult ftsr) {
    NodeID nodeID = null;
    final String valueFromDB = ftsr.getFieldValue("ID");
    // A malformed ID is rethrown as an IllegalStateException.
    try {
      nodeID = NodeID.TYPE.decode(valueFromDB);
    } catch (DecodingException de) {
      throw new IllegalStateException(de);
    }

    IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
    // A missing or unknown class type name falls back to NodeClassType.NONE.
    NodeClassType nodeClassType = NodeClassType.valueOf(ftsr.getFieldValue("NodeClassType"), NodeClassType.NONE);
    String name = ftsr.getFieldValue("Name");
    return new CreateNodeSearchResult(name, metaInfo, nodeClassType);

  }

}
