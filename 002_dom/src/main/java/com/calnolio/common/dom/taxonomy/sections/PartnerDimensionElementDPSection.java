/*
 * Detail panel section for a partner dimension element, built with a name field that is not usable
 * and a fixed help ID. It has a symbol configuration tab first and, in detail panel mode only, a
 * second tab listing the report book units that may use the element.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.lisa.help.HelpID;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.ArrayUtil;

public class PartnerDimensionElementDPSection extends DefaultLNTaxDPSection {

    private static final long serialVersionUID = -8091221951723324348L;

    public PartnerDimensionElementDPSection(DOMUIContext context, DOMDPSectionModel model, long reportBookUnitRefToLink, DOMGUIController.Mode mode, Symbol defaultSymbol, DOMGUIController.Options... options) {
        // NO_LOCALIZABLE_NAME_NOT_USABLE is appended to the caller's options, so the name cannot
        // be changed here.
        super(context, model, null, HelpID.create("ReportBookDesigner.Dimension"), mode, ArrayUtil.addToArray(options, DOMGUIController.Options.NO_LOCALIZABLE_NAME_NOT_USABLE));

        // The symbol tab takes index 0 so that the optional instance document tab can follow at
        // index 1.
        this.insertTab(0, new SimpleSymbolConfigurationTab(context, model, mode, null, defaultSymbol));

        if (mode.isDPSection()) {
            // reportBookUnitRefToLink is passed straight to InstanceDocumentTab; this section does
            // not use it otherwise.
            this.insertTab(1, new InstanceDocumentTab(context, model, UIText.DE("Dieses Dimensionselement kann von den folgenden Berichtseinheiten verwendet werden:"), reportBookUnitRefToLink));
        }
    }

}
