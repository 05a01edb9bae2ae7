/*
 * Supplies the table settings a dashboard asks for about a table view node. It reads them from the
 * owning node, from its optional table container, and from the table node it resolves through a
 * context's node resolver. Per-column settings come from the container's configuration list by
 * index and fall back to NIL, EMPTY or false when the owner has no container. Context-dependent
 * queries resolve the table node again on each call through findTableNode. getTableDefinition
 * wraps a context in an inner ContextTableDefinition, which routes its calls back to these methods
 * with that stored context.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableContainer;
import com.calnolio.common.ide.nodes.ui.elements.AbstractTableNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.TableViewConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.builder.field_and_table.DashboardTableProvider;
import calnolio.api.dashboard.builder.field_and_table.TableProvider;
import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;
import calnolio.api.dashboard.configuration.DimensionDefinition;
import calnolio.api.dashboard.configuration.TableColumnsConfiguration;
import calnolio.api.dashboard.configuration.TableConfiguration;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This configuration fits to {@link IDETableViewNode} and provides view specific values.
 * If no configuration is given it provides default values.
 */
public class TableNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<TableConfiguration.TableLookAndFeelType, IDETableViewNode> implements TableConfiguration
{
	/**
	 * Creates a new TableLayoutConfiguration with default values.
	 * @param ownerNode the owning node which must not be null
	 */
	public TableNodeLayoutConfiguration(@NotNull IDETableViewNode ownerNode)
	{
		// Starts with the standard table look and feel, the element name as text type and fill
		// alignment on both axes.
		super(ownerNode, TableLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.FILL, HorizontalAlignment.FILL);
	}

	/**
	 * Creates a new TableLayoutConfiguration based on the loaded properties.
	 * @param ownerNode the owning node which must not be null
	 * @param importHandler a handler holding references by uuid to resolve while instantiating
	 * @param propertyMap a map containing the persistent properties required to instantiate a
	 *            table layout configuration.
	 */
	public TableNodeLayoutConfiguration(@NotNull IDETableViewNode ownerNode, ImportHandler importHandler, Map<String, Data> propertyMap)
	{
		// Restores the base settings from the persisted property map and resolves stored
		// references through the import handler; the class argument lets the base read the stored
		// look and feel as a TableLookAndFeelType.
		super(ownerNode, importHandler, propertyMap, TableLookAndFeelType.class);
	}

	@NotNull
	@Override
	public DashboardDataKey getTableViewNodeKey()
	{
		IDETableViewNode tableViewNode = getOwner();
		// Pairs the UUID of the owner's module node with the owner's own UUID, so the key names
		// the view node; getTableNodeKey names the table node it shows.
		return new SingleDimensionDashboardDataKey(tableViewNode.getModuleNode().getUUID(), tableViewNode.getUUID());
	}

	@NotNull
	@Override
	public DashboardDataKey getTableNodeKey()
	{
		return getOwner().getTableNodeKey();
	}

	@NotNull
	@Override
	public Identifier getTableIdentifier(DashboardContext context)
	{
		// The identifier is the name of the table node resolved for this context.
		return findTableNode(context).getNodeName();
	}

	@NotNull
	@Override
	public DataRowMetaData getDataRowMetaData(DashboardContext context)
	{
		// Column metadata comes from the resolved table node and is turned into row metadata with
		// the same context's resolver.
		return findTableNode(context).getColumnMetaData().createDataRowMetaData(getNodeResolver(context));
	}

	@NotNull
	@Override
	public List<DimensionDefinition> getSelectableDimensions(DashboardContext context)
	{
		NodeResolver nodeResolver = getNodeResolver(context);

		// With no table container there are no selectable dimensions and an empty list is
		// returned; the table node is resolved only when a container is present.
		return getOwner().getTableContainer().map(tc -> tc.getSelectableDimensions(nodeResolver, findTableNode(context))).orElse(Collections.emptyList());
	}

