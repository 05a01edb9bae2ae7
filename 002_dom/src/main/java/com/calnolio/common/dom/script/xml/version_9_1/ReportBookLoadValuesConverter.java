/*
 * Upgrades a report book load values element whose XML lacks a "dimensionCount" attribute. It
 * counts the Dimension children, buffers every child during content conversion, and then rebuilds
 * the ValueRowColumn mappings into per-dimension ID and element ID pairs plus detail columns taken
 * from a "Text" column. The calls depend on order: convertAttributesToNextVersion resets the
 * buffer and flags, convertContentToNextVersion collects the children, and
 * getAdditionalContentForNextVersion emits the rebuilt list. This state lives in instance fields
 * shared by those calls, so conversions of two elements must not interleave on one instance.
 * Elements that already carry the attribute, and every downgrade, take the inherited path.
 */
package com.calnolio.common.dom.script.xml.version_9_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;
import com.calnolio.lisa.datawrapper.legacy.FixedOutputToInputMapping;
import com.calnolio.lisa.datawrapper.legacy.StringData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

class ReportBookLoadValuesConverter extends AbstractScriptXMLElementConverter {

	/**
	 * Sort order used in addDetailMappings; an outputColumn not listed gets index -1 and so sorts
	 * before every listed one.
	 */
	private static final List<String> COLUMN_ORDER;
	
	static {
		String[] orderedCols = { "RowIndex", "ItemDescription", "Account", "AccountDescription", 
							     "TransactionCurrencyID", "TransactionValue", "ReconciliationID", 
							     "TransactionDescription", "TransactionDate" };
		COLUMN_ORDER = Arrays.asList(orderedCols);
	}
	
	/**
	 * True when the source lacks "dimensionCount"; this switches content conversion to buffering.
	 */
	private boolean needsDimensionCount = false;
	private boolean hasItemDetails = false;		
	private boolean hasPostingDetails = false;
	private boolean hasTCValuesDetails = false;
	private boolean hasAccountDetails = false;
	/**
	 * Input column of the FieldID mapping, captured in classifyElements and reused as the input of
	 * a generated Account mapping; it stays null when there is no FieldID column.
	 */
	private String fieldIdColumn = null;
	
	private List<LNElement> bufferedElements = new ArrayList<LNElement>();
	
	public ReportBookLoadValuesConverter() {
		super("com.calnolio.summa.client.etl.reportbook.ReportBookLoadValuesTransformerElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement node, LNElement converted, ScriptXMLTransformerContext context) {
		// check if we need to create new data
		this.needsDimensionCount = !XMLUtil.containsAttribute(node, "dimensionCount");
		
		// initialize buffer
		this.bufferedElements.clear();
		// Reset so that the FieldID input of an earlier element is not reused for this one.
		this.fieldIdColumn = null;
		
		// set default attributes
		this.copyAttributes(node, converted);
		
		if (this.needsDimensionCount) {
			// Number of Dimension children; for example, three Dimension children give "3".
			converted.setAttribute("dimensionCount", XMLUtil.toString(node.getChildren("Dimension").size()));
			// The detail flags are read only on this path, because addDetailMappings runs only
			// when needsDimensionCount is true; a missing attribute gives false.
			this.hasItemDetails = XMLUtil.getBoolean(node, "hasItemDetails", false);
			this.hasPostingDetails = XMLUtil.getBoolean(node, "hasPostingDetails", false);
			this.hasTCValuesDetails = XMLUtil.getBoolean(node, "hasTCValuesDetails", false);
			this.hasAccountDetails = XMLUtil.getBoolean(node, "hasAccountDetails", false);
		}
	}
	
	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext xctx, LNElement node, LNElement converted, ScriptXMLTransformerContext context) {
		this.copyAttributes(node, converted);
	}
	
