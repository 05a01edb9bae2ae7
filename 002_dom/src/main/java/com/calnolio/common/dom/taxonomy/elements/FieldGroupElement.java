/*
 * Taxonomy node for a field group that carries one boolean flag, stored as an XML attribute and
 * edited through an operation registered on the node's edit controller. The detail panel reads and
 * writes the flag through FieldGroupValueOperation, which the edit controller registers under its
 * key. A write goes to setValueChangeOnlyViaUser, which asks the user to confirm before applying
 * it and returns the keys of the values that changed. When the node is loaded from XML, the
 * superclass constructor runs first and the flag is then read back, defaulting to false.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.FieldGroupElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Node representing a field group of a taxonomy.
 */
public class FieldGroupElement extends AbstractLNTaxNode
{
	private static final long serialVersionUID = 2003639926925657111L;

	/**
	 * Shared creation entry for a new field group with this name and symbol; FieldGroupRootElement
	 * and FieldGroupFolderElement put it in their creation submenus.
	 */
	static final DOMUserActions.NewNodeConfiguration<FieldGroupElement> fieldGroupConfiguration = new DOMUserActions.NewNodeConfiguration<>(FieldGroupElement.class, UIText.DE("Feldgruppe"), Symbol.FIELD_GROUP_16);

	/**
	 * Each node has one controller with itself as owner, and getEditController always returns this
	 * same instance.
	 */
	private final DOMEditController editController = new FieldGroupEditController(this);

	/**
	 * Saved under the XML attribute isValueChangeViaUser; it is false for a new node and when that
	 * attribute is missing.
	 */
	private boolean valueChangeOnlyViaUser;

	public FieldGroupElement()
	{
	}

	public FieldGroupElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);

		// Restores the flag from the same element that the superclass constructor received.
		readFromXml(element);
	}

	@NotNull
	@Override
	public Symbol getSymbol()
	{
		return Symbol.FIELD_GROUP_16;
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return UIText.DE("Feldgruppe");
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		// The panel gets a one-item component list holding only the ID display component, plus the
		// field group help topic.
		return new FieldGroupElementDPSection(context, model, Collections.singletonList(DefaultLNTaxDPSection.DisplayComponents.ID), HelpID.create("ReportBookDesigner.FieldGroup"), mode, options);
	}

	public boolean isValueChangeOnlyViaUser()
	{
		return valueChangeOnlyViaUser;
	}

	@Override
	protected void doKill(DOMExecutionContext execContext)
	{
	}

	// asks the user for confirmation before changing the flag
	private List<String> setValueChangeOnlyViaUser(DOMUIContext context, Boolean changeOnlyViaUser)
	{
		// If the new value equals the current one, nothing happens and an empty list is returned,
		// e.g. setting true while the flag is already true.
		if (valueChangeOnlyViaUser != changeOnlyViaUser)
		{
			// The message joins two texts through the "%1 %2" pattern. Answering no leaves the
			// flag unchanged and also returns an empty list.
			if (LNOptionPane.showYesNoDialog(context.getUiContainer(), Text.NIL, UIText.textGlobal("%1 %2")
				.param("%1", UIText.DE("Die Änderung wird für die Feldgruppe und alle zugehörigen Felder übernommen."))
				.param("%2", UIText.DE("Möchten Sie fortfahren?"))
				.build()))
			{
				valueChangeOnlyViaUser = changeOnlyViaUser;
				// nodeChanged runs only after the field has been updated, so listeners see the new
				// value. The returned key tells the caller which operation's value changed.
				nodeChanged(context);
				return Collections.singletonList(FieldGroupValueOperation.KEY);
			}
		}
		return Collections.emptyList();
	}

	@Override
	protected void doFillXMLElement(LNElement element)
	{
		super.doFillXMLElement(element);

		// The attribute name differs from the operation key, and readFromXml must use the same
		// attribute name.
		element.setAttribute("isValueChangeViaUser", XMLUtil.toString(valueChangeOnlyViaUser));
	}

	private void readFromXml(LNElement element)
	{
		valueChangeOnlyViaUser = XMLUtil.getBoolean(element, "isValueChangeViaUser", false);
	}

	@Override
	public String getHttpStructureIOName()
	{
		return "FieldGroup";
	}

	/**
	 * Edit controller for field groups. It registers the flag operation and builds a context menu
	 * with navigation, two cut/copy entries, delete and rename.
	 */
	private static class FieldGroupEditController extends DefaultLNTaxEditController<FieldGroupElement>
	{
		private static final long serialVersionUID = 7626941389418109598L;

		FieldGroupEditController(FieldGroupElement owner)
		{
			super(owner);

			// This registration ties the key that setValueChangeOnlyViaUser returns to the
			// operation that reads and writes the flag.
			registerEditControllerOperation(FieldGroupValueOperation.KEY, FieldGroupValueOperation.INSTANCE);
		}

		@Override
		protected UserActionList doGetUserActionList(FieldGroupElement owner, DOMExplorerDetailSection section)
		{
			final UserActionList list = new UserActionList();

			list.add(new DOMUserActions.AsRootUserAction(section, owner, false));
			list.add(new DOMUserActions.OneFolderUpUserAction(section, false));

			list.addSeparator();

			// These are two entries of the same action class that differ only in the boolean
			// argument.
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, owner, true));
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, owner, false));
			list.add(new DOMUserActions.DeleteNodeUserAction(section, owner));

			list.addSeparator();

			list.add(new DOMUserActions.RenameUserAction(section, owner));

			return list;
		}
	}

	/**
	 * Stateless adapter between the edit controller and the node. It reads through
	 * isValueChangeOnlyViaUser and writes through the private setter, which may show a dialog.
	 */
	private static class FieldGroupValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<FieldGroupElement, Boolean>
	{
		private static final long serialVersionUID = 2197826248647658101L;

		@Override
		protected List<String> setValue(DOMUIContext context, FieldGroupElement owner, Boolean changeOnlyViaUser)
		{
			return owner.setValueChangeOnlyViaUser(context, changeOnlyViaUser);
		}

		/**
		 * This key is used both for registration and for the setter's return value, and
		 * FieldGroupSupport returns the same string among its change keys.
		 */
		static final String KEY = "keyValueChangeOnlyViaUser";
		private static final FieldGroupValueOperation INSTANCE = new FieldGroupValueOperation();

		@Override
		protected Boolean getValue(DOMUIContext context, FieldGroupElement owner)
		{
			return owner.isValueChangeOnlyViaUser();
		}
	}

}
