/*
 * Provides a detail-panel tab titled "Vererbungshierarchie" that also serves as the row panel for
 * InheritanceHierarchyRowBuilder. The builder runs in the constructor and adds its rows through
 * addRow. addRow lays each row out and records its main component, so that activate and deactivate
 * are forwarded to every recorded component.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collection;
import java.util.HashSet;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class InheritanceHierarchyTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

	/**
	 * Because this is a HashSet, components are activated in no fixed order, and a component added
	 * twice is recorded once.
	 */
	private final Collection<RowMainComponent> rows = new HashSet<RowMainComponent>();

	public InheritanceHierarchyTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
		super(ideContext, sectionModel, UIText.DE("Vererbungshierarchie"));

		// The rows field is already initialized here, because field initializers run before the
		// constructor body that follows super.
		InheritanceHierarchyRowBuilder.ROW_BUILDER.create(this, ideContext, sectionModel);
	}

	@Override
	public void activate() {
		rows.forEach(RowMainComponent::activate);
	}

	@Override
	public void deactivate() {
		rows.forEach(RowMainComponent::deactivate);
	}

	@Override
	public void addRow(@Nullable LNLabel label, RowMainComponent mainComp, FormAlignment alignment) {
		// The label may be null; InheritanceHierarchyRowBuilder passes null to get a row without a
		// caption.
		addRowWithLabel(label, mainComp.getComponent(), alignment);

		rows.add(mainComp);
	}
}
