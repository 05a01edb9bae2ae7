/*
 * Swing tab that edits a JavaCode: a tree table on the left lists the code's structure through a
 * JavaCodeExplorerViewModel, and the right side shows a detail panel for the selected Part, or a
 * placeholder text when there is none. activate registers the editor as a JavaCode listener and
 * deactivate removes it again. While registered, compilation and code changes reset the whole tree
 * and update the current detail panel. Before the selection moves on, the old panel writes its
 * edits back, and the usable state is passed to the structure panel, the placeholder and the
 * current detail panel.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Tab used for editing a {@link JavaCode} script-element.
 */
public class JavaCodeEditor<T> extends InnerFormPanel implements Usable, JavaCode.Listener, DefaultScriptElementUITab {

	private final DOMUIContext uiContext;
	private final DOMDPSectionModel sectionModel;
	private final JavaCode<T> javaCode;

	private final LNTreeTable treeTable;
	private final JavaCodeExplorerViewModel viewModel;
	/**
	 * selectedPart is null when nothing is selected; detailPanel is also null when the selected
	 * part builds no panel, as InnerClassPart.createDetailPanel returns null.
	 */
	private Part selectedPart = null;
	private AbstractPartPanel detailPanel = null;

	/**
	 * Starts false, so the constructor's setUsable(true) gets past the equality check and actually
	 * pushes the state to the panels.
	 */
	private boolean usable;

	private final FormPanel structurePanel = new FormPanel((Data) UIText.DE("Klassenstruktur"), true);
	private final InnerFormPanel detailHolder = new InnerFormPanel(new BorderLayout());
	private final FormPanel emptyDetailPanel = new FormPanel(true);

	/**
	 * Lets the constructor's selectPart(null) run even though part and selectedPart are both null,
	 * so the placeholder gets installed at start.
	 */
	private boolean constructed = false;

	/**
	 * Creates a new instance as child of the given {@link DOMUIContext} for editing the specified {@link JavaCode}
	 */
	public JavaCodeEditor(final DOMUIContext pUIContext, final DOMDPSectionModel pSectionModel, final JavaCode<T> pJavaCode) {

		uiContext = pUIContext;
		sectionModel = pSectionModel;
		javaCode = pJavaCode;

		viewModel = new JavaCodeExplorerViewModel(this, javaCode);
		treeTable = new LNTreeTable(viewModel, new NodeFormatModel(), viewModel);

		buildLayout();
		setUsable(true);
		// Runs after buildLayout so the placeholder lands in the finished detail holder.
		selectPart(null);

		constructed = true;
	}

	@Override
	public void activate() {
		javaCode.addJavaCodeListener(this);
		// Called right after registering, so the tree and messages catch up with results produced
		// while the tab was not listening.
		compilationResultChanged();
		if (detailPanel != null) {
			detailPanel.refresh();
		}
	}

	@Override
	public void deactivate() {
		javaCode.removeJavaCodeListener(this);
		if (detailPanel != null) {
			detailPanel.updateInputs();
		}
	}

	@Override
	public void commitChanges() {
		if (detailPanel != null) {
			detailPanel.updateOutputs();
		}
	}

	@Override
	public void setUsable(final boolean pUsable) {
		// Skips repeated calls with the same value, so the panels are not updated again for
		// nothing.
		if (usable == pUsable) {
			return;
		}
		usable = pUsable;
		structurePanel.setUsable(pUsable);
		structurePanel.setBackground(pUsable ? Color.white : LookAndFeel.COLOR_BACKGROUND_WHITE_DISABLED);
		emptyDetailPanel.setUsable(pUsable);
		if (detailPanel != null) {
			detailPanel.setUsable(pUsable);
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	@Override
	public void compilationResultChanged() {
		viewModel.fireTreeTableTotalReset();
		if (detailPanel != null) {
			detailPanel.updateCompilerMessage();
		}
		// Each compilation change also queues a validation of the section's current node.
		uiContext.getNodeValidationManager().scheduleValidation(sectionModel.getCurrentNode());
	}

	@Override
	public void javaCodeChanged() {
		viewModel.fireTreeTableTotalReset();
		if (detailPanel != null) {
			detailPanel.refreshHeader();
		}
	}

	public DOMUIContext getUiContext() {
		return uiContext;
	}

	private void buildLayout() {

		treeTable.setRenderOuterCellBorder(false);
		treeTable.getSelectionModel().addSelectionListener(selectionListener);
		treeTable.setAddCPMenuItems(false);
		treeTable.setRootVisible(false);
		treeTable.expandAll();

		structurePanel.add(0, 0, treeTable, FormLayout.BOTH_FILL);
		structurePanel.addRowToFillIfSpaceAvailable(treeTable);
		structurePanel.addColToFillIfSpaceAvailable(treeTable);

		detailHolder.setMinimumSize(new Dimension(20, 20));

		final LeftRightSplitPane leftRightSplitPane = new LeftRightSplitPane();
		leftRightSplitPane.setLeftComponent(structurePanel);
		leftRightSplitPane.setRightComponent(detailHolder);
		leftRightSplitPane.setHorizontalDividerLocation(200);

		emptyDetailPanel.add(0, 0, new LNLabel((Data) UIText.DE("Keine Details verfügbar.")), FormLayout.CENTER);
		emptyDetailPanel.addColToFillIfSpaceAvailable(0);
		emptyDetailPanel.addRowToFillIfSpaceAvailable(0);

		VerticalFormFlowLayout.createEmbeddedDefault(this).addCrunchableAndFillableRow(leftRightSplitPane, 10);
	}

	private void selectPart(Part part) {

		// After construction, selecting the same part again, or null twice, changes nothing.
		if (constructed && part == selectedPart) {
			return;
		}

		// The old panel first writes its outputs and then updates its inputs, before the reference
		// to it is replaced below.
		if (detailPanel != null) {
			// persist any changes in the old form, then disconnect
			detailPanel.updateOutputs();
			detailPanel.updateInputs();
		}

		selectedPart = part;
		if (selectedPart != null) {
			// we have a new node - build a new form
			detailPanel = part.createDetailPanel(uiContext, sectionModel);
		}
		else {
			// we lost selection
			detailPanel = null;
		}

		// show the new form
		releaseDetailPanel();
		// Clearing the holder first keeps only one panel in the CENTER slot, either the
		// placeholder or the part panel.
		detailHolder.removeAll();

		if (detailPanel == null) {
			detailHolder.add(emptyDetailPanel, BorderLayout.CENTER);
		}
		else {
			// The new panel is refreshed before it is shown and then takes over the editor's
			// current usable state.
			detailPanel.refresh();
			detailHolder.add(detailPanel, BorderLayout.CENTER);
			detailPanel.setUsable(usable);
		}

		LNSwingUtilities.validateAndRepaint(this);
	}

	private void releaseDetailPanel() {
		if (detailPanel != null) {
			detailPanel.updateTitle();
		}
	}

	private final LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {

		@Override
		public void selectionWillChange(LNTreeTableSelectionEvent pEvent) {
		}

		@Override
		public void selectionChanged(LNTreeTableSelectionEvent pEvent) {

			// Only the focused cell of the new selection counts; no focused cell, or a node that
			// is not a Part, clears the selection and shows the placeholder.
			LNTreeTableCell selCell = pEvent.getNewSelection().getFocusedCell();

			if (selCell != null && selCell.getNode() instanceof Part) {
				selectPart((Part) selCell.getNode());
			}
			else {
				selectPart(null);
			}
		}
	};

}
