/*
 * Swing action that commits pending edits in the UI container and then opens the external URL set
 * on a dashboard action element in the platform browser. A missing URL brings up an error dialog
 * asking for one. A URL that cannot be parsed or browsed brings up a second dialog asking for a
 * valid one. The nested ValueHelper interface covers how variable and table values are read: the
 * default reads them directly from the elements, while DataProviderValueHelper asks the dashboard
 * context's data provider by element ID.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;

public class OpenURLAction extends AbstractAction {
    public static final String URL_TYPE = "dashboard_";
    public static final String VALUES_MAP = "valuesMap";
    public static final String VALUE_TO_PASS = "valueToPass";
    public static final String TARGET_UUID = "targetUUID";
    public static final String CURRENT_DATA_TYPE = "currentDataType";
    public static final String CURRENT_VALUE =  "currentValue";

    /**
     * Reads the values stored directly on the elements themselves.
     */
    public static final ValueHelper DEFAULT_VALUE_HELPER = new ValueHelper() {
        @Override
        public Data getValue(Variable variable) {
            return variable.getValue();
        }

        @Override
        public ScriptTable getScriptTable(TableValueElement tve) {
            return tve.getValue();
        }
    };

    private final UIContext uiContext;
    private final ActionElement actionElement;
    private final ValueHelper valueHelper;

    public  OpenURLAction( UIContext uiContext, ActionElement ae, ValueHelper valueHelper ) {
        this.uiContext = uiContext;
        this.actionElement = ae;
        this.valueHelper = valueHelper;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs before the URL is read, so edits still pending in the container are committed
        // first.
        LNSwingUtilities.commitChanges(uiContext.getUiContainer());

        try {
            if(actionElement.getExternalURL() == null) {
                LNOptionPane.showErrorMessage(uiContext.getXWindow(),
                        (Data) UIText.DE("Aktion ausf\u00fchren"),
                        (Data) UIText.DE("Bitte geben Sie eine URL an!"));
            } else {
                // The configured string first goes through InternalURL.filterReference with all
                // protocols allowed and is then parsed. A string that java.net.URL rejects throws
                // MalformedURLException and ends in the invalid-URL dialog.
                PlatformUtil.getInstance().browseURL(new URL(InternalURL.filterReference(actionElement.getExternalURL(),
                        InternalURL.ALL_PROTOCOLS)));
            }
        } catch (NotSupportedException | FileExecutionException | MalformedURLException e1) {
            showInvalidUrlError(uiContext);
        }
    }

    private void showInvalidUrlError(UIContext uiContext) {
        LNOptionPane.showErrorMessage(uiContext.getXWindow(),
                (Data) UIText.DE("Aktion ausf\u00fchren"),
                (Data) UIText.DE("Bitte geben Sie eine g\u00fcltige URL an!"));

    }

    /**
     * Source of variable and table values. An implementation decides whether values come from the
     * elements or are looked up elsewhere by element ID.
     */
    public interface ValueHelper {
        public Data getValue(Variable variable);

        public ScriptTable getScriptTable(TableValueElement tve);
    }

    /**
     * Looks up values by element ID in the data provider of the given dashboard context, so the
     * result is the provider's current data rather than the value stored on the element. The
     * provider is fetched from the context on every call, not cached.
     */
    public static class DataProviderValueHelper implements ValueHelper {
        private final DashboardUIContext dashboardUIContext;

        public DataProviderValueHelper(DashboardUIContext context) {
            this.dashboardUIContext = context;
        }

        @Override
        public Data getValue(Variable variable) {
            return dashboardUIContext.getDataProvider().getValue(variable.getElementID());
        }

        @Override
        public ScriptTable getScriptTable(TableValueElement tve) {
            return dashboardUIContext.getDataProvider().getScriptTable(tve.getElementID());
        }
    }
}
