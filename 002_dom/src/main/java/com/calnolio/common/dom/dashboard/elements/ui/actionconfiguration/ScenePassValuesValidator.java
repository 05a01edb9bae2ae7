/*
 * Checks a tree selection chosen as the source of one scene-pass value. It runs the base check
 * first, which accepts only input fields or script tables. It then reads the ScenePassContainer
 * under "keyScenePassContainer" from the section model and takes the value at the configured
 * index. The selection is rejected if its parameter data type differs from that value's target
 * element, or, when both are tables, if their columns differ. The static column helpers are also
 * used by ScriptTableScenePassValue's compatibility check.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ScenePassValuesValidator extends AbstractValueElementValidator {

	private final DOMDPSectionModel section;
	/**
	 * Index into the container's value list. If the list has no entry at this index, only the base
	 * check applies.
	 */
	private final int valueIndex;

	public ScenePassValuesValidator(DOMDPSectionModel domDPSectionModel, int valueIndex) {
		super(domDPSectionModel, UIText.DE("Bitte wählen Sie ein Feld oder eine Tabelle!"), InputFieldElement.class, ScriptTableElement.class);

		this.section = domDPSectionModel;
		this.valueIndex = valueIndex;
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
		super.validateSelection(selection);
		AbstractValueElement selectedElement = (AbstractValueElement) selection.getTreePath().getLastPathComponent();
		ScenePassContainer scenePassContainer = (ScenePassContainer) section.get("keyScenePassContainer");
		List<ScenePassValue> scenePassValues = scenePassContainer.getValuesList();
		if (selectedElement != null && scenePassValues.size() > valueIndex) {
			AbstractValueElement targetElement = scenePassValues.get(valueIndex).getTargetDOMElement();

			if (selectedElement.getParameterDataType() != targetElement.getParameterDataType()) {
				throw new SelectionException(UIText.textDE("Bitte wählen Sie ein Feld mit dem Datentyp '%1'!").param("%1", targetElement.getParameterDataType().getDisplayName() )
						.build());
			}

			if (targetElement instanceof TableValueElement && selectedElement instanceof TableValueElement) {
				TableValueElement otherTable = (TableValueElement) targetElement;
				TableValueElement selectedTable = (TableValueElement) selectedElement;

				if (!hasSameTableDefinition(otherTable, selectedTable)) {
					throw new SelectionException(UIText.textDE("Bitte wählen Sie eine Tabelle mit der gleichen Tabellendefinition wie Tabelle '%1'!").param("%1",
							Text.safeValueOf(targetElement.toString())).build());
				}
			}
		}

	}

	/**
	 * Compares the current table contents of both elements, not a separate schema, so an element
	 * without a table value passes.
	 */
	static boolean hasSameTableDefinition(TableValueElement tabValue1, TableValueElement tabValue2) {
		ScriptTable table1 = tabValue1.getValue();
		ScriptTable table2 = tabValue2.getValue();

		return hasCompatibleColumns(table1, table2);
	}

	/**
	 * A missing table on either side counts as compatible. Otherwise the tables are compatible
	 * only when ScriptTableUtil reports no differing columns, so a null target never blocks a
	 * selection.
	 */
	static boolean hasCompatibleColumns(ScriptTable table1, ScriptTable table2) {
		if (table1 == null || table2 == null) {
			return true;
		} else if (ScriptTableUtil.hasDifferentColumns(table1, table2)) {
			return false;
		} else {
			return true;
		}
	}

}
