/*
 * Builds a Microsoft Analysis Services data model on a server as a script task. At run time the
 * task opens the connection held in jdbcConnection as an ASConnection. It then creates a data
 * source from the inherited connection's MS SQL URL and credentials, then a data source view from
 * the referenced model's JDBC tables and relations. After that it creates each activated dimension
 * and then each activated cube, in that order. The two references are saved as UUID attributes and
 * restored through deferred reference setters on import. They are cleared when the referenced node
 * is killed and trigger revalidation through listener registration. The nested edit operations
 * change them through private setters that call nodeChanged only on a real change.
 */
package com.calnolio.common.dom.script.elements.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.MSAnalysisServicesConnectionElement;
import com.calnolio.common.dom.script.elements.connections.OLAPConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCTableRelationElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.AnalysisServicesDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.cube.AnalysisServicesCubeElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.analysisservices.AnalysisServicesCreateDataModelElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.impl.ASConnection;
import com.calnolio.lisa.connections.olap.ln.as.AS2005Driver;
import com.calnolio.lisa.connections.olap.ln.as.AS2012Driver;
import com.calnolio.lisa.connections.olap.ln.as.SQLDriver;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.olap.xmla.assl.ASSLCube;
import com.calnolio.lisa.olap.xmla.assl.ASSLDataSource;
import com.calnolio.lisa.olap.xmla.assl.ASSLDataSourceView;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.ASSLElement;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.olap.xmla.assl.SQLTableRelationship;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.jdbc.JDBCDatabase;
import ln.base_data.jdbc.urlhandler.MSSQLUrlHandler;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Task element with two roles for its connections: jdbcConnection is the server the model is
 * created on, and the inherited connection element supplies the SQL data source the model reads
 * from.
 */
public class AnalysisServicesCreateDataModelElement extends AbstractConnectionTaskElement
{

	/**
	 * Data model whose JDBC tables, relations, dimensions and cubes are sent to the server; null
	 * until chosen or resolved, and reset to null when that node is killed.
	 */
	private AnalysisServicesDataModelElement dataModelElement;

	/**
	 * Connection opened at run time and cast to ASConnection; its configuration also picks the SQL
	 * native client version through getSqlDriverForClass.
	 */
	private AbstractJDBCConnectionElement jdbcConnection;

	/**
	 * Created on first use by getEditController and then reused for the life of this element.
	 */
	private DOMEditController editController;

	public AnalysisServicesCreateDataModelElement()
	{
		super();
	}

	/**
	 * super reads the inherited state first; resolveReferences only registers setters, so both
	 * reference fields stay null until the handler resolves the UUIDs later.
	 */
	public AnalysisServicesCreateDataModelElement(DOMImportExportHandler handler, final LNElement xmlElement)
	{
		super(handler, xmlElement);
		resolveReferences(handler, xmlElement);
	}
	
