/*
 * A repository node for a data structure. Its entries live in a DataStructureListContainer that is
 * written to and read from the XML child "structureListElement". validateNode checks the name and
 * entries, then greys the node out when no node in the repository tree refers to it. register
 * subscribes the node to every other node under the repository root, so any change or removal
 * there schedules a new validation. The EditController exposes the entry list together with XML
 * and CSV views built from it. The container loads user-defined entries at once but resolves
 * main-list references and alternates only on the first request for the main list.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ChoosableOperationSupplementsHolder;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.DOMClassNameProvider;
import com.calnolio.common.dom.repository.sections.datastructure.DataStructureDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.rest.DataStructureExampleBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.DataStructure;
import calnolio.api.rest.contract.DataStructureEntriesProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataStructureElement extends AbstractDOMNode implements DOMNodeListener,DOMGUIController,ChoosableOperationSupplementsHolder,DOMClassNameProvider,DataStructure
	{
	
	public static final Data TYPE_NAME=UIText.DE("RQL-Datenstruktur");
	
	private static final Symbol baseSymbol=Symbol.RING_BLUE_16;
	
	/**
	 * Used by EditController to offer the "new node" action that creates sibling data structures
	 * with the base symbol.
	 */
	public static final DOMUserActions.NewNodeConfiguration<DataStructureElement> NEW_NODE_CONFIG=new DOMUserActions.NewNodeConfiguration<>(DataStructureElement.class,UIName.DE("RQL-Datenstruktur"),baseSymbol);
	
	/**
	 * Built without a resource element, so resolution has no context entries, and main-list
	 * references can match only this structure's own user-defined entries.
	 */
	private final DataStructureListContainer structureList=new DataStructureListContainer();
	
	private final DOMEditController editController=new EditController(this);
	
	/**
	 * Together with symbol, set by validateNode on every run: blue with the base symbol while the
	 * structure is used, gray with a disabled symbol otherwise.
	 */
	private int rowFormatId=Resources.FORMAT_CONTENT_BLUE;
	
	private Symbol symbol=baseSymbol;
	
	public DataStructureElement()
		{
		}
	
	public DataStructureElement(final DOMImportExportHandler pImportExportHandler,final LNElement pElement)
		{
		super(pImportExportHandler,pElement);
		// Runs after the superclass has read the common node data, and reads the entries from the
		// "structureListElement" child.
		loadFromElement(pImportExportHandler,pElement);
		}
	
	@Override
	public EnumSet<OperationSupplement> getChoosableOperationSupplements()
		{
		// MULTIPLE is the only supplement offered for this node.
		return EnumSet.of(OperationSupplement.MULTIPLE);
		}
	
	@Override
	public DOMGUIController getGUIController()
		{
		return this;
		}
	
	@Override
	public Object getDataItem(final DOMUIContext pUIContext,final int pColumn)
		{
		// Column 1 shows a document symbol only when a non-empty description exists. Every other
		// column gets the node itself.
		if (pColumn==1)
			{
			final MediaDocument lDescription=getDescription();
			return lDescription==null||lDescription.isEmpty() ? null : Symbol.DOCUMENT_16;
			}
		return this;
		}
	
	@Override
	public int getRowFormatID()
		{
		return rowFormatId;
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
		return TYPE_NAME;
		}
	
	@Override
	@NotNull
	public Symbol getSymbol()
		{
		return symbol;
		}
	
	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext pUIContext,final DOMDPSectionModel pModel,final boolean tabbed,final Mode pMode,final Options... pOptions)
		{
		return new DataStructureDPSection(pUIContext,pModel,pMode,pOptions);
		}
	
	@Override
	public void validateNode(final List<Data> pMessages)
		{
		// A non-null result from checkAttributeName is taken as the name failing the XML name
		// check.
		if (LNElement.checkAttributeName(toString())!=null) pMessages.add(UIText.DE("Der Name ist nicht XML-konform!"));
		
		// Each of the two checks adds at most one message per call, because both break out of the
		// loop. The missing-type check runs first, so the second condition never sees a null field
		// node.
		for (DOMDataStructureEntry dsEntry : getDataStructureEntries())
			{
			if (dsEntry.getDataTypeFieldNode()==null)
				{
				pMessages.add(UIText.DE("Bitte wählen Sie in jeder Zeile der Datenstruktur einen Datentyp!"));
				break;
				}
			// A supplement is required only when the chosen type's delegate is a resource element.
			if (dsEntry.getOperationSupplement()==null&&dsEntry.getDataTypeFieldNode().getDelegateElement() instanceof AbstractResourceElement)
				{
				pMessages.add(UIText.DE("Die Angabe des Datentyps ist nicht vollständig. Bitte wählen Sie ein gültiges Supplement!"));
				break;
				}
			}
		
		DataStructureEntryUtil.validateEqualFieldNamesDataEntriesList(getDataStructureEntries(),pMessages);
		
		// Usage is recomputed on each validation. This is why nodeKilled and subjectChanged both
		// schedule one.
		if (!getUsageIterator().hasNext())
			{
			rowFormatId=Resources.FORMAT_CONTENT_GRAY;
			symbol=Symbol.createDisabledSymbol(baseSymbol);
			}
		else
			{
			rowFormatId=Resources.FORMAT_CONTENT_BLUE;
			symbol=baseSymbol;
			}
		}
	
	public List<DOMDataStructureEntry> getAllOriginalDataStructureEntriesList()
		{
		// Returns the container's own list, so changes made through it change this element
		// directly.
		return structureList.getUserDefinedDataStructureEntriesList();
		}
	
	@Override
	public List<DOMDataStructureEntry> getDataStructureEntries()
		{
		// The contract's entries are the user-defined list only. Main-list entries resolved in the
		// container are not included.
		return getAllOriginalDataStructureEntriesList();
		}
	
	@Override
	public void register(final Set<Subject> pSubjects)
		{
		//Warning: do not register for any DSs not in the same subtree!
		if (getParent()!=null)
			{
			Iterator<?> treeIterator=URIUtil.getRepositoryRootFolder(this).getTreeIterator();
			while (treeIterator.hasNext())
				{
				// Assumes every node yielded by the root folder's tree iterator is an
				// AbstractDOMNode.
				AbstractDOMNode abstractDOMNode=(AbstractDOMNode)treeIterator.next();
				if (abstractDOMNode!=this) pSubjects.add(abstractDOMNode);
				}
			}
		}
	
	@Override
	public void nodeKilled(final DOMExecutionContext pContext,final AbstractDOMNode pKilledNode,final AbstractDOMNode pParent)
		{
		for (DOMDataStructureEntry dsEntry : getAllOriginalDataStructureEntriesList())
			dsEntry.nodeKilled(pKilledNode);
		pContext.getNodeValidationManager().scheduleValidation(this);
		}
	
	
	@Override
	public void subjectChanged(final DOMExecutionContext pContext,final Subject pSubject)
		{
		pContext.getNodeValidationManager().scheduleValidation(this);
		}
	
	@Override
	protected void doFillXMLElement(final LNElement pElement)
		{
		// The child name must match the one loadFromElement reads, or saved entries are not found
		// on load.
		pElement.addChild(structureList.getXMLElement("structureListElement"));
		}
	
	@Override
	protected final DOMVersion doGetLeastAvailableVersion()
		{
		return DOMVersion.V2013_12;
		}
	
	@Override
	protected void doKill(final DOMExecutionContext pContext)
		{
		//nothing
		}
	
	/**
	 * Returns an iterator over all nodes of the repository tree that use this data structure,
	 * either in their operations or in their data structure entries.
	 */
	private Iterator<AbstractDOMNode> getUsageIterator()
		{
		// Walks the tree from the repository root folder. A null node yields an empty child
		// iterator.
		Iterator<AbstractDOMNode> nodeIterator=IteratorUtil.getTreeIterator(new Tree<AbstractDOMNode>()
		{
			@Override
			public AbstractDOMNode getRoot()
				{
				return URIUtil.getRepositoryRootFolder(DataStructureElement.this);
				}

			@Override
			public Iterator<? extends AbstractDOMNode> getChildren(final AbstractDOMNode pNode)
				{
				return pNode!=null ? pNode.getChildren().iterator() : Collections.<AbstractDOMNode>emptyIterator();
				}
			});
		
		return new IteratorUtil.FilterIterator<AbstractDOMNode>(nodeIterator)
			{
			@Override
			public boolean accept(final AbstractDOMNode pElement)
				{
				// For any node that is neither a URI path segment resource nor a data structure,
				// the list stays null and is passed on as is.
				List<DOMDataStructureEntry> dsEntriesList=null;
				if (pElement instanceof AbstractURIPathSegmentResourceElement)
					{
					AbstractURIPathSegmentResourceElement resourceElement=(AbstractURIPathSegmentResourceElement)pElement;
					//Check if ds is used in operations
					if (URIUtil.isUsedInOperationEntriesList(DataStructureElement.this,resourceElement)||
							URIUtil.isUsedInDataStructureEntriesList(DataStructureElement.this,resourceElement.getDataStructureEntries()))
						return true;
					dsEntriesList=resourceElement.getUserDefinedDataStructureEntriesList();
					}
				else if (pElement instanceof DataStructureElement)
					{
					dsEntriesList=((DataStructureElement)pElement).getDataStructureEntries();
					}
				return URIUtil.isUsedInDataStructureEntriesList(DataStructureElement.this,dsEntriesList);
				}
			};
		}
	
	private void loadFromElement(final DOMImportExportHandler pImportExportHandler,final LNElement pElement)
		{
		structureList.loadFromXml(pImportExportHandler,pElement.getChild("structureListElement"));
		}
	
	private String createXmlRepresentation()
		{
		// Both the XML and the CSV view are built from the same content provider, so they treat
		// nested types the same way.
		return DataStructureExampleBuilder.createXMLString(this,DOM_DATA_STRUCTURE_CONTENT_PROVIDER);
		}
	
	private SimpleTableReport createCsvReport()
		{
		return DataStructureExampleBuilder.createSimpleTableReport(this,DOM_DATA_STRUCTURE_CONTENT_PROVIDER);
		}
	
	/**
	 * The class name is the node's display string, so renaming the node changes it.
	 */
	public String getClassName()
		{
		return toString();
		}
	
	@Override
	public String getExpandedJavaClassName()
		{
		return this.toString();
		}
	
	public static class EditController extends AbstractDOMEditController<DataStructureElement>
		{
		
		public static final String DATA_STRUCTURE_ENTRY_LIST="dataStructureEntryList";
		
		public static final String XML_REPRESENTATION="xmlRepresentation";
		
		public static final String CSV_REPRESENTATION="csvRepresentation";
		
		public EditController(final DataStructureElement pElement)
			{
			super(pElement);
			// setValue does not store pValue. It reports the change through nodeChanged and
			// returns the fields to refresh: the list itself and the XML and CSV views derived
			// from it.
			registerEditControllerOperation(DATA_STRUCTURE_ENTRY_LIST,new AbstractForcedPropertyEditControllerOperation<DataStructureElement,List<DOMDataStructureEntry>>()
			{
				@Override
				protected List<String> setValue(final DOMUIContext pUIContext,final DataStructureElement pElement,final List<DOMDataStructureEntry> pValue)
					{
					pElement.nodeChanged(pUIContext);
					return Arrays.asList(DATA_STRUCTURE_ENTRY_LIST,XML_REPRESENTATION,CSV_REPRESENTATION);
					}
				
				@Override
				protected List<DOMDataStructureEntry> getValue(final DOMUIContext pUIContext,final DataStructureElement pElement)
					{
					return pElement.getAllOriginalDataStructureEntriesList();
					}
			});
			// Read-only view, rebuilt from the current entries on each read.
			registerEditControllerOperation(XML_REPRESENTATION,new AbstractReadOnlyPropertyEditControllerOperation<DataStructureElement,String>()
			{
				@Override
				protected String getValue(final DOMUIContext pUIContext,final DataStructureElement pElement)
					{
					return pElement.createXmlRepresentation();
					}
			});
			registerEditControllerOperation(CSV_REPRESENTATION,new AbstractReadOnlyPropertyEditControllerOperation<DataStructureElement,SimpleTableReport>()
			{
				@Override
				protected SimpleTableReport getValue(final DOMUIContext pUIContext,final DataStructureElement pElement)
					{
					return pElement.createCsvReport();
					}
			});
			}
		
		@Override
		protected UserActionList doGetUserActionList(final DataStructureElement pElement,final DOMExplorerDetailSection pSection)
			{
			UserActionList ual=new UserActionList();
			// Offers creation of a new data structure plus the default folder actions for this
			// node type.
			ual.addChildren(new DOMUserActions.NewNodeUserActionList(pSection,pElement,NEW_NODE_CONFIG));
			ual.addAll(RepositoryUserActionsUtil.getDefaultFolderUserActionList(pSection,pElement,DataStructureElement.class));
			return ual;
			}
		
		@Override
		protected List<String> setElementName(final DOMUIContext pUIContext,final String pName)
			{
			// Copies the superclass's field names into a new list before adding the two views, so
			// a rename also refreshes them.
			List<String> fieldNames=new ArrayList<String>(super.setElementName(pUIContext,pName));
			fieldNames.addAll(Arrays.asList(CSV_REPRESENTATION,XML_REPRESENTATION));
			return fieldNames;
			}
		}
	
	/**
	 * An entry has content only once a data type is chosen. It has a nested structure only when
	 * that type's delegate is a DataStructureElement. For any other delegate, or no type, null is
	 * returned.
	 */
	public static final DataStructureExampleBuilder.ContentProvider<DOMDataStructureEntry> DOM_DATA_STRUCTURE_CONTENT_PROVIDER=new DataStructureExampleBuilder.ContentProvider<DOMDataStructureEntry>()
	{
		@Override
		public boolean hasContentType(final DOMDataStructureEntry pEntry)
			{
			return pEntry.getDataTypeFieldNode()!=null;
			}
		
		@Override
		@Nullable
		public DataStructureEntriesProvider getInternalDataStructure(final DOMDataStructureEntry pEntry)
			{
			RepositoryTypeFieldNode fieldNode=pEntry.getDataTypeFieldNode();
			if (fieldNode!=null)
				{
				Object delegateElement=fieldNode.getDelegateElement();
				return (delegateElement instanceof DataStructureElement) ? (DataStructureElement)delegateElement : null;
				}
			return null;
			}
	};
	
	/**
	 * Holds three sets of entries: ones defined locally, references to main-list entries found by
	 * UUID, and alternates for main entries keyed by the main entry's UUID.
	 */
	public static final class DataStructureListContainer
		{
		
		/**
		 * The transient fields hold state for deferred resolution. resolveMainEntries clears all
		 * of them except mainListLoaded, which it sets.
		 */
		private transient boolean mainListLoaded=false;
		
		private transient AbstractResourceElement resourceElement;
		
		private transient LNElement pendingXmlElement;
		
		private transient Map<UUID,DOMDataStructureEntry> pendingAlternateEntries;
		
		/**
		 * Filled only by resolveMainEntry. An entry can be a user-defined one or one taken from
		 * the resource element's base entries.
		 */
		private final List<DOMDataStructureEntry> mainEntries=Collections.synchronizedList(new ArrayList<DOMDataStructureEntry>());
		
		private final List<DOMDataStructureEntry> userDefinedEntries=Collections.synchronizedList(new ArrayList<DOMDataStructureEntry>());
		
		/**
		 * Original entry UUID to alternate entry.
		 */
		private final Map<UUID,DOMDataStructureEntry> alternateEntries=new HashMap<>();
		
		public DataStructureListContainer()
			{
			//Element is used to save the data structure itself.
			}
		
		/**
		 * The resource element supplies the base entries that main-list UUIDs are looked up in.
		 */
		public DataStructureListContainer(final AbstractResourceElement pResourceElement)
			{
			resourceElement=pResourceElement;
			}
		
		public DataStructureListContainer(final DOMImportExportHandler pImportExportHandler,final LNElement pElement,final AbstractResourceElement pResourceElement)
			{
			resourceElement=pResourceElement;
			loadFromXml(pImportExportHandler,pElement);
			}
		
		/**
		 * Synchronized so that only one caller runs the one-time resolution. Later calls return
		 * the resolved list.
		 */
		public synchronized List<DOMDataStructureEntry> getMainDataStructureEntriesList()
			{
			if (!mainListLoaded) resolveMainEntries();
			return mainEntries;
			}
		
		public List<DOMDataStructureEntry> getUserDefinedDataStructureEntriesList()
			{
			return userDefinedEntries;
			}
		
		public Map<UUID,DOMDataStructureEntry> getAlternateEntriesMap()
			{
			return alternateEntries;
			}
		
		/**
		 * Produces the XML description for saving this structure list, made of the following items:
		 *   * element is a user-defined DataStructureEntry added locally to the type
		 *   * element carries the UUID of a DataStructureEntry of the main list
		 *   * map of alternate entries, keyed by the UUID of the original entry
		 * @param pName the name the row element is to be created with.
		 */
		public LNElement getXMLElement(final String pName)
			{
			// Reading the main list here forces resolution before saving. Only UUIDs that
			// resolution matched are written, so an unmatched saved reference is not written
			// again.
			LNElement rowListXMLContainer=new LNElement(pName);
			//Write all user defined list entries to file
			for (DOMDataStructureEntry entry : userDefinedEntries)
				{
				LNElement entryElement=new LNElement("UserDefinedDataStructureEntry");
				entry.fillXMLElement(entryElement);
				rowListXMLContainer.addChild(entryElement);
				}
			//Write all main list elements to file
			for (DOMDataStructureEntry mainEntry : getMainDataStructureEntriesList())
				{
				LNElement mainEntryElement=new LNElement("MainListUUIDChildElement");
				// Only the UUID is stored. The entry itself is found again on load among the
				// user-defined or context entries.
				mainEntryElement.setAttribute("mainListDataStructureEntryUUID",XMLUtil.toString(mainEntry.getUUID()));
				rowListXMLContainer.addChild(mainEntryElement);
				}

			// The map element is left out when empty. On load its absence leaves
			// pendingAlternateEntries null, and alternate resolution is skipped.
			if (!alternateEntries.isEmpty())
				{
				LNElement alternateMapElement=new LNElement("alternateDSEntriesMap");
				for (Map.Entry<UUID,DOMDataStructureEntry> entry : alternateEntries.entrySet())
					{
					LNElement mapEntryElement=new LNElement("alternateEntry");
					mapEntryElement.setAttribute("originalUUID",XMLUtil.toString(entry.getKey()));
					// The alternate entry's data is written into the same element that carries
					// originalUUID, which is how loadFromXml reads it back.
					entry.getValue().fillXMLElement(mapEntryElement);
					alternateMapElement.addChild(mapEntryElement);
					}
				rowListXMLContainer.addChild(alternateMapElement);
				}

			return rowListXMLContainer;
			}
		
		/**
		 * Gather all user-defined entries from the XML. Main list references and alternate entries are kept for later resolving.
		 */
		private void loadFromXml(final DOMImportExportHandler pImportExportHandler,final LNElement pElement)
			{
			for (LNElement entryElement : (List<LNElement>)(List<?>)pElement.getChildren("UserDefinedDataStructureEntry"))
				{
				DOMDataStructureEntry entry=new DOMDataStructureEntry(pImportExportHandler,entryElement);
				userDefinedEntries.add(entry);
				}		
			
			//Just store the main entries - resolving is deferred.
			pendingXmlElement=pElement;
			LNElement alternatesMapElement=pendingXmlElement.getChild("alternateDSEntriesMap");
			if (alternatesMapElement!=null)
				{
				pendingAlternateEntries=new HashMap<>();
				for (LNElement alternateEntryElement : (List<LNElement>)(List<?>)alternatesMapElement.getChildren("alternateEntry"))
					{
					UUID originalUuid=XMLUtil.getUUIDOrNull(alternateEntryElement,"originalUUID");
					pendingAlternateEntries.put(originalUuid,new DOMDataStructureEntry(pImportExportHandler,alternateEntryElement));
					}
				}
			}
		
		private void resolveMainEntries()
			{
			// With no resource element, as for a plain data structure, the context list stays
			// empty.
			List<DOMDataStructureEntry> contextEntries=new ArrayList<>();
			try
				{
				//Gather entries from the context
				if (resourceElement!=null) resourceElement.fillAllBaseDataStructureEntriesList(contextEntries);
				}
			catch (IllegalStateException resolveException)
				{
				// unwrapException returns its argument, so the same exception is thrown again.
				throw unwrapException(resolveException);
				}

			// Main entries must be resolved before alternates, because resolveAlternateEntries
			// looks up mainEntries by UUID.
			if (pendingXmlElement!=null)
				{
				for (LNElement mainElement : (List<LNElement>)(List<?>)pendingXmlElement.getChildren("MainListUUIDChildElement"))
					{
					resolveMainEntry(contextEntries,mainElement);
					}
				}

			try
				{
				if (pendingAlternateEntries!=null) resolveAlternateEntries();
				}
			catch (IllegalStateException resolveException)
				{
				throw unwrapException(resolveException);
				}

			// Pending state is cleared and the loaded flag set only after every step succeeds. If
			// a step throws, mainListLoaded stays false and the next request runs resolution
			// again.
			resourceElement=null;
			pendingXmlElement=null;
			mainListLoaded=true;
			}
		
		private void resolveAlternateEntries()
			{
			// Example: main entries A and B, saved alternates for A and C. C is dropped because no
			// main entry has its UUID. A is kept unless A is also a user-defined entry, in which
			// case resolution throws.
			Map<UUID,DOMDataStructureEntry> allMainEntries=mainEntriesByUuid();
			for (Map.Entry<UUID,DOMDataStructureEntry> saveAlternateEntry : pendingAlternateEntries.entrySet())
				{
				try
					{
					//Only alternates of existing, not user-defined main entries are kept
					DOMDataStructureEntry mainEntry=allMainEntries.get(saveAlternateEntry.getKey());
					if (mainEntry!=null)
						{
						if (userDefinedEntries.contains(mainEntry))
							throw new IllegalStateException(String.format("Entry '%s' is user-defined and should have no alternate entry!",mainEntry.getCurrentName()));
						alternateEntries.put(mainEntry.getUUID(),saveAlternateEntry.getValue());
						}
					}
				catch (IllegalStateException resolveException)
					{
					throw unwrapException(resolveException);
					}
				}
			// Cleared only after the loop finishes, so a throw leaves the pending map for the next
			// attempt.
			pendingAlternateEntries=null;
			}
		
		private Map<UUID,DOMDataStructureEntry> mainEntriesByUuid()
			{
			Map<UUID,DOMDataStructureEntry> allMainEntries=new HashMap<>();
			for (DOMDataStructureEntry mainEntry : mainEntries)
				{
				// If two main entries share a UUID, the later one replaces the earlier in this
				// index.
				allMainEntries.put(mainEntry.getUUID(),mainEntry);
				}
			return allMainEntries;
			}

		private void resolveMainEntry(final List<DOMDataStructureEntry> pContextEntries,final LNElement pMainElement)
			{
			boolean found=false;
			// User-defined entries are searched before context entries, and the first UUID match
			// wins. If nothing matches, no entry is added and the reference is lost.
			final UUID wantedMainUuid=XMLUtil.getUUIDOrNull(pMainElement,"mainListDataStructureEntryUUID");
			for (DOMDataStructureEntry entry : userDefinedEntries)
				{
				if (Util.equals(entry.getUUID(),wantedMainUuid))
					{
					found=true;
					mainEntries.add(entry);
					break;
					}
				}
			if (!found)
				{
				for (DOMDataStructureEntry entry : pContextEntries)
					{
					try
						{
						if (Util.equals(entry.getUUID(),wantedMainUuid))
							{
							found=true;
							mainEntries.add(entry);
							break;
							}
						}
					catch (IllegalStateException resolveException)
						{
						throw unwrapException(resolveException);
						}
					}
				}
			}
		
		private static IllegalStateException unwrapException(final IllegalStateException pReource)
			{
			return pReource;
			}
		
		}
	}
