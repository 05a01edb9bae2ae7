/*
 * Shows a read-only detail panel for a task parameter part: a caption with the part's name and two
 * disabled check boxes. The boxes show whether the part's name matches an input or an output
 * parameter of the owning task. They are re-synced on construction, on header refresh and on
 * content update.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * UI part class for {@link TaskParameterPart}.
 * <P>
 * Adds a bit of information, for a {@link TaskParameterPart}
 * </P>
 */
public class TaskParameterPartUI extends AbstractPartPanel {

    private final TaskParameterPart part;
    /**
     * Ticked when the part matches an input parameter; addComponents makes it display-only.
     */
    private final LNCheckBox readCheckBox = new LNCheckBox(Text.valueOf("Lesen"));
    private final LNCheckBox writeCheckBox = new LNCheckBox(Text.valueOf("Schreiben"));

    /**
     * Constructor.
     *
     * @param pc   the UI context
     * @param part the part for which to use the UI
     * */
    public TaskParameterPartUI(DOMUIContext pc, TaskParameterPart part) {
        super(pc, part);
        this.part = part;
        addComponents();
        // A part whose owner chain has no task owner leaves both boxes unticked.
        updateCheckBoxes();
    }

    @Override
    void refreshHeader() {
        super.refreshHeader();
        updateCheckBoxes();
    }

    @Override
    void updateContent() {
        updateCheckBoxes();
    }

    @Override
    void updateInputs() {
    }

    @Override
    void updateOutputs() {
    }

    @Override
    public boolean isUsable() {
        return false;
    }

    private void addComponents() {
        getTopPanel().add(0, 0, LNLabel.createCaption(UIText.DE("Aufgabenparameter:")),
                FormAlignment.LABEL_WEST);
        getTopPanel().add(1, 0, LNLabel.createMessageLabel(Text.valueOf(part.getName())));

        readCheckBox.setUsable(false);
        getTopPanel().add(1, 1, readCheckBox);

        writeCheckBox.setUsable(false);
        getTopPanel().add(1, 2, writeCheckBox);
        getTopPanel().setVerticalGapBefore(writeCheckBox, FormGap.MINOR_GAP);
    }

    /**
     * Each call walks the owner's parameter lists twice. An owner that is neither taskable nor a
     * pipeline entry makes the lookup throw IllegalStateException.
     */
    private void updateCheckBoxes() {
        readCheckBox.setSelected(part.isInputParameter());
        writeCheckBox.setSelected(part.isOutputParameter());
    }
}
