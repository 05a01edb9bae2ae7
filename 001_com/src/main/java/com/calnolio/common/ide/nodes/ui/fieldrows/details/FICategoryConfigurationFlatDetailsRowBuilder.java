/*
 * Fills a row panel with the category selector and then the detail rows of every
 * FICategoryDetailsConfiguration constant, in declaration order. All categories' rows therefore
 * exist at once, and their visibility controllers decide which are shown. The created details are
 * kept so a caller can reach them through getDetails, for example to activate and deactivate them.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;

/**
 * RowBuilder to flat out all lines related to the FI data model
 *
 */
public final class FICategoryConfigurationFlatDetailsRowBuilder implements RowBuilder {

	private final List<AbstractFICategoryDetail> details = new ArrayList<>();
	

	@Override
	public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel dpSectionModel) {
		addCategorySelector(rowPanel, dpSectionModel);
		addCategoryDetails(rowPanel, dpSectionModel, context);
	}
	
	@NotNull
	public List<AbstractFICategoryDetail> getDetails() {
		// Read-only view of the live list, so it also reflects details added by later create
		// calls.
		return Collections.unmodifiableList(details);
	}
	
	private void addCategorySelector(IDERowPanel rowPanel, IDEDPSectionModel dpSectionModel) {
		final LNLabel selectCategory = LNLabel.createCaption(UIText.DE("Kategorie:"));
		
		// Bound to the same property key that the details' visibility controllers and listeners
		// read.
		final FIDatamodelSelectionField categorySelector = new FIDatamodelSelectionField(
				dpSectionModel, FIValueKey.PROP_FI_CATEGORY.getPropertyKey(), IdentifierFieldDataType.URI);

		rowPanel.addRow(selectCategory, new DefaultActivatableMainComponent(categorySelector), FormAlignment.WEST);
	}
	
	private void addCategoryDetails(IDERowPanel rowPanel, IDEDPSectionModel dpSectionModel, IDEContext context) {
		for (FICategoryDetailsConfiguration config: FICategoryDetailsConfiguration.values()) {
			for (AbstractFICategoryDetail ui: config.createUIDetails(context, dpSectionModel)) {
				// Each detail adds its own rows here; none of them is activated by this builder.
				ui.create(rowPanel, context, dpSectionModel);
				details.add(ui);
			}
		}
	}

}
