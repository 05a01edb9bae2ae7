/*
 * Defines an IDE node for a stylesheet program that holds a help configuration and a single
 * reference to a stylesheet node. A new node starts with the STYLE_SHEET deployment class, and an
 * imported one restores the reference by UUID from its properties map. The reference is edited
 * through a generic operation registered in initEditControllerProperties. When the referenced node
 * is killed, the property is cleared, and when it is rekeyed, the key is updated. run does
 * nothing, getResourceModules is empty, and validation only requires that a stylesheet is chosen.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.apps.AppDeploymentClassProperty;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.style.StyleSheetNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.mainclasses.StyleSheetMainClassConfigurationTab;
import com.calnolio.common.ide.sections.mainclasses.rowbuilder.MainClassRowKey;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;

public class StyleSheetMainClass extends AbstractMainClass {
    /**
     * The key string differs from the constant's name; it is used both for the change operation
     * and for reading and writing the reference in the properties map.
     */
    public static final String PROPERTY_STYLE_SHEET_NODE = "styleSheetEntryChipStyleSheetNode";
    private final NodeReference<StyleSheetNode> styleSheetNodeReference = new NodeReference<>(this);
    private final HelpConfiguration<StyleSheetMainClass> helpConfiguration;

    public StyleSheetMainClass(IDEContext context, NewNodeConfigurationContainer nodeContainer) {
        // New nodes are given the STYLE_SHEET deployment class; imported nodes get theirs from the
        // superclass reading the properties map.
        super(context, nodeContainer, new AppDeploymentClassProperty(AppDeploymentClass.STYLE_SHEET));
        this.helpConfiguration = new HelpConfiguration<>(this);
    }

    public StyleSheetMainClass(ImportHandler importHandler,
            Map<String, Data> propertiesMap) {
        super(importHandler, propertiesMap);
        this.helpConfiguration = new HelpConfiguration<>(importHandler, this, propertiesMap);
        styleSheetNodeReference.initByUUID(importHandler, propertiesMap, PROPERTY_STYLE_SHEET_NODE, this);
    }

    public static void initEditControllerProperties() {
        AbstractMainClass.initEditControllerProperties();

        // Builds the reference operation from a lambda that returns the field, instead of a
        // dedicated operation subclass.
        IDENodeEditController.registerPropertyChangeOperation(
                AbstractNodeReferencePropertyChangeOperation.create(
                        PROPERTY_STYLE_SHEET_NODE, (StyleSheetMainClass ssmc) -> ssmc.styleSheetNodeReference));

        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_STYLE_SHEET_MAIN_CLASS,
                        StyleSheetMainClassConfigurationTab.TAB_META_INFO,
                        (c, m) -> new DefaultRowBuilderTab(c, m, UIText.DE("Stylesheet"),
                                Collections.singletonList(MainClassRowKey.STYLE_SHEET)),
                        IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public HelpConfiguration getHelpConfiguration() {
        return helpConfiguration;
    }

    @Override
    public ProgramType getProgramType() {
        return ProgramType.STYLE_SHEET;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STYLE_SHEET_MAIN_CLASS;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    /**
     * Builds a new set holding only the stylesheet node class on each call.
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(StyleSheetNode.class);
    }

    /**
     * Clears the stylesheet property to null through the current action when the killed node is
     * the referenced one; otherwise nothing changes.
     */
    @Override
    public void nodeKilled(final IDEContext context, final IDENodeKillContext nodeKillContext) {
        if (styleSheetNodeReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_STYLE_SHEET_NODE, null);
        }
    }

    /**
     * Matches on the old key, which the reference still holds, and queues a NodeKeyUpdateAction
     * for the stylesheet property.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        if (styleSheetNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new NodeKeyUpdateAction(this, PROPERTY_STYLE_SHEET_NODE, nodeKeyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
    }

    /**
     * Running a stylesheet program executes nothing.
     */
    @Override
    public void run(IDEExecutionContext context, ProcessLogger logger, @NotNull NodeResolver nodeResolver)
            throws ScriptExecutionException {

    }

    /**
     * Always returns an empty iterable.
     */
    public ObjectIterable<? extends ResourceModule> getResourceModules() {
        return ObjectIterable.of();
    }

    public StyleSheetNode getStyleSheetNode(final NodeResolver nodeResolver) {
        return styleSheetNodeReference.getNode(nodeResolver);
    }

    /**
     * Killing this node needs no extra cleanup here.
     */
    @Override
    protected void doKill(IDEContext context) {
    }

    /**
     * Writes the help settings and the stylesheet reference under the key that the import
     * constructor reads.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertiesMap) {
        super.fillInAdditionalProperties(propertiesMap);
        helpConfiguration.fillPropertiesMap(propertiesMap);
        styleSheetNodeReference.fillPropertiesMap(PROPERTY_STYLE_SHEET_NODE, propertiesMap);
    }

    /**
     * Adds an error ("please choose a stylesheet") when no stylesheet reference is set.
     */
    @Override
    protected void doValidate(ValidationResult validationResult,
            IDEExternalAccessManager externalAccess) {
        super.doValidate(validationResult, externalAccess);
        if (!styleSheetNodeReference.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie ein Stylesheet!"));
        }
    }
}
