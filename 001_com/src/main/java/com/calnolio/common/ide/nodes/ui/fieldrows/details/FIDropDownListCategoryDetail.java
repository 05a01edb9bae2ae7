/*
 * Builds the "Inhalt der Dropdown-Liste" detail section from two component lists that subclasses
 * create. The constructor has the subclass create its optional and mandatory components, pairing
 * each with a visibility controller. create() adds them to the panel, mandatory ones first.
 * Mandatory components show whenever the category's visibility rule allows. Optional components
 * also need the expanded-constraints flag in the section model to be true.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import calnolio.api.dashboard.fidataaccess.FICategory;

public abstract class FIDropDownListCategoryDetail extends AbstractFICategoryDetail {
	/**
	 * Maps each component to its visibility rule; LinkedHashMap keeps the order of the subclass
	 * lists, so components reach the panel in that order.
	 */
	private Map<Component, FICategoryDependentVisibleController> mandatoryComponents = new LinkedHashMap<>();
	private Map<Component, FICategoryDependentVisibleController> optionalComponents = new LinkedHashMap<>();
	private final FICategory category;
	/**
	 * Property key of the expanded-constraints flag, exposed so subclasses can listen to the same
	 * key that gates the optional components.
	 */
	protected final String panelCheckBoxKey = FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey();

	public FIDropDownListCategoryDetail(IDEDPSectionModel dpSectionModel, IDEContext ideContext, FICategory category) {
		super(UIText.DE("Inhalt der Dropdown-Liste"), dpSectionModel, new FICategoryVisibilityController(category));
		this.category = category;
		// Runs the abstract creators from inside this constructor, so subclass implementations run
		// before the subclass's own field initializers and constructor body; they must work only
		// from their parameters.
		initMandatoryAndOptionalComponent(ideContext);
	}

	@Override
	public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// The base content goes in first; the component rows follow below it.
		super.create(panel, ideContext, dpSectionModel);
		for (Map.Entry<Component, FICategoryDependentVisibleController> entry : mandatoryComponents.entrySet()) {
			addUI(panel, entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Component, FICategoryDependentVisibleController> entry : optionalComponents.entrySet()) {
			addUI(panel, entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected FIValueKey[] getVisibleDependentKeys() {
		// The category drives every component's visibility, and the expanded-constraints flag
		// additionally drives the optional ones.
		return new FIValueKey[] { FIValueKey.PROP_FI_CATEGORY, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS };
	}

	protected final void initMandatoryAndOptionalComponent(IDEContext ideContext) {
		// Optional components are created before mandatory ones, but create() still adds the
		// mandatory map first.
		addOptionalComponents(createOptionalComponentDropDownContentSection(dpSectionModel, ideContext));
		addMandatoryComponents(createMandatoryComponentDropDownContentSection(dpSectionModel, ideContext));
	}

	protected abstract List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext ideContext);

	protected abstract List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext ideContext);

	private void addOptionalComponents(List<Component> components) {
		for (Component c : components) {
			optionalComponents.put(c, new ExpandedConstraintVisibilityController(category));
		}
	}

	private void addMandatoryComponents(List<Component> components) {
		for (Component c : components) {
			mandatoryComponents.put(c, new FICategoryVisibilityController(category));
		}
	}

	// Visible only for the category and while the expanded constraints are switched on.
	private static class ExpandedConstraintVisibilityController extends FICategoryVisibilityController {

		public ExpandedConstraintVisibilityController(FICategory category) {
			super(category);
		}

		@Override
		public boolean isVisible(IDEDPSectionModel dpSectionModel) {
			// The cast needs a Bool under this key; because of the short-circuit, b.isTrue() is
			// only reached when the category check already passed.
			Bool b = (Bool)dpSectionModel.get(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
			return super.isVisible(dpSectionModel) && b.isTrue();
		}

	}
}
