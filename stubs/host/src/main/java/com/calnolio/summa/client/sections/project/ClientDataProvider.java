package com.calnolio.summa.client.sections.project;

import com.calnolio.common.ide.dashboard.AbstractIDEDashboardDataProvider;
import com.calnolio.common.ide.dashboard.ValueChangeHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETableSupplierNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.HashMap;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation;

import org.jetbrains.annotations.NotNull;

/**
 * Stands in for the data provider of the host's client application ({@link IDEClientStart}): a run starts with the
 * values the program's fields, tables and variables were saved with; what the run sets is kept here. No system
 * variables are set and no value change tasks run.
 */
final class ClientDataProvider extends AbstractIDEDashboardDataProvider {

	private final ProjectNode root;
	private final Map<DashboardDataKey, NotNullProperty<Data>> fields = new HashMap<>();
	private final Map<DashboardDataKey, Object> values = new HashMap<>();

	ClientDataProvider(ProjectNode root, NodeResolver resolver) {
		super(resolver, new EmptySystemVariableInformation());
		this.root = root;
	}

	@Override
	public ProjectNode getRootNode() {
		return root;
	}

	@Override
	public Data getFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key) {
		return getProperty(key).get();
	}

	@Override
	public boolean setFieldNodeValue(@NotNull IDEFieldNode node, @NotNull DashboardDataKey key, Data value) {
		Data before = getFieldNodeValue(node, key);
		getProperty(key).set(value);
		return !Util.equals(before, value);
	}

	@Override
	public ScriptTable getTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key) {
		return (ScriptTable) values.computeIfAbsent(key, k -> node.getTableValue(k, getNodeResolver()));
	}

	@Override
	public void setTableNodeValue(@NotNull IDETableSupplierNode node, @NotNull DashboardDataKey key, ScriptTable table) {
		values.put(key, table);
	}

	@Override
	public Object getVariableValue(DashboardDataKey key) {
		IDEVariableNode variable = findNodeFor(key, IDEVariableNode.class);
		return values.containsKey(key) || variable == null ? values.get(key) : variable.getValue();
	}

	@Override
	protected boolean doSetVariableValue(DashboardDataKey key, Object value) {
		Object before = getVariableValue(key);
		values.put(key, value);
		return !Util.equals(before, value);
	}

	@Override
	protected ValueChangeHandler getValueChangeHandler() {
		return null;
	}

	@Override
	public NotNullProperty<Data> getProperty(DashboardDataKey key) {
		IDEFieldNode field = findNodeFor(key, IDEFieldNode.class);
		return field == null ? null : fields.computeIfAbsent(key, k -> new SimpleNotNullProperty<>(field.getValue()));
	}
}
