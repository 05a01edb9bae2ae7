/*
 * Models a module in the IDE node tree and holds its language level and a read-only flag. A new
 * module takes the current IDE version and is writable. An imported module reads both values from
 * import data, falling back to the same defaults, and fillInAdditionalProperties writes them back
 * under the same keys. initEditControllerProperties registers the language-level property, its
 * change operation and the module's tabs. That operation stores the new level and, when it
 * differs, schedules revalidation of the module's sub-tree and of the project node.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * IDE node representing a module.
 */
public class ModuleNode extends AbstractIDENode implements RowBuilderConfigIDENode {
    /**
     * Property for the language level of the module.
     */
    public static final String PROPERTY_MODULE_LANGUAGE_LEVEL = "moduleLanguageLevel";
    /**
     * Key under which the read-only flag is exported and imported.
     */
    public static final String PROPERTY_MODULE_READ_ONLY = "moduleReadOnly";
    
    /**
     * One shared unmodifiable list serves every instance and is returned directly by
     * getRowBuilderList, so callers cannot alter it; its single row builder edits the language
     * level.
     */
    private static final List<RowBuilder> rowBuilders = 
            Collections.unmodifiableList(Arrays.asList(
                    new LanguageLevelRowBuilder(PROPERTY_MODULE_LANGUAGE_LEVEL)));

    private IDEVersion languageLevel;
    /**
     * Checked by isWritable; when it is true, the module refuses edits in any context.
     */
    private Bool readOnly;
    
    
    /**
     * Creates a new module node with the given configuration.
     */
    public ModuleNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
        
        // Defaults for a freshly created module: the current IDE version, and not read-only.
        languageLevel = IDEVersion.getCurrentVersion();
        readOnly = Bool.FALSE;
    }

    /**
     * Constructs a new module node using the given import contents.
     */
    public ModuleNode(ImportHandler importHandler, Map<String, Data> importElements) {
        super(importHandler, importElements);
        
        // A missing language level yields NIL and falls back to the current version; otherwise the
        // stored name, written by export via name(), is turned back into a version.
        Name langLevel = PropertyData.get(Name.TYPE, importElements, PROPERTY_MODULE_LANGUAGE_LEVEL);
        this.languageLevel = langLevel.isNIL() 
                ? IDEVersion.getCurrentVersion() : IDEVersion.valueOf(langLevel.stringValue());
        // Import data without the key imports as writable.
        this.readOnly = PropertyData.getOrDefault(Bool.TYPE, importElements, PROPERTY_MODULE_READ_ONLY, Bool.FALSE);
    }

    public static void initEditControllerProperties() {
        // Registers the language-level property and its operation so that edits go through
        // ModuleLanguageLevelOperation.
        IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_MODULE_LANGUAGE_LEVEL));
        IDENodeEditController.registerPropertyChangeOperation(new ModuleLanguageLevelOperation());
        ActivatableIDENode.registerPropertyChangeOperation();
        // Attaches the row-builder tab and the description tab to module nodes.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MODULE_NODE,
                DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }
    
    /*** for IDENode overrides ***/
    
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MODULE_NODE;
    }
    
    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.MODULE;
    }

    
    /*** for ValidatableIDENode overrides ***/
    
    @Override
    public boolean isValidationPossible() {
        // Module configuration validation is always possible.
        return true;
    }

    /*** for RowBuilderConfigIDENode overrides ***/
    
    public IDEVersion getLanguageLevel() {
        return languageLevel;
    }
    
    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    /*** for IDENode overrides ***/

    @Override
    public boolean isWritable(IDEContext context) {
        // Either a read-only context or the module's own flag is enough to make the node
        // non-writable.
        return !isReadOnlyIDEContext(context) && readOnly.isFalse();
    }

    @Override
    public boolean inUse() {
        return true;
    }
    
    /*** for AbstractIDENode overrides ***/

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> exportElements) {
        // Stored as a Name holding the version's name, which is the form the import constructor
        // parses.
        exportElements.put(PROPERTY_MODULE_LANGUAGE_LEVEL, Name.valueOf(languageLevel.name()));
        exportElements.put(PROPERTY_MODULE_READ_ONLY, readOnly);
    }

    @Override
    protected void doKill(IDEContext context) { }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager iDEExternalAccessManager) { }
    
    /*** individual fields and functionalities ***/
    
    
    /**
     * Sets the module language level of this module.
     */
    protected void setLanguageLevel(IDEVersion languageLevel) {
        // Assigns only; revalidation is triggered by ModuleLanguageLevelOperation, not here.
        this.languageLevel = languageLevel;
    }
    
    private static class ModuleLanguageLevelOperation 
            extends AbstractPropertyChangeOperation<ModuleNode, IDEVersion> {

        @Override
        public String getPropertyName() {
            return PROPERTY_MODULE_LANGUAGE_LEVEL;
        }

        @Override
        public IDEVersion getValue(IDEContext context, ModuleNode propertyHolder) {
            return propertyHolder.languageLevel;
        }

        @Override
        protected boolean doSetValue(IDEContext context, ModuleNode propertyHolder, 
                IDEVersion oldValue, IDEVersion newValue) {
            // The value is stored even when unchanged, and the return value reports whether
            // anything changed.
            propertyHolder.setLanguageLevel(newValue);
            // Versions are compared by reference, so two distinct but equal instances count as a
            // change.
            boolean propertyChanged = oldValue != newValue;
            if (propertyChanged) {
                // all IDENodes and project node require a new validation when the module lang
                // level changes
                IDENode.getTreeIterator(propertyHolder)
                        .forEachRemaining(node -> context.getNodeManager().scheduleValidation(node));
                // The project node is queued separately because it sits above the module and is
                // not reached by the module's tree iterator.
                context.getNodeManager().scheduleValidation(propertyHolder.getProjectNode());
            }
            return propertyChanged;
        }
    }
}
