package com.calnolio.common.dom.script.xml.version_9_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;
import com.calnolio.lisa.datawrapper.legacy.FixedOutputToInputMapping;
import com.calnolio.lisa.datawrapper.legacy.StringData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Keeps per-element state in fields, so one instance must not convert two elements at the same
 * time, and each element's attribute conversion must run before its content is converted.
 */
class ReportBookDeleteValuesConverter extends AbstractScriptXMLElementConverter {
	
	private static final String CONTAINER_ID_COLUMN = "ContainerID";
	
	/**
	 * Set for each element from whether dimensionCount was missing; the content methods depend on
	 * this value.
	 */
	private boolean needsDimensionCount = false;
	private List<LNElement> bufferedElements = new ArrayList<LNElement>();
	
	public ReportBookDeleteValuesConverter() {
		super("com.calnolio.summa.client.etl.reportbook.ReportBookDeleteValuesTransformerElement");
	}

	/**
	 * Must run first for each element, because it resets the buffer and decides whether the
	 * content is buffered or converted directly.
	 */
	@Override
	protected void convertAttributesToNextVersion(LNElement node, LNElement converted, ScriptXMLTransformerContext context) {
		// check if we need to create new data
		this.needsDimensionCount = !XMLUtil.containsAttribute(node, "dimensionCount");
		
		// initialize buffer
		this.bufferedElements.clear();
		
		// set default attributes
		this.copyAttributes(node, converted);
		
		if (this.needsDimensionCount) {
			// Counts only the direct Dimension children. For example, an element with three
			// Dimension children gets dimensionCount "3".
			converted.setAttribute("dimensionCount", XMLUtil.toString(node.getChildren("Dimension").size()));
		}
	}
	
	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext xctx, LNElement node, LNElement converted, ScriptXMLTransformerContext context) {
		this.copyAttributes(node, converted);
	}
	
	@Override
	protected LNElement convertContentToNextVersion(LNElement node, ScriptXMLTransformerContext context) {
		// In buffering mode every child is held back and null is returned, so the children
		// reappear only through getAdditionalContentForNextVersion.
		if (this.needsDimensionCount) {
			// we need the whole structure to create the new mapping, so buffer the elements
			this.bufferedElements.add(node);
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
			
			// The order of the output is other elements first, then the dimension ID and element
			// ID pairs, then any leftover Dim_ columns.
			classifyElements(this.bufferedElements, dimensions, columns, conv);
			addDimensionMappings(conv, dimensions, columns);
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
			} else if (Util.equals(cur.getName(), "DeleteRowColumn")) {
				// need to convert column elements 
				
				// create a placeholder data type for the fixed value
				String outputCol = XMLUtil.getString(cur, "outputColumn");
				// RowIndex is the only column given an INT placeholder type; every other column
				// gets an unlimited VARCHAR.
				DataType outputDT = Util.equals(outputCol, "RowIndex") ? DataTypes.INT : DataTypes.VARCHAR_UNLIMITED;
				cur.addChild(outputDT.getXMLElement("FixedValueDataType"));
				cur.setAttribute("fixedValue", XMLUtil.toString(outputDT.nullValue().toString()));
				
				// Dim_ columns are held back so that addDimensionMappings can match them to
				// dimensions. ContainerID does not start with "Dim_", so it never reaches the
				// inner check.
				if (outputCol.startsWith("Dim_")) {
					if (!outputCol.equals(CONTAINER_ID_COLUMN)) {
						// kept to look up the dimension element column
						columns.add(cur);
					}
				} else {
					conv.add(cur);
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
				String dimid = XMLUtil.getString(dimensions.get(i), "dimension");
				
				// create mapping for dimension id
				FixedOutputToInputMapping dim = new FixedOutputToInputMapping("DimensionID_" + (i + 1), "DimensionID_" + (i + 1), true, DataTypes.VARCHAR_UNLIMITED);
				dim.setUseInputColumn(false); // set fixed value mapping
				dim.setFixedValue(StringData.valueOf(DataTypes.VARCHAR_UNLIMITED, dimid));
				//... and add to new elements list
				conv.add(dim.getXMLElement("DeleteRowColumn"));
				
				// now check for column mapping
				String dimColName = null;
				// Only the first column whose outputColumn equals "Dim_" plus the dimension id is
				// used and removed. If none matches, dimColName stays null and the element ID
				// mapping gets a null input column.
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
				conv.add(dimel.getXMLElement("DeleteRowColumn"));
			}
		}
	}
}
