/*
 * Wraps an IDE node found by full-text search and supplies its name, path, symbol, type and
 * category for display in a search dialog. createFromResult turns a raw index hit into a node
 * result. It decodes the node and module UUIDs, resolves the node below the root, and drops it
 * when the visibility rules between the owner and the node forbid it. It then picks the default or
 * the extended subclass by the configured NodeSearchType. Subclasses supply the snippet and the
 * detail tab.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.imdb.search.FullTextSearchResult;
import ln.imdb.search.SearchException;

import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractNodeSearchResult implements IDESearchResult {

  private final IDENode node;
  private final NodeClassType nodeClassType;

  public AbstractNodeSearchResult(@NotNull IDENode node, @NotNull NodeClassType nodeClassType) {
    this.node = node;
    this.nodeClassType = nodeClassType;
  }

  @NotNull
  public NameData getName() {
    // Java methods and reference methods get their argument list appended, so overloads can be
    // told apart; a method named "run" with arguments "int" shows as "run(int)".
    NameData name = node.getName();
    if (node instanceof JavaMethodNode) {
      JavaMethodNode javaMethod = (JavaMethodNode) node;
      if (JavaSourceCodeContentNode.ContentType.METHOD == javaMethod.getContentType() || JavaSourceCodeContentNode.ContentType.REFERENCE_METHOD == javaMethod.getContentType()) {
        name = UIName.nameGlobal("%1(%2)")
            .param("%1", name)
            .param("%2", javaMethod.getArguments())
            .build();
      }
    }
    return name;
  }

  public String getID() {
    return node.getUUID().encode();
  }

  @NotNull
  public Data getPath() {
    // Builds the path by prefixing each ancestor's name and "->" while walking up to the root; for
    // a node C under B under A the result is "A->B->C".
    StringBuilder path = new StringBuilder(node.getNodeName().stringValue());
    IDENode parent = node;
    while (parent.getParent() != null) {
      parent = parent.getParent();
      path.insert(0, "->");
      path.insert(0, parent.getNodeName().stringValue());
    }
    return Text.valueOf(path.toString());
  }

  @Override
  @NotNull
  public NameData getIdentifierLabel() {
    return node.getName();
  }

  @NotNull
  public Symbol getSymbol() {
    return node.getSymbol();
  }

  @NotNull
  public Data getType() {
    // User-defined data nodes are labelled with the class type's text instead of the node type
    // name from their meta info.
    if (node instanceof UserDefinedDataIDENode) {
      return nodeClassType.getLocalizedText();
    }
    return IDENodeMetaInfo.getNodeMetaInfo(node).getNodeTypeName();
  }

  @NotNull
  public IDENode getNode() {
    return node;
  }

  @Override
  @NotNull
  public NodeClassType getNodeClassType() {
    return nodeClassType;
  }

  @Override
  public SearchSelectableElement getSearchIdentifiable() {
    // User-defined data results also carry their base data type's category, so a selection can be
    // narrowed by category as well as by class type.
    if (node instanceof UserDefinedDataIDENode) {
      return new NodeClassType.ParameterCategoryWrapper(nodeClassType, ((UserDefinedDataIDENode) node).getBaseDataType().getCategory());
    }
    return nodeClassType;
  }

  public static IDESearchResult createFromResult(ResultConfiguration configuration, FullTextSearchResult ftsr) throws IOException, SearchException {
    IDEContext ctx = configuration.getIDEContext();
    AbstractIDENode owner;
    // Visibility is judged relative to the configured owner if it is an AbstractIDENode, otherwise
    // relative to the node currently open in the IDE panel.
    if (configuration.getOwner() instanceof AbstractIDENode) {
      owner = (AbstractIDENode) configuration.getOwner();
    } else {
      owner = (AbstractIDENode) ctx.getIDEPanel().propCurrentNode().get();
    }
    String fieldName = configuration.getSearchField();
    // The highlighted fragment of the searched field becomes the snippet; braces and bold tags are
    // removed so it shows as plain text, and if there is no fragment the snippet stays Text.NIL.
    String snippet = configuration.getSearchDatabase().getHighlightedFragment(configuration.getLuceneString(), ftsr.getFieldValue(fieldName), fieldName);

    Data snippetString = Text.NIL;
    if (snippet != null) {
      snippetString = TextBlock.safeValueOf(snippet.replace("{", "").replace("}", "").replace("<B>", "").replace("</B>", ""));
    }

    // A missing or unknown class type name falls back to NodeClassType.NONE.
    NodeClassType nodeClassType = NodeClassType.valueOf(ftsr.getFieldValue("NodeClassType"), NodeClassType.NONE);
    
    IDERootNode rootNode = ctx.getIDEPanel().propRootNode().get();
    UUID nodeUUID = UUID.TYPE.decode(ftsr.getFieldValue("UUID"));
    UUID moduleUUID = UUID.TYPE.decode(ftsr.getFieldValue("ModuleUUID"));
    // The node is found by module UUID and node UUID together, starting from the IDE's root node.
    AbstractIDENode node =
        (AbstractIDENode) ctx.getExternalAccessManager()
                       .getNodeResolver()
                       .findNode(rootNode, new SingleDimensionDashboardDataKey(moduleUUID, nodeUUID));
    // With assertions disabled, a null node still reaches isVisible, which returns false, so this
    // method returns null.
    assert node != null;
    boolean showNonVisible = configuration.getSearchContext().isShowNonVisible();

    if (!isVisible(configuration.getSearchContext().getVisibility(), owner, node, showNonVisible)) {
      return null;
    }

    // Callers must handle null, which is returned for invisible nodes and for any search type
    // other than BASIC, ONLY_DATA_TYPE and EXTENDED.
    switch (configuration.getNodeSearchType()) {
      case BASIC:
      case ONLY_DATA_TYPE:
        return new DefaultNodeSearchResult(node, nodeClassType);
      case EXTENDED:
        return new ExtendedNodeSearchResult(node, configuration.getSearchField(), snippetString, nodeClassType);
      default:
        return null;
    }
  }

  public abstract Class<? extends AbstractIDEDetailPanelTab> getTab();

  public abstract boolean hasTab();

  /**
   * The visibility scope the node needs, as seen from the owner, must not exceed the scope the
   * search allows, and a null scope rejects the node. Example with ordinals: a needed scope of 1
   * and an allowed scope of 2 pass the first test. The node is then kept if showNonVisible is set
   * or if its own visibility ordinal is at least 1.
   */
  private static boolean isVisible(@NotNull Visibility visibility, @Nullable AbstractIDENode owner, @Nullable AbstractIDENode node, boolean showNonVisible) {
    if (node == null || owner == null) {
      return false;
    }
    Visibility minimalNeededVisibility = IDENodeHelper.getVisibilityScope(owner, node);
    if (minimalNeededVisibility == null) {
      return false;
    }
    if (minimalNeededVisibility.ordinal() <= visibility.ordinal()) {
      return showNonVisible || node.getVisibility().ordinal() >= minimalNeededVisibility.ordinal();
    }
    return false;
  }

}
