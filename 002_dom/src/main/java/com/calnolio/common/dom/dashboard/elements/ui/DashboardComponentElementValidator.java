/*
 * Validates the target chosen in a tree-selection field that references a dashboard component. It
 * rejects the node currently edited in the section model, targets that are neither concept
 * elements nor top-level components, and components whose state is Hidden, either directly or
 * through a referenced field value equal to "HIDDEN". Each rejection throws a SelectionException
 * with a German message for the user.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public class DashboardComponentElementValidator extends DOMTreeSelectionField.AbstractValidator
{

	private final DOMDPSectionModel sectionModel;

	public DashboardComponentElementValidator(DOMDPSectionModel sectionModel)
	{
		super();
		this.sectionModel = sectionModel;
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException
	{
		Object targetObject = path.getTreePath().getLastPathComponent();
		// The selection is compared with the node being edited, so an element cannot reference
		// itself.
		if (sectionModel.getCurrentNode().equals(targetObject))
		{
			throw new SelectionException(UIText.DE("Das Element kann sich nicht auf sich selbst beziehen!"));
		}

		// Only concept elements or top-level dashboard components pass this check.
		if (!(targetObject instanceof ConceptElement) && !isTopLevelElement(targetObject))
		{
			throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie ein anzeigbares Element!"));
		}
		UIComponentLayoutConfiguration layoutConfig = ((DashboardComponentElement) targetObject).getLayoutConfiguration();
		TextReference stateReference = layoutConfig.getComponentStateReference();
		if (layoutConfig.getComponentStateType() == UIComponentLayoutConfiguration.ComponentStateType.Hidden)
		{
			throw new SelectionException(UIText.DE("W\u00e4hlen Sie ein Element mit dem Komponentenstatus VISIBLE oder USABLE!"));
		}
		// A Reference state is checked only when the reference is a FieldValueElement; its value
		// is converted to a Java object and compared with the string "HIDDEN", and other reference
		// kinds pass.
		if (layoutConfig.getComponentStateType() == UIComponentLayoutConfiguration.ComponentStateType.Reference && stateReference instanceof FieldValueElement)
		{
			if (Util.equals(DataUtil.getJavaObject(((Variable) stateReference).getValue()), "HIDDEN"))
			{
				throw new SelectionException(UIText.DE("W\u00e4hlen Sie ein Element mit dem Komponentenstatus VISIBLE oder USABLE!"));
			}
		}
	}

	/**
	 * A component counts as top level when it has no parent component or its parent is a panel
	 * element, such as a DashboardContainerElement; anything that is not a dashboard component
	 * returns false.
	 */
	private boolean isTopLevelElement(Object object)
	{
		if (object instanceof DashboardComponentElement)
		{
			DashboardComponentElement template = ((DashboardComponentElement) object).getParentComponent();
			if (template == null || template instanceof LNPanelElement)
			{
				return true;
			}
		}
		return false;
	}

}
