/*
 * Holds the layout settings of a period chooser node. By default it uses the standard look and
 * feel, shows the element name as text and is centred both ways. Apart from the base settings it
 * stores nothing itself. Each getter forwards to the owning node, so the period source and the
 * data keys for start, end, time level and their saved values are always those the node holds now.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.IDEPeriodChooserNode;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.PeriodConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class PeriodNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<
        PeriodConfiguration.PeriodLookAndFeelType, IDEPeriodChooserNode> implements PeriodConfiguration {
    public PeriodNodeLayoutConfiguration(@NotNull IDEPeriodChooserNode owner) {
        super(owner, PeriodLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.CENTER, HorizontalAlignment.CENTER);
    }

    public PeriodNodeLayoutConfiguration(@NotNull IDEPeriodChooserNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, PeriodLookAndFeelType.class);
    }


    /**
     * Turns the owner's boolean data value into a plain boolean through isTrue.
     */
    public boolean periodSourceIsTimeLevel() {
        return getOwner().periodSourceIsTimeLevel().isTrue();
    }

    public DashboardDataKey getStartPeriodKey() {
        return getOwner().getStartPeriodKey();
    }

    public DashboardDataKey getEndPeriodKey() {
        return getOwner().getEndPeriodKey();
    }

    public DashboardDataKey getTimeLevelKey() {
        return getOwner().getTimeLevelKey();
    }

    public DashboardDataKey getSaveStartPeriodKey() {
        return getOwner().getSaveStartPeriodKey();
    }

    public DashboardDataKey getSaveEndPeriodKey() {
        return getOwner().getSaveEndPeriodKey();
    }
}