	@Override
	protected LNElement convertContentToNextVersion(LNElement node, ScriptXMLTransformerContext context) {
		if (this.needsDimensionCount) {
			// we need the whole structure to create the new mapping, so buffer the elements
			this.bufferedElements.add(node);
			// Returning null keeps the child out of the normal output; it is emitted later from
			// the buffer.
			return null;
		} else {
			// default conversion of sub elements
			return super.convertContentToNextVersion(node, context);
		}
	}
	
	@Override
	protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context) {
		if (this.needsDimensionCount) {
			// convert buffered elements
			List<LNElement> dimensions = new ArrayList<LNElement>(); 
			List<LNElement> columns = new ArrayList<LNElement>();
			List<LNElement> conv = new ArrayList<LNElement>();
			
			// Order matters: addDimensionMappings removes matching Dim_ columns from columns, then
			// addDetailMappings replaces Text and sorts. The output is the kept elements, then the
			// DimensionID and DimensionElementID pairs, then the sorted columns.
			classifyElements(this.bufferedElements, dimensions, columns, conv);
			addDimensionMappings(conv, dimensions, columns);
			addDetailMappings(columns);
			conv.addAll(columns);
			
			return conv;
		}
		
		return super.getAdditionalContentForNextVersion(context);
	}
	
	private void classifyElements(List<LNElement> nodes, List<LNElement> dimensions, List<LNElement> columns, List<LNElement> conv) {
		for (LNElement cur : nodes) {
			if (Util.equals(cur.getName(), "Dimension")) {
				// dimensions are handled separately
				dimensions.add(cur);
			} else if (Util.equals(cur.getName(), "ValueRowColumn")) {
				// ValueRowColumn, need to handle "Text" columns and FieldID separately
				
				// create a placeholder data type for the fixed value
				String outputCol = XMLUtil.getString(cur, "outputColumn");
				// RowIndex gets an INT placeholder type and every other column gets
				// VARCHAR_UNLIMITED; fixedValue is that type's null value as a string.
				DataType outputDT = Util.equals(outputCol, "RowIndex") ? DataTypes.INT : DataTypes.VARCHAR_UNLIMITED;
				cur.addChild(outputDT.getXMLElement("FixedValueDataType"));
				cur.setAttribute("fixedValue", XMLUtil.toString(outputDT.nullValue().toString()));
				
				// ReportUnitID, Value and FieldID stay in their original order in conv; every
				// other column, including Dim_ and Text, goes to columns.
				if (outputCol.equals("ReportUnitID") || outputCol.equals("Value")) {
					// these stay the way they are
					conv.add(cur);
				} else if (outputCol.equals("FieldID")) {
					// buffer field ID column
					this.fieldIdColumn = XMLUtil.getStringOrNull(cur, "inputColumn");
					conv.add(cur);
				} else {
					// these might be replaced by dimensions
					columns.add(cur);
				}								
			} else {
				// all other types of elements don't need special care
				conv.add(cur);
			}
		}		
	}
	
	private void addDimensionMappings(List<LNElement> conv, List<LNElement> dimensions, List<LNElement> columns) {
		if (!dimensions.isEmpty()) {
			// create mappings for the dimensions
			for (int i = 0; i < dimensions.size(); i++) {
				// For the dimension at index i the mappings are numbered i+1. For example, a
				// second Dimension whose dimension is "Region" yields DimensionID_2 with the fixed
				// value "Region" and DimensionElementID_2 reading the input column of the
				// "Dim_Region" column.
				String dimid = XMLUtil.getString(dimensions.get(i), "dimension");
				
				// create mapping for dimension id
				FixedOutputToInputMapping dim = new FixedOutputToInputMapping("DimensionID_" + (i + 1), "DimensionID_" + (i + 1), true, DataTypes.VARCHAR_UNLIMITED);
				dim.setUseInputColumn(false); // set fixed value mapping
				dim.setFixedValue(StringData.valueOf(DataTypes.VARCHAR_UNLIMITED, dimid));
				//... and add to new elements list
				conv.add(dim.getXMLElement("ValueRowColumn"));
				
				// now check for column mapping
				String dimColName = null;
				// Only the first matching column is consumed; with no match dimColName stays null,
				// and the element ID mapping gets a null input column.
				for (Iterator<LNElement> itColumn = columns.iterator(); itColumn.hasNext();) {
					LNElement cur = itColumn.next();
					if (Util.equals(XMLUtil.getString(cur, "outputColumn"), "Dim_" + dimid)) {
						dimColName = XMLUtil.getStringOrNull(cur, "inputColumn");
						itColumn.remove(); // we don't need that column anyway
						break;
					}
				}
				
				// add dimension element id for dimension
				FixedOutputToInputMapping dimel = new FixedOutputToInputMapping("DimensionElementID_" + (i + 1), "DimensionElementID_" + (i + 1), true, DataTypes.VARCHAR_UNLIMITED);
				dimel.setInputColumn(dimColName); // fill with buffered column data						
				conv.add(dimel.getXMLElement("ValueRowColumn"));
			}
		}
	}
	
	/**
	 * Removes the first "Text" column and, depending on the flags, adds mappings that read its
	 * input column; the sort runs even when there is no Text column.
	 */
	private void addDetailMappings(List<LNElement> columns) {
		LNElement text = null;
		
		// find text column
		for (Iterator<LNElement> itColumn = columns.iterator(); itColumn.hasNext();) {
			LNElement cur = itColumn.next();
			if (Util.equals(XMLUtil.getString(cur, "outputColumn"), "Text")) {
				text = cur;
				itColumn.remove(); // we don't need that column anyway
				break;
			}
		}

		if (text != null) {
			if (this.hasItemDetails) {
				FixedOutputToInputMapping item = new FixedOutputToInputMapping("ItemDescription", "ItemDescription", true, DataTypes.VARCHAR_UNLIMITED);
				item.setInputColumn(XMLUtil.getString(text, "inputColumn"));
				columns.add(item.getXMLElement("ValueRowColumn"));
			}
			// With hasPostingDetails true and hasAccountDetails false, Account (fed from
			// fieldIdColumn), AccountDescription and TransactionDescription are added; with both
			// true, Account is not added.
			if (this.hasPostingDetails && !this.hasAccountDetails) {
				FixedOutputToInputMapping account = new FixedOutputToInputMapping("Account", "Account", true, DataTypes.VARCHAR_UNLIMITED);
				account.setInputColumn(this.fieldIdColumn);
				columns.add(account.getXMLElement("ValueRowColumn"));				
			}
			if (this.hasAccountDetails || this.hasPostingDetails ) {
				FixedOutputToInputMapping accDescr = new FixedOutputToInputMapping("AccountDescription", "AccountDescription", true, DataTypes.VARCHAR_UNLIMITED);
				accDescr.setInputColumn(XMLUtil.getString(text, "inputColumn"));
				columns.add(accDescr.getXMLElement("ValueRowColumn"));								
			}			
			if (this.hasPostingDetails) {
				FixedOutputToInputMapping posDescr = new FixedOutputToInputMapping("TransactionDescription", "TransactionDescription", true, DataTypes.VARCHAR_UNLIMITED);
				posDescr.setInputColumn(XMLUtil.getString(text, "inputColumn"));
				columns.add(posDescr.getXMLElement("ValueRowColumn"));				
			}
		}
		
		// sort columns
		Collections.sort(columns, new Comparator<LNElement>() {
			public int compare(LNElement o1, LNElement o2) {
				int idx1 = COLUMN_ORDER.indexOf(XMLUtil.getString(o1, "outputColumn"));
				int idx2 = COLUMN_ORDER.indexOf(XMLUtil.getString(o2, "outputColumn"));
				// Columns are compared by their index in COLUMN_ORDER; Collections.sort is stable,
				// so columns with equal indices, such as two unlisted ones at -1, keep their
				// relative order.
				return idx1 == idx2 ? 0 : (idx1 < idx2 ? -1 : +1);
			}
		});		
	}
	
}
