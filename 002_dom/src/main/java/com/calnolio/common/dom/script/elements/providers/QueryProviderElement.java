/*
 * Configures a query-based data provider whose run-time behaviour, type name, symbol, error
 * messages, least available version and query configuration tab all come from its ProviderMode. It
 * holds a default statement, a set of dependent statements keyed by condition fields, and an
 * optional row-count limit. Edits arrive through the EditController's operations, which change the
 * fields, call nodeChanged and return the names of the changed properties. doFillXMLElement writes
 * the mode, the statements and the limit to XML, and the import constructor reads them back. Field
 * references in dependent statements are filled in later through the import handler's reference
 * setters.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.DefaultQueryProviderElementDPSection;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class QueryProviderElement<T extends ConnectionElement> extends AbstractConnectionProviderElement<T>
{
	/**
	 * Maps each condition field to the statement used when that field evaluates to true.
	 * LinkedHashMap iteration order decides which entry wins in getStatementToUse when several
	 * fields are true.
	 */
	private Map<FieldValueElement, String> dependentStatements = new LinkedHashMap<FieldValueElement, String>();
	private String statement;
	/**
	 * rowCountLimited and maxRowCount are kept in step by setMaxRowCount and setRowCountLimited; a
	 * maxRowCount of 0 means unlimited.
	 */
	private boolean rowCountLimited = false;
	private int maxRowCount = 0;
	private String catalog;

	/**
	 * Created in both constructors, so getEditController can return it without a null check.
	 */
	private final DOMEditController editController;

	private ProviderMode providerMode;

	public QueryProviderElement(ProviderMode providerMode)
	{
		editController = new EditController(this);
		this.providerMode = providerMode;
	}

	/**
	 * Import constructor: providerMode is not passed in here but read from the XML in
	 * loadFromElement, which throws IllegalStateException if the attribute is absent.
	 */
	public QueryProviderElement(DOMImportExportHandler domImportExportHandler, LNElement lnElement)
	{
		super(domImportExportHandler, lnElement);
		editController = new EditController(this);
		loadFromElement(domImportExportHandler, lnElement);
	}

	@Override
	public DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader,
	                                             DOMVariableDataProvider dataProvider) throws ScriptExecutionException
	{
		// The mode builds the provider from this element's statements and limits; the class loader
		// and data provider arguments are not passed on.
		return providerMode.createDataRowProvider(processLogger, this);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		// Registering the condition fields as subjects is what lets nodeKilled below learn that
		// one of them was deleted.
		super.register(subjects);

		for (FieldValueElement dependentStatementField : dependentStatements.keySet())
		{
			subjects.add(dependentStatementField);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode subject, AbstractDOMNode parent)
	{
		super.nodeKilled(domExecutionContext, subject, parent);

		// Only deletions of fields that key a dependent statement matter here; all other subjects
		// were already handled by super.
		if (!(subject instanceof FieldValueElement) || !dependentStatements.containsKey(subject))
		{
			return;
		}

		// Dropping the entry and calling nodeChanged lets listeners and validation see that the
		// dependent statement is gone.
		dependentStatements.remove(subject);
		nodeChanged(domExecutionContext);
	}

	@Override
	public void validateNode(List<Data> errors)
	{
		super.validateNode(errors);

		// The default statement is checked only once the node is attached to a root, with
		// placeholders replaced without a context. If the result is empty or only whitespace, an
		// error is added, and the mode picks its wording by whether dependent statements exist.
		if (getDOMRootNode() != null && StringUtil.trimToNull((replace(statement, null))) == null)
		{
			errors.add(providerMode.getNoStatementErrorMessage(!dependentStatements.isEmpty()));
		}

		// Each dependent statement that is blank after replacement adds its own error, naming its
		// condition field.
		for (Map.Entry<FieldValueElement,String> dependentStatementEntry : dependentStatements.entrySet())
		{
			if (StringUtil.trimToNull(replace(dependentStatementEntry.getValue(), null)) == null)
			{
				errors.add(providerMode.getNoDependentStatementErrorMessage(dependentStatementEntry.getKey()));
			}
		}
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return providerMode.getTypeName();
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel domdpSectionModel, boolean tabbed,
	                                       DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		return new DefaultQueryProviderElementDPSection(domuiContext, domdpSectionModel, mode,providerMode.getHelpID(),
														providerMode.createQueryConfigurationTab(domuiContext, domdpSectionModel),options);
	}

	/**
	 * Walks the dependent statements in map order, reading each condition field's current value by
	 * element ID as a Bool. The first true one supplies the statement, with placeholders replaced
	 * using the execution context. For example, with fields A=false and B=true the statement keyed
	 * by B is returned; if none is true, the default statement is used.
	 */
	public final String getStatementToUse(DOMVariableDataProvider variableDataProvider, ScriptExecutionContext scriptExecutionContext)
	{
		for (Map.Entry<FieldValueElement, String> e : dependentStatements.entrySet())
		{
			boolean evalResult = ((Bool) variableDataProvider.getValue(e.getKey().getElementID())).booleanValue();
			if (e.getKey() != null && evalResult)
			{
				return replace(e.getValue(), scriptExecutionContext);
			}
		}

		return replace(statement, scriptExecutionContext);
	}

	public String getStatement()
	{
		return statement;
	}

	public final boolean hasMaxRowCount()
	{
		return rowCountLimited;
	}

	public final int getMaxRowCount()
	{
		return maxRowCount;
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return providerMode.getLeastAvailableElementVersion();
	}

	@Override
	protected Data getNoConnectionErrorMessage()
	{
		return providerMode.getNoConnectionErrorMessage();
	}

	@Override
	protected Data getInvalidConnectionErrorMessage()
	{
		return providerMode.getInvalidConnectionErrorMessage();
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return providerMode.getSymbol();
	}

	@Override
	protected void doFillXMLElement(LNElement lnElement)
	{
		super.doFillXMLElement(lnElement);

		// Serialized by enum-style name so loadFromElement can restore it through
		// ProviderMode.valueOf.
		lnElement.setAttribute("providerMode", providerMode.name());
		lnElement.setAttribute("statement", XMLUtil.toString(statement));
		lnElement.setAttribute("hasMaxRowCount", XMLUtil.toString(rowCountLimited));
		lnElement.setAttribute("maxRowCount", XMLUtil.toString(maxRowCount));

		// Each dependent statement becomes a DependentStatement child that stores the condition
		// field's element ID rather than the field itself.
		for (Map.Entry<FieldValueElement, String> dependentStatementEntry : dependentStatements.entrySet())
		{
			LNElement e = new LNElement("DependentStatement");
			e.setAttribute("id", XMLUtil.toString(dependentStatementEntry.getKey().getElementID()));
			e.setAttribute("statement", XMLUtil.toString(dependentStatementEntry.getValue()));
			lnElement.addChild(e);
		}
	}

	private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement lnElement)
	{
		// The mode is mandatory because every other behaviour of the element is delegated to it.
		String providerModeValue = XMLUtil.getStringOrNull(lnElement, "providerMode");
		if (providerModeValue == null)
		{
			throw new IllegalStateException("providerMode unknown!");
		}

		providerMode = ProviderMode.valueOf(providerModeValue);

		statement = XMLUtil.getStringOrNull(lnElement, "statement");
		rowCountLimited = XMLUtil.getBoolean(lnElement, "hasMaxRowCount", false);
		maxRowCount = XMLUtil.getInteger(lnElement, "maxRowCount");

		// Raw cast because getChildren returns an untyped list.
		for (LNElement e : (List<LNElement>) (List) lnElement.getChildren("DependentStatement"))
		{
			UUID uuid = XMLUtil.getUUIDOrNull(e, "id");
			final String dependentStatement = XMLUtil.getString(e, "statement");

			// The referenced field may not exist yet during import, so the map entry is added only
			// when the handler resolves the ID; the statement is captured in a final local for the
			// callback.
			importExportHandler.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter<FieldValueElement>()
			{
				@Override
				public void setReference(FieldValueElement dependentStatementField)
				{
					dependentStatements.put(dependentStatementField, dependentStatement);
				}
			});
		}
	}

	/**
	 * Returns the names of the properties that changed, or an empty list (with no nodeChanged)
	 * when the value is the same. For example, from unlimited, setting 100 makes the limit active
	 * and returns maxRowCount and hasMaxRowCount; setting 0 later switches the limit off again.
	 */
	private List<String> setMaxRowCount(DOMUIContext domuiContext, int newMaxDataRows)
	{
		if (maxRowCount == newMaxDataRows)
		{
			return Collections.emptyList();
		}

		List<String> props = new ArrayList<String>();
		maxRowCount = newMaxDataRows;
		props.add("maxRowCount");
		if (maxRowCount == 0)
		{
			rowCountLimited = false;
			props.add("hasMaxRowCount");
		}
		else if (!rowCountLimited)
		{
			rowCountLimited = true;
			props.add("hasMaxRowCount");
		}

		nodeChanged(domuiContext);
		return props;
	}

	/**
	 * Toggling the flag resets the count: turning it on sets 500 and turning it off sets 0, so
	 * both property names are always reported.
	 */
	private List<String> setRowCountLimited(DOMUIContext domuiContext, boolean rowCountLimited)
	{
		if (this.rowCountLimited == rowCountLimited)
		{
			return Collections.emptyList();
		}

		this.rowCountLimited = rowCountLimited;
		maxRowCount = rowCountLimited ? 500 : 0;
		nodeChanged(domuiContext);
		return Arrays.asList("hasMaxRowCount", "maxRowCount");
	}

	/**
	 * Binds each property key to the operation that reads and writes it; the key STATEMENT has the
	 * value "keyStatement", which differs from the XML attribute name "statement".
	 */
	public static class EditController extends AbstractConnectionProviderElement.DefaultConnectionProviderElementEditorController<QueryProviderElement>
	{

		public static final String DEPENDENT_STATEMENTS = "dependentStatements";
		public static final String STATEMENT = "keyStatement";
		public static final String HAS_MAX_ROW_COUNT = "hasMaxRowCount";
		public static final String MAX_ROW_COUNT = "maxRowCount";
		public final static String CATALOG = "catalog";

		protected EditController(QueryProviderElement domNode)
		{
			super(domNode);

			registerEditControllerOperation(HAS_MAX_ROW_COUNT, new HasMaxRowCountOperation());
			registerEditControllerOperation(MAX_ROW_COUNT, new MaxRowCountOperation());
			registerEditControllerOperation(STATEMENT, new StatementOperation());
			registerEditControllerOperation(DEPENDENT_STATEMENTS, new DependentStatementsOperation());
			registerEditControllerOperation(CATALOG, new CatalogOperation());
		}
	}

	private static class HasMaxRowCountOperation extends AbstractDOMEditController.AbstractEditControllerOperation<QueryProviderElement<?>, Boolean>
	{
		@Override
		protected List<String> setValue(DOMUIContext ctx, QueryProviderElement<?> domNode, Boolean o)
		{
			return domNode.setRowCountLimited(ctx, o);
		}

		@Override
		protected Boolean getValue(DOMUIContext ctx, QueryProviderElement<?> domNode)
		{
			return domNode.hasMaxRowCount();
		}
	}

	/**
	 * Converts between the UI's FormattedNumber and the stored int, truncating through intValue on
	 * set.
	 */
	private static class MaxRowCountOperation extends AbstractDOMEditController.AbstractEditControllerOperation<QueryProviderElement<?>, FormattedNumber>
	{
		@Override
		protected List<String> setValue(DOMUIContext ctx, QueryProviderElement<?> domNode, FormattedNumber o)
		{
			return domNode.setMaxRowCount(ctx, o.intValue());
		}

		@Override
		protected FormattedNumber getValue(DOMUIContext ctx, QueryProviderElement<?> domNode)
		{
			return new NaturalFormattedNumber(domNode.getMaxRowCount(), false);
		}
	}

	private static class StatementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<QueryProviderElement<?>, String>
	{
		@Override
		protected List<String> setValue(DOMUIContext ctx, QueryProviderElement<?> domNode, String o)
		{
			// Unchanged input returns early, so no nodeChanged is fired for it.
			if (Util.equals(domNode.statement, o))
			{
				return Collections.emptyList();
			}

			domNode.statement = o;
			domNode.nodeChanged(ctx);
			return Collections.singletonList(EditController.STATEMENT);
		}

		@Override
		protected String getValue(DOMUIContext ctx, QueryProviderElement<?> domNode)
		{
			return domNode.statement;
		}
	}

	/**
	 * Unlike the operations above, this replaces the map with the caller's instance and always
	 * calls nodeChanged, with no equality check.
	 */
	private static class DependentStatementsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<QueryProviderElement<?>, Map<FieldValueElement, String>>
	{
		@Override
		protected List<String> setValue(DOMUIContext domuiContext, QueryProviderElement<?> domNode, Map<FieldValueElement, String> newDependentStatements)
		{
			domNode.dependentStatements = newDependentStatements;
			domNode.nodeChanged(domuiContext);
			return Collections.singletonList(EditController.DEPENDENT_STATEMENTS);
		}

		@Override
		protected Map<FieldValueElement, String> getValue(DOMUIContext domuiContext, QueryProviderElement<?> domNode)
		{
			return domNode.dependentStatements;
		}
	}

	/**
	 * Stores the catalog without comparing it to the old value, always reporting a change.
	 */
	private static class CatalogOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<QueryProviderElement<?>, String>
	{
		@Override
		protected List<String> setValue(DOMUIContext domuiContext, QueryProviderElement<?> domNode, String newCatalog)
		{
			domNode.catalog = newCatalog;
			domNode.nodeChanged(domuiContext);
			return Collections.singletonList(EditController.CATALOG);
		}

		@Override
		protected String getValue(DOMUIContext domuiContext, QueryProviderElement<?> domNode)
		{
			return domNode.catalog;
		}
	}
}
