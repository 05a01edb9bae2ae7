/*
 * Compares the import declarations of a parsed Java source with the import nodes held under a file
 * node, and queues the actions that bring those nodes in line with the source. A scan of the tree
 * must run first, because visitImport fills the name list that addActions later reads. addActions
 * then checks two kinds of existing nodes, name-based and reference-based. Each node claims the
 * source imports it already covers, and entries that have vanished from the source are trimmed, or
 * the whole node is deleted. The source imports left over become new nodes. Nothing runs here;
 * every action goes into the ScannerResult.
 */
package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaImport;
import com.calnolio.common.ide.nodes.java.JavaImportNode;
import com.calnolio.common.ide.nodes.java.JavaImportPerReferenceNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.sun.source.tree.ImportTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;

/**
 * Scanns the tree node of the java code and retrieve the differences between the nodes and the already created imports.
 */
public class ImportScanner extends AbstractScanner {

    /**
     * Qualified names of every import in scan order, including wildcard forms ending in ".*". The
     * list only grows, so one instance serves a single scan.
     */
    private final List<String> importNames = new ArrayList<>();
    private final JavaSourceCodeHolder sourceHolder;

    public ImportScanner(final JavaSourceCodeHolder sourceHolder) {
        this.sourceHolder = sourceHolder;
    }

    @Override
    public Void visitImport(final ImportTree importTree, final Void aVoid) {
        // Stores the name as the tree prints it, e.g. "java.util.List" or "java.util.*"; the super
        // call keeps the default traversal going.
        importNames.add(importTree.getQualifiedIdentifier().toString());
        return super.visitImport(importTree, aVoid);
    }

    @Override
    public void addActions(final IDEContext ideContext, final FileSyncableIDENode fileNode, final ScannerResult result) {
        // separate auto-generated imports
        final List<String> autoImports = getConfiguredImports();
        final List<String> additionalImports = new ArrayList<>(importNames);
        additionalImports.removeAll(autoImports);
        // update existing import nodes
        final Map<JavaImportNode, List<String>> ideImportNodeNamesMap = findImportNodes(fileNode);
        for (Map.Entry<JavaImportNode, List<String>> e : ideImportNodeNamesMap.entrySet()) {
            // remove existing from source code imports and nodes
            final List<String> nodeImportNames = e.getValue();
            // Example: the source has [a.B, c.D] and a node holds [a.B, x.Y]. This leaves
            // additionalImports as [c.D], and the next line reduces the node's list to [x.Y], its
            // stale name, which updateImportNode then strips so the node keeps [a.B]. removeAll
            // drops every duplicate occurrence.
            additionalImports.removeAll(nodeImportNames);
            nodeImportNames.removeAll(importNames);
            if (!nodeImportNames.isEmpty()) {
                updateImportNode(result, ideContext, e.getKey(), nodeImportNames);
            }
        }
        // update existing reference import package name compartments
        final Map<JavaImportPerReferenceNode, Map<String, IDENode>> importReferenceMap = findReferenceImportNodes(ideContext, fileNode);
        for (Map.Entry<JavaImportPerReferenceNode, Map<String, IDENode>> e : importReferenceMap.entrySet()) {
            // remove existing from source code imports and nodes
            final Map<String, IDENode> referenceMap = e.getValue();
            // Keys are the import identifiers of the referenced nodes, in the same string form as
            // importNames, so a referenced node whose import is in the source is claimed here.
            additionalImports.removeAll(referenceMap.keySet());
            // What stays in the map are references whose import has disappeared from the source.
            importNames.forEach(referenceMap::remove);
            if (!referenceMap.isEmpty()) {
                updateReferenceImportNode(result, ideContext, e.getKey(), referenceMap);
            }
        }
        // create new import nodes
        createMissingImportNodes(result, ideContext, additionalImports);
    }

    private List<String> getConfiguredImports() {
        // Picks the DATA list when the holder uses data, otherwise the DEFAULT list.
        return sourceHolder.useData() ? JavaImport.DATA.getImportList() : JavaImport.DEFAULT.getImportList();
    }

