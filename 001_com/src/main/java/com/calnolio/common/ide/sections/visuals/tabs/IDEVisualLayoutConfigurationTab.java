/*
 * Builds a detail-panel tab whose rows come from the current node's row builders, all placed
 * inside one bordered, collapsible form panel. The static create factory gives no tab when the
 * node has no row builders; otherwise the constructor adds the general panel as the tab's only row
 * and passes the tab itself to every RowBuilder, which calls back into addRow or addFillableRow.
 * Each call takes the next grid row of the general panel, and row components are remembered so
 * activate and deactivate reach them. The tab, the panel and registered callers share one
 * usability callback collection.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEVisualLayoutConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

	/**
	 * Components kept in the order addRow received them; activate and deactivate walk this list.
	 */
	private final List<RowMainComponent> rowComponents = new ArrayList<>();

	private final FormPanel generalPanel;

	/**
	 * Next free grid row of generalPanel, starting at 0 and advanced by each addRow or
	 * addFillableRow, so rows appear in the order the builders add them.
	 */
	private int rowIndex;

	/**
	 * Shared by the tab, generalPanel and every callback given to registerUsabilityCallback;
	 * shouldSetUsable asks this collection.
	 */
	@NotNull private final UsableCallbackCollection usabilityCallbacks;

	/**
	 * Tab factory that may yield null; see create.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEVisualLayoutConfigurationTab::create;

	public static IDEVisualLayoutConfigurationTab create(@NotNull IDEContext context, @NotNull IDEDPSectionModel sectionModel) {
		IDENode currentNode = sectionModel.getCurrentNode();
		// The assert only runs with assertions enabled; without them a node of another type fails
		// at the cast below with a ClassCastException.
		assert(currentNode instanceof RowBuilderConfigIDENode);
		// A node with zero row builders gets null instead of a tab.
		if(((RowBuilderConfigIDENode) currentNode).getRowBuilderList().isEmpty()) {
			return null;
		}
		return new IDEVisualLayoutConfigurationTab(context, sectionModel);
	}


	private IDEVisualLayoutConfigurationTab(@NotNull IDEContext context, @NotNull IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Ansicht"), true);

		this.generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
		this.rowIndex = 0;
		this.usabilityCallbacks = new UsableCallbackCollection();

		// Goes through super because this class overrides setUsabilityCallback to throw; it runs
		// before any row builder can register callbacks.
		super.setUsabilityCallback(usabilityCallbacks);
		generalPanel.setUsableCallback(usabilityCallbacks);

		generalPanel.setFormPanelType(FormPanel.FormPanelType.BORDER_SUB_FORM_PANEL);
		generalPanel.enableToggling("IDELayoutConfigurationTab.General");
		// generalPanel becomes the single row of the tab itself, with Text.NIL as its label and
		// filling horizontally.
		addRow(Text.NIL, generalPanel, FormAlignment.HORIZONTAL_FILL);

		// Each builder receives this tab as its IDERowPanel, so its rows land in generalPanel
		// through the overrides below; this must run after generalPanel is set up.
		for(RowBuilder rowBuilder : ((AbstractStylableVisualNode)sectionModel.getCurrentNode()).getRowBuilderList()) {
			rowBuilder.create(this, context, sectionModel);
		}
	}

	@Override
	public void addRow(@Nullable Object caption, LNLabel label, RowMainComponent component, FormAlignment alignment) {
		addRow(label, component, alignment);
	}

	@Override
	public void addRow(@Nullable LNLabel label, RowMainComponent component, FormAlignment alignment) {
		rowComponents.add(component);
		if(label != null) {
			generalPanel.add(0, rowIndex, label, FormAlignment.LABEL_WEST);
		}
		generalPanel.add(1, rowIndex++, component.getComponent(), alignment);
	}

	@Override
	public void addFillableRow(LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// The component starts at column 0 and spans two columns and one row, taking a whole grid
		// row.
		generalPanel.add(0, rowIndex++, 2, 1, component.getComponent());
	}

	@Override
	public void activate() {
		rowComponents.forEach(RowMainComponent::activate);
	}

	@Override
	public void deactivate() {
		rowComponents.forEach(RowMainComponent::deactivate);
	}

	@Override
	public void registerUsabilityCallback(Usable.Callback callback) {
		usabilityCallbacks.addCallback(callback);
	}

	@Override
	public boolean shouldSetUsable(Usable caller, boolean usable) {
		return usabilityCallbacks.shouldSetUsable(caller, usable);
	}

	@Override
	protected void setUsabilityCallback(Usable.Callback usabilityCallback) {
		throw new UnsupportedOperationException("setUsabilityCallback not allowed for " + getClass().getName());
	}

}
