/*
 * Detail panel section for a rule element. The constructor binds an if-then checkbox to
 * keyIfThenCheckbox and listens on that key. In detail panel mode it also adds a configuration tab
 * built by RuleElementCreatorHelper, an optional instance document tab and the checkbox row. A
 * checkbox change reaches the listener, which calls the tab's refreshVisibility to switch the
 * helper between the plain view and the if-then view.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section for rule element configuration.
 */
public class RuleElementDPSection extends DefaultDOMDPSection {

    private static final long serialVersionUID = -5136019627902548301L;

    /**
     * "Konfiguration" tab for a rule element.
     */
    private static final class RuleConfigurationTab extends DOMDPSectionTab {
        private static final long serialVersionUID = -1819747707547484795L;
		/**
		 * Owns all widgets of the tab; the tab forwards usability and visibility changes to it.
		 */
		private final RuleElementCreatorHelper helper;

        private RuleConfigurationTab(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode) {
            // With a null rule element, rule manager and row index, initGUI never queries a rule
            // manager and shows invalidLabel only when keyIsRuleValid is false.
            helper = new RuleElementCreatorHelper(model, context,null, null, null);

            helper.initGUI(this, mode);
        }

        @Override
        public void setUsable(boolean usable) {
        	super.setUsable(usable);
        	// The helper call after super toggles the status labels and the commit button, which
        	// the base class does not handle.
        	helper.setUsable(usable);
        }

        @Override
        public Data getTabName() {
            return UIText.DE("Konfiguration");
        }

        @Override
        protected @NotNull Data getTooltip() {
            return Text.NIL;
        }

        @Override
        protected void kill() { // Nothing to do here.
        }

        private void refreshVisibility(){
            helper.updateVisibility();
        }
    }

    private RuleConfigurationTab configurationTab;

    /**
     * Forwards if-then checkbox changes to the configuration tab.
     */
    private final PropertyChangeListener modelChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // configurationTab is set only in detail panel mode; in other modes a checkbox change
            // has no tab to refresh.
            if (configurationTab != null) {
                configurationTab.refreshVisibility();
            }
        }
    };

    public RuleElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ReportBookDesigner.Rules"), mode, options);

        // The checkbox is created and bound to the model in every mode, but it is added to the
        // general panel only in detail panel mode.
        final PanelCheckBox cbIfThenRule = new PanelCheckBox(UIText.DE("Wenn-Dann-Regel"));
        cbIfThenRule.setModelAndKey(model, "keyIfThenCheckbox");
        // Registered in every mode; the helper registers its own listener on the same key, which
        // reloads the rule text.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyIfThenCheckbox",
                modelChangeListener);

        if (mode.isDPSection()) {
            configurationTab = new RuleConfigurationTab(context, model, mode);
            this.insertTab(0, configurationTab);

            // The instance document tab goes to index 1, right after the configuration tab, unless
            // the options hide it.
            if (!Arrays.asList(options).contains(DOMGUIController.Options.HIDE_INSTANCE_DOCUMENT_TAB)) {
                this.insertTab(1, new InstanceDocumentTab(context, model,
                        UIText.DE("Diese Regel kann von den folgenden Berichtseinheiten verwendet werden:")));
            }

            this.addGeneralPanelRow(cbIfThenRule, FormAlignment.HORIZONTAL_FILL);
        }
    }
}
