/*
 * Base for one group of detail rows shown under the category selector. create adds a headline row,
 * and subclasses add further rows through addUI, each bound to a visibility controller. activate
 * registers one shared listener on the keys from getVisibleDependentKeys and syncs visibility at
 * once; deactivate removes that listener again. A row is shown only while the value source is
 * ValueSourceType.FI_DataModel and its controller accepts the current model state.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFICategoryDetail implements RowBuilder {

	private final UIText headline;
	protected final IDEDPSectionModel dpSectionModel;
	private final FICategoryDependentVisibleController visibilityController;

	/**
	 * Every component added through addUI, including each blank label, mapped to the controller
	 * that decides its visibility; updateVisibility walks this map.
	 */
	private final Map<Component, FICategoryDependentVisibleController> componentControllers = new HashMap<>();
	/**
	 * Kept in a field so that deactivate removes the very instance that activate registered.
	 */
	private final PropertyChangeListener visibilityListener = (ev) -> updateVisibility();
	
	protected AbstractFICategoryDetail(@NotNull UIText headline, IDEDPSectionModel dpSectionModel,
			@NotNull FICategoryDependentVisibleController visibilityController) {
		this.headline = headline;
		this.dpSectionModel = dpSectionModel;
		this.visibilityController = visibilityController;
	}

	@Override
	public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel dpSectionModel) {
		final LNLabel hl = LNLabel.createInnerHeadline(headline);
		addUI(rowPanel, hl, visibilityController);
	}
	
	public void activate() {
		for (FIValueKey key: getVisibleDependentKeys()) {
			dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(key.getPropertyKey(), visibilityListener);
		}
		// Syncs the rows with the current model state instead of waiting for the first change
		// event.
		updateVisibility();
	}
	
	public void deactivate() {
		for (FIValueKey key: getVisibleDependentKeys()) {
			dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener(key.getPropertyKey(), visibilityListener);
		}
	}
	
	
	protected FIValueKey[] getVisibleDependentKeys() {
		return new FIValueKey[]{FIValueKey.PROP_FI_CATEGORY};
	}
	
	protected final void addUI(@NotNull IDERowPanel rowPanel, @NotNull Component component, @NotNull FICategoryDependentVisibleController visibilityController) {
		// The blank label fills the caption column; it is mapped too, so it hides together with
		// its component.
		final LNLabel aliasLabel = new LNLabel();
		rowPanel.addRow(aliasLabel, new DefaultMainComponent(component), FormAlignment.WEST);
		
		componentControllers.put(aliasLabel, visibilityController);
		componentControllers.put(component, visibilityController);
	}
	
	private void updateVisibility() {
		// Identity comparison with ValueSourceType.FI_DataModel; for any other source every
		// registered row is hidden, whatever its controller says.
		final boolean fiSource = dpSectionModel.get("keyValueSource")  == ValueSourceType.FI_DataModel;
		for (Map.Entry<Component, FICategoryDependentVisibleController> ent: componentControllers.entrySet()) {
			final Component component = ent.getKey();
			final FICategoryDependentVisibleController controller = ent.getValue();
			component.setVisible(fiSource && controller.isVisible(dpSectionModel));
		}
	}
	
}
