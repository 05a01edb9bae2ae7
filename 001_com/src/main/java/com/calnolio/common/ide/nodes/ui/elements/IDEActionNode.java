/*
 * An IDE node for a dashboard action element that pairs an action type with an action
 * configuration built for that type. A new node starts as EXECUTE_TASK and builds its
 * configuration from the type's builder. An imported node reads the type from the
 * "keySelectedActionType" entry and has the type's restorer rebuild the configuration from the
 * same data map. fillInAdditionalProperties writes that entry and the configuration's own entries
 * back, so export and import mirror each other. Validation and translation run the superclass step
 * first and then pass the node to the configuration.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.FileDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.URLDataContainer;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ActionNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.layoutingrows.TextRowBuilder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDEActionConfigurationTab;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.ActionBuilder;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.ActionConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class IDEActionNode
		extends AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionConfiguration.ActionLookAndFeelType, IDEActionNode>
		implements NodeConfigurationHolder<IDEActionConfiguration>, ActionNode {
	/**
	 * Rows for a standalone action: alignment, size, caption, tooltip, a text choice (element
	 * name, individual text or reference), then visibility and usability.
	 */
	private static final List<RowBuilder> defaultRowBuilders = Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE,
			RowKey.CAPTION, RowKey.TOOLTIP,
			new TextRowBuilder("keyActionTextType", "keyActionIndividualText",
					"keyActiontextReference", Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL,
							TextType.REFERENCE)),
			RowKey.COMPONENT_VISIBILITY,
			RowKey.COMPONENT_USABILITY);
	/**
	 * Reduced rows for an action inside a menu: no alignment, size or caption rows, and usability
	 * comes before visibility.
	 */
	private static final List<RowBuilder> menuRowBuilders = Arrays.asList(RowKey.TOOLTIP,
			new TextRowBuilder("keyActionTextType", "keyActionIndividualText",
					"keyActiontextReference", Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL,
							TextType.REFERENCE)),
			RowKey.COMPONENT_USABILITY,
			RowKey.COMPONENT_VISIBILITY);

	/**
	 * The two setters below replace type and configuration independently, and neither rebuilds the
	 * other.
	 */
	private ActionType actionType = ActionType.EXECUTE_TASK;
	private IDEActionConfiguration actionConfiguration;

	public IDEActionNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
		// create layout configuration
		super(ideContext, configurationContainer, ActionNodeLayoutConfiguration::new);
		// The configuration below is built for this type, and the builder receives this node, so
		// the superclass constructor has already run.
		actionType = ActionType.EXECUTE_TASK;
		actionConfiguration = actionType.getConfigurationBuilder().build(this);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IDEActionNode(ImportHandler importHandler, Map<String, Data> dataMap) {
		super(importHandler, dataMap, ActionNodeLayoutConfiguration::new);

		// Reads the entry written by fillInAdditionalProperties; the cast requires that entry to
		// be Text.
		actionType = ActionType.readValue((Text) dataMap.get("keySelectedActionType"));
		// The restorer belongs to the type just read and takes its own entries from the same data
		// map.
		actionConfiguration = actionType.getConfigurationRestorer().restore(this, importHandler, dataMap);
	}

	/**
	 * Registers the tabs and property operations of this node
	 */
	public static void initEditControllerProperties() {
		// Inherited operations are registered first, then the tabs in order: action configuration,
		// general layout, description.
		AbstractLayoutableIDENode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_ACTION_NODE,
				IDEActionConfigurationTab.TAB_META_INFO, IDELayoutConfigurationGeneralTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
		ActionNode.registerActionNodeOperations();
		URLDataContainer.registerPropertyChangeOperation();
		FileDataContainer.registerPropertyChangeOperations();
	}

	@Override
	@NotNull
	public List<ActionConfiguration.ActionLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
		// Every look-and-feel value is offered, whatever the resolver.
		return Arrays.asList(ActionConfiguration.ActionLookAndFeelType.values());
	}

	@Override
	public TextConfiguration getTextConfiguration() {
		return getLayoutConfiguration().getTextConfiguration();
	}
	
	/**
	 * Returns the row builders, a reduced list when the node lies inside a menu
	 * 
	 * @return Row builders
	 */
	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		// A menu ancestor switches to the shorter menu rows.
		if (hasAncestorOfClass(IDEMenuNode.class)) {
			return menuRowBuilders;
		}
		return defaultRowBuilders;
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_IDE_ACTION_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType() {
		return NodeClassType.UI;
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@NotNull
	@Override
	public DashboardBuilder<ActionConfiguration> getDashboardBuilder() {
		// A new builder is returned on each call.
		return (DashboardBuilder) new ActionBuilder();
	}

	@SuppressWarnings("unchecked")
	@Override
	public IDEActionConfiguration getNodeConfiguration() {
		return actionConfiguration;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Adds the placeholder node classes to those the superclass supports.
		return NodeClassSet.of(super.getSupportedNodeClasses(), PlaceholderSupport.SUPPORTED_NODE_CLASSES);
	}

	@Override
	public void fillTranslationExportObject(NodeResolver nodeResolver,
			IDETranslationExportObject exportObject) {
		super.fillTranslationExportObject(nodeResolver, exportObject);

		// Superclass texts are exported first, then the texts of the current configuration.
		actionConfiguration.fillTranslationExportObject(this, exportObject);
	}

	@Override
	public void updateTranslations(IDEContext ideContext, IDETranslationImportObject importObject) {
		super.updateTranslations(ideContext, importObject);

		// Reads translations into the configuration after the superclass has applied its own.
		actionConfiguration.updateTranslations(this, importObject);
	}

	@Override
	public IDEActionConfiguration getActionConfiguration() {
		return actionConfiguration;
	}

	@Override
	public void setActionConfiguration(IDEActionConfiguration actionConfiguration) {
		this.actionConfiguration = actionConfiguration;
	}

	@Override
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccess) {
		// Superclass checks run first; the configuration then adds its results to the same result
		// object.
		super.doValidate(result, externalAccess);

		// validate the configurations
		getNodeConfiguration().validate(result, externalAccess.getNodeResolver());
	}

	@Override
	protected void fillInAdditionalProperties(@NotNull Map<String, Data> dataMap) {
		super.fillInAdditionalProperties(dataMap);
		// Pairs with the import constructor, which reads this key to choose the restorer.
		dataMap.put("keySelectedActionType", Text.valueOf(actionType.name()));

		// set data in the property map
		actionConfiguration.fillPropertyMap(dataMap);
	}

}