	@NotNull
	@Override
	public TableDefinition getTableDefinition(DashboardContext context)
	{
		// A new definition is created on each call and keeps the context, so its later column
		// queries resolve against that context.
		return new ContextTableDefinition(context);
	}

	@Override
	public boolean isAddAndRemoveAvailable()
	{
		return getOwner().isAddAndRemoveAvailable().isTrue();
	}

	@Override
	public boolean isMoveAvailable()
	{
		return getOwner().isMoveAvailable().isTrue();
	}

	@Override
	public UIName getLocalizedColumnName(int column)
	{
		// Column queries share one pattern: column is an index into the container's configuration
		// list and must be in range, and a missing container yields a neutral fallback, here
		// UIName.NIL.
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).getUIName()).orElse(UIName.NIL);
	}

	@Override
	public boolean isColumnEditable(int column)
	{
		// Without a container no column counts as editable.
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).isEditable().isTrue()).orElse(false);
	}

	@Override
	public boolean isShowColumn(int column)
	{
		// Without a container no column is reported as shown.
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).isShowColumn().isTrue()).orElse(false);
	}

	@Override
	public TableColumnsConfiguration.CellLookAndFeelType getSelectedLookAndFeelType(int column)
	{
		// orElseGet supplies EMPTY only when the owner has no container.
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).getLookAndFeelType()).orElseGet(() -> TableColumnsConfiguration.CellLookAndFeelType.EMPTY);
	}

	@Override
	public Int16 getFixedCellHeight(int column)
	{
		// Fixed heights and widths fall back to Int16.NIL when there is no container.
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).getFixedCellHeight()).orElseGet(() -> Int16.NIL);
	}

	@Override
	public Int16 getFixedCellWidth(int column)
	{
		return getOwner().getTableContainer().map(tc -> tc.getConfigurationList().get(column).getFixedCellWidth()).orElseGet(() -> Int16.NIL);
	}

	@Override
	public int getConfigurationColumnIndex(Name columnName)
	{
		// Searches the configuration list in order and returns the position of the first entry
		// whose column name equals the given name, or -1 when none matches; a name held by the
		// third entry yields 2.
		Optional<AbstractTableContainer> ownerTableContainer = getOwner().getTableContainer();
		assert ownerTableContainer.isPresent();
		AbstractTableContainer tableContainer = ownerTableContainer.get();
		if (tableContainer == null)
			return -1;
		List<TableViewConfiguration> columns = tableContainer.getConfigurationList();
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).getColumnName().equals(columnName))
				return i;
		}
		return -1;
	}

	@NotNull
	@Override
	public TableValueSourceType getTableValueSourceType(DashboardContext context)
	{
		// Resolves the table node the same way findTableNode does and asks it for its value source
		// type.
		return getOwner().getTableNode(getNodeResolver(context)).getTableValueSourceType();
	}

	@Override
	public int getSelectionPolicy()
	{
		// Gives 1 only when a container exists and its multi-selection flag is false; a missing
		// container or any other flag state gives 3.
		return getOwner().getTableContainer().filter(tc -> tc.isMultiSelectionAllowed().isFalse()).map(tc -> 1).orElse(3);
	}

	private AbstractTableNode findTableNode(DashboardContext context)
	{
		// Every context-dependent lookup goes through here, so the table node is resolved again on
		// each call rather than cached.
		return getOwner().getTableNode(getNodeResolver(context));
	}

	/**
	 * Table definition bound to one dashboard context; as an inner class it reads the enclosing
	 * configuration's owner and delegates to its methods.
	 */
	private class ContextTableDefinition implements TableDefinition
	{
		private final DashboardContext context;

		private ContextTableDefinition(DashboardContext context)
		{
			this.context = context;
		}

		@NotNull
		@Override
		public DashboardDataKey getTableKey()
		{
			// The table key is the table node's key, not the view node's key.
			return getTableNodeKey();
		}

		@NotNull
		@Override
		public DataRowMetaData getDataRowMetaData()
		{
			return TableNodeLayoutConfiguration.this.getDataRowMetaData(context);
		}

		@NotNull
		@Override
		public ValueSourceType getColumnValueSourceType(int column)
		{
			Optional<AbstractTableContainer> ownerTableContainer = getOwner().getTableContainer();
			assert ownerTableContainer.isPresent();
			// The value source type is taken from the table node's column metadata, not from the
			// view's configuration list, so column indexes the table node's columns.
			return findTableNode(context).getColumnMetaData().getValueSourceConfiguration(column).getValueSource();
		}

		@Nullable
		@Override
		public TableProvider getReferenceTableProvider(int column)
		{
			DashboardDataKey referenceTableKey = getReferenceTableKey(context, column);
			DataRowMetaData referenceRowMetaData = getReferenceRowMetaData(context, column);
			// Key and row metadata are both null when the column's value source is not a script
			// table, and the metadata alone is null when the referenced table does not resolve;
			// either way they go to the provider with the context's data provider.
			return new DashboardTableProvider(context.getDataProvider(), referenceTableKey, referenceRowMetaData);
		}

		@Nullable
		@Override
		public FICategoryHelper getFICategoryHelper(int column)
		{
			// Casts the resolved table node to IDETableNode, so the owner's table node must be of
			// that type or a ClassCastException follows.
			return ((IDETableNode) findTableNode(context)).getDeepFICategoryHelper(getNodeResolver(context), column);
		}

		@NotNull
		@Override
		public UIText getNotChoosableElementsHint(int column)
		{
			ValueSourceConfiguration vsConfig = findTableNode(context).getColumnMetaData().getValueSourceConfiguration(column);
			// A script-table column takes its hint from the referenced table, or NIL when that
			// reference does not resolve; any other column uses the owner's own table node.
			if (vsConfig.getValueSource() == ValueSourceType.ScriptTable)
			{
				IDETableNode referencedTable = ((ScriptTableValueSourceConfiguration) vsConfig).getTableReference(getNodeResolver(context));
				return (referencedTable != null) ? referencedTable.getNotChoosableElementsHint() : UIText.NIL;
			}
			else
			{
				return ((IDETableNode) findTableNode(context)).getNotChoosableElementsHint();
			}
		}

		@NotNull
		@Override
		public AdditionalColumnHeader getAdditionalColumnHeader()
		{
			// The table view has no extra column header.
			return AdditionalColumnHeader.createEmpty();
		}

		@Override
		public boolean hasSumRow()
		{
			Optional<AbstractTableContainer> ownerTableContainer = getOwner().getTableContainer();
			assert ownerTableContainer.isPresent();
			// The table view never shows a sum row.
			return false;
		}

		private DashboardDataKey getReferenceTableKey(DashboardContext context, int column)
		{
			ValueSourceConfiguration vsConfig = findTableNode(context).getColumnMetaData().getValueSourceConfiguration(column);
			// Only script-table value sources carry a reference to another table; all others yield
			// a null key.
			if (vsConfig instanceof ScriptTableValueSourceConfiguration)
				return ((ScriptTableValueSourceConfiguration) vsConfig).getTableReferenceKey();
			return null;
		}

		private DataRowMetaData getReferenceRowMetaData(DashboardContext context, int column)
		{
			NodeResolver nodeResolver = getNodeResolver(context);
			ValueSourceConfiguration vsConfig = findTableNode(context).getColumnMetaData().getValueSourceConfiguration(column);
			if (vsConfig instanceof ScriptTableValueSourceConfiguration)
			{
				IDETableNode referencedTable = ((ScriptTableValueSourceConfiguration) vsConfig).getTableReference(nodeResolver);
				// The referenced table's metadata is built with the same resolver that found it.
				return (referencedTable == null ? null : referencedTable.getColumnMetaData().createDataRowMetaData(nodeResolver));
			}
			return null;
		}
	}
}
