/*
 * Builds and shows the settings dialog: a tree of section nodes on the left and the selected
 * node's section component on the right. The handler owns the nodes and gets the shared changed
 * flag, which it hands to each section it creates; a listener on that flag enables or disables the
 * Apply button. Choosing a tree node swaps the right-hand component. OK and Apply both commit
 * through the handler, and when a section is invalid they select its node instead of finishing.
 */
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.section.MenuConfigurationDPSection;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Assembles the menu configuration dialog.
 * Displays categories for the edited configuration at the left,
 * and controls for editing them at the right.
 */
public final class MenuConfigurationDialogCreator {
	private final MenuConfigurationHandler handler;
	private final MenuConfigurationTree treePanel;
	private final LeftRightSplitPane splitPane = new LeftRightSplitPane();
	private final LNButton applyButton = new LNButton(UIText.DE("Übernehmen"));

	/** The section for the category currently selected in the category panel. */
	private MenuConfigurationDPSection section;
	
	/**
	 * Starts false. apply resets it to false after a successful commit, and the listener added in
	 * the constructor mirrors every change onto the Apply button.
	 */
	private W_ObservableBoolean changed = W_ObservableBoolean.of(false);
	
    private LNPanel contentPanel = new LNPanel();
	
	/**
	 * Creates a new creator for each call, so no state survives between two dialogs. commitThen is
	 * the dialog's commit hook, and the Apply button sits beside the OK and Cancel buttons.
	 */
	public static void showDialog(IDEContext context) {
		MenuConfigurationDialogCreator conf = new MenuConfigurationDialogCreator(context);
		DialogBuilder.forOKCancel(context)
			.owner(context.getXWindow())
			.title(UIText.DE("Einstellungen"))
			.content(conf.contentPanel)
			.minimumSize(1280, 720)
			.onCommit(conf::commitThen)
			.withAdditionalLeftComponent(conf.applyButton)
			.create()
			.show();
	}
	
	/** Assembles the various structural parts of the configuration dialog. */
	private MenuConfigurationDialogCreator(IDEContext context) {
		this.handler = new MenuConfigurationHandler(context, changed);
		// The keyboard shortcut section is the one shown when the dialog opens.
		MenuConfigurationNode initial = handler.getDPSectionNode(MenuConfigurationHandler.SECTION_ID_KEY_STROKE_CONFIGURATION);
		ObjectProperty selected = new SimpleObjectProperty(null);
		treePanel = new MenuConfigurationTree(context, handler.getRoot(), selected);
		// section must be set before initLayout, which reads section.getComponent() for the right
		// side of the split pane.
		section = initial.getSection();
		treePanel.selectNode(initial);

		initLayout();

		// A null selection is ignored, so the last section stays on screen.
		selected.addChangeListener((val, oldVal, newVal) -> {
			if (newVal != null) {
				showSection((MenuConfigurationNode) newVal);
			}
		});

		changed.addChangeListener((val, old, current) -> {
			this.applyButton.setEnabled(((Bool) current).isTrue());
		});
	}

	/**
	 * then runs only if every section was valid and has been saved. If not, nothing is saved, then
	 * is skipped and the first section found invalid is selected.
	 */
	private void commitThen(Runnable then) {
		MenuConfigurationNode invalid = handler.commit();
		if (invalid == null) {
			then.run();
		} else {
			treePanel.selectNode(invalid);
		}
	}
	
	private void initLayout() {
		// The listener only reacts to later changes, so the button's starting state is copied from
		// the flag here.
		applyButton.setEnabled(changed.isTrue());
		applyButton.addActionListener(e -> apply());

		splitPane.setLeftComponent(treePanel);
		splitPane.setRightComponent(section.getComponent());
		splitPane.setDividerLocation(200);
		
		FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);
		layout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(splitPane);
		layout.addRowToFillIfSpaceAvailable(splitPane);
		layout.setColumnToCrunchIfNecessary(splitPane, 20);
	}

	/**
	 * Getting the section from the node creates it the first time, so a component is built only
	 * when its section is first shown or validated.
	 */
	private void showSection(MenuConfigurationNode node) {
		section = node.getSection();
		splitPane.setRightComponent(section.getComponent());
		LNSwingUtilities.validateAndRepaint(splitPane);
	}
	
	/**
	 * Unlike commitThen, a successful apply clears the changed flag, which disables the Apply
	 * button until the next edit.
	 */
	private void apply() {
		MenuConfigurationNode invalid = handler.commit();
		if (invalid != null) {
			treePanel.selectNode(invalid);
		} else {
			changed.set(false);
		}
	}
}
