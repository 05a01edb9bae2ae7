/*
 * Represents a checkout project in the IDE node tree, whose direct children are module nodes. A
 * new checkout is built from a configuration container. A stored checkout is rebuilt from a
 * property map, and fillInAdditionalProperties writes it back under the same keys. The children
 * are tracked in a UUID map that childAdded and childRemoved keep current, and doValidate checks
 * each module against the project's language level. The node also holds its own Java environment,
 * its execution configurations, a file-watch key and a snapshot of its original module UUIDs.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeChangeFacade;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.UUIDable;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CheckoutNode extends AbstractProjectNode implements ActivatableUserActionNode, RowBuilderConfigIDENode
{
	/**
	 * Factory for a fresh checkout with a newly generated UUID and the checkout meta info; the
	 * node is built without an IDE context, since null is passed.
	 */
	public static final Function<Identifier, CheckoutNode> DEFAULT = (identifier) -> {
		IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE);
		NewNodeConfigurationContainer config = new NewNodeConfigurationContainer(DataUtils.createUUID(), identifier, metaInfo);
		return new CheckoutNode(null, config);
	};
	/**
	 * Key of the stored list of module UUIDs that resetOriginalModules captures and the import
	 * constructor reads back.
	 */
	public static final String PROPERTY_ORIGINAL_MODULES = "checkoutOriginalModules";
	public static final String PROPERTY_JAVA_ENVIRONMENT = "javaEnvironment";
	/**
	 * Shared by every instance; its single row edits "projectLanguageLevel", the same key the
	 * import constructor reads and fillInAdditionalProperties writes.
	 */
	private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(
		Arrays.asList(new LanguageLevelRowBuilder("projectLanguageLevel"))
	);
	/**
	 * Mirror of the module children keyed by UUID; only childAdded and childRemoved change it.
	 */
	private final Map<UUID, ModuleNode> moduleNodes = new HashMap<>();
	private final IDENodeChangeFacade changeFacade = new IDENodeChangeFacade(this);
	/**
	 * Snapshot of module UUIDs, kept apart from the live children so it survives later adds and
	 * removes until resetOriginalModules replaces it.
	 */
	private final List<UUID> originalModuleUUIDs = new ArrayList<>();
	private final ExecutionConfigurationContainer executionConfigurationContainer = new ExecutionConfigurationContainer();
	@Nullable
	private WatchKey watchKey;
	@NotNull
	private IDEVersion languageLevel = IDEVersion.getCurrentVersion();
	/**
	 * Left out of Java serialization; each constructor builds it, either fresh or from the stored
	 * properties under PROPERTY_JAVA_ENVIRONMENT.
	 */
	private final transient DynamicIDEJavaEnvironment javaEnvironment;

	public CheckoutNode(IDEContext context, NewNodeConfigurationContainer config)
	{
		super(context, config);
		javaEnvironment = new DynamicIDEJavaEnvironment(this);
	}

	/**
	 * Rebuilds a stored checkout in the reverse of the write order: language level, Java
	 * environment, execution configurations, then the original module UUIDs.
	 */
	public CheckoutNode(ImportHandler handler, Map<String, Data> properties)
	{
		super(handler, properties);
		Name languageLevelName = PropertyData.get(Name.TYPE, properties, "projectLanguageLevel");
		// A NIL name keeps the field's default, the current IDE version; otherwise safeValueOf
		// maps the stored enum name back to a version.
		if(!languageLevelName.isNIL())
			languageLevel = IDEVersion.safeValueOf(languageLevelName.stringValue());
		javaEnvironment = new DynamicIDEJavaEnvironment(this, handler, properties, PROPERTY_JAVA_ENVIRONMENT);
		executionConfigurationContainer.loadExecutionConfigurations(this, handler, properties);

		//load original module children
		for(final UUID uuid : ((ReadableDataList<UUID>) properties.get(PROPERTY_ORIGINAL_MODULES)))
			originalModuleUUIDs.add(uuid);
	}

	public static void initEditControllerProperties()
	{
		AbstractProjectNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE,
			DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public IDENodeChangeFacade getIDENodeChangeFacade()
	{
		return changeFacade;
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType()
	{
		return NodeClassType.NONE;
	}

	/**
	 * Returns the HashMap's key set, a view backed by moduleNodes, so callers see later child
	 * changes.
	 */
	@Override
	public Collection<UUID> getModuleUUIDs()
	{
		return moduleNodes.keySet();
	}

	@Override
	public ModuleNode getModule(final UUID moduleNodeUUID)
	{
		return moduleNodes.get(moduleNodeUUID);
	}

	@Override
	public SystemVariableInformation getIDESystemVariableInformation(final Supplier<IDEExecutionConfiguration> executionConfiguration, final SystemVariableInformation parent)
	{
		return new SystemVariableInformationImpl(this, executionConfiguration, parent);
	}

	@Override
	public DynamicIDEJavaEnvironment getJavaEnvironment()
	{
		return javaEnvironment;
	}

	@Override
	public IDEVersion getLanguageLevel()
	{
		return languageLevel;
	}

	@Override
	public void setLanguageLevel(@NotNull final IDEVersion languageLevel)
	{
		this.languageLevel = languageLevel;
	}

	@Override
	@NotNull
	public ExecutionConfigurationContainer getExecutionConfigurationContainer()
	{
		return executionConfigurationContainer;
	}

	/**
	 * Joins the local package path segments in order into a relative path, for example segments
	 * "com" and "acme" give "com/acme". A NIL path gives the empty path.
	 */
	@Override
	public Path getPackagePrefixPath()
	{
		Path ret = Paths.get("");
		if (!getLocalPackagePath().isNIL())
		{
			for (int i = 0; i < getLocalPackagePath().length(); i++)
			{
				ret = ret.resolve(getLocalPackagePath().get(i).stringValue());
			}
		}
		return ret;
	}

	@Nullable
	@Override
	public WatchKey getWatchKey()
	{
		return watchKey;
	}

	@Override
	public void setWatchKey(@Nullable final WatchKey watchKey)
	{
		// A key may only be set while none is held, or cleared to null; replacing one key directly
		// with another trips the assertion.
		assert this.watchKey == null || watchKey == null;
		this.watchKey = watchKey;
	}

	@Override
	public boolean isValidationPossible()
	{
		return true;
	}

	/**
	 * Checkouts can be neither deleted nor cut through user actions.
	 */
	@Override
	public boolean isDeleteActionEnabled()
	{
		return false;
	}

	@Override
	public boolean isCutActionEnabled()
	{
		return false;
	}

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList()
	{
		return rowBuilders;
	}

	@Override
	public boolean isWritable(final IDEContext context)
	{
		return !isReadOnlyIDEContext(context);
	}

	/**
	 * Replaces the snapshot with the UUIDs of those current project children that are ModuleNodes,
	 * kept in child order; any other child type is skipped.
	 */
	public void resetOriginalModules()
	{
		originalModuleUUIDs.clear();
		originalModuleUUIDs.addAll(getProjectChildren().stream().filter(ModuleNode.class::isInstance)
			.map(UUIDable::getUUID).collect(Collectors.toList()));
	}

	@Override
	public boolean inUse()
	{
		return true;
	}

	@Override
	protected void doKill(final IDEContext context)
	{
	}

	/**
	 * Writes what the import constructor reads back, under the same keys, plus
	 * "moduleLanguageLevel". The execution configurations are stored by their container.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties)
	{
		super.fillInAdditionalProperties(properties);
		properties.put("projectLanguageLevel", Name.valueOf(languageLevel.name()));
		javaEnvironment.fillPropertiesMap(properties, PROPERTY_JAVA_ENVIRONMENT);
		executionConfigurationContainer.saveExecutionConfigurations(properties);
		// Always written as V108, whatever level the project itself is set to.
		properties.put("moduleLanguageLevel", Name.valueOf(IDEVersion.V108.name()));
		properties.put(PROPERTY_ORIGINAL_MODULES,
			ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(originalModuleUUIDs))));
	}

	/**
	 * Reports one error per module whose required software version the project's level cannot
	 * open, naming the module and the project version.
	 */
	@Override
	protected void doValidate(final ValidationResult validationResult, final IDEExternalAccessManager externalAccessManager)
	{
		for(ModuleNode moduleNode : moduleNodes.values())
			if(!languageLevel.canOpen(Text.valueOf(moduleNode.getLanguageLevel().getSoftwareVersion())))
				validationResult.error(UIText.textDE("Das Modul '%1' ben\u00f6tigt eine h\u00f6here Version als die eingestellte Version '%2'!").
					param("%1", moduleNode.getNodeName()).param("%2", languageLevel.getSoftwareVersion()).build());
	}

	@Override
	protected void childAdded(@Nullable final IDEContext context, final AbstractIDENode childNode)
	{
		// The children are cast to ModuleNode below, so any other child type would fail here or at
		// the cast.
		assert childNode instanceof ModuleNode : "Only modules may be children of a branch!";
		moduleNodes.put(childNode.getUUID(), (ModuleNode) childNode);
	}

	@Override
	protected void childRemoved(@Nullable final IDEContext context,
		final AbstractIDENode childNode,
		final int childIndex)
	{
		moduleNodes.remove(childNode.getUUID());
	}

	@Override
	public IDEVersion getEffectiveLanguageLevel()
	{
		return languageLevel;
	}

	/**
	 * A checkout acts as its own module identity, so its own UUID is returned.
	 */
	@NotNull
	@Override
	protected UUID getModuleNodeID()
	{
		return getUUID();
	}
}
