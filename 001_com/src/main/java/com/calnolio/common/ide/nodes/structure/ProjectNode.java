package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.NodeReferenceContainer;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeChangeFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;
import ln.base_data.text.IdentifierPath;

/**
 * IDE Node representing the root of an IDE project.
 */
public interface ProjectNode extends IDENode, PackageHolder {
    /**
     * Property of the package prefix of this project.
     */
    String PROPERTY_PROJECT_PACKAGE_PREFIX = "projectPackagePrefix";
    /**
     * Property for the language level of this project. 
     */
    String PROPERTY_PROJECT_LANGUAGE_LEVEL = "projectLanguageLevel";
    
    
    /**
     * Registers the package-prefix and language-level operations; the prefix getter reuses
     * getLocalPackagePath, which for a project is the prefix.
     */
    public static void registerPropertyChangeOperation() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new DefaultPropertyChangeOperation<>(
                    PROPERTY_PROJECT_PACKAGE_PREFIX, PackageHolder::getLocalPackagePath, 
                    (DefaultPropertyChangeOperation.ComplexWriteFunction<ProjectNode, IdentifierPath>) ProjectNode::setPackagePrefix),
            new ProjectLanguageLevelOperation());
    }
    
    
    /**
     * @return the UUIDs of all currently available modules in this project
     */
    Collection<UUID> getModuleUUIDs();
    
    /**
     * @return the module identified by UUID, if any
     */
    ModuleNode getModule(UUID uuid);

    /**
     * Returns the data dependent node container used for resolving node names
     */
    NodeResolver getNodeResolver();
    
    /**
     * Sets the node resolver used for converting names into {@link IDENode}s.
     */
    void setNodeResolver(NodeResolver nodeResolver);
    
    /**
     * @return the language level of this project
     */
    IDEVersion getLanguageLevel();
    
    /**
     * Sets the project language level of this project.
     */
    void setLanguageLevel(IDEVersion languageLevel);
    
    /**
     * @return the Java interface for this project
     */
    DynamicIDEJavaEnvironment getJavaEnvironment();
    
    /**
     * Sets the package prefix for this project.
     */
    void setPackagePrefix(IDEContext context, IdentifierPath newPrefix);
    
    /**
     * @return the {@link IDENodeChangeFacade} for this project
     */
    IDENodeChangeFacade getIDENodeChangeFacade();
    
    /**
     * Computes an up-to-date representation of module dependencies.
     * @return all {@link ModuleDependencyNode}s for the currently used modules
     */
    default Collection<ModuleDependencyNode> computeDependencies() {
        // One builder per module, keyed by module UUID, so incoming and outgoing references to the
        // same module land in one builder.
        Map<UUID, ModuleDependencyNode.ModuleDependencyBuilder> depMap = new HashMap<>();
        Map<UUID, ModuleContainer> containerMap = new HashMap<>();
        
        for (UUID moduleID : getModuleUUIDs()) {
            ModuleNode moduleNode = getModule(moduleID);
            // Each module name is recorded so build can map UUIDs to names.
            containerMap.put(moduleID, new ModuleContainer(moduleID, moduleNode.getName()));
            ModuleDependencyNode.ModuleDependencyBuilder builder = 
                    depMap.computeIfAbsent(moduleID, ModuleDependencyNode.ModuleDependencyBuilder::new);
            
            
            Iterator<IDENode> treeIterator = IDENode.getTreeIterator(moduleNode);
            while (treeIterator.hasNext()) {
                // Assumes every node in a module tree is an AbstractIDENode; anything else throws
                // ClassCastException.
                AbstractIDENode moduleSubNode = (AbstractIDENode) treeIterator.next();
                
                for (NodeReferenceContainer nodeReference : moduleSubNode.getNodeReferences()) {
                    UUID refID = nodeReference.getReferencedProjectID();
                    if (refID.equals(moduleID)) {
                        continue; // ignore inner module references
                    }
                    ModuleNode referredModule = getModule(refID);
                    if (referredModule == null) {
                        continue; // ignore references to nonexisting modules
                    }
                    
                    // Duplicate references from several nodes are passed on as-is; the builder
                    // decides how repeats are counted.
                    builder.addOutgoingReference(refID);
                    // Referenced modules get a builder even when not yet visited, so their
                    // incoming side is complete.
                    depMap.computeIfAbsent(refID, ModuleDependencyNode.ModuleDependencyBuilder::new).addIncomingReference(moduleID);
                }
            }
        }
        
        // Modules with no references still yield a dependency node, since each gets a builder
        // above.
        return depMap.values().stream()
                .map(builder -> builder.build(containerMap))
                .collect(Collectors.toSet());
    }
    
    
    
    /*** for IDENode overrides ***/
    
    @Override
    default boolean isDuplicateElementEnabled() {
        // A project root cannot be duplicated.
        return false;
    }
    
   /*** individual fields and functionalities ***/ 

    /* for the property 'language level' */ 
    
    class ProjectLanguageLevelOperation 
            extends AbstractPropertyChangeOperation<ProjectNode, IDEVersion> {

        @Override
        public String getPropertyName() {
            return PROPERTY_PROJECT_LANGUAGE_LEVEL;
        }

        @Override
        public IDEVersion getValue(IDEContext context, ProjectNode propertyHolder) {
            return propertyHolder.getLanguageLevel();
        }

        @Override
        protected boolean doSetValue(IDEContext context, ProjectNode propertyHolder, 
                IDEVersion oldValue, IDEVersion newValue) {
            propertyHolder.setLanguageLevel(newValue);
            // Compared by identity, which is enough for enum constants.
            boolean propertyChanged = oldValue != newValue;
            if (propertyChanged) {
                // all project sub-nodes require a new validation when the lang
                // level changes
                IDENode.getTreeIterator(propertyHolder)
                        .forEachRemaining(node -> context.getNodeManager().scheduleValidation(node));
                // The project node itself is scheduled too, in addition to its subtree.
                context.getNodeManager().scheduleValidation(propertyHolder);
            }
            return propertyChanged;
        }
    }
    
}
