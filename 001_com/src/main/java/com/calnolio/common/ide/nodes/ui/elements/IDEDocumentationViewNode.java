/*
 * A UI node that shows the content of one referenced description node (a documentation chapter) in
 * a dashboard, built by DocumentationBuilder with only the STANDARD look and feel. The reference
 * lives in a NodeReference that is saved and restored under PROPERTY_DOCUMENTATION_NODE and edited
 * through the registered DocumentationNodeReferenceOperation. As an IDENodeListener, the node sets
 * that property to null when the target node is killed and runs a key update when the target's key
 * changes. Validation reports an error until a chapter is chosen.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DocumentationViewNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDEDocumentationViewNodeConfigurationTab;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.field_and_table.DocumentationBuilder;
import calnolio.api.dashboard.configuration.DocumentationConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Die Dokumentationsansicht bezieht ihren Inhalt von der referenzierten Dokumentationsknoten und stellt ihn in einem Dashboard dar.
 */
public class IDEDocumentationViewNode extends
		AbstractLayoutableIDENode<DocumentationViewNodeLayoutConfiguration, DocumentationConfiguration.DocumentationLookAndFeelType, IDEDocumentationViewNode>
		implements IDENodeListener {

	/**
	 * Property key for the referenced chapter; the import constructor reads it,
	 * fillInAdditionalProperties writes it, and the reference operation edits it.
	 */
	public static final String PROPERTY_DOCUMENTATION_NODE = "propDocumentationViewDocumentationNode";

	/**
	 * Starts unset for nodes created through the first constructor, so doValidate reports an error
	 * until a chapter is selected.
	 */
	private final NodeReference<IDEDescriptionNode> documentationNodeReference = new NodeReference<>(this);

	/**
	 * New nodes get a default layout configuration and no chapter reference.
	 */
	public IDEDocumentationViewNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
		super(ideContext, configurationContainer, DocumentationViewNodeLayoutConfiguration::new);
	}

	public IDEDocumentationViewNode(ImportHandler importHandler, Map<String, Data> nodeProps) {
		super(importHandler, nodeProps, DocumentationViewNodeLayoutConfiguration::new);
		// Restores the reference from the UUID stored under PROPERTY_DOCUMENTATION_NODE, the same
		// key fillInAdditionalProperties writes, so saved nodes keep their chapter on import.
		documentationNodeReference.initByUUID(importHandler, nodeProps, PROPERTY_DOCUMENTATION_NODE, this);
	}

	/**
	 * Calls the parent registration first, then registers the general, configuration and
	 * description tabs for this node's meta info ID, plus the operation that lets the edit
	 * controller change the chapter reference.
	 */
	public static void initEditControllerProperties() {
		AbstractLayoutableIDENode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_DOCUMENTATION_VIEW_NODE,
				IDELayoutConfigurationGeneralTab.TAB_META_INFO,
				IDEDocumentationViewNodeConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
		IDENodeEditController.registerPropertyChangeOperation(new DocumentationNodeReferenceOperation());
	}

	@Override
	protected void doKill(IDEContext ideContext) {
		super.doKill(ideContext);
		// The property is set to null within the current action first, and only then is the
		// reference cleared against the node resolver.
		PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_DOCUMENTATION_NODE, null);
		documentationNodeReference.clear(ideContext.getExternalAccessManager().getNodeResolver());
	}

	@Override
	protected void fillInAdditionalProperties(@NotNull Map<String, Data> nodeProps) {
		super.fillInAdditionalProperties(nodeProps);
		// Adds the chapter reference to the exported properties after the parent's entries.
		documentationNodeReference.fillPropertiesMap(PROPERTY_DOCUMENTATION_NODE, nodeProps);
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(validationResult, externalAccessManager);

		// Only the presence of a reference is checked, not whether the referenced node still
		// resolves.
		if (!documentationNodeReference.isSet()) {
			validationResult.error(UIText.DE("Bitte wählen Sie ein Kapitel!"));
		}
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_DOCUMENTATION_VIEW_NODE;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.UI;
	}

	/**
	 * Built once and shared by every instance, since the set of description node classes never
	 * changes.
	 */
	private static final NodeClassSet descriptionNodeClasses = NodeClassSet.of(IDEDescriptionNode.class);

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Combines the parent's supported classes with description nodes, so this node also
		// accepts description nodes.
		return NodeClassSet.of(super.getSupportedNodeClasses(), descriptionNodeClasses);
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
		super.nodeKilled(ideContext, nodeKillContext);

		// Matches the killed node by its dashboard data key; only a match resets the chapter
		// property to null within the current action, and kills of other nodes leave it untouched.
		if (documentationNodeReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_DOCUMENTATION_NODE, null);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
		super.nodeKeyChanged(ideContext, nodeKeyChangeContext);

		// Only when the reference points to the old key is a NodeKeyUpdateAction run at once and
		// queued after the current action, so the stored reference follows the renamed node.
		if (documentationNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new NodeKeyUpdateAction(this, PROPERTY_DOCUMENTATION_NODE, nodeKeyChangeContext));
		}
	}

	@Override
	@NotNull
	public List<DocumentationConfiguration.DocumentationLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver resolver) {
		// STANDARD is the only look and feel this view offers, whatever the resolver holds.
		return Arrays.asList(DocumentationConfiguration.DocumentationLookAndFeelType.STANDARD);
	}

	@Override
	@NotNull
	public DashboardBuilder<? super DocumentationViewNodeLayoutConfiguration> getDashboardBuilder() {
		return new DocumentationBuilder();
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		// Limits the layout rows to alignment, size, caption and component visibility.
		return Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, RowKey.COMPONENT_VISIBILITY);
	}

	public IDEDescriptionNode getDocumentationNode(NodeResolver resolver) {
		// Resolves the reference through the given resolver on every call.
		return documentationNodeReference.getNode(resolver);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Inner Classes
	//-----------------------------------------------------------------------------------------------------------------

	private static class DocumentationNodeReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<
			IDEDocumentationViewNode, IDEDescriptionNode> {

		DocumentationNodeReferenceOperation() {
			super(PROPERTY_DOCUMENTATION_NODE);
		}

		@Override
		public NodeReference<IDEDescriptionNode> getNodeReference(NodeResolver resolver,
				IDEDocumentationViewNode editedNode) {
			// Hands out the node's own reference field, so the generic operation changes it in
			// place.
			return editedNode.documentationNodeReference;
		}
	}
}
