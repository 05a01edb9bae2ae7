/*
 * Declares five built-in node types (folder, content folder, package, checkout and module) and the
 * places they may be created. getIDENodeMetaInfoBuilders describes each type by its ID, the first
 * IDE version that has it, its node class, two constructors, a property initializer, display data
 * and a creation group. getExternalAddableChildren adds child permissions under node types named
 * by IDENodeMetaInfo constants. The three register hooks attach legacy handlers to the module and
 * checkout types, and the base class decides which hook runs for a given version. Every ID comes
 * from createNodeID, so all five share this class's name as their namespace.
 */
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.version108.LanguageLevelLegacyHandler;
import com.calnolio.common.ide.io.legacy.version111.TargetVersionLegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ContentFolderNode;
import com.calnolio.common.ide.nodes.structure.FolderNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class RootNodeIDENodeMetaInfoService extends AbstractIDENodeMetaInfoService {
    
    /**
     * The numbers only need to differ within this class, because createNodeID adds the class name.
     * Changing a number changes the NodeID that every reference to that type compares against.
     */
    public static final NodeID NODE_ID_FOLDER_NODE = createNodeID(100);
    public static final NodeID NODE_ID_CONTENT_FOLDER_NODE = createNodeID(101);
    public static final NodeID NODE_ID_PACKAGE_NODE = createNodeID(107);
    public static final NodeID NODE_ID_CHECKOUT_NODE = createNodeID(308);
    public static final NodeID NODE_ID_MODULE_NODE = createNodeID(316);
    
    @NotNull
    @Override
    public List<IDENodeMetaInfoBuilder> getIDENodeMetaInfoBuilders() {
        // The folder and package types are offered directly in the root group. Checkout and module
        // go into the PROJECTS child group and the content folder into OTHER; each child group is
        // requested by its key.
        final NodeCreationGroup rootNodeCreationGroup = NodeCreationGroup.ROOT_GROUP;
        final NodeCreationGroup projectNodeCreationGroup = NodeCreationGroup.ROOT_GROUP.
                getOrCreateChildGroup("PROJECTS", UIName.DE("Projekte"));
        final NodeCreationGroup otherNodeCreationGroup = NodeCreationGroup.ROOT_GROUP.
                getOrCreateChildGroup("OTHER", UIName.DE("Sonstige"));
        // The checkout icon is one symbol built from the blue database symbol and the small gear
        // symbol.
        final Symbol checkoutSymbol = Symbol.createCascadingSymbol(new Symbol[]{Symbol.DATABASE_BLUE, Symbol.SMALL_GEAR_16});
        
        // Each builder passes the class's constructor reference twice: the first resolves to
        // IDENodeDefaultConstructor (IDEContext and configuration container), the second to
        // IDENodeImportConstructor (ImportHandler and property map). Types without edit-controller
        // properties pass noPropertyChangeInitNecessary. Only the content folder moves to
        // NodeLocation.CONTENT; the others keep the default STRUCTURE. Checkout and module exist
        // from V108 and form a chain: checkout allows module children and module allows package
        // children.
        return Arrays.asList(
                new IDENodeMetaInfoBuilder(NODE_ID_FOLDER_NODE, IDEVersion.V105,
                        FolderNode.class, NodeClassType.FOLDER,
                        FolderNode::new, FolderNode::new, AbstractIDENode::noPropertyChangeInitNecessary,
                        UIName.DE("Ordner"), Symbol.FOLDER_16, RowFormat.FORMAT_FOLDER_4_STANDARD, rootNodeCreationGroup)
                .withCopyChildrenOfParent(true),
                new IDENodeMetaInfoBuilder(NODE_ID_CONTENT_FOLDER_NODE, IDEVersion.V105,
                        ContentFolderNode.class, NodeClassType.FOLDER,
                        ContentFolderNode::new, ContentFolderNode::new, AbstractIDENode::noPropertyChangeInitNecessary,
                        UIName.DE("Ordner"), Symbol.FOLDER_16, RowFormat.FORMAT_FOLDER_4_STANDARD, otherNodeCreationGroup)
                .withCopyChildrenOfParent(true)
                .withNodeLocation(NodeLocation.CONTENT),
                new IDENodeMetaInfoBuilder(NODE_ID_PACKAGE_NODE, IDEVersion.V105,
                        PackageNode.class, NodeClassType.PACKAGE,
                        PackageNode::new, PackageNode::new, AbstractIDENode::noPropertyChangeInitNecessary,
                        UIName.DE("Package"), Symbol.FOLDER_GREEN_16, RowFormat.FORMAT_FOLDER_3_GREEN, rootNodeCreationGroup)
                .withDefaultVisibility(Visibility.PROJECT),
                new IDENodeMetaInfoBuilder(NODE_ID_CHECKOUT_NODE, IDEVersion.V108,
                        CheckoutNode.class, NodeClassType.NONE,
                        CheckoutNode::new, CheckoutNode::new, CheckoutNode::initEditControllerProperties,
                        UIName.DE("Checkout"), checkoutSymbol, RowFormat.FORMAT_CONTENT_BLUE, projectNodeCreationGroup)
                .withAllowedChildren(NODE_ID_MODULE_NODE),
                new IDENodeMetaInfoBuilder(NODE_ID_MODULE_NODE, IDEVersion.V108,
                        ModuleNode.class, NodeClassType.MODULE,
                        ModuleNode::new, ModuleNode::new, ModuleNode::initEditControllerProperties,
                        UIName.DE("Modul"), Symbol.FOLDER_BLUE_16, RowFormat.FORMAT_FOLDER_1_BLUE, projectNodeCreationGroup)
                .withDefaultVisibility(Visibility.REPOSITORY)
                .withAllowedChildren(NODE_ID_PACKAGE_NODE)
        );
    }
    
    @NotNull
    @Override
    public Map<NodeID, List<NodeID>> getExternalAddableChildren() {
        // A new map is built on each call. Keys are parent types and values are the types this
        // service lets be added under them: package nodes take folders and packages, the two
        // data-model nodes take folders, and the four Java nodes take only content folders. The
        // value lists are fixed-size or immutable, so a caller cannot add to them.
        final Map<NodeID, List<NodeID>> val = new HashMap<>();
        val.put(NODE_ID_PACKAGE_NODE, Arrays.asList(NODE_ID_FOLDER_NODE, NODE_ID_PACKAGE_NODE));
        val.put(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DATA_MODEL_NODE, Collections.singletonList(NODE_ID_FOLDER_NODE));
        val.put(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, Collections.singletonList(NODE_ID_FOLDER_NODE));
        
        val.put(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, Collections.singletonList(NODE_ID_CONTENT_FOLDER_NODE));
        val.put(IDENodeMetaInfo.NODE_ID_JAVA_TASK_NODE, Collections.singletonList(NODE_ID_CONTENT_FOLDER_NODE));
        val.put(IDENodeMetaInfo.NODE_ID_JAVA_PROVIDER_NODE, Collections.singletonList(NODE_ID_CONTENT_FOLDER_NODE));
        val.put(IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE, Collections.singletonList(NODE_ID_CONTENT_FOLDER_NODE));
        
        return val;
    }
    
    @Override
    protected void registerV108LegacyHandlers(DefaultIDEProjectLegacyHandler handler) {
        // For V108 every module node gets a plain LanguageLevelLegacyHandler with no condition.
        final LanguageLevelLegacyHandler languageLevelHandler = new LanguageLevelLegacyHandler();
        handler.registerIDENodeLegacyHandler(NODE_ID_MODULE_NODE, languageLevelHandler);
    }
    
    @Override
    protected void registerV109LegacyHandlers(DefaultIDEProjectLegacyHandler handler) {
        // For V109 a fresh LanguageLevelLegacyHandler is wrapped with a condition that the node's
        // "projectLanguageLevel" value is non-null. How the condition is applied is up to
        // createSameVersionLegacyHandler.
        final IDENodeLegacyHandler languageLevelHandler = handler.createSameVersionLegacyHandler(new LanguageLevelLegacyHandler(),
                c -> c.getValue("projectLanguageLevel") != null);
        handler.registerIDENodeLegacyHandler(NODE_ID_MODULE_NODE, languageLevelHandler);
    }
    
    @Override
    protected void registerV111LegacyHandlers(DefaultIDEProjectLegacyHandler handler) {
        // One handler instance is registered for both checkout and module nodes, so any state it
        // keeps is shared between the two types.
        final TargetVersionLegacyHandler targetVersionHandler = new TargetVersionLegacyHandler();
        handler.registerIDENodeLegacyHandler(NODE_ID_CHECKOUT_NODE, targetVersionHandler);
        handler.registerIDENodeLegacyHandler(NODE_ID_MODULE_NODE, targetVersionHandler);
    }
    
    private static NodeID createNodeID(final int id) {
        // Pairs this class's fully qualified name with the number, so the same number used by
        // another service gives a NodeID with a different name part.
        return NodeID.valueOf(RootNodeIDENodeMetaInfoService.class.getName(), id);
    }
    
}
