/*
 * Abstract base for tabs that show a pipeline entry's input and output, all created with the same
 * fixed tab name. Because the tab registers itself as the usability callback, subclasses decide
 * usability by implementing shouldSetUsable. activate and deactivate do nothing here, so
 * subclasses that hold activatable panels must override them.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractEmptyBorderIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

/**
 * Base tab showing the input and output of a pipeline entry. The tab acts as its own usability callback.
 */
public abstract class AbstractInputOutputTab extends AbstractEmptyBorderIDEDetailPanelTab implements Usable.Callback {

    protected AbstractInputOutputTab(IDEContext ideContext, IDEDPSectionModel ideSectionDPModel) {
        super(ideContext, ideSectionDPModel, UIName.DE("Eingabe und Ausgabe"));
        setUsableCallback(this);
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    /**
     * Wraps an output panel in a titled form panel and installs the output panel as the wrapper's
     * usability callback, so the wrapper asks the output panel whether its components may become
     * usable. The output panel fills both directions, and its row takes any spare height.
     */
    protected static FormPanel wrapOutputPanel(IDEOutputPanel outputPanel) {
        FormPanel wrappingPanel = new FormPanel(UIText.DE("Ausgabe"), true);
        wrappingPanel.setUsableCallback(outputPanel);
        wrappingPanel.add(0, 0, outputPanel, FormAlignment.BOTH_FILL);
        wrappingPanel.addRowToFillIfSpaceAvailable(0);
        return wrappingPanel;
    }

}
