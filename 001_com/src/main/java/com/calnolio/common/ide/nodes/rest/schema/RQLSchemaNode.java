/*
 * Represents a schema node whose namespace state lives in a delegate. It lists the resource
 * definitions reachable below it, and wrapper nodes are followed through to the node they point
 * at. It answers URI path and parent questions for those definitions by searching downward for the
 * nearest enclosing namespace holder. Validation runs the base checks, then the delegate's
 * namespace checks, then a usage check. The usage check follows node-based type references from
 * every listed definition and reports enum nodes that are used but not listed. The delegate is
 * created in each constructor and writes its state into the property map on save.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.nodes.interfaces.ErrorMessagePropagator;
import com.calnolio.common.ide.nodes.rest.AbstractURIPathSegmentNode;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.rest.util.URIContext;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.IMDBSchemaConfigurationTab;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceTab;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.ResourceDefinition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RQLSchemaNode extends IMDBSchemaNode implements NamespaceHolder, ErrorMessagePropagator {
  /**
   * Namespace state for this node; validated in doValidate and written out in
   * fillInAdditionalProperties.
   */
  private final NamespaceHolderDelegate namespaceHolderDelegate;

  public RQLSchemaNode(IDEContext iDEContext,
      NewNodeConfigurationContainer projectTreeConfiguration) {
    super(iDEContext, projectTreeConfiguration);
    namespaceHolderDelegate = new RQLSchemaNamespaceHolderDelegate(this);
  }

  public RQLSchemaNode(ImportHandler handler, Map<String, Data> properties) {
    super(handler, properties);
    // The delegate is restored from stored properties only when "propertyCurrentPathSegmentNumber"
    // is present; a property map without that key gets a fresh delegate, as a newly created node
    // does.
    if (properties.containsKey("propertyCurrentPathSegmentNumber"))
      namespaceHolderDelegate = new RQLSchemaNamespaceHolderDelegate(this, handler, properties);
    else namespaceHolderDelegate = new RQLSchemaNamespaceHolderDelegate(this);

  }

  /**
   * Registers the base schema tabs first, then the configuration, namespace and description tabs
   * under this node type's meta info id.
   */
  public static void initEditControllerProperties() {
    IMDBSchemaNode.initEditControllerProperties();
    IDENodeEditController.ensureTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_SCHEMA_NODE,
        IMDBSchemaConfigurationTab.TAB_META_INFO,
        RQLNamespaceTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO);
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_RQL_SCHEMA_NODE;
  }

  @Override
  @NotNull
  public NodeClassType getNodeClassType() {
    return NodeClassType.RQL_SCHEMA;
  }

  @Override
  public NamespaceHolderDelegate getNamespaceHolderDelegate() {
    return namespaceHolderDelegate;
  }

  @Override
  public Iterator<ResourceDefinition> getAllResourceDefinitions() {
    // Tree of content children rooted at this schema. A wrapper node stands for the children of
    // its resolved original, and an unresolvable wrapper has none. Because of the visited set,
    // each node's children are handed out at most once, so cycles through wrappers end; a node
    // reached again is treated as a leaf.
    Tree<IDENode> tree = new Tree<>() {
      private final Set<IDENode> visitedNodes = new HashSet<>();

      @Override
      public IDENode getRoot() {
        return RQLSchemaNode.this;
      }

      @Override
      public Iterator<? extends IDENode> getChildren(IDENode node) {
        if (visitedNodes.add(node)) {
          if (node instanceof RQLNamespaceResourceWrapper) {
            IDENode originalNode = ((RQLNamespaceResourceWrapper) node)
                .getOriginalNode(getProjectNode().getNodeResolver());
            if (originalNode == null) return Collections.emptyIterator();
            return originalNode.getContentChildren().iterator();
          }
          return node.getContentChildren().iterator();
        }
        return Collections.emptyIterator();
      }
    };
    // Maps each tree node to a definition: a wrapper gives its resolved original (which can be
    // null), any other node passes only if it implements ResourceDefinition, else null.
    return new IteratorUtil.TypeFilterIterator<>(IteratorUtil.getTreeIterator(tree)) {
      @Override
      public ResourceDefinition filter(IDENode node) {
        if (node instanceof RQLNamespaceResourceWrapper) {
          return (ResourceDefinition) ((RQLNamespaceResourceWrapper) node).getOriginalNode(
              getProjectNode().getNodeResolver());
        }
        return (node instanceof ResourceDefinition ? (ResourceDefinition) node : null);
      }
    };
  }

  @Override
  public URIPathSegment getURIPathSegment(ResourceDefinition resourceDefinition) {
    // The argument is cast to IDEResourceDefinition, so another ResourceDefinition implementation
    // throws ClassCastException here and in the two methods below.
    return NamespaceHolder.super.getURIPathSegment((IDEResourceDefinition) resourceDefinition);
  }

  @Override
  public String getURIPath(ResourceDefinition resourceDefinition) {
    // The path is built by walking upward with getParent (the namespace holder search) and taking
    // getURIPathSegment at each level.
    return URIUtil.getURIPath(((IDEResourceDefinition) resourceDefinition),
        URIContext.createURIContext(this::getParent, this::getURIPathSegment)).stringValue();
  }

  @Override
  public ResourceDefinition getResourceDefinitionParent(ResourceDefinition resourceDefinition) {
    // The parent is the namespace holder that directly encloses the definition, or null when it is
    // not found below this schema.
    return (ResourceDefinition) findNamespaceHolder(((IDEResourceDefinition) resourceDefinition));
  }

  /**
   * Supplied to URIContext as the upward step when building URI paths.
   */
  public IDENode getParent(IDENode childNode) {
    return findNamespaceHolder(childNode);
  }

  @Override
  public boolean showContentChildren() {
    return false;
  }

  @Override
  public List<IDEMessage> getChildrenErrorMessages() {
    List<IDEMessage> errorMessages = new ArrayList<>();
    Queue<AbstractIDENode> nodes = new ArrayDeque<>();
    getContentChildren().iterator().forEachRemaining(nodes::add);
    while (!nodes.isEmpty()) {
      AbstractIDENode node = nodes.remove();
      if (node instanceof RQLNamespaceFolder) {
        node.getContentChildren().iterator().forEachRemaining(nodes::add);
      }
      else {
        errorMessages.addAll(node.propNodeValidationResult().get()
            .getValidationMessages(IDENodeValidationState.ERROR));
      }
    }
    return errorMessages;
  }

  @Override
  protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    // Order: base checks first, then the delegate's namespace checks at the project language
    // level, then the reference usage check.
    super.doValidate(result, externalAccessManager);
    namespaceHolderDelegate
        .validate(result, getProjectNode().getLanguageLevel());
    validateNamespaceUsage(result, externalAccessManager);
  }

  @Override
  protected void fillInAdditionalProperties(Map<String, Data> properties) {
    super.fillInAdditionalProperties(properties);
    // The delegate's entries go into the same map after the base class has filled it.
    namespaceHolderDelegate.fillPropertyMap(properties);
  }

  @Override
  protected void structureChanged(@Nullable IDEContext iDEContext,
      StructureChangeContext structureChangeContext) {
    super.structureChanged(iDEContext, structureChangeContext);
    // Fires a change on "propertyNamespaceHolderNode" with null old and new values; nothing is
    // fired without a context.
    if (iDEContext != null) firePropertyChangeEvent(iDEContext, "propertyNamespaceHolderNode", null, null);
  }

  /**
   * Gathers every node reached through node-based type references, starting from all listed
   * definitions. It then reports an error naming each referenced enum node that is not itself
   * among those definitions.
   */
  private void validateNamespaceUsage(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    Set<AbstractURIPathSegmentNode> usedRQLNodes = new HashSet<>();
    List<ResourceDefinition> schemaNodes = new ArrayList<>();
    this.getAllResourceDefinitions()
        .forEachRemaining(schemaNodes::add);
    schemaNodes
        .forEach(resourceDefinition -> collectReferencedNodes(resourceDefinition, usedRQLNodes, externalAccessManager));
    usedRQLNodes
        .forEach(rqlNode -> {
          // List.contains compares with equals and scans the list once for each used node.
          if (rqlNode instanceof RQLEnumIDENode && !schemaNodes.contains(rqlNode)) {
            result.error(UIText.textGlobal("%1%2%3")
                .param("%1", Text.valueOf("RQL Node '"))
                .param("%2", rqlNode.getName())
                .param("%3", Text.valueOf("' wird vom einem Element des Schema verwendet und muss dem Namensraum als Element hinzugefügt werden! "))
                .build());
          }
        });
  }

  private void collectReferencedNodes(ResourceDefinition resourceDefinition, Set<AbstractURIPathSegmentNode> usedRQLNodes,
      IDEExternalAccessManager externalAccessManager) {
    // Only definitions that are both path segment nodes and data structure entry providers are
    // scanned; any other definition adds nothing.
    if (resourceDefinition instanceof AbstractURIPathSegmentNode && resourceDefinition instanceof DataStructureEntriesProvider) {
      for (DataStructureEntry dataStructureEntry : ((DataStructureEntriesProvider) resourceDefinition)
          .getDataStructureEntries()) {
        if (dataStructureEntry instanceof IDEDataStructureEntry) {
          RepositoryTypeBuilder typeBuilder = ((IDEDataStructureEntry) dataStructureEntry).getTypeBuilder();
          // Only node-based builders can lead to nodes; a static data type builder's source is a
          // DataType and is skipped.
          if (typeBuilder instanceof RepositoryNodeTypeBuilder) {
            Object typeSource = typeBuilder.getTypeSource(externalAccessManager.getNodeResolver());
            if (typeSource instanceof AbstractURIPathSegmentNode) {
              AbstractURIPathSegmentNode abstractURIPathSegmentNode = (AbstractURIPathSegmentNode) typeSource;
              // The set check expands each node once, so mutual references (A uses B, B uses A)
              // don't recurse forever.
              if (!usedRQLNodes.contains(abstractURIPathSegmentNode)) {
                usedRQLNodes.add(abstractURIPathSegmentNode);
                collectReferencedNodes(abstractURIPathSegmentNode, usedRQLNodes, externalAccessManager);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Search starts at this schema, which is also the default holder for top-level children.
   */
  private NamespaceHolder findNamespaceHolder(IDENode childNode) {
    return findNamespaceHolderRecursive(this, this, childNode);
  }

  /**
   * Depth-first search in which parent is the closest namespace holder on the path to node. A
   * child matches when it is the target or a wrapper pointing at it, and the current parent is
   * returned. Otherwise a wrapper is swapped for its resolved original, and a child that is a
   * holder becomes the parent for its subtree. Example: schema S holds holder N, which holds
   * wrapper W pointing at R; a search for R returns N. The search returns null when nothing
   * matches.
   */
  private NamespaceHolder findNamespaceHolderRecursive(NamespaceHolder parent, IDENode node, IDENode childNode) {
    for (Iterator<? extends IDENode> it = node.getChildrenIterator(); it.hasNext(); ) {
      IDENode child = it.next();
      if (child == childNode || child instanceof RQLNamespaceResourceWrapper && ((RQLNamespaceResourceWrapper) child)
          .pointsToOriginalNode(childNode)) {
        return parent;
      }
      NamespaceHolder checkedParent = parent;
      if (child instanceof RQLNamespaceResourceWrapper) {
        child = ((RQLNamespaceResourceWrapper) child).getOriginalNode(getProjectNode().getNodeResolver());
      }
      if (child instanceof NamespaceHolder) {
        checkedParent = (NamespaceHolder) child;
      }
      // An unresolvable wrapper leaves child null, and that branch is skipped.
      if (child != null) {
        NamespaceHolder namespaceHolder = findNamespaceHolderRecursive(checkedParent, child, childNode);
        if (namespaceHolder != null) {
          return namespaceHolder;
        }
      }
    }
    return null;
  }
}
