/*
 * Adds a FormulaContainer to the column settings. getValue and setValue route the keys keyFormula
 * and keyVariableHolder to it and every other key to the base class. validate appends the formula
 * messages after the base checks, and fillXMLElement writes both parts into the same XML element.
 * A new column gets an empty formula container, while a loaded one rebuilds it from XML after the
 * base settings.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaContainerHolder;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaContainer;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public class FormulaColumnContainer extends DefaultColumnContainer implements FormulaContainerHolder {

	private static final long serialVersionUID = -4323547513443174452L;
	
	/**
	 * Created in each constructor with this holder as its owner. TableColumnFolderElement reaches
	 * it to update variable delegates when the column ends up under another table.
	 */
	private FormulaContainer formulaContainer;

	public FormulaColumnContainer(TableColumnElement tableColumnElement) {
		super(tableColumnElement);
		formulaContainer = new FormulaContainer(this);
	}

	/**
	 * The base settings load first, and the formula part is then read from the same XML element.
	 */
	public FormulaColumnContainer(TableColumnElement tableColumnElement, DOMImportExportHandler importExportHandler, LNElement xml) {
		super(tableColumnElement, importExportHandler, xml);
		loadFormulaContainer(importExportHandler, xml);
	}

	@Override
	public Object getValue(String modelKey) {
		if (modelKey.equals("keyFormula")
				|| modelKey.equals("keyVariableHolder")) {

			return formulaContainer.getValue(modelKey);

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
		if (modelKey.equals("keyFormula")
				|| modelKey.equals("keyVariableHolder")) {

			return formulaContainer.setValue(uiContext, modelKey, value);

		} else { 
			return super.setValue(uiContext, modelKey, value);
		}	
	}
	/**
	 * Validiere die Parameter dieser Formel. Mögliche Fehler werden als {@link Data}
	 * in die übergebene Liste eingetragen.
	 *
	 * @param messages Mögliche Fehlermeldungen werden (dort) hinzugefügt
	 */
	@Override
	public void validate(List<Data> messages) {
		super.validate(messages);

		formulaContainer.validate(messages);
	}

	@Override
	public FormulaContainer getFormulaContainer() {
		return formulaContainer;
	}

	/**
	 * Die Liste der Dimensionselemente; für Formelspalten immer leer.
	 *
	 * @return leere Liste
	 */
	@Override
	public List<DimensionElement> getDimensionList() {
		return Collections.emptyList();
	}
	
	@Override
	public void fillXMLElement(LNElement xml) {
		super.fillXMLElement(xml);
		formulaContainer.fillXMLElement(xml);
	}
	
	private void loadFormulaContainer(DOMImportExportHandler importExportHandler, LNElement xml) {
		formulaContainer = new FormulaContainer(this,importExportHandler, xml);
		
	}
	
}
