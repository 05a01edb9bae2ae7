/*
 * Builds a single check-box row bound to "keyTogglable". The check box is visible only when
 * "keyLookAndFeel" holds BORDER_AND_GRADIENT_BACKGROUND and the text type stored under the
 * configured property key is not the handler's empty type. A listener on that configured key
 * reapplies the rule, and the rule is also applied once while the row is built.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;

public class ContentToggleRowBuilder implements RowBuilder {
    /**
     * Key of the text-type value that decides visibility and whose changes trigger a recheck;
     * RowKey passes "keyTitleType".
     */
    private final String propertyKey;
    /**
     * Used only for getEmptyType(), which is compared by identity with the stored text type.
     */
    private final TextType.TextTypeHandler handler;

    /**
     * Creates the {@link ContentToggleRowBuilder}.
     *
     * @param propertyKey The property-key referencing the text type to update this row on change.
     * @param handler {@link TextType.TextTypeHandler} necessary for {@code handler.getEmptyType()}
     */
    ContentToggleRowBuilder(String propertyKey, TextType.TextTypeHandler handler) {
        this.propertyKey = propertyKey;
        this.handler = handler;
    }

    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField togglable = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(togglable, UIText.DE("Inhalt kann auf- und zugeklappt werden"));
        togglable.setModelAndKey(model, "keyTogglable");

        PropertyChangeListener listener = evt -> updateVisibility(model, togglable);
        model.getPropertyChangeFacade().addPropertyChangeListener(propertyKey, listener);
        // The rule runs once directly after the listener is attached, so the initial visibility
        // matches the stored values without waiting for a change.
        updateVisibility(model, togglable);

        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout pane = FormLayout.createEmbeddedDefault(innerFormPanel);
        pane.add(0, 0, togglable);
        // The caption label is created without text, so only the check box's own label describes
        // the option.
        contentPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(togglable), FormAlignment.WEST);
    }

    private void updateVisibility(PanelModel model, PanelDataField togglable) {
        // Example: look and feel BORDER_AND_GRADIENT_BACKGROUND with a non-empty title type gives
        // visible; a different look and feel, or the empty type, hides the box.
        boolean visible = model.get("keyLookAndFeel") == SwingContainerConfiguration.ContainerLookAndFeelType.BORDER_AND_GRADIENT_BACKGROUND
                && model.get(propertyKey) != handler.getEmptyType();
        togglable.setVisible(visible);
    }
}
