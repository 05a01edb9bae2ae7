/*
 * Hosts a UI debug panel as an IDE perspective that is placed hidden by default. The constructor
 * lays the panel out to fill the form. initIDEPerspective stores the IDE context and activates the
 * panel, and shutdown deactivates it, so the two calls belong together.
 */
package com.calnolio.common.ide.perspective.uidebug;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.lisa.debug.ui.UIDebugPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** UI debug perspective, showing debug information. */
public class IDEUIDebugPerspective extends FormPanel implements IDEPerspective {

	/** The UI debug panel. */
	private final UIDebugPanel debugPanel = UIDebugPanel.createDefault(false);
	/** The IDE context. */
	private IDEContext ideContext;

	/**
	 * Create a perspective for the IDE UI debug panel.
	 */
	public IDEUIDebugPerspective() {
		super((Data) Text.valueOf("UI-Debug"), true);
		buildLayout();
	}

	@Override
	public void initIDEPerspective(IDEContext ideContext) {
		this.ideContext = ideContext;
		debugPanel.activate();
	}

	@Override
	public void refresh() {
	}

	@Override
	@Nullable
	public String getShowActionID() {
		// do not provide a perspective show action
		return null;
	}

	@Override
	public UIContext getUIContext() {
		// Returns null until initIDEPerspective has stored the context.
		return ideContext;
	}

	@Override
	public LNPanel getComponent() {
		// The perspective is its own component, so the host embeds this form panel directly.
		return this;
	}

	@NotNull
	@Override
	public Data getPerspectiveTitle() {
		return getTitle();
	}

	@Override
	public void shutdown() {
		debugPanel.deactivate();
	}

	@Override
	public PerspectivePaneModel.Location getDefaultLocation() {
		return PerspectivePaneModel.Location.HIDDEN;
	}

	private void buildLayout() {
		// The debug panel takes the single cell (0,0); making column 0 and row 0 fill spare space
		// lets it stretch with the perspective.
		getFormLayout().add(0, 0, debugPanel, FormAlignment.BOTH_FILL);
		getFormLayout().addColumnToFillIfSpaceAvailable(0);
		getFormLayout().addRowToFillIfSpaceAvailable(0);
	}

}
