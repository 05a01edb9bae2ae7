package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a panel of radio buttons bound to one key of a section model: each button stands for a value of the key, and
 * selecting it writes that value. A component attached to a button is shown beside it only while the button is
 * selected.
 *
 * @param <T> the type of the values of the key
 */
public class RadioButtonPanelBuilder<T> {

    private final IDEDPSectionModel model;
    private final String key;
    private final FormAlignment componentAlignment;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Off by default: each button keeps its own height.
     */
    private boolean adjustRadioButtons;

    /**
     * Creates a builder whose attached components fill the remaining width.
     */
    public RadioButtonPanelBuilder(IDEDPSectionModel model, String key) {
        this(model, key, FormAlignment.HORIZONTAL_FILL);
    }

    /**
     * Creates a builder whose attached components are placed with the given alignment.
     */
    public RadioButtonPanelBuilder(IDEDPSectionModel model, String key, FormAlignment componentAlignment) {
        this.model = model;
        this.key = key;
        this.componentAlignment = componentAlignment;
    }

    /**
     * Sets whether each radio button takes at least the height of its attached component, so that the two line up.
     */
    public RadioButtonPanelBuilder<T> setAdjustRadioButtons(boolean adjustRadioButtons) {
        this.adjustRadioButtons = adjustRadioButtons;
        return this;
    }

    public RadioButtonPanelBuilder<T> addRadioButton(UIName label, T value) {
        return addRadioButton(label, value, null);
    }

    /**
     * Adds a radio button with a component that is shown only while the button is selected.
     */
    public RadioButtonPanelBuilder<T> addRadioButton(UIName label, T value, @Nullable Component component) {
        return addRadioButton(label, value, component, null);
    }

    /**
     * Like {@link #addRadioButton(UIName, Object, Component)}, with the vertical gap above the button's row.
     */
    public RadioButtonPanelBuilder<T> addRadioButton(UIName label, T value, @Nullable Component component,
                                                     @Nullable FormGap gapBefore) {
        LNRadioButton radioButton = new LNRadioButton(label);
        radioButton.setModel(new PanelRadioButtonModel(model, key, value));
        // Entries keep the order of the add calls, and that order becomes the row order in build.
        entries.add(new Entry(radioButton, component, gapBefore));
        return this;
    }

    /**
     * Adds the radio buttons added so far to the given list, e.g. to switch their usability together with other
     * components.
     */
    public RadioButtonPanelBuilder<T> fillUsableComponentList(List<? super LNRadioButton> usableComponents) {
        // Only the buttons are added, in the order they were added; attached components are not.
        for (Entry entry : entries) {
            usableComponents.add(entry.radioButton);
        }
        return this;
    }

    /**
     * Lays out the radio buttons one per row, each attached component beside its button.
     */
    public InnerFormPanel build() {
        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        // Grouping makes selecting one button deselect the others of this panel.
        ButtonGroup buttonGroup = new ButtonGroup();
        boolean hasComponents = false;
        for (int row = 0; row < entries.size(); row++) {
            Entry entry = entries.get(row);
            buttonGroup.add(entry.radioButton);
            // Column 0 holds the buttons and column 1 the attached components; the row is the
            // entry's position.
            layout.add(0, row, entry.radioButton, FormAlignment.WEST);
            if (entry.component != null) {
                hasComponents = true;
                layout.add(1, row, entry.component, componentAlignment);
                // Only buttons that have a component are adjusted, since the height is taken from
                // that component.
                if (adjustRadioButtons) {
                    entry.radioButton.setMinimumHeightLike(entry.component);
                }
                // the attached component follows the selection of its button
                entry.component.setVisible(entry.radioButton.isSelected());
                // The item listener fires on deselection too, so a component hides when another
                // button of the group is chosen. Revalidate and repaint make the panel lay out
                // again for the changed visibility.
                entry.radioButton.addItemListener(event -> {
                    entry.component.setVisible(entry.radioButton.isSelected());
                    panel.revalidate();
                    panel.repaint();
                });
            }
            if (entry.gapBefore != null) {
                layout.setVerticalGapBefore(row, entry.gapBefore);
            }
        }
        // Column 1 exists only when some entry has a component, so it is only then set to take the
        // spare width.
        if (hasComponents) {
            layout.addColumnToFillIfSpaceAvailable(1);
        }
        return panel;
    }

    /**
     * One radio button with its optional component and optional gap.
     */
    private static final class Entry {

        private final LNRadioButton radioButton;
        @Nullable
        private final Component component;
        @Nullable
        private final FormGap gapBefore;

        Entry(LNRadioButton radioButton, @Nullable Component component, @Nullable FormGap gapBefore) {
            this.radioButton = radioButton;
            this.component = component;
            this.gapBefore = gapBefore;
        }
    }
}
