/*
 * Validates a tree selection as a scene through a chain of checks. The last path component must be
 * an LNPanelElement, its parent must be a ScriptRootElementUI, and its layout must not leave the
 * component hidden. The first check that fails throws a SelectionException with a German message,
 * and no later check runs.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

public class SceneElementValidator extends DOMTreeSelectionField.AbstractValidator
{

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selectedPath)
		throws SelectionException
	{
		Object selected = selectedPath.getTreePath().getLastPathComponent();

		if (!(selected instanceof LNPanelElement))
			throw new SelectionException(UIText.DE("Bitte wählen Sie eine Szene aus!"));

		LNPanelElement panelElement = (LNPanelElement) selected;

		// Only scenes placed directly under the script root pass, so any panel whose direct parent
		// is another kind of node is rejected.
		if (!(panelElement.getParent() instanceof ScriptRootElementUI))
		{
			throw new SelectionException(UIText
				.DE("Bitte wählen Sie eine Szene der ersten Ebene!"));
		}

		UIComponentLayoutConfiguration layout = panelElement.getLayoutConfiguration();
		TextReference stateReference = layout.getComponentStateReference();

		// The Hidden state is rejected outright. For the Reference state, the value is read only
		// when the reference is an InputFieldElement, and the scene fails only if that value
		// converts to exactly "HIDDEN". Other reference types and other values pass.
		if (layout.getComponentStateType() == UIComponentLayoutConfiguration.ComponentStateType.Hidden)
		{
			throw new SelectionException(UIText
				.DE(
					"Wählen Sie eine Szene mit dem Komponentenstatus VISIBLE oder USABLE!"));
		}
		else if (layout.getComponentStateType() == UIComponentLayoutConfiguration.ComponentStateType.Reference &&
				 stateReference instanceof InputFieldElement &&
				 "HIDDEN".equals(
					 DataUtil.getJavaObject(((InputFieldElement) stateReference).getValue())))
		{
			throw new SelectionException(UIText
				.DE(
					"Wählen Sie eine Szene mit dem Komponentenstatus VISIBLE oder USABLE!"));
		}
	}
}
