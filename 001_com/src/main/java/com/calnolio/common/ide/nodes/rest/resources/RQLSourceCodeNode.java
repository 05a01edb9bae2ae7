/*
 * Declares what a REST resource node with attached Java source must provide: compilation units
 * built from a resource definition root, clearing and updating compiler messages, its Java class
 * references and its descendant nodes of the same kind. CompilerMessagesReadOperation exposes the
 * compiler messages to the edit controller as a read-only transient property, and
 * registerPropertyChangeOperation hands that operation to the controller.
 */
package com.calnolio.common.ide.nodes.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.PropertyChangeOperation;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.Collection;
import java.util.List;

import calnolio.api.rest.contract.ResourceDefinitionRoot;

/**
 * Interface for a rest resource node which has associated source code.
 */
public interface RQLSourceCodeNode
extends IDENode
{
    /**
     * Property name under which the node's Java class list is stored.
     */
    public String PROPERTY_JAVA_CLASS_LIST = "propertyJavaClassList";



    /**
     * Transient property name under which the compiler messages are read;
     * CompilerMessagesReadOperation reports it.
     */
    public String TRANSIENT_PROPERTY_COMPILER_MESSAGES = "transientPropertySourceCodeCompilerMessages";



    List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot aRoot);

    void clearCompilerMessages(JavaSourceCodeHolder.NotificationHelper aNotificationHelper);

    void updateCompilerMessages(CompilationResult aCompilationResult, JavaSourceCodeHolder.NotificationHelper aNotificationHelper);

    List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes();

    Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver aNodeResolver);
    
    List<CompilerMessage> getCompilerMessages();



    /**
     * Passes a new CompilerMessagesReadOperation to ensurePropertyChangeOperation.
     */
    public static void registerPropertyChangeOperation()
    {
        IDENodeEditController.ensurePropertyChangeOperation(new CompilerMessagesReadOperation());
    }



    /**
     * The private constructor means instances are created only inside this interface, as
     * registerPropertyChangeOperation does.
     */
    static class CompilerMessagesReadOperation
    implements PropertyChangeOperation<RQLSourceCodeNode, List<CompilerMessage>>
    {
        private CompilerMessagesReadOperation()
        {
            //Nothing to do.
        }

        @Override
        public String getPropertyName()
        {
            return TRANSIENT_PROPERTY_COMPILER_MESSAGES;
        }

        /**
         * Reads the messages directly from the node's getCompilerMessages.
         */
        @Override
        public List<CompilerMessage> getValue(IDEContext aIDEContext, RQLSourceCodeNode aModelNode)
        {
            return aModelNode.getCompilerMessages();
        }

        /**
         * Ignores the new value and returns false on every call, matching isReadOnlyProperty
         * returning true.
         */
        @Override
        public boolean setValue(IDEContext aIDEContext, RQLSourceCodeNode aModelNode, List<CompilerMessage> aNewValue)
        {
            return false;
        }

        @Override
        public boolean isReadOnlyProperty()
        {
            return true;
        }
    }
}