    private Map<JavaImportNode, List<String>> findImportNodes(final IDENode fileNode) {
        // Walks the whole subtree under the file node, keeping only JavaImportNode instances, so
        // nested import nodes are found too. Each node maps to a mutable list of its names as
        // strings.
        final IteratorUtil.ClassFilterIterator<?, JavaImportNode> iterator = new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(fileNode), JavaImportNode.class);
        final Map<JavaImportNode, List<String>> map = new HashMap<>();
        while (iterator.hasNext()) {
            final JavaImportNode node = iterator.next();
            final List<String> names = node.getImportNames()
                    .stream()
                    .map(Name::stringValue)
                    .collect(Collectors.toCollection(ArrayList::new));
            map.put(node, names);
        }
        return map;
    }

    private Map<JavaImportPerReferenceNode, Map<String, IDENode>> findReferenceImportNodes(final IDEContext ideContext, final IDENode fileNode) {
        final IteratorUtil.ClassFilterIterator<?, JavaImportPerReferenceNode> iterator = new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(fileNode), JavaImportPerReferenceNode.class);
        final Map<JavaImportPerReferenceNode, Map<String, IDENode>> map = new HashMap<>();
        while (iterator.hasNext()) {
            final JavaImportPerReferenceNode node = iterator.next();
            final Map<String, IDENode> referenceMap = new HashMap<>();
            for (NodeReferenceComplexProperty referenceProperty : getReferenceProperties(ideContext, node)) {
                final IDENode refenceNode = referenceProperty.getNode(ideContext.getExternalAccessManager().getNodeResolver());
                // If two references yield the same identifier, the later one replaces the earlier
                // in the map.
                referenceMap.put(JavaImportPerReferenceNode.getImportIdentifier(refenceNode), refenceNode);
            }
            map.put(node, referenceMap);
        }
        return map;
    }

    private List<NodeReferenceComplexProperty> getReferenceProperties(final IDEContext ideContext, final JavaImportPerReferenceNode referenceNode) {
        // Reads the reference rows through the edit controller's "importNodePackageNameList"
        // operation. The cast assumes the rows are NodeReferenceComplexProperty values.
        return (List<NodeReferenceComplexProperty>) IDENodeEditController.getPropertyChangeOperation("importNodePackageNameList")
                .getValue(ideContext, referenceNode);
    }

    private void updateImportNode(final ScannerResult result,
                                  final IDEContext ideContext,
                                  final JavaImportNode importNode,
                                  final List<String> nodeImportNames) {
        // remove imports no longer present in the source code
        final List<Name> importIdentifiers = new ArrayList<>(importNode.getImportNames());
        // Starts from the node's current names and removes the stale ones, converted to Name so
        // that equality matches. Whatever remains is what the node should keep.
        importIdentifiers.removeAll(nodeImportNames.stream().map(Name::valueOf).collect(Collectors.toList()));
        if (importIdentifiers.isEmpty()) {
            // No name is left, so the node is deleted instead of being left empty.
            result.addAction(new DeleteNodesAction(Collections.singletonList(importNode)));
        } else {
            // Replaces the node's whole name list in a single property change.
            result.addAction(new PropertyChangeAction(ideContext, importNode, "importNodeImportNameList", importIdentifiers));
        }
    }

    private void updateReferenceImportNode(final ScannerResult result,
                                           final IDEContext ideContext,
                                           final JavaImportPerReferenceNode referenceNode,
                                           final Map<String, IDENode> nodeReferenceMap) {
        final List<NodeReferenceComplexProperty> referencePropertyList = getReferenceProperties(ideContext, referenceNode);
        // Selects the rows whose resolved node is one of the stale references. The match is on the
        // resolved node, not on the identifier key.
        final List<NodeReferenceComplexProperty> removeProperties = referencePropertyList.stream()
                .filter(property -> nodeReferenceMap.containsValue(property.getNode(ideContext.getExternalAccessManager().getNodeResolver())))
                .collect(Collectors.toList());
        // When every row is stale, one delete action replaces the individual row removals.
        // Otherwise each stale row gets its own RemoveComplexListRowAction.
        if (referencePropertyList.size() == removeProperties.size()) {
            // delete node if there are no properties left
            result.addAction(new DeleteNodesAction(Collections.singletonList(referenceNode)));
        } else {
            // remove removed references
            for (NodeReferenceComplexProperty property : removeProperties) {
                result.addAction(new RemoveComplexListRowAction<>(referenceNode, "importNodePackageNameList", property));
            }
        }
    }

    private void createMissingImportNodes(final ScannerResult result, final IDEContext ideContext, final List<String> nodeImportNames) {
        // collect resources
        final List<IDENode> resourceList = new ArrayList<>();
        final List<String> importList = new ArrayList<>();
        final IDERootNode rootNode = (IDERootNode) ideContext.getIDEPanel().propRootNode().get();
        // Each leftover name is looked up from the IDE root by its full path. A name ending in
        // ".*", such as "com.x.util.*", must match a PackageNode; any other name, such as
        // "com.x.Foo", must match a JavaClassNode.
        for (String importName : nodeImportNames) {
            // resolve by complete path
            FileSyncableIDENode node = importName.endsWith(".*") ?
                    ScannerUtil.findNodeByPath(rootNode, importName, PackageNode.class) :
                    ScannerUtil.findNodeByPath(rootNode, importName, JavaClassNode.class);
            if (node == null) {
                // Names with no matching node in the IDE tree are kept as plain text for a
                // name-based import node.
                importList.add(importName);
            } else {
                resourceList.add(node);
            }
        }
        // create name based import node
        if (!importList.isEmpty()) {
            // This local list shadows the field and holds only the unresolved names.
            final List<Name> importNames = importList.stream().map(Name::valueOf).collect(Collectors.toList());
            final IDENodeMetaInfo nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JAVA_IMPORT_NODE);
            // At most one name-based import node is created per call, under the source holder, and
            // it carries all unresolved names.
            result.addAction(new CreateNodeAction(sourceHolder.createDashboardDataKey(), nodeMetaInfo, new ImportNodeConfig(nodeMetaInfo, sourceHolder, importNames), false, false));
        }
        // create reference based import node
        if (!resourceList.isEmpty()) {
            final IDENodeMetaInfo nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JAVA_REFERENCE_IMPORT_NODE);
            // At most one reference-based import node is created per call, and it carries every
            // resolved node.
            result.addAction(new CreateNodeAction(sourceHolder.createDashboardDataKey(), nodeMetaInfo, new ImportReferenceNodeConfig(nodeMetaInfo, sourceHolder, resourceList), false, false));
        }
    }

    /**
     * Configuration for a new name-based import node named "Import". Its name list is written only
     * once the node exists.
     */
    private static class ImportNodeConfig extends NewNodeConfigurationContainer {
        private final List<Name> importNames;

        public ImportNodeConfig(final IDENodeMetaInfo nodeMetaInfo, final IDENode parentNode, final List<Name> importNames) {
            super(Identifier.valueOf("Import"), nodeMetaInfo, (AbstractIDENode) parentNode);
            this.importNames = importNames;
        }

        @Override
        public void nodeCreated(final IDEContext ideContext, final AbstractIDENode newNode) {
            super.nodeCreated(ideContext, newNode);
            // Sets the names right after creation through executeNowUndoBeforeCurrentAction,
            // instead of as a separate entry in the ScannerResult.
            ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, new PropertyChangeAction(ideContext, newNode, "importNodeImportNameList", importNames));
        }
    }

    /**
     * Configuration for a new reference-based import node named "Import". Its reference rows are
     * added once the node exists.
     */
    private static class ImportReferenceNodeConfig extends NewNodeConfigurationContainer {
        private final List<IDENode> nodes;

        public ImportReferenceNodeConfig(final IDENodeMetaInfo nodeMetaInfo, final IDENode parentNode, final List<IDENode> nodes) {
            super(Identifier.valueOf("Import"), nodeMetaInfo, (AbstractIDENode) parentNode);
            this.nodes = nodes;
        }

        @Override
        public void nodeCreated(final IDEContext ideContext, final AbstractIDENode newNode) {
            super.nodeCreated(ideContext, newNode);
            for (IDENode node : nodes) {
                final NodeReferenceComplexProperty referenceProperty = new NodeReferenceComplexProperty<>((JavaImportPerReferenceNode) newNode, node, ideContext.getExternalAccessManager().getNodeResolver());
                // Adds one reference row per resolved node, each passed with position 0 into
                // "importNodePackageNameList".
                ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, new AddComplexListRowAction(newNode, "importNodePackageNameList", referenceProperty, 0));
            }
        }
    }
}
