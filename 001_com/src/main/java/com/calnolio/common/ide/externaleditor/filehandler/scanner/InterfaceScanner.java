/*
 * Reads the implements clause of the first class in a parsed Java file, together with the file's
 * imports, and resolves each interface to a qualified name. It then queues actions that make the
 * JavaInterfaceNodes under the file node match the source. The tree must be scanned before
 * addActions, which reads the lists the visit methods fill. Existing interface nodes lose names
 * the source no longer lists and are deleted when nothing is left. Names that no node holds yet go
 * into one new interface node. For a file that is not a Java class, only a warning is produced and
 * no action is queued.
 */
package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.JavaInterfaceNode;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ImportTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;

public class InterfaceScanner extends AbstractScanner {

    /**
     * Interface names exactly as written in the implements clause, e.g. "Serializable" or "a.b.C".
     */
    private final List<String> implementedNames = new ArrayList<>();
    private final List<String> singleImports = new ArrayList<>();
    /**
     * Wildcard prefixes keep their trailing dot: "java.util.*" is stored as "java.util.", so
     * appending a simple name gives a qualified name.
     */
    private final List<String> wildcardPackages = new ArrayList<>();
    /**
     * Chooses between syncing interface nodes and only warning.
     */
    private final boolean isJavaClass;
    private boolean classVisited = false;

    public InterfaceScanner(final boolean isJavaClass) {
        this.isJavaClass = isJavaClass;
    }

    @Override
    public Void visitClass(final ClassTree classTree, final Void aVoid) {
        // Only the first class reached sets the implemented names.
        if (!classVisited) {
            classVisited = true; // only pick first class
            implementedNames.addAll(classTree.getImplementsClause().stream().map(Object::toString).collect(Collectors.toList()));
        }
        // Returning without calling super stops the scan from entering the class body, so nested
        // classes are never visited.
        return aVoid;
    }

    @Override
    public Void visitImport(final ImportTree importTree, final Void aVoid) {
        final String name = importTree.getQualifiedIdentifier().toString();
        // Only the "*" is cut off, which is why the stored prefix ends in a dot.
        if (name.endsWith("*")) {
            wildcardPackages.add(name.substring(0, name.length() - 1));
        } else {
            singleImports.add(name);
        }
        return aVoid;
    }

    @Override
    public void addActions(final IDEContext ideContext, final FileSyncableIDENode fileNode, final ScannerResult result) {
        if (isJavaClass) {
            // interface implementation is supported only by java classes
            final List<String> nodeImplementedNames = implementedNames.stream().map(this::resolveInterfaceName).collect(Collectors.toCollection(ArrayList::new));
            // cleanup existing, kill empty
            final List<String> additionalNames = new ArrayList<>(nodeImplementedNames);
            final Map<JavaInterfaceNode, List<String>> ideNodesMap = findInterfaceNodes(fileNode);
            for (Map.Entry<JavaInterfaceNode, List<String>> e : ideNodesMap.entrySet()) {
                // remove existing property and values
                final List<String> nodeInterfaceNames = e.getValue();
                // Example: the source implements [a.I, b.J] and a node holds [a.I, z.K]. After
                // this, additionalNames is [b.J]; the next line reduces the node's list to [z.K],
                // which is then removed so the node keeps [a.I], and a new node is created for
                // [b.J].
                additionalNames.removeAll(nodeInterfaceNames);
                // The node's list now holds only its stale names; the source-side list is left
                // unchanged for the other nodes.
                nodeInterfaceNames.removeAll(nodeImplementedNames);
                if (!nodeInterfaceNames.isEmpty()) {
                    updateInterfaceNode(result, ideContext, e.getKey(), nodeInterfaceNames);
                }
            }
            // add new values for the existing interface properties or creates new interface nodes
            createInterfaceNodes(result, additionalNames, fileNode);
        } else if (!implementedNames.isEmpty()) {
            // warn, that interface implementation is only supported by java classes
            result.warning(Text.safeValueOf("Die Klasse '" + fileNode.getName().stringValue() + "' implementiert ein Interface. Interfaces werden nur von Java-Klassen unterstützt!"));
        }
    }

