/*
 * Detail-panel section for root folders. It always adds HIDE_NAME_PANEL to the given flags, may
 * put a children-report tab first, and adds its own name row to the general panel. That name field
 * is kept unusable twice over: once through setUsable(false), and again because shouldSetUsable
 * refuses it. The field reloads its text from the model whenever the locale changes.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.ArrayUtil;
import ln.base_util.Util;

/**
 * This class provides the DPSection for root folders. The class extends DefaultDOMDPSection, hides the name panel
 * and adds a tab with a {@link ChildrenReportDPSectionTab} if required and a read-only "name" field.
 */
public class DOMRootFolderDPSection extends DefaultDOMDPSection {

    private ElementNameField nameField;

    public DOMRootFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode,
                                  DOMGUIController.Options... flags) {
        // Defaults to showing the children report, with no help ID.
        this(uiContext, model, true, null, mode, flags);
    }

    public DOMRootFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel model, HelpID id,
                                  DOMGUIController.Mode mode, DOMGUIController.Options... flags) {
        this(uiContext, model, true, id, mode, flags);
    }

    public DOMRootFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean wantedChildrenReport, HelpID id,
                                  DOMGUIController.Mode mode, DOMGUIController.Options... flags) {
        // Appends HIDE_NAME_PANEL to whatever flags the caller passed, so the usual name panel
        // never appears here.
        super(uiContext, model, id, mode, ArrayUtil.addToArray(flags, DOMGUIController.Options.HIDE_NAME_PANEL));

        if (wantedChildrenReport) {
            // Inserted at index 0, so it comes before the superclass's tabs.
            insertTab(0, new ChildrenReportDPSectionTab(model, "keyChildrenReport", uiContext));
        }

        nameField = new ElementNameField(model, "keyElementName");
        nameField.setUsable(false);
        // Registered as a weak reference with the locale manager, so locale changes reach
        // localeChanged without the manager keeping the field alive.
        UILocaleManager.getInstance().addLocalizableWeakReference(nameField);
        addGeneralPanelRow(
            LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST,
            nameField, FormAlignment.HORIZONTAL_FILL);
    }

    @Override
    public boolean shouldSetUsable(Usable usableWidget, boolean usable) {
        // Returning false for the name field stops general usability updates from enabling it
        // again. Every other widget follows the superclass rule.
        return Util.equals(usableWidget, nameField) ? false : super.shouldSetUsable(usableWidget, usable);
    }

    private static final class ElementNameField extends PanelStringField implements Localizable {

        private final DOMDPSectionModel sectionModel;

        private ElementNameField(DOMDPSectionModel model, String keyItem) {
            super(model, keyItem);
            this.sectionModel = model;
        }

        @Override
        public void localeChanged() {
            super.localeChanged();
            // Re-reads keyElementName after the superclass update, so the field shows the model's
            // current value once the locale changes.
            setText((String) sectionModel.get("keyElementName"));
        }
    }
}
