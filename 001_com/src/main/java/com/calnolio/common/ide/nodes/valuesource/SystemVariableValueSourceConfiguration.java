/*
 * Configures a value that comes from a system variable: it holds the chosen SystemVariableType
 * and, for the module id variable, a reference to an IMDB module node. An instance is built either
 * empty from an owning node or from a property map whose keys doFillProperties writes under a
 * prefix, so writing and reading use the same key names. The owning node also acts as listener for
 * the module reference. The node-killed and key-changed callbacks return modifiers that keep that
 * reference in step with the node tree.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.ui.UIContext;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemVariableValueSourceConfiguration extends AbstractValueSourceConfiguration<Map<String, Data>>
		implements NodeDependentProperty<SystemVariableValueSourceConfiguration> {

	public static final String PROP_SYSTEM_VARIABLE_TYPE = "propSystemVariableType";
	public static final String PROP_SELECTED_IMDB_MODULE = "propSelectedIMDBModuleForSystemVariable";
	private static final String PERSISTENT_REPRESENTATION_KEY = "systemVariableValueSourcePersistentRepresentation";

	private SystemVariableType systemVariableType;
	private final NodeReference<IMDBModuleNode> selectedModuleReference;
	private final AbstractIDENode node;
	
	/**
	 * The bound on T makes the owner both an IDE node and a listener, which setSelectedIMDBModule
	 * relies on when it casts the stored node.
	 */
	public <T extends AbstractIDENode & IDENodeListener> SystemVariableValueSourceConfiguration(T node) {
		super(ValueSourceType.Systemvariable);
		this.node = node;
		selectedModuleReference = new NodeReference<>(node);
	}
	
	public SystemVariableValueSourceConfiguration(ImportHandler importHandler, Map<String, Data> context,
			String node, AbstractIDENode valueSourceOwner) {
		super(ValueSourceType.Systemvariable);
		this.node = valueSourceOwner;
		// The type key is absent when the type was null at write time, so the type then stays null
		// and validate reports it.
		if (context.containsKey(node + "." + PROP_SYSTEM_VARIABLE_TYPE)) {
			String variableTypeText = PropertyData
					.get(Text.TYPE, context, node + "." + PROP_SYSTEM_VARIABLE_TYPE)
					.stringValue();
			// Enum valueOf throws IllegalArgumentException if the stored name matches no constant.
			systemVariableType = SystemVariableType.valueOf(variableTypeText);
		}
		
		selectedModuleReference = new NodeReference<>(valueSourceOwner);
		selectedModuleReference.initByUUID(importHandler, context, node + "." + PROP_SELECTED_IMDB_MODULE,
				(IDENodeListener) valueSourceOwner);
	}

	@Override
	@NotNull
	public ObjectCreator<Map<String, Data>> getObjectCreator() {
		// Rebuilds a configuration from a map written by getPersistentRepresentation under the
		// same fixed prefix; the import handler is closed once the constructor returns.
		return (context, node, properties) -> {
			ProjectNode root = ((ProjectNode)context.getIDEPanel().propRootNode().get());
			try (PartialImportHandler importHandler = new PartialImportHandler(root, context.getExternalAccessManager().getNodeResolver())) {
				return new SystemVariableValueSourceConfiguration(importHandler, properties, PERSISTENT_REPRESENTATION_KEY, (AbstractIDENode)node);
			}
		};
	}

	@Override
	public Map<String, Data> getPersistentRepresentation() {
		Map<String, Data> result = new HashMap<>();
		// doFillProperties is used instead of fillProperties, so the map holds no value source
		// type key, only the variable type and the module reference entries.
		doFillProperties(PERSISTENT_REPRESENTATION_KEY, result);
		return result;
	}

	@Override
	public void validate(ValidationResult errorList, NodeResolver nodeResolver) {
		if (systemVariableType == null) {
			errorList.error(UIText.DE("Bitte w\u00e4hlen Sie eine Systemvariable!"));
		}
		// With no type chosen only the first error is added, since null never equals MODULE_ID.
		if (systemVariableType == SystemVariableType.MODULE_ID && !selectedModuleReference.isSet()) {
			errorList.error(UIText.DE("Bitte w\u00e4hlen Sie das gew\u00fcnschte IMDB-Modul!"));
		}
	}

	public SystemVariableType.SystemVariableQueryContext createQueryContext(@Nullable UIContext uiContext) {
		IMDBModuleNode serviceModule = selectedModuleReference.getNode((node.getProjectNode().getNodeResolver()));
		// When the reference yields no node, Name.NIL is passed as the alias.
		return new IDESystemVariableQueryContext(uiContext, serviceModule == null ? Name.NIL : serviceModule.getAlias());
	}

	@Override
	@Nullable
	public FICategory getFICategory() {
		return null;
	}

	@Override
	public UserDefinedDataType getDataType(DataColumn dataColumn) {
		return dataColumn.getDataType();
	}

	@Override
	public void kill(IDEContext context) {
		selectedModuleReference.kill(context.getExternalAccessManager().getNodeResolver());
	}

	public SystemVariableType getSystemVariableType() {
		return systemVariableType;
	}

	public IMDBModuleNode getSelectedIMDBModule(NodeResolver resolver) {
		return selectedModuleReference.getNode(resolver);
	}

	@Override
	public List<String> getProperties() {
		// Only the variable type is listed; the module reference is not among the returned
		// properties.
		return Collections.singletonList(PROP_SYSTEM_VARIABLE_TYPE);
	}

	@Override
	@NotNull
	public ObjectModifier<SystemVariableValueSourceConfiguration> nodeKilled(@NotNull IDENodeKillContext context) {
		// The modifier acts on the object it is handed, not on this instance, and clears the
		// reference only when it pointed at the killed node; otherwise a no-op is returned.
		if (this.selectedModuleReference.pointsToNode(context.getDashboardDataKey())) {
			return (c, o) -> {
				o.selectedModuleReference
						.clear(c.getExternalAccessManager().getNodeResolver());
				return o;
			};
		}
		return ObjectModifier.noOp();
	}

	@Override
	@NotNull
	public ObjectModifier<SystemVariableValueSourceConfiguration> nodeChanged(@NotNull IDENode node, PropertyChangeEvent event) {
		return ObjectModifier.noOp();
	}

	@Override
	@NotNull
	public ObjectModifier<SystemVariableValueSourceConfiguration> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
		// Same pattern as nodeKilled: if the reference held the old key, the modifier moves it to
		// the new key on the given object.
		if (this.selectedModuleReference.pointsToNode(context.getOldNodeKey())) {
			return (c, o) -> {
				o.selectedModuleReference
						.updateNodeKey(c.getExternalAccessManager().getNodeResolver(), context);
				return o;
			};
		}
		return ObjectModifier.noOp();
	}

	/*package*/ void setSystemVariableType(SystemVariableType variableType) {
		systemVariableType = variableType;
	}
	
	/*package*/ boolean setSelectedIMDBModule(IDEContext context, IMDBModuleNode module) {
		// The owner is registered as listener on the new module, and the result is passed through
		// from the reference.
		return selectedModuleReference.setNewNode(module, context.getExternalAccessManager().getNodeResolver(),
				(IDENodeListener) node);
	}

	@Override
	protected void doFillProperties(String prefix, Map<String, Data> result) {
		if (systemVariableType != null) {
			result.put(prefix + "." + PROP_SYSTEM_VARIABLE_TYPE, Text.valueOf(systemVariableType.name()));
		}
		
		// The reference writes its entries under
		// "<prefix>.propSelectedIMDBModuleForSystemVariable", the key the map constructor passes
		// to initByUUID.
		selectedModuleReference.fillPropertiesMap(prefix + "." + PROP_SELECTED_IMDB_MODULE, result);
	}
}
