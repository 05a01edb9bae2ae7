package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the {@link DashboardComponentElement} in the dashboard target.
 */
public class ShowTargetUserAction extends AbstractAction {

    private final DashboardUIContext context;
    private final DashboardComponentElement componentElement;

    /**
     * Constructor.
     * @param context the {@link DashboardUIContext}
     * @param componentElement the {@link DashboardComponentElement}
     */
    public ShowTargetUserAction(DashboardUIContext context, DashboardComponentElement componentElement) {
        this.context = context;
        this.componentElement = componentElement;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The false flag and STANDARD focus are passed unchanged to the dashboard target on every
        // action.
        context.getDashboardTarget().setCurrentNode(componentElement, false,
                DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
    }

}
