/*
 * Models a dashboard period chooser as an IDE node. It holds five references to field nodes and a
 * Bool that picks the period source: a start/end interval of posting-period fields, or a single
 * time-level field from the FI data model. The second constructor reads the references and the
 * flag from an import map, and fillInAdditionalProperties writes them back under the same keys.
 * doValidate checks that the referenced fields suit the active mode, and nodeKilled and
 * nodeKeyChanged keep the references in step when referenced fields are removed or re-keyed. The
 * nested change operation switches modes and clears the references of the mode being left.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.PeriodNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.IDEPeriodChooserNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.time.financial.PostingPeriod;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.PeriodChooserBuilder;
import calnolio.api.dashboard.configuration.PeriodConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;

/**
 * Layout node typed on its layout configuration, its look-and-feel enum and itself; the dashboard
 * output comes from PeriodChooserBuilder.
 */
public class IDEPeriodChooserNode
	extends AbstractLayoutableIDENode<PeriodNodeLayoutConfiguration, PeriodConfiguration.PeriodLookAndFeelType, IDEPeriodChooserNode> {

	/** propertyStartPeriodNode */
	public static final String PROPERTY_START_PERIOD_NODE = "propertyStartPeriodNode";
	/** propertyEndPeriodNode */
	public static final String PROPERTY_END_PERIOD_NODE = "propertyEndPeriodNode";
	/** propertyDataAreaNode */
	public static final String PROPERTY_TIME_LEVEL_NODE = "propertyDataAreaNode";
	/** propSaveStartPeriodNode */
	public static final String PROPERTY_SAVE_START_PERIOD_NODE = "propSaveStartPeriodNode";
	/** propSaveEndPeriodNode */
	public static final String PROPERTY_SAVE_END_PERIOD_NODE = "propSaveEndPeriodNode";
	/** propSourceIsDataArea */
	public static final String PROPERTY_SOURCE_IS_DATA_AREA = "propSourceIsDataArea";

	/**
	 * Fixed list of layout rows returned by getRowBuilderList; it is unmodifiable, so the one
	 * shared static instance cannot be changed by any caller.
	 */
	private static final List<RowBuilder> ROW_BUILDERS =
		Collections.unmodifiableList(Arrays.asList(
			RowKey.ALIGNMENT, RowKey.SIZE, RowKey.TITLE, RowKey.CAPTION, RowKey.TOOLTIP, RowKey.COMPONENT_VISIBILITY, RowKey.COMPONENT_USABILITY)
		);

	/**
	 * Each reference is created with this node as owner and stays empty until the import
	 * constructor or an edit operation fills it.
	 */
	private NodeReference<IDEFieldNode> startPeriodNode = new NodeReference<>(this);
	private NodeReference<IDEFieldNode> endPeriodNode = new NodeReference<>(this);
	private NodeReference<IDEFieldNode> timeLevelNode = new NodeReference<>(this);
	private NodeReference<IDEFieldNode> saveStartPeriodNode = new NodeReference<>(this);
	private NodeReference<IDEFieldNode> saveEndPeriodNode = new NodeReference<>(this);
	/**
	 * TRUE selects time-level mode (timeLevelNode is used), FALSE selects interval mode
	 * (startPeriodNode and endPeriodNode are used); the two save references apply in both modes.
	 */
	private Bool sourceIsDataArea;

	/**
	 * Constructor for a newly created node; the layout configuration is made fresh through
	 * PeriodNodeLayoutConfiguration::new.
	 */
	public IDEPeriodChooserNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfigurationContainer) {
		super(ideContext, newNodeConfigurationContainer, PeriodNodeLayoutConfiguration::new);
		// New nodes start in interval mode.
		sourceIsDataArea = Bool.FALSE;
	}

	/**
	 * Constructor used when loading saved data; the explicit cast picks the importer overload of
	 * the super constructor for the method reference.
	 */
	public IDEPeriodChooserNode(ImportHandler importHandler, Map<String, Data> mapOfData) {
		super(
			importHandler,
			mapOfData,
			(AbstractLayoutableIDENode.LayoutConfigurationImporter<PeriodNodeLayoutConfiguration, PeriodConfiguration.PeriodLookAndFeelType, IDEPeriodChooserNode>)
				PeriodNodeLayoutConfiguration::new
		);
		// A map without this key loads in interval mode; the cast expects the stored value to be a
		// Bool.
		this.sourceIsDataArea = (Bool) mapOfData.getOrDefault(PROPERTY_SOURCE_IS_DATA_AREA, Bool.FALSE);
		// The keys used here must match those written in fillInAdditionalProperties, or saved
		// references are lost on reload.
		startPeriodNode.initByUUID(importHandler, mapOfData, PROPERTY_START_PERIOD_NODE, this);
		endPeriodNode.initByUUID(importHandler, mapOfData, PROPERTY_END_PERIOD_NODE, this);
		timeLevelNode.initByUUID(importHandler, mapOfData, PROPERTY_TIME_LEVEL_NODE, this);
		saveStartPeriodNode.initByUUID(importHandler, mapOfData, PROPERTY_SAVE_START_PERIOD_NODE, this);
		saveEndPeriodNode.initByUUID(importHandler, mapOfData, PROPERTY_SAVE_END_PERIOD_NODE, this);
	}

	/**
	 * Static registration with the edit controller: tabs for this node type and the operations
	 * that apply property changes by key.
	 */
	public static void initEditControllerProperties() {
		AbstractLayoutableIDENode.initEditControllerProperties();

		// Registers the general layout tab, the period chooser configuration tab and the
		// description tab for this node type.
		IDENodeEditController.registerTabMetaInfos(
			IDENodeMetaInfo.NODE_ID_PERIOD_CHOOSER_NODE,
			IDELayoutConfigurationGeneralTab.TAB_META_INFO,
			IDEPeriodChooserNodeConfigurationTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO
		);

		// The five reference properties each get a generic operation that maps the key to its
		// NodeReference field; the Bool flag gets the custom operation so that changing it also
		// clears references.
		IDENodeEditController.registerPropertyChangeOperation(
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_START_PERIOD_NODE, (IDEPeriodChooserNode node) -> node.startPeriodNode),
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_END_PERIOD_NODE, node -> ((IDEPeriodChooserNode) node).endPeriodNode),
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_TIME_LEVEL_NODE, node -> ((IDEPeriodChooserNode) node).timeLevelNode),
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_SAVE_START_PERIOD_NODE, node -> ((IDEPeriodChooserNode) node).saveStartPeriodNode),
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_SAVE_END_PERIOD_NODE, node -> ((IDEPeriodChooserNode) node).saveEndPeriodNode),
			new SourceIsDataAreaChangeOperation()
		);
	}

	@Override
	@NotNull
	public List<PeriodConfiguration.PeriodLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
		// Only the STANDARD look and feel is offered, whatever the resolver holds.
		return Collections.singletonList(PeriodConfiguration.PeriodLookAndFeelType.STANDARD);
	}

	@Override
	@NotNull
	public DashboardBuilder<? super PeriodNodeLayoutConfiguration> getDashboardBuilder() {
		return new PeriodChooserBuilder();
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		return ROW_BUILDERS;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_PERIOD_CHOOSER_NODE;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.UI;
	}

	/**
	 * True only for an IDEFieldNode whose base data type is PostingPeriod.TYPE; null or any other
	 * node type fails the instanceof check and yields false.
	 */
	public static boolean isPostingPeriodField(IDENode refNode) {
		return (
			refNode instanceof IDEFieldNode &&
			((IDEFieldNode) refNode).getDataTypeBuilder().getBaseDataType().equals(PostingPeriod.TYPE));
	}

	/**
	 * Needs three things at once: an IDEFieldNode, the FI_DataModel value source and the
	 * TimelevelURI category. A null category yields false through the Optional instead of
	 * throwing.
	 */
	public static boolean isTimeLevelField(IDENode refNode) {
		return (
			refNode instanceof IDEFieldNode &&
			((IDEFieldNode) refNode).getSelectedValueSourceType().equals(ValueSourceType.FI_DataModel) &&
			Optional.ofNullable(((IDEFieldNode) refNode).getValueSourceConfiguration().getFICategory())
				.map(category -> category.equals(FICategory.TimelevelURI)).orElse(false));
	}

	/**
	 * Returns the sourceIsDataArea flag itself; TRUE means time-level mode.
	 */
	public Bool periodSourceIsTimeLevel() {
		return sourceIsDataArea;
	}

	/**
	 * A new key is built from the reference on each call, so it reflects the current target.
	 */
	public DashboardDataKey getStartPeriodKey() {
		return this.startPeriodNode.createDashboardDataKey();
	}

	public DashboardDataKey getEndPeriodKey() {
		return this.endPeriodNode.createDashboardDataKey();
	}

	public DashboardDataKey getTimeLevelKey() {
		return this.timeLevelNode.createDashboardDataKey();
	}

	public DashboardDataKey getSaveStartPeriodKey() {
		return this.saveStartPeriodNode.createDashboardDataKey();
	}

	public DashboardDataKey getSaveEndPeriodKey() {
		return this.saveEndPeriodNode.createDashboardDataKey();
	}

	@Override
	protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertiesMap) {
		// Base properties first, then the flag and the five references under the keys the import
		// constructor reads.
		super.fillInAdditionalProperties(propertiesMap);

		propertiesMap.put(PROPERTY_SOURCE_IS_DATA_AREA, sourceIsDataArea);
		startPeriodNode.fillPropertiesMap(PROPERTY_START_PERIOD_NODE, propertiesMap);
		endPeriodNode.fillPropertiesMap(PROPERTY_END_PERIOD_NODE, propertiesMap);
		timeLevelNode.fillPropertiesMap(PROPERTY_TIME_LEVEL_NODE, propertiesMap);
		saveStartPeriodNode.fillPropertiesMap(PROPERTY_SAVE_START_PERIOD_NODE, propertiesMap);
		saveEndPeriodNode.fillPropertiesMap(PROPERTY_SAVE_END_PERIOD_NODE, propertiesMap);
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		// Adds errors to validationResult and never stops early, so one pass can report up to
		// three errors.
		super.doValidate(validationResult, externalAccessManager);

		// References are stored as keys and resolved through this resolver; an unresolved key
		// returns null, which counts as invalid.
		NodeResolver nodeResolver = externalAccessManager.getNodeResolver();

		IDEFieldNode refNode;
		IDEFieldNode endRefNode;

		// Only the active mode is checked. In time-level mode the time-level field must exist and
		// pass isTimeLevelField. In interval mode both start and end must be posting-period
		// fields. Short-circuiting means endRefNode is only resolved once start has passed, and a
		// bad start plus a bad end still give a single error.
		if (sourceIsDataArea.isTrue() &&
			((refNode = timeLevelNode.getNode(nodeResolver)) == null || !IDEPeriodChooserNode.isTimeLevelField(refNode))) {
			validationResult.error(UIText.DE("Bitte wählen Sie für 'Auswahl Datenebene' ein Feld mit der Werteherkunft 'Auswahl aus Datenmodell' und der Kategorie 'Datenebene'!"));
		} else if (sourceIsDataArea.isFalse() &&
			((refNode = startPeriodNode.getNode(nodeResolver)) == null || !IDEPeriodChooserNode.isPostingPeriodField(refNode) ||
			(endRefNode = endPeriodNode.getNode(nodeResolver)) == null || !IDEPeriodChooserNode.isPostingPeriodField(endRefNode))) {
			validationResult.error(UIText.DE("Bitte wählen Sie für 'Intervall' Felder vom Typ 'Buchungsperiode'!"));
		}

		// The save fields are checked in both modes; the same short-circuit rule gives one error
		// even if both are wrong.
		if (((refNode = saveStartPeriodNode.getNode(nodeResolver)) == null || !IDEPeriodChooserNode.isPostingPeriodField(refNode) ||
			(endRefNode = saveEndPeriodNode.getNode(nodeResolver)) == null || !IDEPeriodChooserNode.isPostingPeriodField(endRefNode))) {
			validationResult.error(UIText.DE("Bitte wählen Sie im Bereich 'Auswahl speichern' Felder vom Typ 'Buchungsperiode'!"));
		}
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext killNodeContext) {
		// For each of the five references that points at the removed node's data key, the matching
		// property is set to null.
		super.nodeKilled(ideContext, killNodeContext);
		DashboardDataKey dataKey = killNodeContext.getDashboardDataKey();

		// Each reference is checked on its own, so a field used as both start and save-start is
		// cleared in both places.
		firePropertyChangeIfReferenced(ideContext, startPeriodNode, dataKey, PROPERTY_START_PERIOD_NODE);
		firePropertyChangeIfReferenced(ideContext, endPeriodNode, dataKey, PROPERTY_END_PERIOD_NODE);
		firePropertyChangeIfReferenced(ideContext, timeLevelNode, dataKey, PROPERTY_TIME_LEVEL_NODE);
		firePropertyChangeIfReferenced(ideContext, saveStartPeriodNode, dataKey, PROPERTY_SAVE_START_PERIOD_NODE);
		firePropertyChangeIfReferenced(ideContext, saveEndPeriodNode, dataKey, PROPERTY_SAVE_END_PERIOD_NODE);
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(ideContext, keyChangeContext);

		// For each reference that held the old key, a NodeKeyUpdateAction updates it. Running with
		// executeNowUndoAfterCurrentAction ties each update into the undo of the key change that
		// caused it.
		if (startPeriodNode.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this, PROPERTY_START_PERIOD_NODE, keyChangeContext));
		}

		if (endPeriodNode.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this, PROPERTY_END_PERIOD_NODE, keyChangeContext));
		}

		if (timeLevelNode.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this, PROPERTY_TIME_LEVEL_NODE, keyChangeContext));
		}

		if (saveStartPeriodNode.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this, PROPERTY_SAVE_START_PERIOD_NODE, keyChangeContext));
		}

		if (saveEndPeriodNode.pointsToNode(keyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this, PROPERTY_SAVE_END_PERIOD_NODE, keyChangeContext));
		}
	}

	/**
	 * Clears the property through PropertyChangeAction inside the current action, so undoing the
	 * removal also restores the reference.
	 */
	private void firePropertyChangeIfReferenced(IDEContext ideContext, NodeReference<IDEFieldNode> nodeRef, DashboardDataKey dataKey, String propertyName) {
		if (nodeRef.pointsToNode(dataKey)) {
			PropertyChangeAction.executeWithCurrentAction(ideContext, this, propertyName, null);
		}
	}

	/**
	 * Change operation for the source flag; when the flag changes, it also clears the references
	 * that the new mode no longer shows.
	 */
	private static class SourceIsDataAreaChangeOperation
		extends AbstractPropertyChangeOperation<IDEPeriodChooserNode, Bool> {

		@Override
		protected boolean doSetValue(IDEContext ideContext, IDEPeriodChooserNode node, Bool oldVal, Bool newVal) {
			// Setting the same Bool object again does nothing and reports no change.
			if (newVal != oldVal) {
				// clean up references to hidden fields (start or end period, data level or data area)
				node.sourceIsDataArea = newVal;

				// The flag is assigned first, so this reads the new value. Example: FALSE→TRUE
				// clears start and end and keeps the time-level reference; TRUE→FALSE clears only
				// the time-level reference. The save references are never touched.
				if (node.periodSourceIsTimeLevel().isTrue()) {
					PropertyChangeAction.executeWithCurrentAction(ideContext, node, PROPERTY_START_PERIOD_NODE, null);
					PropertyChangeAction.executeWithCurrentAction(ideContext, node, PROPERTY_END_PERIOD_NODE, null);
				} else {
					PropertyChangeAction.executeWithCurrentAction(ideContext, node, PROPERTY_TIME_LEVEL_NODE, null);
				}

				// Returning true reports that the value changed.
				return true;
			}

			return false;
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_SOURCE_IS_DATA_AREA;
		}

		@Override
		public Bool getValue(IDEContext ideContext, IDEPeriodChooserNode node) {
			// Reads the same flag that doSetValue writes.
			return node.periodSourceIsTimeLevel();
		}
	}
}
