package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Sum column whose summed columns are found by position among its sibling columns.
 */
public class SumColumnContainer extends DefaultColumnContainer {
	
	private static final long serialVersionUID = 8941569339150561593L;
	
	private boolean subSum;

	public SumColumnContainer(TableColumnElement tableColumnElement) {
		super(tableColumnElement);
		subSum = (boolean) PropertyEnum.IS_SUB_SUM.getDefaultValueForTableColumnElement();
	}

	public SumColumnContainer(TableColumnElement tableColumnElement, DOMImportExportHandler importExportHandler, LNElement xml) {
		super(tableColumnElement, importExportHandler, xml);
		loadSubSum(importExportHandler, xml);
	}

	@Override
	public Object getValue(String modelKey) {
		if (modelKey.equals("keySubSum")) {
			return subSum;
		} else {
			return super.getValue(modelKey);
		}
	}
	/**
	 * Setzt einen Value
	 * 
	 * @return betroffene ModelKeys
	 */
	@Override
	public List<String> setValue(DOMUIContext uiContext, String modelKey, @Nullable Object value) {
		if (modelKey.equals("keySubSum")) {
			// The result of setSubSum is discarded; the base call then reports the key as unknown
			// and returns it, so the caller still gets keySubSum.
			setSubSum(uiContext, modelKey, (boolean) value);
		}
		return super.setValue(uiContext, modelKey, value);
	}

	/**
	 * Ermittelt alle relevanten {@link TableColumnElement}.
	 * 
	 * @return Eine Liste von relevanten {@link TableColumnElement}
	 */
	public Iterator<AbstractDOMNode> getRelevantColumns() {
		final TableColumnElement tableColumnElement = getTableColumnElement();
		
		// Über alle Spalten unterhalb des übergeordneten Knotens iterieren
		@Nullable AbstractDOMNode parent = tableColumnElement.getParent();
		if (parent == null){
			return IteratorUtil.getEmptyIterator();
		}
		
		// The tree iterator visits columns in tree order, so "previous" columns are those met
		// before this one, including those inside subfolders.
		Iterator<AbstractDOMNode> iterator = parent.getTreeIterator();
		
		Iterator<TableColumnElement> columnIterator = IteratorUtil.getTypeFilterIterator(iterator, o -> o instanceof TableColumnElement ? (TableColumnElement) o : null);
		
		List<AbstractDOMNode> relevantColumnElements = new ArrayList<>();
		
		while (columnIterator.hasNext()) {
			TableColumnElement nextElement = columnIterator.next();
			// Every sum column met before this one is skipped itself; with subSum the list starts
			// over at each of them. Example: A, B, S1, C, this: subSum gives [C], otherwise [A, B,
			// C].
			if (nextElement.isSum()) {
				// wenn die ID des tested TableColumns == ID der aktuellen Spalte
				// beenden
				if (nextElement.getIdentifier().equals(tableColumnElement.getIdentifier())) {
					return relevantColumnElements.iterator();
				}
				// Falls die aktuelle Summenspalte die Option subSum hat,
				// dann setze relevantColumnElements auf [] zurück
				if (subSum) {
					relevantColumnElements = new ArrayList<>();
				}

			} else {
				relevantColumnElements.add(nextElement);
			}
		}
		// Reached only if this column is not found under its parent; then all non-sum columns
		// collected so far are returned.
		return relevantColumnElements.iterator();
	}
	
	/**
	 * Einstellen, ob diese Spalte nur die Spalten zwischen dieser Spalte und der
	 * vorherigen Summenspalte (true) oder alle vorherigen Spalten aufsummieren soll (false)
	 *
	 * @param uiContext Kontext
	 * @param modelKey Key des Werts
	 * @param subSum neuer Wert für "bezieht sich nur auf Spalten seit der letzten Summenspalte"
	 * @return betroffene ModelKeys
	 */
	private List<String> setSubSum(DOMUIContext uiContext, String modelKey, boolean subSum) {
		if (this.subSum != subSum) {
			this.subSum = subSum;
			fireNodeChanged(uiContext);
		}
		return Arrays.asList(modelKey);
	}

	@Override
	public void fillXMLElement(LNElement xml) {
		super.fillXMLElement(xml);
		
		xml.setAttribute("isSubSum", XMLUtil.toString(subSum));
	}
	
	private void loadSubSum(DOMImportExportHandler importExportHandler, LNElement xml) {
		// A missing isSubSum loads as false, which may differ from the property default used for
		// new columns.
		subSum = XMLUtil.getBoolean(xml, "isSubSum", false);
	}
}