	@NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("MS Analysis Services-Datenmodell erzeugen");
    }

	/**
	 * The cast assumes the inherited connection element is a JDBC connection element; here it is
	 * the SQL side that the data source is built from.
	 */
	@Override
	public AbstractJDBCConnectionElement getConnectionElement()
	{
		return (AbstractJDBCConnectionElement) super.getConnectionElement();
	}

	/**
	 * Adds one message per missing or unsuitable reference, so an empty list after this call means
	 * both references are set, the connection is writable and the model's structure is valid.
	 */
	@Override
	public void validateNode(final List<Data> messages)
	{
		super.validateNode(messages);
		
		if (getJdbcConnection() == null)
        {
            messages.add(UIText.DE("Bitte wählen Sie eine Verbindung!"));
        }
        else if (getJdbcConnection().isReadOnly())
        {
            messages.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }

        final AnalysisServicesDataModelElement dataModel = getDataModelElement();
        if (dataModel == null)
        {
        	messages.add(UIText.DE("Bitte wählen Sie ein Datenmodell!"));
		}
		else if (!DefaultDOMNodeValidationManager.isStructureValid(dataModel))
		{
			messages.add(UIText.DE("Bitte wählen Sie ein valides Datenmodell!"));
		}

        // The URL check runs only when both connections are chosen, because it needs the
        // configuration of each.
        if (getConnectionElement() != null && getJdbcConnection() != null)
        {
        	final FieldValueElement sourceConnectionElement = getJdbcConnection().getConnectionElement();
            final FieldValueElement targetConnectionElement = getConnectionElement().getConnectionElement();

            if (sourceConnectionElement != null && targetConnectionElement != null)
            {
                // olapConfig comes from jdbcConnection, the target server, and asConfig from the
                // inherited connection, the data source; the names are swapped against the roles,
                // so keep the pairing as written.
                final JDBCDatabaseConfig olapConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(sourceConnectionElement.getValue());
                final JDBCDatabaseConfig asConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(targetConnectionElement.getValue());

                // The model must be built on an Analysis Services server (URL prefix
                // jdbc:calnolio:as:) and its data source must point at MS SQL Server. Validation
                // reports the mismatch here so the task does not fail at run time when the data
                // source is created.
                if (olapConfig.getUrl().startsWith("jdbc:calnolio:as:") && !JDBCConnectionFactory.isMsSqlUrl(asConfig.getUrl()))
                {
                	messages.add(UIText.DE("Bitte wählen Sie eine Verbindung zu einem MS SQL-Server, wenn Sie das Datenmodell auf einem MS SSAS-Server erstellen wollen!"));
                }
            }
        }
	}

	/**
	 * else-if clears at most one reference per call, the one equal to the origin, before the base
	 * class handles the kill.
	 */
	@Override
	public void nodeKilled(final DOMExecutionContext context, final AbstractDOMNode origin, final AbstractDOMNode killedNode)
	{
		if (Util.equals(origin, dataModelElement))
		{
			dataModelElement = null;
		}
		else if (Util.equals(origin, jdbcConnection))
		{
			jdbcConnection = null;
		}
		super.nodeKilled(context, origin, killedNode);
	}

	/**
	 * Any change to either connection or to the data model can change the validation result, so
	 * revalidation is scheduled before delegating.
	 */
	@Override
	public void subjectChanged(final DOMExecutionContext context, final DOMNodeListener.Subject subject)
	{
		if (Util.equals(subject, getConnectionElement()) || Util.equals(subject, getJdbcConnection()) ||
			Util.equals(subject, getDataModelElement()))
		{
			context.getNodeValidationManager().scheduleValidation(this);
		}

		super.subjectChanged(context, subject);
	}

	/**
	 * Registering both references is what makes subjectChanged and nodeKilled reach this element
	 * for them.
	 */
	@Override
	public void register(final Set<DOMNodeListener.Subject> subjects)
	{
		super.register(subjects);
		subjects.add(dataModelElement);
		subjects.add(jdbcConnection);
	}

	@Override
	public DOMEditController getEditController()
	{
		if (editController == null)
		{
			editController = new AnalysisServicesCreateDataModelEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, final boolean tabbed,
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options)
	{
		return new AnalysisServicesCreateDataModelElementDPSection(context, model, mode, options);
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableElementVersion()
	{
		// Oldest DOM version in which this element type may appear.
		return DOMVersion.V8_1;
	}
	
	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.createCascadingSymbol(Symbol.OLAP_DATAMODEL, Symbol.SMALL_NEW_16);
	}

	/**
	 * References are read inside doExecute, so the task uses whatever connection and model are set
	 * when it runs, not when it is created.
	 */
	@Override
	protected Task doCreateTask(final ProcessLogger logger, final ClassLoader lisaClassLoader)
			throws ScriptExecutionException
	{
		return new Task(logger, toString())
		{
			@Override
			public void doExecute(final ScriptExecutionContext context) throws ScriptExecutionException
			{
				final Set<ASSLElement> createElements = new HashSet<>();
				
				// Get the olapConnection
				AbstractJDBCConnectionElement olapConnection = getJdbcConnection();
				final ASConnection asConnection;
				try
				{
					// The connection is looked up by the element ID of jdbcConnection; I/O
					// failures and user aborts are wrapped so callers see only
					// ScriptExecutionException.
					asConnection = (ASConnection) context.openConnection(this, olapConnection.getElementID());
				}
				catch(IOException | UserAbortedException e)
				{
					throw new ScriptExecutionException(e);
				}
				
				try
				{
					final ProcessLogger processLogger = logProcess(UIText.DE("Datenmodell erzeugen"));

					// Unlike validateNode, the configuration is read through the context's data
					// provider by element ID, so run-time values apply.
					final FieldValueElement fve = AnalysisServicesCreateDataModelElement.this.getConnectionElement().getConnectionElement();
					if (fve == null)
					{
						throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
					}
					final JDBCDatabaseConfig asConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(
							context.getDataProvider().getValue(fve.getElementID()));
					
					final String url = asConfig.getUrl();
					// The data source URL is parsed as an MS SQL URL; a non-empty instance is
					// appended to the host with a backslash, so host srv and instance inst become
					// srv\inst.
					final Map<JDBCDatabase.DatabaseConfigKey, Object> config = new MSSQLUrlHandler().parseConfigMapFromUrl(url);
					
					String host = config.get(JDBCDatabase.DatabaseConfigKey.Host).toString();
					String instance = (String) config.get(JDBCDatabase.DatabaseConfigKey.Instance);
					if (!StringUtil.isEmpty(instance))
					{
						host = host + "\\" + instance;
					}
					
					FieldValueElement fveOlap = olapConnection.getConnectionElement();
			        if (fveOlap == null)
					{
						throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
					}
					// Only the driver class name of the target server's configuration is used
					// here, to pick the native client for the data source.
					final JDBCDatabaseConfig olapConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(
							context.getDataProvider().getValue(fveOlap.getElementID()));
			        
					// The data source is created first because the data source view is constructed
					// from it; the database name comes from the parsed URL and the login from the
					// data source configuration.
					final ASSLDataSource dataSource = new ASSLDataSource((String) config.get(JDBCDatabase.DatabaseConfigKey.Database), host, asConfig.getUserName(), asConfig.getPassword(),
							getSqlDriverForClass(olapConfig.getDriverJavaClassName()));
					asConnection.createElement(processLogger, dataSource, dataSource.createElement());
					
					createElements.add(dataSource);
					
					// Tables are keyed by toString(), so two table elements with the same string
					// yield one SQLTable, with the later one replacing the earlier.
					List<JDBCDataModelTableElement> tableElements = InternalScriptUtil.getScriptElements(getDataModelElement().getJDBCDataModelElement(), JDBCDataModelTableElement.class);
					
					Map<String, SQLTable> sqlTables = new HashMap<>();
					for (JDBCDataModelTableElement tableElement : tableElements)
					{
						sqlTables.put(tableElement.toString(), AnalysisServicesTaskUtil.toSQLTable(asConfig.getSchemaName(), tableElement));
					}
					
					// Relations are converted against the same sqlTables map, so each relationship
					// refers to the SQLTable objects that go into the view.
					List<JDBCTableRelationElement> tableRelationElements = InternalScriptUtil.getScriptElements(getDataModelElement().getJDBCDataModelElement(), JDBCTableRelationElement.class);
					
					List<SQLTableRelationship> tableRelationships = new ArrayList<>();
					for (JDBCTableRelationElement JDBCTableRelationElement : tableRelationElements)
					{
						tableRelationships.add(AnalysisServicesTaskUtil.toSQLTableRelationship(JDBCTableRelationElement, sqlTables));
					}
					
					// The view is named after the data model; its table array follows HashMap
					// iteration order, not the order of the table elements.
					final ASSLDataSourceView dataSourceView = new ASSLDataSourceView(getDataModelElement().toString(), dataSource, sqlTables.values().toArray(new SQLTable[sqlTables.size()]));
					dataSourceView.addTableRelationships(tableRelationships);
					asConnection.createElement(processLogger, dataSourceView, dataSourceView.createElement());
					
					createElements.add(dataSourceView);
					
					// Dimensions are created before cubes because each cube is built with the list
					// of dimensions created here.
					List<AnalysisServicesDimensionElement> dimensionElements = InternalScriptUtil.getScriptElements(getDataModelElement(), AnalysisServicesDimensionElement.class);
					List<AnalysisServicesCubeElement> cubeElements = InternalScriptUtil.getScriptElements(getDataModelElement(), AnalysisServicesCubeElement.class);
					
					List<ASSLDimension> dimensions = new ArrayList<>(dimensionElements.size());
					for (AnalysisServicesDimensionElement dimensionElement : dimensionElements)
					{
						// Deactivated dimensions are neither created nor added to dimensions, so
						// cubes only see activated ones.
						if (!dimensionElement.isActivated())
						{
							continue;
						}
						ASSLDimension dimension = dimensionElement.getASSLDimension(sqlTables);
						dimensions.add(dimension);
						asConnection.createElement(processLogger, dimension, dimension.createElement(dataSourceView));
						createElements.add(dimension);
					}
					
					// Each activated cube is built from the shared table map and the created
					// dimensions, then created against the same view.
					for (AnalysisServicesCubeElement cubeElement : cubeElements)
					{
						if (!cubeElement.isActivated())
						{
							continue;
						}
						ASSLCube cube = cubeElement.getASSLCube(sqlTables, dimensions);
						asConnection.createElement(processLogger, cube, cube.createElement(dataSourceView));
						createElements.add(cube);
					}
					
					
				}
				catch (OLAPAPIException | UserAbortedException e)
				{
					throw new ScriptExecutionException(e);
				}
			}
		};
	}
	
	/**
	 * An attribute is written only when its reference is set; the attribute names must match those
	 * read in resolveReferences.
	 */
	@Override
	protected void doFillXMLElement(final LNElement xmlElement)
	{
		super.doFillXMLElement(xmlElement);
		if (jdbcConnection != null)
		{
			xmlElement.setAttribute("olapConnectionElementID", XMLUtil.toString(jdbcConnection.getElementID()));
		}
		if (dataModelElement != null)
		{
			xmlElement.setAttribute("dataModelElementID", XMLUtil.toString(dataModelElement.getElementID()));
		}
	}
	
	/**
	 * Each setter runs once the handler has the referenced node, which may be after this
	 * constructor returns; a missing attribute leaves the field null.
	 */
	private void resolveReferences(final DOMImportExportHandler handler, final LNElement xmlElement)
	{
		final UUID olapConnectionReference = XMLUtil.getUUIDOrNull(xmlElement, "olapConnectionElementID");
		if (olapConnectionReference != null)
		{
			handler.addReferenceSetter(olapConnectionReference, new DOMImportExportHandler.DefaultReferenceSetter()
			{
				@Override
				public void setReference(final DOMNode referenced)
				{
					jdbcConnection = (AbstractJDBCConnectionElement) referenced;
				}
			});
		}
		final UUID dataModelElementReference = XMLUtil.getUUIDOrNull(xmlElement, "dataModelElementID");
		if (dataModelElementReference != null)
		{
			handler.addReferenceSetter(dataModelElementReference, new DOMImportExportHandler.DefaultReferenceSetter()
			{
				@Override
				public void setReference(final DOMNode referenced)
				{
					dataModelElement = (AnalysisServicesDataModelElement) referenced;
				}
			});
		}
	}
	
	/**
	 * Returning early on an equal value keeps nodeChanged, and the listener traffic it causes, for
	 * real changes only.
	 */
	private void setJdbcConnection(final DOMUIContext context, final AbstractJDBCConnectionElement connection)
	{
		if (Util.equals(jdbcConnection, connection))
		{
			return;
		}
		jdbcConnection = connection;
		nodeChanged(context);
	}

	private AbstractJDBCConnectionElement getJdbcConnection()
	{
		return jdbcConnection;
	}
	
	/**
	 * Same guard as setJdbcConnection: nodeChanged fires only when the model reference actually
	 * changes.
	 */
	private void setDataModelElement(final DOMUIContext context, final AnalysisServicesDataModelElement dataModelElement)
	{
		if (Util.equals(this.dataModelElement, dataModelElement))
		{
			return;
		}
		this.dataModelElement = dataModelElement;
		nodeChanged(context);
	}
	
	private AnalysisServicesDataModelElement getDataModelElement()
	{
		return dataModelElement;
	}
	
	/**
	 * Maps the target server's driver class name to a native client; the AS2005Driver class name
	 * gives SQLNCLI2005, and any other name, including null, falls back to SQLNCLI2008.
	 */
	private static SQLDriver getSqlDriverForClass(String className)
	{
		if (Util.equals(className, AS2012Driver.class.getName()))
		{
			return SQLDriver.SQLNCLI2012;
		}
		else if (Util.equals(className, AS2005Driver.class.getName()))
		{
			return SQLDriver.SQLNCLI2005;
		}
		else
		{
			return SQLDriver.SQLNCLI2008;
		}
	}

	/**
	 * Binds each selectable reference to an operation under a string key that the detail section
	 * can address.
	 */
	public static class AnalysisServicesCreateDataModelEditController extends
			AbstractConnectionTaskElementEditController<AnalysisServicesCreateDataModelElement>
	{

		/**
		 * Keys under which the operations are registered; both connection operations return
		 * MS_ANALYSIS_SERVICES_CONNECTION as the key they affect.
		 */
		public static final String MS_ANALYSIS_SERVICES_CONNECTION = "msAnalysisServicesConnection";
		
		public static final String OLAP_CONNECTION = "olapConnection";
		
		public static final String AS_DATA_MODEl = "asDataModel";

		public AnalysisServicesCreateDataModelEditController(final AnalysisServicesCreateDataModelElement node)
		{
			super(node);
			
			registerEditControllerOperation(OLAP_CONNECTION, new OLAPConnectionOperation());

			registerEditControllerOperation(MS_ANALYSIS_SERVICES_CONNECTION, new MSAnalysisServicesConnectionOperation());
			
			registerEditControllerOperation(AS_DATA_MODEl, new DataModelOperation());
		}
	}
	
	/**
	 * Operation for selecting the OLAP connection
	 */
	private static class OLAPConnectionOperation extends
			AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesCreateDataModelElement, OLAPConnectionElement>
	{
		/**
		 * Writes the shared jdbcConnection field, the same one
		 * MSAnalysisServicesConnectionOperation writes, and reports the MS Analysis Services
		 * connection key as affected.
		 */
		@Override
		protected List<String> setValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node, final OLAPConnectionElement value)
		{
			node.setJdbcConnection(context, value);
			return Collections.singletonList(AnalysisServicesCreateDataModelEditController.MS_ANALYSIS_SERVICES_CONNECTION);
		}

		/**
		 * The cast assumes jdbcConnection holds an OLAPConnectionElement or null.
		 */
		@Override
		protected OLAPConnectionElement getValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node)
		{
			return (OLAPConnectionElement) node.getJdbcConnection();
		}
	}
	
	/**
	 * Operation for selecting the MS SSAS connection
	 */
	private static class MSAnalysisServicesConnectionOperation extends
			AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesCreateDataModelElement, MSAnalysisServicesConnectionElement>
	{
		/**
		 * Sets the same jdbcConnection field as OLAPConnectionOperation, so selecting in either
		 * operation replaces the other's choice.
		 */
		@Override
		protected List<String> setValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node, final MSAnalysisServicesConnectionElement value)
		{
			node.setJdbcConnection(context, value);
			return Collections.singletonList(AnalysisServicesCreateDataModelEditController.MS_ANALYSIS_SERVICES_CONNECTION);
		}

		/**
		 * The cast assumes jdbcConnection holds an MSAnalysisServicesConnectionElement or null.
		 */
		@Override
		protected MSAnalysisServicesConnectionElement getValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node)
		{
			return (MSAnalysisServicesConnectionElement) node.getJdbcConnection();
		}
	}
	
	/**
	 * Operation for selecting the input data model
	 */
	private static class DataModelOperation extends
			AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesCreateDataModelElement, AnalysisServicesDataModelElement>
	{
		/**
		 * Changes the model through setDataModelElement, so an unchanged value fires no
		 * nodeChanged, and reports the data model key as affected.
		 */
		@Override
		protected List<String> setValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node, final AnalysisServicesDataModelElement value)
		{
			node.setDataModelElement(context, value);
			return Collections.singletonList(AnalysisServicesCreateDataModelEditController.AS_DATA_MODEl);
		}

		/**
		 * Returns the current model reference, which may be null before selection or after the
		 * model node was killed.
		 */
		@Override
		protected AnalysisServicesDataModelElement getValue(final DOMUIContext context, final AnalysisServicesCreateDataModelElement node)
		{
			return node.getDataModelElement();
		}
	}
}