    /**
     * Since we don't have interface nodes in our data, we try to resolve the name of the interface foreach interface.
     * Since we have the imports, we can search our loaded classes for exactly the interface name.
     *
     * @param importName the interface name as written in the implements clause
     * @return resolved name of the class
     */
    private String resolveInterfaceName(final String importName) {
        // check if we have a literal mention of the class name
        for (String name : singleImports) {
            // The dot is required, so the name "List" matches the import "x.List" but not the
            // import "x.AList".
            if (name.endsWith("." + importName)) {
                return name;
            }
        }
        // now we have to do a check per package
        for (String name : wildcardPackages) {
            // Example: the prefix "java.io." and the name "Serializable" give
            // "java.io.Serializable".
            final String interfaceName = name + importName;
            try {
                // Only classes that this class's loader can load at runtime are found, and the
                // first package that succeeds wins. A successful lookup also initialises the
                // class.
                Class.forName(interfaceName);
                return interfaceName;
            } catch (ClassNotFoundException e) {
                // silently ignore not found classes
            }
        }
        // An unresolved name is kept exactly as written, so it stays unqualified in the node.
        return importName;
    }

    private Map<JavaInterfaceNode, List<String>> findInterfaceNodes(final IDENode fileNode) {
        final IteratorUtil.ClassFilterIterator<?, JavaInterfaceNode> iterator = new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(fileNode), JavaInterfaceNode.class);
        final Map<JavaInterfaceNode, List<String>> map = new HashMap<>();
        while (iterator.hasNext()) {
            final JavaInterfaceNode node = iterator.next();
            // Converts the names to strings, so they compare directly with the resolved names from
            // the source.
            final List<String> names = node.getInterfaceNames()
                    .stream()
                    .map(IdentifierPath::stringValue)
                    .collect(Collectors.toList());
            map.put(node, names);
        }
        return map;
    }

    private void updateInterfaceNode(final ScannerResult result,
                                     final IDEContext ideContext,
                                     final JavaInterfaceNode interfaceNode,
                                     final List<String> existingNames) {
        final List<IdentifierPath> nodeInterfaceNames = new ArrayList<>(interfaceNode.getInterfaceNames());
        // Removes the stale names as IdentifierPath values, leaving what the node should keep. An
        // empty result deletes the node; otherwise the whole list is replaced.
        nodeInterfaceNames.removeAll(existingNames.stream().map(IdentifierPath::valueOf).collect(Collectors.toList()));
        if (nodeInterfaceNames.isEmpty()) {
            result.addAction(new DeleteNodesAction(Collections.singletonList(interfaceNode)));
        } else {
            result.addAction(new PropertyChangeAction(ideContext, interfaceNode, "propertyInterfaceNames", nodeInterfaceNames));
        }
    }

    private void createInterfaceNodes(final ScannerResult result, final List<String> additionalNames, final IDENode fileNode) {
        // Nothing is created when every name is already held by some node. Otherwise a single new
        // node under the file node takes all the new names.
        if (!additionalNames.isEmpty()) {
            final IDENodeMetaInfo nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JAVA_INTERFACE_NODE);
            result.addAction(new CreateNodeAction(fileNode.createDashboardDataKey(), nodeMetaInfo, new InterfaceNodeConfig((AbstractIDENode) fileNode, nodeMetaInfo, additionalNames), false, false));
        }
    }

    /**
     * Configuration for a new interface node named "Interface". The names are converted to
     * IdentifierPath when it is built and written right after the node is created.
     */
    private static class InterfaceNodeConfig extends NewNodeConfigurationContainer {
        private final List<IdentifierPath> interfaceNames;

        public InterfaceNodeConfig(final AbstractIDENode parentNode, IDENodeMetaInfo meta, final List<String> additionalNames) {
            super(Identifier.valueOf("Interface"), meta, parentNode);
            interfaceNames = additionalNames.stream().map(IdentifierPath::valueOf).collect(Collectors.toList());
        }

        @Override
        public void nodeCreated(final IDEContext ideContext, final AbstractIDENode newNode) {
            super.nodeCreated(ideContext, newNode);

            // set the interface names
            ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, new PropertyChangeAction(ideContext, newNode, "propertyInterfaceNames", interfaceNames));
        }
    }
}
