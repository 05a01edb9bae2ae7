package com.calnolio.lisa.widgets.perspective;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.SetPerspectiveLocationUserAction}.
 * <p>
 * Radio button action that moves the perspective with a given index to a location; selected while it is there.
 */
public class SetPerspectiveLocationUserAction extends AbstractUserAction {

	private static final long serialVersionUID = 1L;

	private final PerspectivePane pane;
	private final int index;
	private final Location location;

	public SetPerspectiveLocationUserAction(PerspectivePane pane, int index, Location location) {
		super(pane.getUIContext(), UIText.DE(location.getText()));
		this.pane = pane;
		this.index = index;
		this.location = location;
		setRadioButton(true);
		setSelected(pane.getModel().getLocation(index) == location);
	}

	@Override
	protected void execute(ActionEvent e) {
		pane.getModel().setLocation(index, location);
		if (location != Location.HIDDEN) {
			pane.makeVisible(pane.getModel().getPerspective(index));
		}
	}
}
