/*
 * Adds a category selection row and a "Details" link row whose four components are visible only
 * while "keyValueSource" is FI_DataModel. The link can be used only when the rows are visible and
 * a category is selected. The configuration row is hidden for the directory-structure category.
 * Clicking the link opens the dialog for the details configuration looked up from the currently
 * selected category. The fields keep the components of the last create call; a second call would
 * add more components to the set and replace the label and link references.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FICategoryDetailsConfiguration;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDetailsConfigurationDialogCreator;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

/**
 * Creates the FI category field and a link to show the category details. The hyperlink is only usable if a category
 * is selected.
 */
public final class FICategoryConfigurationWithDetailsHyperlinkRowBuilder implements RowBuilder {

	/**
	 * Components whose visibility follows the value source; filled by the two add methods.
	 */
	private final Set<JComponent> components = new HashSet<>();
	private LNHyperlink detailsLink;
	private LNLabel configLabel;

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {

		// Both rows must exist before updateVisibility runs, because it dereferences detailsLink
		// and configLabel, which stay null until addDetailsRow.
		addCategoryRow(panel, model);

		addDetailsRow(panel, model, context);

		// Recomputes visibility when the category or the value source changes.
		model.getPropertyChangeFacade().addPropertyChangeListener(FIValueKey.PROP_FI_CATEGORY.getPropertyKey(), evt -> {
			updateVisibility(model);
		});
		model.getPropertyChangeFacade().addPropertyChangeListener("keyValueSource", evt -> {
			updateVisibility(model);
		});
		// Applies the visibility rules once to the model's current values, since the listeners
		// above fire only on later changes.
		updateVisibility(model);
	}

	private void addDetailsRow(final IDERowPanel panel, final IDEDPSectionModel model, final IDEContext context) {
		configLabel = LNLabel.createCaption(UIText.DE("Konfiguration:"));
		detailsLink = new LNHyperlink(UIText.DE("Details"));
		detailsLink.addActionListener(e -> {
			// Reads the category when the link is clicked, not when it is built, so the dialog
			// always matches the current selection.
			FIDetailsConfigurationDialogCreator.showDialog(context, model, FICategoryDetailsConfiguration
					.findDetailsConfiguration((FICategory) model.get(FIValueKey.PROP_FI_CATEGORY.getPropertyKey())));
		});

		panel.addRow(configLabel, new DefaultMainComponent(detailsLink), FormAlignment.WEST);
		components.add(configLabel);
		components.add(detailsLink);
	}

	private void addCategoryRow(final IDERowPanel panel, final IDEDPSectionModel model) {
		final LNLabel categoryLabel = LNLabel.createCaption(UIText.DE("Kategorie:"));
		final FIDatamodelSelectionField fiCategorySelectionField = new FIDatamodelSelectionField(model,
				FIValueKey.PROP_FI_CATEGORY.getPropertyKey(), IdentifierFieldDataType.URI);
		panel.addRow(categoryLabel, new DefaultActivatableMainComponent(fiCategorySelectionField), FormAlignment.WEST);
		components.add(categoryLabel);
		components.add(fiCategorySelectionField);
	}

	private void updateVisibility(final PanelModel model) {
		// Identity comparison with the enum constant; any other source, or none, hides all four
		// components.
		final boolean isVisible = model.get("keyValueSource") == ValueSourceType.FI_DataModel;
		for (final JComponent component : components) {
			component.setVisible(isVisible);
		}
		final Object categoryURI = model.get(FIValueKey.PROP_FI_CATEGORY.getPropertyKey());
		// Example: source FI_DataModel with no category selected shows the link but leaves it
		// unusable; selecting a category makes it usable.
		detailsLink.setUsable(isVisible && categoryURI != null);
		// Runs after the loop and overrides the visibility set there. With source FI_DataModel and
		// DirectoryStructureURI, the category row stays visible while the configuration label and
		// link are hidden. The comparison is by reference.
		if (categoryURI == FICategory.DirectoryStructureURI) {
			configLabel.setVisible(false);
			detailsLink.setVisible(false);
		}
	}
}
