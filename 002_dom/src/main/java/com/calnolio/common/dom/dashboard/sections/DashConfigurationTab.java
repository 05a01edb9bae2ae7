/*
 * Base configuration tab titled "Konfiguration", with no symbol and no tooltip. It calls updateTab
 * whenever the model's keyDescription property changes, and it holds a mode that subclasses set
 * and read. kill does nothing here.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DashConfigurationTab extends DOMDPSectionTab {

    private final DOMDPSectionModel sectionModel;
    /**
     * Stays null until a subclass calls setMode.
     */
    private DOMGUIController.Mode mode;

    public DashConfigurationTab(final DOMDPSectionModel model) {
        this.sectionModel = model;
        // Registered once per tab instance; each change of keyDescription refreshes the tab.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyDescription", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                updateTab();
            }
        });
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    protected final DOMDPSectionModel getDPSectionModel() {
        return sectionModel;
    }

    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

    @Override
    protected void kill() {
    }

    protected void setMode(final DOMGUIController.Mode mode) {
        this.mode = mode;
    }

    protected DOMGUIController.Mode getMode() {
        return this.mode;
    }

}
