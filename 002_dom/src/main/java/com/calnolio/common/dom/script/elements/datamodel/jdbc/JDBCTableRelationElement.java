/*
 * Models a one-to-n foreign-key relationship between two JDBC data-model table elements as a
 * script DOM node. The inner JDBCTableRelationship holds the parent table, the child table and an
 * ordered list of parent/child column-name pairs. It writes itself to XML, resolves table IDs
 * through the import handler's reference setters, and renders an ALTER TABLE ... ADD CONSTRAINT
 * ... FOREIGN KEY statement. The outer element listens to both tables: killing one clears that
 * side, and changing one re-checks the column pairs against the table's current columns. The edit
 * controller exposes the relationship and the enclosing data model to the detail panel.
 */
package com.calnolio.common.dom.script.elements.datamodel.jdbc;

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
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.sections.datamodel.JDBCTableRelationElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDBCTableRelationElement extends ScriptElement implements DOMNodeListener {
	
	/**
	 * Non-static inner class, so each relationship is bound to its outer element:
	 * getJDBCTableRelationElement returns it, and the bare nodeChanged calls in the setters notify
	 * that outer node.
	 */
	public class JDBCTableRelationship {
		
		private JDBCDataModelTableElement parentTable;
		
		private JDBCDataModelTableElement childTable;
		
		/**
		 * Pairs are positional: the child column of entry i in the FOREIGN KEY list matches the
		 * parent column of entry i in the REFERENCES list.
		 */
		private List<ColumnContainer> columns;
		
		public JDBCTableRelationship(){
			columns = new ArrayList<>();
		}
		
		/**
		 * Both table fields stay null here until the handler calls the reference setters
		 * registered in loadFromXml.
		 */
		public JDBCTableRelationship(DOMImportExportHandler handler, LNElement xmlElement) {
			columns = new ArrayList<>();
			loadFromXml(handler, xmlElement);
		}
		
		public JDBCTableRelationElement getJDBCTableRelationElement() {
			return JDBCTableRelationElement.this;
		}
		
		public JDBCDataModelTableElement getParentTable() {
			return parentTable;
		}
		
		/**
		 * Acts only when the table really differs. refreshColumns then nulls any parent column
		 * names the new table lacks, and afterwards the outer element is marked changed.
		 */
		public void setParentTable(DOMExecutionContext context, @Nullable JDBCDataModelTableElement element) {
			if (!Util.equals(parentTable, element)) {
				this.parentTable = element;
				refreshColumns();
				nodeChanged(context);
			}
		}
		
		public JDBCDataModelTableElement getChildTable() {
			return childTable;
		}
		
		public void setChildTable(DOMExecutionContext context, @Nullable JDBCDataModelTableElement element) {
			if (!Util.equals(childTable, element)) {
				this.childTable = element;
				refreshColumns();
				nodeChanged(context);
			}
		}
		
		/**
		 * With schema S, child table C, relation R, parent table P and pairs (P1,C1),(P2,C2), the
		 * result is the lines "ALTER TABLE S.C", "ADD CONSTRAINT R", "FOREIGN KEY (C1,C2)" and
		 * "REFERENCES S.P(P1,P2)". Each identifier goes through JDBCConstants.quoteIdentifier. The
		 * schema prefix is left out when the schema name is empty, and table and constraint names
		 * come from the elements' toString.
		 */
		public String createAlterTableConstraintStatement(JDBCDatabaseConfig dbConfig) {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ");
			if (!StringUtil.isEmpty(dbConfig.getSchemaName())){
				sb.append(JDBCConstants.quoteIdentifier(dbConfig.getSchemaName())).append(".");
			}
			sb.append(JDBCConstants.quoteIdentifier(childTable.toString())).append("\n");
			
			sb.append("ADD CONSTRAINT ").append(JDBCConstants.quoteIdentifier(getJDBCTableRelationElement().toString())).append("\n");
			
			// The first flag suppresses the comma before the first column; it is reset before the
			// second loop.
			boolean first = true;
			sb.append("FOREIGN KEY (");
			for(ColumnContainer column : columns){
				if (!first){
					sb.append(",");
				} else {
					first = false;
				}
				sb.append(JDBCConstants.quoteIdentifier(column.getChildColumn()));
			}
			sb.append(")\n");
			
			sb.append("REFERENCES ");
			if (!StringUtil.isEmpty(dbConfig.getSchemaName())){
				sb.append(JDBCConstants.quoteIdentifier(dbConfig.getSchemaName())).append(".");
			}
			sb.append(JDBCConstants.quoteIdentifier(parentTable.toString())).append("(");
			first = true;
			for(ColumnContainer column : columns){
				if (!first){
					sb.append(",");
				} else {
					first = false;
				}
				sb.append(JDBCConstants.quoteIdentifier(column.getParentColumn()));
			}
			sb.append(")");
			
			return sb.toString();
		}
		
		public List<ColumnContainer> getColumns() {
			return columns;
		}
		
		/**
		 * Null tables and null column names are written as absent attributes, which loadFromXml
		 * reads back as null.
		 */
		LNElement toXml(String rootName){
			LNElement relationElem = new LNElement(rootName);
			if (parentTable != null){
				relationElem.setAttribute("parentTableID", XMLUtil.toString(parentTable.getElementID()));				
			}
			
			if (childTable != null){
				relationElem.setAttribute("childTableID", XMLUtil.toString(childTable.getElementID()));
			}
			
			for(ColumnContainer column : columns){
				LNElement columnElem = column.toXml("ColumnContainer");
				relationElem.addChild(columnElem);
			}
			
			return relationElem;
		}
		
		/**
		 * Tables are stored as element IDs and assigned later by the handler's reference setters.
		 * Those setters write the fields directly, so no refreshColumns or nodeChanged runs on
		 * load.
		 */
		private void loadFromXml(DOMImportExportHandler handler, LNElement relationElem){
			UUID parentTableID = XMLUtil.getUUIDOrNull(relationElem, "parentTableID");
			if (parentTableID != null){
				handler.addReferenceSetter(parentTableID, new DOMImportExportHandler.DefaultReferenceSetter() {
					
					@Override
					public void setReference(DOMNode node) {
						parentTable = (JDBCDataModelTableElement) node;
					}
					
				});
			}
			
			UUID childTableID = XMLUtil.getUUIDOrNull(relationElem, "childTableID");
			if (childTableID != null){
				handler.addReferenceSetter(childTableID, new DOMImportExportHandler.DefaultReferenceSetter() {

					@Override
					public void setReference(DOMNode node) {
						childTable = (JDBCDataModelTableElement) node;
					}
					
				});
			}
			
			for(LNElement columnElem : (List<LNElement>) (List) relationElem.getChildren("ColumnContainer")){
				columns.add(new ColumnContainer(columnElem));
			}
		}
		
		/**
		 * Names missing from a table's current columns are set to null rather than removed, so the
		 * number of pairs stays the same and validation then asks for key columns. For example,
		 * with parent columns [id, name], a pair whose parent column is "code" gets a null parent
		 * column.
		 */
		private void refreshColumns(){
			List<String> parentTableColumns = InternalScriptUtil.getColumns(getParentTable());
			List<String> childTableColumns = InternalScriptUtil.getColumns(getChildTable());
			for(ColumnContainer column : columns){
				if (!parentTableColumns.contains(column.getParentColumn())){
					column.setParentColumn(null);
				}
				
				if (!childTableColumns.contains(column.getChildColumn())){
					column.setChildColumn(null);
				}
			}
		}
		
		/**
		 * An empty pair list and any pair with a null side give the same key-column message. The
		 * break keeps it to one such message per validation.
		 */
		private void collectValidationErrors(List<Data> validationErrors) {
			if (parentTable == null){
				validationErrors.add(UIText.DE("Bitte wählen Sie eine Tabelle für das Parent-Element!"));
			}
			
			if (childTable == null){
				validationErrors.add(UIText.DE("Bitte wählen Sie eine Tabelle für die Child-Elemente!"));
			}
			
			if (!columns.isEmpty()){
				for(ColumnContainer column : columns){
					if (column.getParentColumn() == null || column.getChildColumn() == null){
						validationErrors.add(UIText.DE("Bitte wählen Sie die Schlüsselspalten!"));
						break;
					}
				}
			} else {
				validationErrors.add(UIText.DE("Bitte wählen Sie die Schlüsselspalten!"));
			}
		}
	}
	
	public static class ColumnContainer {

		private String parentColumn;
		
		private String childColumn;
		
		public ColumnContainer(String columnName) {
			this.parentColumn = columnName;
		}
		
		public ColumnContainer(LNElement columnElem) {
			this.parentColumn = XMLUtil.getStringOrNull(columnElem, "parentColumn");
			this.childColumn = XMLUtil.getStringOrNull(columnElem, "childColumn");
		}
		
		public String getParentColumn() {
			return parentColumn;
		}
		
		public void setParentColumn(@Nullable String parentColumn) {
			this.parentColumn = parentColumn;
		}
		
		public String getChildColumn() {
			return childColumn;
		}
		
		public void setChildColumn(@Nullable String childColumn) {
			this.childColumn = childColumn;
		}
		
		LNElement toXml(String rootName){
			LNElement columnElem = new LNElement(rootName);
			if (parentColumn != null){
				columnElem.setAttribute("parentColumn", XMLUtil.toString(parentColumn));
			}
			
			if (childColumn != null){
				columnElem.setAttribute("childColumn", XMLUtil.toString(childColumn));				
			}
			
			return columnElem;
		}

	}
	
	private final JDBCTableRelationship tableRelationship;
	
	private DOMEditController editController;
	
	public JDBCTableRelationElement() {
		tableRelationship = new JDBCTableRelationship();
	}
	
	/**
	 * The super constructor reads the common attributes. The relationship is read from the
	 * "JDBCTableRelationship" child, the same name doFillXMLElement writes.
	 */
	public JDBCTableRelationElement(DOMImportExportHandler handler, LNElement xmlElement) {
		super(handler, xmlElement);
		tableRelationship = new JDBCTableRelationship(handler, xmlElement.getChild("JDBCTableRelationship"));
	}

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("1:n-Beziehung");
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.ONE_TO_N_RELATION;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}
	
	public JDBCTableRelationship getTableRelationship(){
		return tableRelationship;
	}

	@Override
	public void validateNode(List<Data> validationErrors) {
		tableRelationship.collectValidationErrors(validationErrors);
	}

	/**
	 * Clears the killed side through the setter, so the columns are refreshed and a change is
	 * reported. Because of the else-if, a table used as both parent and child clears only the
	 * parent side.
	 */
	@Override
	public void nodeKilled(DOMExecutionContext dec, AbstractDOMNode killedNode, AbstractDOMNode oldParent) {
		if (Util.equals(killedNode, tableRelationship.getParentTable())){
			tableRelationship.setParentTable(dec, null);
		} else if (Util.equals(killedNode, tableRelationship.getChildTable())){
			tableRelationship.setChildTable(dec, null);
		}
	}

	/**
	 * A change to either table only re-checks the column names; it does not call nodeChanged.
	 */
	@Override
	public void subjectChanged(DOMExecutionContext dec, Subject listeningTo) {
		if (Util.equals(listeningTo, tableRelationship.getParentTable()) || Util.equals(listeningTo, tableRelationship.getChildTable())){
			tableRelationship.refreshColumns();
		}
	}

	/**
	 * Registers both tables as subjects, so that their changes reach subjectChanged.
	 */
	@Override
	public void register(Set<Subject> subjects) {
		subjects.add(tableRelationship.getParentTable());
		subjects.add(tableRelationship.getChildTable());
	}
	
	/**
	 * Created lazily on first request and cached in editController.
	 */
	@Override
	public DOMEditController getEditController(){
		if (editController == null){
			editController = new JDBCTableRelationEditController(this);
		}
		return editController;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new JDBCTableRelationElementDPSection(uiContext, dpSectionModel, mode);
	}
	
	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		xmlElement.addChild(tableRelationship.toXml("JDBCTableRelationship"));
	}
	
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_1;
	}
	
	/**
	 * Walks up through the ancestors to the nearest JDBCDataModelElement, and throws
	 * IllegalStateException if none exists.
	 */
	private JDBCDataModelElement getDataModelElement() {
		AbstractDOMNode parent = getParent();
		while (parent != null){
			if (parent instanceof JDBCDataModelElement){
				return (JDBCDataModelElement) parent;
			}
			
			parent = parent.getParent();
		}
		
		throw new IllegalStateException("snh: no JDBCDataModel found in Hierarchy!");
	}

	
	/* Property Keys */
	public static class JDBCTableRelationEditController extends AbstractDOMLeafEditController<JDBCTableRelationElement> {
		
		public static final String TABLE_RELATIONSHIP = "tableRelationship";
		
		public static final String DATA_MODEL_ELEMENT = "dataModelElement";
		
		/**
		 * Private constructor: only getEditController creates instances.
		 */
		private JDBCTableRelationEditController(JDBCTableRelationElement element){
			super(element);
		}

		@Override
		protected Object doGetValue(DOMUIContext uiContext, JDBCTableRelationElement element, String id) {
			if (Util.equals(id, TABLE_RELATIONSHIP)) {
				return element.getTableRelationship();
			} else if (Util.equals(id, DATA_MODEL_ELEMENT)){
				return element.getDataModelElement();
			}
			
			return null;
		}

		/**
		 * The value argument is ignored. Setting TABLE_RELATIONSHIP only marks the element changed
		 * and reports that property; any other id changes nothing and returns an empty list.
		 */
		@Override
		protected List<String> doSetValue(DOMUIContext uiContext, JDBCTableRelationElement element, String id, Object value) {
			if (Util.equals(id, TABLE_RELATIONSHIP)){
				element.nodeChanged(uiContext);
				return Arrays.asList(TABLE_RELATIONSHIP);
			}
			
			return Collections.emptyList();
		}
		
		/**
		 * TABLE_RELATIONSHIP is forced in addition to whatever the base controller forces.
		 */
		@Override
		public boolean doIsForcedProperty(String id) {
			return Util.equals(id, TABLE_RELATIONSHIP) || super.doIsForcedProperty(id);
		}
	}
}
