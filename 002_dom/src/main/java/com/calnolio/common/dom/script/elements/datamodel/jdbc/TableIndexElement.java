/*
 * Describes a database index on its parent table element as a script DOM node: a unique flag plus
 * an ordered list of column names, each sorted ascending or descending. It renders a CREATE
 * [UNIQUE] INDEX statement and saves the flag and columns to XML and reads them back. It listens
 * only to its parent, so when the parent changes, or after a paste, any column the table no longer
 * has is dropped from the index. The edit controller exposes the columns, the flag and the parent
 * table under string property keys.
 */
package com.calnolio.common.dom.script.elements.datamodel.jdbc;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.sections.datamodel.TableIndexElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class TableIndexElement extends ScriptElement implements DOMNodeListener {
	
	/**
	 * Configuration used to create new index nodes with the label "Index" and the INDEX symbol.
	 */
	public static final DOMUserActions.NewNodeConfiguration<TableIndexElement> NEW_NODE_CONFIGURATION =
		new DOMUserActions.NewNodeConfiguration<TableIndexElement>(TableIndexElement.class, UIText.DE("Index"), Symbol.INDEX);
	
	/**
	 * Final and changed in place by XML loading, by removeUnknownColumns, and by callers holding
	 * the list returned through the INDEX_COLUMNS property.
	 */
	private final List<IndexColumn> indexColumns;
	private boolean unique;
	
	private DOMEditController editController;
	
	public TableIndexElement(){
		indexColumns = new ArrayList<>();
		unique = false;
	}
	
	public TableIndexElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		indexColumns = new ArrayList<>();
		// The flag defaults to false when the attribute is absent.
		unique = XMLUtil.getBoolean(element, "unique", false);
		loadIndexColumns(handler, element);
	}
	
	@Override
	public DOMEditController getEditController(){
		if (editController == null){
			editController = new TableIndexEditController(this);
		}
		return editController;
	}
	
	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("Index");
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.INDEX;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new TableIndexElementDPSection(uiContext, dpSectionModel, mode, HelpID.create("TableIndex"), options);
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}
	
	@Override
	public void validateNode(List<Data> validationErrors) {
		super.validateNode(validationErrors);
		// Base validation runs first; an index additionally needs at least one column.
		if (indexColumns.isEmpty()){
			validationErrors.add(UIText.DE("Bitte geben Sie mindestens eine Spalte für den Index an!"));
		}
	}
	
	/**
	 * For index "ix" on table "t", unique, with columns a ascending and b descending, this gives
	 * CREATE UNIQUE INDEX "ix" ON "t" ("a" asc, "b" desc). The index name comes from toString, and
	 * the names are wrapped in double quotes here rather than passed through a quoting helper.
	 */
	public String createIndexStatement(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE ");
		if (isUnique()){
			sb.append("UNIQUE ");
		}
		
		sb.append("INDEX ").append("\"").append(toString()).append("\"");
		sb.append(" ON ").append("\"").append(tableName).append("\"");
		
		sb.append(" (");
		for(int i = 0; i < indexColumns.size(); i++){
			IndexColumn column = indexColumns.get(i);
			if (i > 0) sb.append(", ");
			
			sb.append("\"").append(column.getName()).append("\"");
			sb.append(" ").append(column.getSorting().getSqlPart());
		}
		sb.append(")");
		
		return sb.toString();
	}
	
	@Override
	public void nodeKilled(DOMExecutionContext dec, AbstractDOMNode nodeToKill, AbstractDOMNode formerParent) {
		// nothing to do        
	}

	/**
	 * The parent is the only registered subject. Any change to it prunes columns and marks this
	 * node changed, even when nothing was removed.
	 */
	@Override
	public void subjectChanged(DOMExecutionContext dec, Subject listeningTo) {
		removeUnknownColumns();
		nodeChanged(dec);
	}

	@Override
	public void register(Set<Subject> subjects) {
		AbstractDOMNode parent = getParent();
		subjects.add(parent);
	}
	
	@Override
	protected void parentChanged(DOMExecutionContext dec, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
		super.parentChanged(dec, oldParent, newParent);
		dec.getDOMListenerManager().listenerModified(this);
	}
	
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V2013_2;
	}
	
	/**
	 * Writes the unique flag and the columns with their sorting.
	 */
	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		xmlElement.setAttribute("unique", XMLUtil.toString(unique));
		for (IndexColumn indexColumn : indexColumns){
			LNElement child = new LNElement("IndexColumn");
			
			child.setAttribute("name", XMLUtil.toString(indexColumn.getName()));
			// Sorting is stored by enum name so that loadIndexColumns can restore it with
			// Sorting.valueOf.
			child.setAttribute("sorting", XMLUtil.toString(indexColumn.getSorting().name()));
			
			xmlElement.addChild(child);
		}
	}
	
	/**
	 * Returns the live list, not a copy; the detail panel gets it through INDEX_COLUMNS and edits
	 * it directly.
	 */
	private List<IndexColumn> getIndexColumns(){
		return indexColumns;
	}

	public boolean isUnique() {
		return unique;
	}

	/**
	 * Reports "isUnique", the same key as IS_UNIQUE, only on an actual change; otherwise it
	 * returns an empty list and sends no notification.
	 */
	public List<String> setUnique(DOMExecutionContext dec, boolean newValue) {
		if (this.unique != newValue){
			this.unique = newValue;
			nodeChanged(dec);
			
			return Arrays.asList("isUnique");
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * sqlPart is written into the CREATE INDEX statement, and displayText is shown in the UI
	 * through toString.
	 */
	public static enum Sorting {

		ASC("asc", UIText.DE("aufsteigend")),
		DESC("desc", UIText.DE("absteigend"));
		
		private final String sqlPart;
		private final UIText displayText;
		
		Sorting(String sqlPart, @NotNull UIText displayText){
			this.sqlPart = sqlPart;
			this.displayText = displayText;
		}
		
		public String getSqlPart() {
			return sqlPart;
		}
		
		@Override
		public String toString() {
			return DisplayDataFormatContextManager.toDisplayString(displayText);
		}
	}
	
	public static class IndexColumn {
		
		private String name;
		
		private Sorting sorting;
		
		public IndexColumn(String name){
			this.name = name;
			// New columns start ascending.
			this.sorting = Sorting.ASC;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public Sorting getSorting() {
			return sorting;
		}
		
		public void setSorting(Sorting sorting) {
			this.sorting = sorting;
		}
	}
	
	/**
	 * Sorting.valueOf throws IllegalArgumentException for a sorting name that matches no constant.
	 * Pruning is deferred to an import finalizer instead of running while the element is read.
	 */
	private void loadIndexColumns(DOMImportExportHandler handler, LNElement xmlFragment){
		for(LNElement indexColumnElem : (List<LNElement>) (List) xmlFragment.getChildren("IndexColumn")){
			IndexColumn indexColumn = new IndexColumn(XMLUtil.getString(indexColumnElem, "name"));
			indexColumn.setSorting(Sorting.valueOf(XMLUtil.getString(indexColumnElem, "sorting")));
			indexColumns.add(indexColumn);
		}
		
		handler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
			
			@Override
			public void importFinished(DOMImportExportHandler.ImportType type, AbstractDOMRootNode newRoot) {
				// After a copy-paste this instance prunes itself. After a cut-paste, the node with
				// the same element ID is looked up in the current section and pruned; this cast
				// requires the execution context to be a DOMUIContext.
				if (type == DOMImportExportHandler.ImportType.PasteAfterCopy) {
					removeUnknownColumns();
				} else if (type == DOMImportExportHandler.ImportType.PasteAfterCut) {
					DOMExecutionContext dec = handler.getDOMExecutionContext();
					TableIndexElement newElement = (TableIndexElement) ((DOMUIContext) dec).getCurrentDOMSection().findNode(getElementID());
					newElement.removeUnknownColumns();
				}
			}
		});
	}
	
	private void removeUnknownColumns(){
		// The parent must be a JDBCDataModelTableElement. For example, with table columns [id,
		// name] and index columns [id, code], only id remains; removal goes through the iterator
		// so the loop can delete while walking.
		List<String> allColumns = InternalScriptUtil.getColumns((JDBCDataModelTableElement) getParent());
		for(Iterator<IndexColumn> excluded = indexColumns.iterator(); excluded.hasNext();){
			IndexColumn indexColumn = excluded.next();
			if (!allColumns.contains(indexColumn.getName())){
				excluded.remove();
			}
		}
	}
	
	/* Property Keys */
	public static class TableIndexEditController extends AbstractDOMLeafEditController<TableIndexElement> {

		public static final String INDEX_COLUMNS = "indexColumns";
		
		public static final String IS_UNIQUE = "isUnique";
		
		public static final String TABLE_ELEMENT = "tableElement";
		
		private TableIndexEditController(TableIndexElement element){
			super(element);
		}

		@Override
		protected Object doGetValue(DOMUIContext uiContext, TableIndexElement element, String id) {
			if (Util.equals(id, INDEX_COLUMNS)){
				return element.getIndexColumns();
			} else if (Util.equals(id, IS_UNIQUE)){
				return element.isUnique();
			} else if (Util.equals(id, TABLE_ELEMENT)){
				return element.getParent();
			}
			
			return null;
		}

		@Override
		protected List<String> doSetValue(DOMUIContext uiContext, TableIndexElement element, String id, Object value) {
			// The value is ignored for INDEX_COLUMNS, because the list was already edited in
			// place; the call only marks the change. IS_UNIQUE unboxes the value as a Boolean and
			// delegates to setUnique.
			if (Util.equals(id, INDEX_COLUMNS)){
				element.nodeChanged(uiContext);
				return Arrays.asList(INDEX_COLUMNS);
			} else if (Util.equals(id, IS_UNIQUE)){
				return element.setUnique(uiContext, (Boolean) value);
			}
			
			return Collections.emptyList();
		}
		
		@Override
		public boolean doIsForcedProperty(String key) {
			// INDEX_COLUMNS is forced in addition to the base controller's forced keys.
			return Util.equals(key, INDEX_COLUMNS) || super.doIsForcedProperty(key);
		}
	}
}
