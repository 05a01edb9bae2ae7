/*
 * Shows the detail rows of one FICategoryDetailsConfiguration in a dialog. The constructor builds
 * the details, creates them on an inner row panel, wraps that panel in a scroll pane and activates
 * the panel and every detail. The commit and cancel handlers run the dialog's own action and then
 * deactivate everything, so all listeners are removed when the dialog closes either way. A null
 * configuration yields a dialog with an empty panel.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays the details of an {@link FICategoryDetailsConfiguration}
 * in a dialog.
 *
 */
public final class FIDetailsConfigurationDialogCreator {

	private final FormPanel formPanel = new FormPanel(true);
	private final IDERowInnerFormPanel rowPanel = new IDERowInnerFormPanel();
	private final List<AbstractFICategoryDetail> details = new ArrayList<>();


	public static void showDialog(@NotNull IDEContext context,
			@NotNull IDEDPSectionModel dpSectionModel, @Nullable FICategoryDetailsConfiguration detailsConfig) {
		FIDetailsConfigurationDialogCreator ui = new FIDetailsConfigurationDialogCreator(detailsConfig, context, dpSectionModel);

		// Only the OK button is visible, yet a cancel handler is still registered so that path
		// deactivates too. Both handlers receive the dialog's own action as a Runnable and run it
		// first.
		final OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(context)
				.owner(context.getXWindow())
				.content(ui.formPanel)
				.title(UIText.DE("Details"))
				.cancelButtonVisible(false)
				.onCommit(ui::commitAndDeactivate)
				.onCancel(ui::cancelAndDeactivate);
		builder.create().show();
	}
	
	private FIDetailsConfigurationDialogCreator(@Nullable FICategoryDetailsConfiguration detailsConfig, @NotNull IDEContext context,
			@NotNull IDEDPSectionModel dpSectionModel) {
		if (detailsConfig != null) {
			details.addAll(detailsConfig.createUIDetails(context, dpSectionModel));				
			for (AbstractFICategoryDetail ui: details) {
				ui.create(rowPanel, context, dpSectionModel);
			}
		}
		layoutContent();
		// Activated last, after every detail has created its components, because activate uses
		// them.
		activateAll();
	}
	
	private void commitAndDeactivate(@NotNull Runnable commit){
		commit.run();
		deactivateAll();
	}

	private void cancelAndDeactivate(@NotNull Runnable cancel){
		cancel.run();
		deactivateAll();
	}

	private void activateAll() {
		rowPanel.activate();
		for (AbstractFICategoryDetail ui: details) {
			ui.activate();
		}
	}

	private void deactivateAll() {
		rowPanel.deactivate();
		for (AbstractFICategoryDetail ui: details) {
			ui.deactivate();
		}
	}

	private void layoutContent() {
		final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(rowPanel);
		
		formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		formPanel.addColToFillIfSpaceAvailable(0);
		formPanel.addRowToFillIfSpaceAvailable(0);
		// Queued on the event thread so that the 600 by 500 size is applied after showDialog has
		// placed formPanel in a window.
		LNSwingUtilities.invokeLater(() -> formPanel.getXWindow().setSize(600, 500));
	}

}
