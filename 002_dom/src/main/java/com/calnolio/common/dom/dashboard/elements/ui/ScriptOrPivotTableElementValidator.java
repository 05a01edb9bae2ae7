/*
 * Checks a tree selection against the value source currently set in the detail panel model.
 * Reference and script-table sources need a table value element. Shown-rows and shown-columns
 * sources need a pivot table. A mismatch throws SelectionException with a matching message;
 * otherwise the superclass's check runs as well.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ScriptOrPivotTableElementValidator extends AbstractValueElementValidator {

	public ScriptOrPivotTableElementValidator(DOMDPSectionModel model) {
		// Gives the superclass the default no-table message and the two element classes it
		// accepts.
		super(model, (Data) noTableMessage, TableValueElement.class, PivotTableElement.class);
	}

	private static final UIText noTableMessage = UIText.DE("Bitte wählen Sie eine Tabelle aus!");

	@Override
	public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
		Object selectedNode = path.getTreePath().getLastPathComponent();
		ValueSourceCapable.ValueSource sourceType = (ValueSourceCapable.ValueSource) this.getDpSectionModel().get("keyValueSource");

		UIText errorMessage = UIText.NIL;

		switch(sourceType){
			case Reference:
			case ScriptTable:
				// isAssignableFrom accepts any subclass of TableValueElement.
				if (!TableValueElement.class.isAssignableFrom(selectedNode.getClass())){
					errorMessage = noTableMessage;
				}
				break;
			case ShownRows:
			case ShownColumns:
				// This is an exact class comparison, so a subclass of PivotTableElement is
				// rejected here.
				if (selectedNode.getClass() != PivotTableElement.class){
					errorMessage = UIText.DE("Bitte wählen Sie eine Pivottabelle aus!");
				}
				break;
		}

		// Other source types leave the message at NIL and go straight to the superclass check.
		if (!errorMessage.isEmpty()){
			throw new SelectionException((Data) errorMessage);
		}
		super.validateSelection(path);
	}
}
