/*
 * Keeps the Java class name of an IDE node as an identifier path built from the node's package
 * path plus its own name, along with the node's container path, and exposes that name as a
 * ClassNameProvider. The owning node creates the delegate, which registers a listener on that
 * node. A "name" change rebuilds the class name path, updatePackagePaths rebuilds both paths after
 * the node moves, and nodePasted chooses between re-registering with a schema and that rebuild.
 * Both paths are persisted through fillInAdditionalProperties and read back by the map
 * constructor. The two nested operations are registered when the class loads; they let the edit
 * controller read the properties but reject every write.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import calnolio.api.rest.contract.ClassNameProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaClassNameDelegate<T extends AbstractIDENode & JavaClassNameHolder> implements ClassNameProvider {

    /**
     * These keys name both the property change events and the persisted map entries, so changing
     * them makes existing maps yield null for both paths.
     */
    public static final String PROPERTY_JAVA_CLASS_NAME = "propJavaClassNameKey";
    public static final String PROPERTY_CONTAINER_PATH = "propContainerPath";

    static {
        // registers the property change operations for the Java class name and the container path
        IDENodeEditController.registerPropertyChangeOperation(new JavaClassNameOperation());
        IDENodeEditController.registerPropertyChangeOperation(new ContainerPathOperation());
    }

    /**
     * The node whose name and position define both paths; the listener below reads it on every
     * callback.
     */
    private final T node;
    /**
     * Both constructors register this listener on the node. As an instance initializer it runs
     * before node is assigned, which is harmless because node is only read when a callback
     * arrives.
     */
    private final IDENodeListener nodeListener = new IDENodeListener() {

        @Override
        public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
            // do nothing
        }

        @Override
        public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
            // do nothing
        }


        @Override
        public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
            // Only "name" changes matter here. The new path is the package path derived from this
            // node's root path plus this node's own name.
            if (event.getPropertyName().equals("name")) {
                // Walks from the node up to the root and turns that chain into the package path;
                // containerPath is left as it is here, and only javaClassNamePath moves.
                var pathToRoot = InternalIDEUtil.calcPathToRoot(node);
                IdentifierPath newContainerPath = InternalIDEUtil.buildAbsolutePackagePathFor(pathToRoot);
                javaClassNamePath = newContainerPath.append(node.getNodeName());
                node.firePropertyChangeEvent(context, PROPERTY_JAVA_CLASS_NAME, null, javaClassNamePath);
            }
        }

        @Override
        public NodeClassSet getSupportedNodeClasses() {
            // we want nodeChanged calls for all of our Containers
            return NodeClassSet.of(AbstractIDENode.class);
        }
    };
    /**
     * The full class name path, the package path followed by the node name. A new node starts with
     * just its name until a rename or updatePackagePaths recomputes it.
     */
    private IdentifierPath javaClassNamePath;
    /**
     * The package path of the node's container; it is NIL for a new node until updatePackagePaths
     * sets it.
     */
    private IdentifierPath containerPath;

    public JavaClassNameDelegate(T node) {

        this.node = node;

        javaClassNamePath = IdentifierPath.valueOf(node.getNodeName());
        containerPath = IdentifierPath.NIL;

        this.node.registerIDENodeListener(nodeListener);
    }

    /**
     * Restores both paths from a map written by fillInAdditionalProperties; a missing key leaves
     * the matching field null.
     */
    public JavaClassNameDelegate(T node, Map<String, Data> persistentRepresentation) {

        this.node = node;

        javaClassNamePath = (IdentifierPath)persistentRepresentation.get(PROPERTY_JAVA_CLASS_NAME);
        containerPath = (IdentifierPath)persistentRepresentation.get(PROPERTY_CONTAINER_PATH);
        this.node.registerIDENodeListener(nodeListener);
    }

    @Nullable
    public static IMDBSchemaNode getIMDBSchemaNode(AbstractIDENode node) {

        Object parent = node;
        while (parent != null) {
            IDENode casted = (IDENode)parent;
            if (casted instanceof IMDBSchemaNode) {
                return (IMDBSchemaNode)casted;
            } else {
                parent = casted.getParent();
            }
        }
        return null;
    }

    public String getClassName() {

        return javaClassNamePath.encode();
    }

    @Override
    public String getExpandedJavaClassName() {
        return getClassName();
    }

    public IdentifierPath getContainerPath() {

        return containerPath;
    }

    public void fillInAdditionalProperties(Map<String, Data> propertyMap) {

        propertyMap.put(PROPERTY_JAVA_CLASS_NAME, javaClassNamePath);
        propertyMap.put(PROPERTY_CONTAINER_PATH, containerPath);
    }

    /**
     * Reports an error for an empty class name, and for one that starts or ends with '.', such as
     * '.Orders' or 'Orders.'. The dot check only runs when the name isn't empty.
     */
    public void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {

        if (StringUtil.isEmpty(getClassName())) {

            result.error(UIText.DE("Bitte geben Sie einen JavaClassName an!"));
        } else if (getClassName().startsWith(".") || getClassName().endsWith(".")) {

            result.error(UIText.textDE("Ungültiger JavaClassName-Eintrag '%1', der Klassenname darf nicht mit '.' anfangen oder enden!")
                                    .param("%1", Text.safeValueOf(getClassName()))
                                    .build());
        }
    }

    /**
     * Recomputes the package path from the node's current position; when it equals the stored
     * container path, nothing changes and no events fire.
     */
    public void updatePackagePaths(IDEContext context) {

        var pathToRoot = InternalIDEUtil.calcPathToRoot(node);
        IdentifierPath parentPath = InternalIDEUtil.buildAbsolutePackagePathFor(pathToRoot);
        if (!Util.equals(containerPath, parentPath)) {

            containerPath = parentPath;
            // The container path event carries the value of ContainerPathOperation, which is the
            // new path with '_message' appended, not the raw path. containerPath is assigned first
            // so that the operation reads the new value through the node.
            IdentifierPath newValue = new ContainerPathOperation().getValue(context, node);
            node.firePropertyChangeEvent(context, PROPERTY_CONTAINER_PATH, null, newValue);

            // Rebuilt from the same parent path, so the class name path keeps matching the
            // container path after a move.
            javaClassNamePath = parentPath.append(node.getNodeName());
            node.firePropertyChangeEvent(context, PROPERTY_JAVA_CLASS_NAME, null, javaClassNamePath);
        }
    }

    /**
     * A pasted node inside an IMDB schema has its listener registration on that schema renewed,
     * removed and then added. Only a node outside any schema recomputes its paths here.
     */
    public void nodePasted(IDEContext context){

        IMDBSchemaNode targetIMDBSchema = node.getIMDBSchema();
        if (targetIMDBSchema != null) {
            targetIMDBSchema.deregisterIDENodeListener(node);
            targetIMDBSchema.registerIDENodeListener(node);
        } else {
            updatePackagePaths(context);
        }

    }

    IdentifierPath getJavaClassNamePath() {

        return javaClassNamePath;
    }

    /**
     * Exposes PROPERTY_JAVA_CLASS_NAME to the edit controller as read-only: reads go through the
     * node's delegate, and any write throws.
     */
    static class JavaClassNameOperation extends AbstractPropertyChangeOperation<JavaClassNameHolder, IdentifierPath> {

        @Override
        public String getPropertyName() {
            return PROPERTY_JAVA_CLASS_NAME;
        }

        @Override
        public IdentifierPath getValue(IDEContext context, JavaClassNameHolder nodeInstance) {
            return nodeInstance.getJavaClassNameDelegate().getJavaClassNamePath();
        }

        @Override
        protected boolean doSetValue(IDEContext context, JavaClassNameHolder nodeInstance, IdentifierPath oldValue,
                                     IdentifierPath newValue) {

            throw new UnsupportedOperationException("snh: changes for java class name are not allowed");
        }

    }

    /**
     * Read-only operation for PROPERTY_CONTAINER_PATH. Its value is the stored container path with
     * the identifier '_message' appended, so a container path [a, b] reads as [a, b, _message].
     */
    static class ContainerPathOperation extends AbstractPropertyChangeOperation<JavaClassNameHolder, IdentifierPath> {

        @Override
        public String getPropertyName() {
            return PROPERTY_CONTAINER_PATH;
        }

        @Override
        public IdentifierPath getValue(IDEContext context, JavaClassNameHolder nodeInstance) {
            return nodeInstance.getJavaClassNameDelegate().getContainerPath().append(Identifier.valueOf("_message"));
        }

        @Override
        protected boolean doSetValue(IDEContext context, JavaClassNameHolder nodeInstance, IdentifierPath oldValue,
                                     IdentifierPath newValue) {

            throw new UnsupportedOperationException("snh: changes for container path are not allowed");
        }

    }
}
