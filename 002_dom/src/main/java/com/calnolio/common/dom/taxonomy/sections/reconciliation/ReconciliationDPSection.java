package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.common.dom.taxonomy.widgets.WidgetsUtil;
import com.calnolio.lisa.help.HelpID;

import org.jetbrains.annotations.Nullable;

/**
 * A detail panel section for editing reconciliation data.
 * 
 */
abstract class ReconciliationDPSection extends DefaultDOMDPSection {

	private static final long serialVersionUID = 4756090065098705374L;

	/**
	 * Creates a new instance.
	 * 
	 * @param pContext
	 *            the UI context
	 * @param pModel
	 *            the section model
	 * @param pHelpId
	 *            the help ID of this section
	 * @param pGuiMode
	 *            the GUI mode
	 */
	ReconciliationDPSection(final DOMUIContext pContext,
			final DOMDPSectionModel pModel, @Nullable final HelpID pHelpId,
			final DOMGUIController.Mode pGuiMode) {
		super(pContext, pModel, pHelpId, pGuiMode);
	}

	/**
	 * Confirms a data loss in a taxonomy's reconciliation settings.
	 * 
	 * @param pContext
	 *            the UI context
	 * @return <code>true</code> iff the data loss has been confirmed
	 */
	static boolean confirmDataLoss(final DOMUIContext pContext) {
		// The container must be supplied as the external parameter "taxonomyConflictContainer";
		// the assert fails only when assertions are enabled.
		ConflictContainer container = (ConflictContainer) pContext
				.getExternalParameter("taxonomyConflictContainer");
		assert container != null;
		// With no reconciliation chats there is nothing to lose, so the change goes ahead without
		// a dialog.
		boolean ok = true;
		if (container.getContainsAnyReconciliationChats()) {
			// existing reconciliation chats are affected
			ok = WidgetsUtil.confirmDataLoss(pContext);
		}
		return ok;
	}
}
