/*
 * Holds two editable Java sources for a schema, the IMDB root class and its builder. It turns them
 * into compilation units named after the node's package path and name, and routes compile results
 * back as messages and validation errors. initEditControllerProperties wires the editor tabs and
 * property operations to the private getters, setters and source generators. A compile pass goes
 * through createCompilationUnits and then updateCompilerMessages, while clearCompilerMessages
 * resets the per-source and aggregate message lists. The root generator walks the child tree for
 * container and enum definitions through one shared set, so none is listed twice.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultReadPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IDEResourceExtractor;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.util.RQLDescendingNodesDelegate;
import com.calnolio.common.ide.nodes.rest.util.RQLSourceCodeHolder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.GenericClassesConfigurationTab;
import com.calnolio.common.ide.sections.rest.schema.RQLNamespaceTab;
import com.calnolio.common.ide.sections.rest.schema.RQLSourceCodeTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.EnumDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.codegenerator.JavaClassWriter;

import org.jetbrains.annotations.NotNull;

public class CompilableRQLSchemaNode extends RQLSchemaNode implements RQLSourceCodeNode,
                                                                      IDENodeListener, FileSyncableIDENode
{

   /**
    * Key under which the root source is persisted, restored by the importing constructor and
    * edited through the root source tab.
    */
   public final static String PROPERTY_IMDB_ROOT_SOURCE_CODE = "propertyIMDBRootSourceCode";
   public final static String PROPERTY_IMDB_BUILDER_SOURCE_CODE = "propertyIMDBBuilderSourceCode";
   /**
    * Transient keys: only read operations are registered for them, fillInAdditionalProperties does
    * not write them here, and events under them carry each holder's current messages after a clear
    * or update.
    */
   public final static String TRANSIENT_PROPERTY_ROOT_SOURCE_CODE_COMPILER_MESSAGES =
      "transientPropertyRootSourceCodeCompilerMessages";
   public final static String TRANSIENT_PROPERTY_BUILDER_SOURCE_CODE_COMPILER_MESSAGES =
      "transientPropertyBuilderSourceCodeCompilerMessages";

   /**
    * Only GenericJavaClassNode is offered as a supported child class.
    */
   private final static NodeClassSet supportedNodeClasses =
      NodeClassSet.of(GenericJavaClassNode.class);

   /**
    * Each holder keeps one source text plus the compiler messages it takes from a result for the
    * class name it is given; the builder's class name is the root's plus "Builder".
    */
   private final RQLSourceCodeHolder rootSourceCodeHolder = new RQLSourceCodeHolder();
   private final RQLSourceCodeHolder builderSourceCodeHolder = new RQLSourceCodeHolder();
   private final RQLDescendingNodesDelegate descendingNodesDelegate;
   /**
    * Aggregate list: updateCompilerMessages appends every message of each result, and only
    * clearCompilerMessages empties it; a non-empty list makes doValidate report an error.
    */
   private List<CompilerMessage> compilerMessages = new ArrayList<>();

   /**
    * Creates a new node; both holders start from their own defaults, and the final delegate is
    * assigned after super returns.
    */
   public CompilableRQLSchemaNode(IDEContext context, NewNodeConfigurationContainer configurationContainer)
   {
      super(context, configurationContainer);
      descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
   }

   /**
    * Restores a node from imported properties, reading both sources under the keys
    * fillInAdditionalProperties writes, so renaming a key breaks reloading of saved nodes.
    */
   public CompilableRQLSchemaNode(ImportHandler importHandler, Map<String, Data> builtProperties)
   {
      super(importHandler, builtProperties);
      rootSourceCodeHolder.initBy(builtProperties, PROPERTY_IMDB_ROOT_SOURCE_CODE);
      builderSourceCodeHolder.initBy(builtProperties, PROPERTY_IMDB_BUILDER_SOURCE_CODE);
      descendingNodesDelegate = new RQLDescendingNodesDelegate(this);
      descendingNodesDelegate.initBy(importHandler, builtProperties);
   }

   /**
    * Registers the parent's settings first, then this node type's tabs and property operations.
    * Each source tab ties a persisted key, its transient messages key, a label and a generator;
    * the unbound method references let the tab call the private generators on a given node with a
    * NodeResolver.
    */
   public static void initEditControllerProperties()
   {
      RQLSchemaNode.initEditControllerProperties();

      IDENodeEditController.registerTabMetaInfos(
         IDENodeMetaInfo.NODE_ID_COMPILABLE_RQL_SCHEMA_NODE,
         RQLNamespaceTab.TAB_META_INFO,
         GenericClassesConfigurationTab.TAB_META_INFO,
         RQLSourceCodeTab.createTabMetaInfo(
            PROPERTY_IMDB_ROOT_SOURCE_CODE,
            TRANSIENT_PROPERTY_ROOT_SOURCE_CODE_COMPILER_MESSAGES,
            UIText.DE("IMDBRoot"),
            CompilableRQLSchemaNode::generateRootSourceCode
         ),
         RQLSourceCodeTab.createTabMetaInfo(
            PROPERTY_IMDB_BUILDER_SOURCE_CODE,
            TRANSIENT_PROPERTY_BUILDER_SOURCE_CODE_COMPILER_MESSAGES,
            UIText.DE("IMDBBuilder"),
            CompilableRQLSchemaNode::generateBuilderSourceCode
         ),
         IDEDescriptionTab.TAB_META_INFO
      );

      RQLSourceCodeNode.registerPropertyChangeOperation();

      // Maps each source key to its private getter and setter so edits from the tabs reach the
      // matching holder.
      IDENodeEditController.registerPropertyChangeOperation(
         new DefaultPropertyChangeOperation<>(
            PROPERTY_IMDB_ROOT_SOURCE_CODE,
            CompilableRQLSchemaNode::getRootSourceCode,
            CompilableRQLSchemaNode::setRootSourceCode
         ),
         new DefaultPropertyChangeOperation<>(
            PROPERTY_IMDB_BUILDER_SOURCE_CODE,
            CompilableRQLSchemaNode::getBuilderSourceCode,
            CompilableRQLSchemaNode::setBuilderSourceCode
         ),
         new DefaultReadPropertyChangeOperation(
            TRANSIENT_PROPERTY_ROOT_SOURCE_CODE_COMPILER_MESSAGES,
            (resolver, node) -> ((CompilableRQLSchemaNode) node).getRootCompilerMessages()
         ),
         new DefaultReadPropertyChangeOperation(
            TRANSIENT_PROPERTY_BUILDER_SOURCE_CODE_COMPILER_MESSAGES,
            (resolver, node) -> ((CompilableRQLSchemaNode) node).getBuilderCompilerMessages()
         )
      );
   }

   @Override
   public NodeID getNodeMetaInfoID()
   {
      return IDENodeMetaInfo.NODE_ID_COMPILABLE_RQL_SCHEMA_NODE;
   }

   /**
    * The resource definition root is not used. The unit names must match those
    * updateCompilerMessages routes by: with package path com.x and name Shop, units com.x.Shop and
    * com.x.ShopBuilder are created.
    */
   @Override
   public List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot resourceDefinitionRoot)
   {
      String fullClassName = getQualifiedClassName();
      return Arrays.asList(
         rootSourceCodeHolder.createCompilationUnit(fullClassName),
         builderSourceCodeHolder.createCompilationUnit(fullClassName + "Builder")
      );
   }

   /**
    * Empties both holders and the aggregate before firing, so listeners receive the emptied lists,
    * with null as the old value. Validation is scheduled last so doValidate runs against the
    * cleared aggregate list.
    */
   @Override
   public void clearCompilerMessages(JavaSourceCodeHolder.NotificationHelper notificationHelper)
   {
      rootSourceCodeHolder.clearCompilerMessages();
      builderSourceCodeHolder.clearCompilerMessages();
      clearCompilerMessageList();
      notificationHelper.firePropertyChangeEvent(this,
                                                 "transientPropertySourceCodeCompilerMessages",
                                                 null, getCompilerMessages());
      notificationHelper.firePropertyChangeEvent(this,
                                                 TRANSIENT_PROPERTY_ROOT_SOURCE_CODE_COMPILER_MESSAGES,
                                                 null, rootSourceCodeHolder.getCompilerMessages());
      notificationHelper.firePropertyChangeEvent(this,
                                                 TRANSIENT_PROPERTY_BUILDER_SOURCE_CODE_COMPILER_MESSAGES,
                                                 null, builderSourceCodeHolder.getCompilerMessages());
      notificationHelper.scheduleValidation(this);
   }

   private void clearCompilerMessageList()
   {
      compilerMessages.clear();
   }

   /**
    * Each holder takes the messages for its own class name, while the aggregate receives every
    * message in the result from any unit, so any such message makes doValidate report the
    * namespace error. Events fire after all three lists are updated, then validation is scheduled.
    */
   @Override
   public void updateCompilerMessages(CompilationResult compilationResult,
                                      JavaSourceCodeHolder.NotificationHelper notificationHelper)
   {
      String fullClassName = getQualifiedClassName();
      rootSourceCodeHolder.updateCompilerMessages(compilationResult, fullClassName);
      builderSourceCodeHolder.updateCompilerMessages(compilationResult, fullClassName + "Builder");
      compilerMessages.addAll(compilationResult.getCompilerMessageList());
      notificationHelper.firePropertyChangeEvent(this,
                                                 TRANSIENT_PROPERTY_ROOT_SOURCE_CODE_COMPILER_MESSAGES,
                                                 null, rootSourceCodeHolder.getCompilerMessages());
      notificationHelper.firePropertyChangeEvent(this,
                                                 TRANSIENT_PROPERTY_BUILDER_SOURCE_CODE_COMPILER_MESSAGES,
                                                 null, builderSourceCodeHolder.getCompilerMessages());
      notificationHelper.firePropertyChangeEvent(this,
                                                 "transientPropertySourceCodeCompilerMessages",
                                                 null, getCompilerMessages());
      notificationHelper.scheduleValidation(this);
   }

   @Override
   public void nodeKilled(IDEContext context,
                          IDENodeKillContext killContext)
   {
      descendingNodesDelegate.nodeKilled(context, killContext);
   }

   /**
    * Property changes of other nodes need no action here; only kill and key changes are forwarded
    * to the delegate.
    */
   @Override
   public void nodeChanged(IDEContext context,
                           @NotNull IDENode changedNode,
                           PropertyChangeEvent propertyChangeEvent)
   {
      //ignore
   }

   @Override
   public void nodeKeyChanged(IDEContext context,
                              IDENodeKeyChangeContext keyChangeContext)
   {
      descendingNodesDelegate.nodeKeyChanged(context, keyChangeContext);
   }

   @Override
   public NodeClassSet getSupportedNodeClasses()
   {
      return supportedNodeClasses;
   }

   /**
    * Returns the fully qualified builder name rather than a simple one, the same value as
    * getFullIMDBBuilderClassName.
    */
   @Override
   public Text getImdbBuilderClassName()
   {
      return getFullIMDBBuilderClassName();
   }

   /**
    * Derived from the package path and node name, so moving or renaming the node changes it; for
    * com.x.Shop it is com.x.ShopBuilder.
    */
   @Override
   public Text getFullIMDBBuilderClassName()
   {
      return Text.valueOf(getQualifiedClassName() + "Builder");
   }

   /**
    * Descendants and Java class node references are kept by the delegate, which also handles
    * kills, key changes and their persistence.
    */
   @Override
   public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver)
   {
      return descendingNodesDelegate.getDescendingNodes(nodeResolver);
   }

   @Override
   public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes()
   {
      return descendingNodesDelegate.getJavaClassNodes();
   }

   public VarChar getRootSourceCode()
   {
      return rootSourceCodeHolder.getSourceCode();
   }

   public VarChar getBuilderSourceCode()
   {
      return builderSourceCodeHolder.getSourceCode();
   }

   /**
    * Returns the field itself, so callers see later appends and clears.
    */
   @Override
   public List<CompilerMessage> getCompilerMessages()
   {
      return compilerMessages;
   }

   /**
    * Runs the parent's checks first. A source that is empty after trimming, such as three spaces,
    * gives an error; then any aggregate compiler message gives one more, and each holder adds its
    * own checks last.
    */
   @Override
   protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
   {
      super.doValidate(result, externalAccessManager);
      if (rootSourceCodeHolder.getSourceCode().stringValue().trim().isEmpty())
      {
         result.error(UIText.DE("Bitte konfigurieren Sie den IMDBRoot!"));
      }
      if (builderSourceCodeHolder.getSourceCode().stringValue().trim().isEmpty())
      {
         result.error(UIText.DE("Bitte konfigurieren Sie den IMDBBuilder!"));
      }
      if (!getCompilerMessages().isEmpty())
      {
         result.error(UIText.DE("Elemente im Namenraum konnten nicht übersetzt werden!"));
      }
      rootSourceCodeHolder.validate(result);
      builderSourceCodeHolder.validate(result);
   }

   /**
    * Left empty, so the parent's builder-name check does not run for this node; the builder name
    * here is derived in getFullIMDBBuilderClassName.
    */
   @Override
   protected void validateIMBDBuilderClassName(ValidationResult result)
   {

   }

   /**
    * Writes both sources under the keys the importing constructor reads, after the parent's
    * properties, and lets the delegate add its own.
    */
   @Override
   protected void fillInAdditionalProperties(Map<String, Data> propertiesMap)
   {
      super.fillInAdditionalProperties(propertiesMap);
      builderSourceCodeHolder.fillPropertyMap(propertiesMap, PROPERTY_IMDB_BUILDER_SOURCE_CODE);
      rootSourceCodeHolder.fillPropertyMap(propertiesMap, PROPERTY_IMDB_ROOT_SOURCE_CODE);
      descendingNodesDelegate.fillPropertyMap(propertiesMap);
   }

   /**
    * Kill handling goes to the delegate only.
    */
   @Override
   protected void doKill(IDEContext context)
   {
      descendingNodesDelegate.kill(context);
   }

   /**
    * Joins the absolute package path of this node's path to root with its name, for example com.x
    * and Shop into com.x.Shop; the compilation units, message routing and builder name all depend
    * on it.
    */
   String getQualifiedClassName()
   {
      return InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(this))
                            .stringValue() + "." + getName().stringValue();
   }

   private void setRootSourceCode(VarChar sourceCode)
   {
      rootSourceCodeHolder.setSourceCode(sourceCode);
   }

   private void setBuilderSourceCode(VarChar sourceCode)
   {
      builderSourceCodeHolder.setSourceCode(sourceCode);
   }

   private List<CompilerMessage> getRootCompilerMessages()
   {
      return rootSourceCodeHolder.getCompilerMessages();
   }

   private List<CompilerMessage> getBuilderCompilerMessages()
   {
      return builderSourceCodeHolder.getCompilerMessages();
   }

   /**
    * The resolver is not used; the builder source depends only on the package path and node name.
    */
   private VarChar generateBuilderSourceCode(NodeResolver nodeResolver)
   {
      return VarChar.valueOf(
         JavaClassWriter.createIMDBBuilderSourceCode(
            InternalIDEUtil.buildAbsolutePackagePathFor(
               InternalIDEUtil.calcPathToRoot(this)
            ).stringValue(),
            getName().stringValue()
         )
      );
   }

   /**
    * Collects container definitions first and enum definitions second through one shared set, so a
    * definition met in both passes appears only in the container list. The last argument lists
    * expanded class names of collected definitions that are IDE nodes in another package node;
    * definitions that are not AbstractIDENode are filtered out before the cast in the second
    * filter.
    */
   private VarChar generateRootSourceCode(NodeResolver nodeResolver)
   {
      JavaClassWriter writer = new JavaClassWriter(false, new IDEResourceExtractor());
      String packagePath = InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(this)).stringValue();
      String className = getName().stringValue();
      HashSet<ContainerResourceDefinition> uniqueContainerDefinitions = new HashSet<>();
      List<ContainerResourceDefinition> containerDefinitionsCol = addUniqueDefinitions(
         uniqueContainerDefinitions,
         getContainerDefinitions(this, nodeResolver)
      );
      // Scans direct children only: a wrapper is resolved to its original node through the
      // resolver, a child that is itself an EnumDefinition is taken as is, and null marks any
      // other child as not an enum.
      List<EnumDefinition> enumDefinitions = addUniqueDefinitions(
         uniqueContainerDefinitions,
         new IteratorUtil.TypeFilterIterator<EnumDefinition, IDENode>(
            getChildrenIterator()
         )
         {
            @Override
            public EnumDefinition filter(IDENode sourceElement)
            {
               if (sourceElement instanceof RQLNamespaceResourceWrapper)
               {
                  NamespaceNode originalNode = ((RQLNamespaceResourceWrapper) sourceElement)
                     .getOriginalNode(nodeResolver);
                  return originalNode instanceof EnumDefinition ? (EnumDefinition) originalNode : null;
               }
               else if (sourceElement instanceof EnumDefinition)
               {
                  return (EnumDefinition) sourceElement;
               }
               else
               {
                  return null;
               }
            }
         }
      );
      return VarChar.valueOf(writer.createIMDBRootSourceCode(
         packagePath,
         className,
         this,
         containerDefinitionsCol,
         enumDefinitions,
         Stream.concat(containerDefinitionsCol.stream(), enumDefinitions.stream())
               .filter(AbstractIDENode.class::isInstance)
               .filter(it -> !((AbstractIDENode) it).getPackageNode().equals(getPackageNode()))
               .map(ClassNameProvider::getExpandedJavaClassName)
               .collect(Collectors.toList())
      ));
   }

   /**
    * Keeps the input order and adds an element only when the shared set did not already hold it by
    * equals and hashCode. Example: with A already in the set, elements A, B, B give [B].
    */
   private static <T extends ContainerResourceDefinition> List<T> addUniqueDefinitions(
      Set<ContainerResourceDefinition> definitionsSet,
      Iterator<T> elementsToAdd)
   {
      ArrayList<T> result = new ArrayList<>();
      elementsToAdd.forEachRemaining(it -> {
         if (definitionsSet.add(it))
         {
            result.add(it);
         }
      });
      return result;
   }

   /**
    * Builds a tree rooted at the given node that descends only into the root and namespace
    * folders, then keeps the container definitions found in it.
    */
   private Iterator<ContainerResourceDefinition> getContainerDefinitions(CompilableRQLSchemaNode rootNode,
                                                                         NodeResolver nodeResolver)
   {
      Tree<IDENode> rqlSourceTree = new Tree<IDENode>()
      {
         @Override
         public IDENode getRoot()
         {
            return rootNode;
         }

         @Override
         public Iterator<? extends IDENode> getChildren(IDENode n)
         {
            // Identity check on the root; any other node that is not a namespace folder is a leaf,
            // so children of definitions are not searched.
            if (n == rootNode || n instanceof RQLNamespaceFolder)
            {
               return n.getChildrenIterator();
            }
            else
            {
               return IteratorUtil.getEmptyIterator();
            }
         }
      };

      return new IteratorUtil.TypeFilterIterator<ContainerResourceDefinition, IDENode>(
         IteratorUtil.getTreeIterator(rqlSourceTree)
      )
      {
         @Override
         public ContainerResourceDefinition filter(IDENode sourceElement)
         {

            if (sourceElement instanceof RQLNamespaceResourceWrapper)
            {
               NamespaceNode originalNode = ((RQLNamespaceResourceWrapper) sourceElement)
                  .getOriginalNode(nodeResolver);
               ContainerResourceDefinition d = originalNode instanceof ContainerResourceDefinition
                  ? (ContainerResourceDefinition) originalNode : null;
               // Enums behind a wrapper are left out here because the enum list collects them. A
               // direct EnumDefinition child is left out by the next branch for the same reason.
               return d instanceof EnumDefinition ? null : d;
            }
            else if (sourceElement instanceof ContainerResourceDefinition
                     && !(sourceElement instanceof EnumDefinition && sourceElement.getParent() == rootNode))
            {
               return (ContainerResourceDefinition) sourceElement;
            }
            else
            {
               return null;
            }
         }
      };
   }
}
