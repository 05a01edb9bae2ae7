/*
 * Builds a pivot cube view that stacks a toolbar over a value edit table, with a grey hint label
 * placed in the table's grid cell and shown instead of it while the table model reports itself
 * invalid. A dimension selector handles selections and toolbar entries. A listener on the
 * context's dimension model reacts to each property change: it refreshes the saved view
 * properties, toggles the table and hint visibility, and enables or disables the toolbar buttons.
 * When the table has content, the listener also reapplies the saved properties on a later
 * event-queue pass.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/**
 * The main panel of a pivot cube.
 */
final class PivotCubePanel extends AbstractCubePanel {
	private static final long serialVersionUID = 9190190250070782718L;

	private final PivotDimensionSelector optionsPanel;
	private final PivotCubeValueEditPanel tablePanel;

	private final LNLabel hintLabel = new LNLabel(
			(Data) UIText.DE("Bitte wählen Sie Hintergrunddimensionen!"));

	/**
	 * Copy of the most recently loaded view properties; it stays null until loadViewProperties
	 * runs, and while it is null the listener neither saves nor restores anything.
	 */
	private Map<String, Object> savedViewProperties;

	private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Saving before the visibility update writes the current selections and table state
			// into the stored copy, so a later restore reapplies the latest values rather than
			// those from the first load.
			if (savedViewProperties != null) {
				// keep the saved view properties up to date
				saveViewProperties(savedViewProperties);
			}

			updateVisibility();
			boolean isTableEmpty = isTableEmpty();
			setToolBarButtonsUsable(!isTableEmpty);
			if (!isTableEmpty) {
				// only restore the view properties when the table has content
				LNSwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// loadViewProperties replaces this field with a fresh copy of the map it
						// is given, so each restore starts from a new map.
						if (savedViewProperties != null) {
							loadViewProperties(savedViewProperties);
						}
					}
				});
			}
		}
	};

	/**
	 * Creates a new {@code PivotCubePanel}.
	 *
	 * @param valueEditorHolder
	 *            the valueEditorHolder used to manage the value editors of all
	 *            the cube panels.
	 * @param context
	 *            the context of this cube panel.
	 * @param originalConceptElementFocusHelper
	 *            the optional original concept element focus helper
	 */
	PivotCubePanel(AbstractCubeTablePanel.ValueEditorHolder valueEditorHolder, PivotCubeContext context,
			OriginalConceptElementFocusHelper originalConceptElementFocusHelper) {
		super(context);

		this.optionsPanel = new PivotDimensionSelector(context);
		this.tablePanel = new PivotCubeValueEditPanel(context, valueEditorHolder,
				originalConceptElementFocusHelper);
		buildLayout();
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean oldVal) {
		if ((Object) usable instanceof DOMTreeSelectionField) {
			// A selection field is usable if the dimension selector allows it or it already was
			// usable, so this branch never turns a usable selection field off.
			return optionsPanel.shouldSetUsable(usable, oldVal) || oldVal;
		}
		return super.shouldSetUsable(usable, oldVal);
	}

	@Override
	public PivotCubeContext getContext() {
		return (PivotCubeContext) super.getContext();
	}

	@Override
	protected void doKill() {
		optionsPanel.deactivate();
		tablePanel.deactivate();
	}

	@Override
	protected void navigateTo(UUID elementOwnerKey, DefaultDOMDashboardTargetPanel.ComponentFocus focus) {
		// Resets the dimension selector to its defaults before navigating; the requested focus is
		// ignored, and the table always navigates with the standard focus.
		optionsPanel.selectDefaults(false);
		tablePanel.navigateTo(elementOwnerKey, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
	}

	@Override
	protected boolean isTableEmpty() {
		// Emptiness is judged by the model's invalid flag, not by its row count; this flag drives
		// the hint label, the table visibility and toolbar usability.
		return ((PivotCubeTableModel) getTreeTable().getModel()).isInvalid();
	}

	@Override
	protected void addAdditionalToToolBarGroup(ToolBarGroup toolBarGroup) {
		optionsPanel.setToolBarGroup(toolBarGroup);
	}

	@Override
	protected void loadViewProperties(Map<String, Object> properties) {
		optionsPanel.loadSelections(properties);
		tablePanel.loadViewProperties(properties);
		// Stored as a separate copy so that later saves by the listener write into this panel's
		// own map and not into the caller's.
		savedViewProperties = new HashMap<>(properties);
	}

	@Override
	protected void saveViewProperties(Map<String, Object> properties) {
		optionsPanel.saveSelections(properties);
		tablePanel.saveViewProperties(properties);
	}

	private void buildLayout() {// create component
		hintLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
		UIUnicodeData title = UIText
				.textDE("Pivot-Cube - %1") //$NON-NLS-1$
				.param("%1", (Data) Text.safeValueOf(getContext().getCubeElement().getIdentifier())).build(); //$NON-NLS-1$
		// Default layouter
		FormLayout layout = FormLayout.createDefault(this);
		// tool bar panel
		layout.add(0, 0, createToolBarPanel(getTreeTable(), (Data) title, "PivotCubePanel", 0),
				FormAlignment.HORIZONTAL_FILL);
		// value edit panel
		layout.add(0, 1, tablePanel, FormAlignment.NORTH_FILL);
		// Shares grid cell (0, 1) with the table panel; updateVisibility makes exactly one of the
		// two visible.
		layout.add(0, 1, hintLabel, FormAlignment.NORTHWEST);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(1);
		layout.setColumnToCrunchIfNecessary(0, 10);

		setMinimumSize(new Dimension(10, 10));
		setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
		setOpaque(true);
		setBackground(Color.white);

		// Deferred to a later event-queue pass, so it runs after the constructor and the selector
		// and table initialization below have finished.
		LNSwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setToolBarButtonsUsable(!isTableEmpty());
				updateVisibility();
			}
		});

		// Registered before the selector is initialized, so every property change the dimension
		// model fires from this point on reaches the listener.
		getContext().getDimensionModel().getPropertyChangeFacade().addPropertyChangeListener(propertyChangeListener);

		// initialise
		optionsPanel.initialize();
		tablePanel.activate();
	}

	private void updateVisibility() {
		boolean isTableEmpty = isTableEmpty();
		hintLabel.setVisible(isTableEmpty);
		tablePanel.setVisible(!isTableEmpty);
	}

	private LNTreeTable getTreeTable() {
		return tablePanel.getTreeTable();
	}
}
