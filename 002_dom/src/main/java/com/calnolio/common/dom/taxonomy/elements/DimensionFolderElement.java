/*
 * A plain folder that groups whole dimensions and nested folders of its own kind, rather than the
 * elements inside one dimension. It adds an activation state that RuleActivationHandler consults
 * together with the base symbol and row format. It also builds a context menu with navigation,
 * creation, cut, copy, paste, sort, delete and rename actions. It keeps no XML state beyond what
 * DOMFolderNode handles.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.DimensionFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DimensionFolderElement extends DOMFolderNode implements DeactivatableElementParent {
	private static final long serialVersionUID = 6587316519413850286L;
	/**
	 * Null until setActiveState is first called; it is package-visible, unlike the private field
	 * in DimensionElementFolderElement.
	 */
	RuleActivationHandler.ActiveState activeState;

	/**
	 * Used in the new-node list so that nested folders of this class can be created.
	 */
	static DOMUserActions.NewNodeConfiguration newFolderConfiguration = new DOMUserActions.NewNodeConfiguration<>(DimensionFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);
	
	public DimensionFolderElement() {
		// nothing to do
	}
	
	public DimensionFolderElement(DOMImportExportHandler helper, LNElement xml) {
		super(helper, xml);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new DimensionFolderDPSection(context, model, mode);
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return RuleActivationHandler.applyDisabledSymbol(this, super.getSymbol());
	}

	@Override
	public  int getRowFormatID() {
		return RuleActivationHandler.getContentFormat(this, super.getRowFormatID());
	}

	@Override
	public RuleActivationHandler.ActiveState getActiveState() {
		return activeState;
	}

	@Override
	public void setActiveState(RuleActivationHandler.ActiveState activeState, DOMExecutionContext context) {
		// States are compared by reference, so nodeChanged fires only when a different state
		// object is set.
		if (this.activeState != activeState) {
			this.activeState = activeState;
			nodeChanged(context);
		}
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
		UserActionList list = new UserActionList();

		list.add(new DOMUserActions.AsRootUserAction(section, this, false));
		list.add(new DOMUserActions.OneFolderUpUserAction(section, false));

		list.addSeparator();

		// Only new dimensions or, after a separator, nested folders can be created here.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this, DimensionElement.newNodeConfiguration,
			DOMUserActions.NewNodeConfiguration.SEPARATOR, newFolderConfiguration));

		list.addSeparator();
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));

		// Unlike the element folder, paste gets no dimension-specific validator, only the two node
		// classes.
		list.add(new DOMUserActions.PasteUserAction(section, this, DimensionElement.class, DimensionFolderElement.class));
		list.add(new DOMUserActions.SortChildrenUserAction(section, this));
		// Deletion is always enabled here; no check for partner elements is made.
		list.add(DefaultLNTaxEditController.createDeleteNodeUserAction(section, this));

		list.addSeparator();
		list.add(new DOMUserActions.RenameUserAction(section, this));
		// Deaktivieren/Aktivieren Aktionen
		if (!getChildren().isEmpty()) {
			list.add(new RuleActivationHandler.DeActivateParentUserAction(section, this));
		}
		return list;
	}
}
