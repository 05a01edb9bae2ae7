/*
 * Shows and edits the two key strokes of the action configuration currently selected.
 * setConfiguration fills the name label, both KeyStrokeField slots, the long description and a
 * conflict report looked up in the shared KeyStrokeIndex; with null it shows only the placeholder
 * panel. When a field captures a key release or its clear link is used, fireKeyStrokesChanged
 * gathers both slots into the configuration, fires a "KeyStrokes" property change and then calls
 * setConfiguration again. Because listeners are notified before that refresh, any state they
 * change before returning, including the index, is what the refreshed fields and conflict text
 * read.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

class KeyStrokeConfigPanel extends FormPanel {

    private final InnerFormPanel emptyPanel = new InnerFormPanel();
    private final InnerFormPanel detailsPanel = new InnerFormPanel();

    private final LNLabel nameLabel = LNLabel.createEmptyText();
    /**
     * Slot numbers 0 and 1 are passed to getKeyStrokeOrNull, so this field edits the first stroke
     * and the next one the second.
     */
    private final KeyStrokeField shortcut1Field = new KeyStrokeField(0);
    private final KeyStrokeField shortcut2Field = new KeyStrokeField(1);
    private final LNTextArea descriptionArea = new LNTextArea();
    private final LNTextArea conflictArea = new LNTextArea();

    /**
     * Only read here, to find other actions that use the same stroke; it is never modified by this
     * panel.
     */
    private final KeyStrokeIndex index;

    /**
     * Null while nothing is selected; fireKeyStrokesChanged dereferences it without a check.
     */
    private KeyStrokeConfiguration configuration;

    KeyStrokeConfigPanel(KeyStrokeIndex index) {
        super(UIText.DE("Konfiguration"), true);
        this.index = index;
        buildLayout();
    }

    void addKeyStrokesListener(PropertyChangeListener listener) {
        addPropertyChangeListener("KeyStrokes", listener);
    }

    /**
     * Rebuilds every visible value from the configuration, so it is also the refresh step after an
     * edit.
     */
    void setConfiguration(@Nullable KeyStrokeConfiguration configuration) {
        this.configuration = configuration;
        IDEActionListener listener = configuration == null ? null : configuration.getActionListener();
        nameLabel.setText(listener == null ? Text.NIL : listener.getShortDescription());
        shortcut1Field.updateFromConfiguration(configuration);
        shortcut2Field.updateFromConfiguration(configuration);

        // Both panels share one grid cell, and exactly one of them is visible at a time.
        emptyPanel.setVisible(configuration == null);
        detailsPanel.setVisible(configuration != null);

        if (this.configuration == null) {
            conflictArea.setText("");
        } else if (listener != null) {
            UITextBlockGlobalBuilder conflictBuilder = UITextBlockGlobalBuilder.create();
            AcceleratorCategory category = listener.getAcceleratorCategory();
            for (LNKeyStroke stroke : this.configuration.getKeyStrokes()) {
                // getListeners also includes GENERAL bindings, or every category when this action
                // is GENERAL. It is copied before removing this action, so what remains are other
                // actions. Example: Ctrl+S used by this action and one other gives {this, other},
                // then {other}, so the single-conflict message is chosen.
                Set<IDEActionListener> conflicts = new HashSet<>(index.getListeners(category, stroke));
                conflicts.remove(listener);
                // One conflicting action gets a single sentence naming it and its category. Two or
                // more get a heading followed by one action per line.
                if (conflicts.size() == 1) {
                    IDEActionListener conflict = conflicts.iterator().next();
                    conflictBuilder.append(UIText.textDE("Die Tastenkombination '%1' wird bereits von der Aktion '%2' in der Kategorie '%3' verwendet!")
                        .param("%1", stroke.getUIText())
                        .param("%2", conflict.getShortDescription())
                        .param("%3", conflict.getAcceleratorCategory().getUIText())
                        .build()).appendLine();
                } else if (!conflicts.isEmpty()) {
                    conflictBuilder.append(UIText.textDE("Die Tastenkombination '%1' wurde bereits für andere Aktionen angegeben:")
                        .param("%1", stroke.getUIText())
                        .build());
                    for (IDEActionListener action : conflicts) {
                        conflictBuilder.appendLine();
                        conflictBuilder.append(action.getShortDescription());
                    }
                    conflictBuilder.appendLine();
                }
            }
            // An empty builder means no stroke had a conflict, which also covers a configuration
            // with no strokes at all.
            if (conflictBuilder.isEmpty()) {
                conflictArea.setText(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Es liegen keine Konflikte vor.")));
            } else {
                conflictArea.setText(conflictBuilder.toString());
            }

            descriptionArea.setText(DisplayDataFormatContextManager.toDisplayString(listener.getLongDescription()));
        }
    }

    private void buildLayout() {
        // Both text areas are output only. Their content is set in setConfiguration.
        conflictArea.setUsable(false);
        descriptionArea.setUsable(false);

        FormLayout formLayoutEmpty = FormLayout.createEmbeddedDefault(emptyPanel);
        formLayoutEmpty.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Details verfügbar")), FormAlignment.CENTER);
        formLayoutEmpty.addColumnToFillIfSpaceAvailable(0);
        formLayoutEmpty.addRowToFillIfSpaceAvailable(0);

        FormPanel descriptionFormPanel = new FormPanel(UIText.DE("Beschreibung:"), false);
        descriptionFormPanel.setFormPanelType(FormPanelType.SUB_FORM_PANEL);
        descriptionFormPanel.add(0, 0, descriptionArea, FormAlignment.BOTH_FILL);
        descriptionFormPanel.addColToFillIfSpaceAvailable(0);
        descriptionFormPanel.addRowToFillIfSpaceAvailable(0);

        FormPanel conflictFormPanel = new FormPanel(UIText.DE("Konflikte:"), false);
        conflictFormPanel.setFormPanelType(FormPanelType.SUB_FORM_PANEL);
        conflictFormPanel.add(0, 0, conflictArea, FormAlignment.BOTH_FILL);
        conflictFormPanel.addColToFillIfSpaceAvailable(0);
        conflictFormPanel.addRowToFillIfSpaceAvailable(0);

        FormLayout formLayoutDetails = FormLayout.createEmbeddedDefault(detailsPanel);
        formLayoutDetails.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")));
        formLayoutDetails.add(1, 0, nameLabel);
        formLayoutDetails.add(0, 1, LNLabel.createCaption(UIText.DE("Tastenkombination 1:")), FormAlignment.LABEL_WEST);
        formLayoutDetails.add(1, 1, shortcut1Field, FormAlignment.HORIZONTAL_FILL);
        formLayoutDetails.add(0, 2, LNLabel.createCaption(UIText.DE("Tastenkombination 2:")), FormAlignment.LABEL_WEST);
        formLayoutDetails.add(1, 2, shortcut2Field, FormAlignment.HORIZONTAL_FILL);
        formLayoutDetails.add(0, 3, 2, 1, descriptionFormPanel, FormAlignment.BOTH_FILL);
        formLayoutDetails.add(0, 4, 2, 1, conflictFormPanel, FormAlignment.BOTH_FILL);
        formLayoutDetails.addColumnToFillIfSpaceAvailable(1);
        // Row 4, the conflict sub-panel, takes any spare vertical space.
        formLayoutDetails.addRowToFillIfSpaceAvailable(4);

        FormLayout formLayout = FormLayout.createDefault(this);
        formLayout.add(0, 0, emptyPanel, FormAlignment.BOTH_FILL);
        formLayout.add(0, 0, detailsPanel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Slot 1 is collected before slot 2, and a stroke already in the list is skipped. The list
     * therefore has no gaps. For example, clearing slot 1 while slot 2 holds Ctrl+S yields
     * [Ctrl+S], and two equal strokes yield a single entry.
     */
    private void fireKeyStrokesChanged() {
        List<LNKeyStroke> strokes = new ArrayList<>();
        shortcut1Field.collectStrokes(strokes);
        shortcut2Field.collectStrokes(strokes);
        configuration.replaceKeyStrokes(strokes);
        firePropertyChange("KeyStrokes", null, configuration);
        // Reloads both fields from the updated configuration, so the slot enabling and conflict
        // text match what was stored.
        setConfiguration(configuration);
    }

    /**
     * Captures one key stroke by listening to key events. The text shown comes only from the
     * stored stroke, never from typed characters.
     */
    private class KeyStrokeField extends InnerFormPanel {

        private final StringField keyField = new StringField();
        private final LNHyperlink clearLink = new LNHyperlink(UIText.DE("Löschen"));

        private final int slot;

        /**
         * The value collected by collectStrokes; null means the slot is empty.
         */
        private LNKeyStroke stroke;

        private KeyStrokeField(int slot) {
            this.slot = slot;

            FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
            formLayout.add(0, 0, keyField, FormAlignment.HORIZONTAL_FILL);
            formLayout.add(1, 0, clearLink);
            formLayout.addColumnToFillIfSpaceAvailable(0);
            // Lets the key column shrink to 50 when space runs short, so the clear link stays
            // visible.
            formLayout.setColumnToCrunchIfNecessary(0, 50);

            // Without this, Tab and Shift+Tab would move focus instead of reaching the key
            // listener, and could not be bound.
            this.keyField.setFocusTraversalKeysEnabled(false);
            this.keyField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyTyped(KeyEvent e) {
                    // Typed and pressed events are consumed so the text field never inserts
                    // characters itself.
                    e.consume();
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    // The stroke is taken on release, using the modifiers still held at that
                    // moment. Example: hold Ctrl and release S to get Ctrl+S. Releasing Ctrl
                    // before S gives plain S, and releasing a modifier alone is rejected below.
                    int key = e.getKeyCode();
                    if (isAcceptableKey(key)) {
                        stroke = LNKeyStroke.create(key, e.getModifiers());
                        fireKeyStrokesChanged();
                    }
                    e.consume();
                }
            });
            // Empties only this slot, then stores and refreshes through the same path as a key
            // entry.
            this.clearLink.addActionListener(e -> {
                this.stroke = null;
                fireKeyStrokesChanged();
            });
        }

        private void updateFromConfiguration(@Nullable KeyStrokeConfiguration configuration) {
            // Slot numbers match the configuration's stroke positions, so field 0 shows the stroke
            // at position 0.
            this.stroke = configuration == null ? null : configuration.getKeyStrokeOrNull(slot);
            this.keyField.setText(this.stroke == null ? "" : DisplayDataFormatContextManager.toDisplayString(this.stroke.getUIText()));

            // The second field is enabled only once the first position holds a stroke. Example:
            // with no stroke at position 0, slot 1 is disabled, and both fields are disabled when
            // nothing is selected.
            boolean usable = configuration != null && (slot == 0 || configuration.getKeyStrokeOrNull(slot - 1) != null);
            this.keyField.setUsable(usable);
            this.clearLink.setUsable(usable);
        }

        private void collectStrokes(List<LNKeyStroke> collector) {
            if (stroke != null && !collector.contains(stroke)) {
                collector.add(stroke);
            }
        }

        // modifier keys alone do not form a shortcut
        private boolean isAcceptableKey(int key) {
            // key > 0 also rejects KeyEvent.VK_UNDEFINED, which is 0.
            return key > 0 && key != KeyEvent.VK_SHIFT && key != KeyEvent.VK_CONTROL
                && key != KeyEvent.VK_ALT && key != KeyEvent.VK_META
                && key != KeyEvent.VK_ALT_GRAPH;
        }
    }
}
