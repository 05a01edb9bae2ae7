/*
 * Combo box of connection elements from the current script, bound to a model key, with a "test
 * connection" link beside it. The list holds every connection of the given classes, in the order
 * the classes are passed. The link is visible only while the selected element passes
 * isTestHyperlinkVisible, which by default means a JDBC connection. Clicking the link validates
 * the node and its connection field value. It then opens a JDBC test frame, either a plain
 * connection check or a table-information request when a callback was supplied. Subclasses can
 * change visibility, validation and testing by overriding the protected hooks.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class ConnectionElementField extends InnerFormPanel {

    private final ListSelectionField connectionSelector = new ListSelectionField();
    private final LNHyperlink testLink = new LNHyperlink(UIText.DE("Verbindung testen"));

    private final DOMUIContext uiContext;
    private final TestFrameCallback testCallback;

    public ConnectionElementField(DOMUIContext uiContext, PanelModel panelModel, String modelKey,
            Class<? extends ConnectionElement>... connectionElementClasses) {
        // Without a callback, a successful test only checks the connection and shows the frame.
        this(uiContext, panelModel, modelKey, null, connectionElementClasses);
    }

    public ConnectionElementField(DOMUIContext uiContext, PanelModel panelModel, String modelKey,
            @Nullable TestFrameCallback testCallback,
            Class<? extends ConnectionElement>... connectionElementClasses) {
        this.uiContext = uiContext;
        this.testCallback = testCallback;
        // initModel must run before buildLayout; it already updates the link's visibility, which
        // works because field initializers such as testLink and testAction run before this body.
        initModel(panelModel, uiContext, modelKey, connectionElementClasses);
        buildLayout();
    }

    public ConnectionElement getSelectedItem() {
        return (ConnectionElement) connectionSelector.getSelectedItem();
    }

    /**
     * Also returns false for a null selection, so the link is hidden when nothing is chosen.
     */
    protected boolean isTestHyperlinkVisible(ConnectionElement connectionElement) {
        return connectionElement instanceof AbstractJDBCConnectionElement;
    }


    /**
     * Dereferences the element, so the caller must pass a non-null selection.
     */
    protected boolean validateConnectionElement(ConnectionElement connectionElement) {
        return connectionElement.getConnectionElement() != null;
    }


    /**
     * Non-JDBC elements fall through and nothing happens; subclasses override this to test other
     * connection types.
     */
    protected void testConnectionElement(ConnectionElement connectionElement) {
        if (connectionElement instanceof AbstractJDBCConnectionElement) {
            AbstractJDBCConnectionElement jdbcConnectionElement = (AbstractJDBCConnectionElement) connectionElement;
            FieldValueElement fieldValueElement = connectionElement.getConnectionElement();
            // onTestClicked only calls this method after validateConnectionElement confirmed a
            // non-null field value; a direct call without that check ends here.
            if (fieldValueElement == null) {
                throw new IllegalStateException("was validated before");
            }

            Data javaObject = fieldValueElement.getValue();
            // The cast requires the field value to wrap a JDBCDatabaseConfig.
            JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(javaObject);
            // The test uses the parameterized config from the connection element, not the stored
            // config as it is.
            JDBCDatabaseConfig parametrizedDatabaseConfig =
                    jdbcConnectionElement.getParameterizedDatabaseConfig(databaseConfig);

            if (testCallback == null) {
                JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(uiContext, this,
                        parametrizedDatabaseConfig);
            } else {
                JDBCTestFrame.createAndShowAndRequestTableInformation(uiContext, this,
                        parametrizedDatabaseConfig, testCallback);
            }
        }
    }

    protected DOMUIContext getUiContext() {
        return uiContext;
    }

    private void initModel(PanelModel panelModel, DOMUIContext uiContext, String modelKey, Class<? extends ConnectionElement>[] connectionElementClasses) {
        // The current DOM root must be a Script, since connections are collected from it.
        Script script = (Script) uiContext.getCurrentDOMSection().getCurrentDOMRoot();

        PanelComboBoxModel panelComboBoxModel = new PanelComboBoxModel(panelModel, modelKey);
        List<ConnectionElement> allConnections = new ArrayList<>();
        // Connections are appended class by class, so the list follows the order of the classes
        // given.
        for (Class<? extends ConnectionElement> connectionElementClass : connectionElementClasses) {
            allConnections.addAll(script.getAllConnectionsFromType(connectionElementClass));
        }
        panelComboBoxModel.setItemList(allConnections);
        connectionSelector.setModel(panelComboBoxModel);
        connectionSelector.activate();

        // The key is checked again inside the lambda, so only changes to modelKey update the link.
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(modelKey, evt -> {
            if (Util.equals(evt.getPropertyName(), modelKey)) {
                updateTestLinkVisibility();
            }
        });
        // Initial visibility for the value already held in the model.
        updateTestLinkVisibility();
    }

    private void updateTestLinkVisibility() {
        testLink.setVisible(isTestHyperlinkVisible(getSelectedItem()));
    }

    private void buildLayout() {
        HorizontalFormFlowLayout formFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
        formFlowLayout.addColumn(connectionSelector);
        formFlowLayout.addColumn(testLink);

        // Caps the minimum width at 50 while keeping the selector's own minimum height.
        connectionSelector.setMinimumSize(new Dimension(50, (int) connectionSelector.getMinimumSize().getHeight()));
        // An empty selection is allowed, so getSelectedItem can return null.
        connectionSelector.setNullAllowed(true);

        testLink.addActionListener(testAction);
    }

    private final ActionListener testAction = e -> onTestClicked();

    private void onTestClicked() {
        final List<String> errorList = new ArrayList<>();
        ConnectionElement connectionElement = getSelectedItem();
        // The default visibility rule hides the link while the selection is null, so with that
        // rule this call always gets an element.
        connectionElement.validateNode(errorList);
        // Either a validation error or a missing field value shows the error message instead of
        // running the test.
        if (!errorList.isEmpty() || !validateConnectionElement(connectionElement)) {
            LNOptionPane.showErrorMessage(getUiContext().getXWindow(), UIText.DE("Verbindung testen"),
                    UIText.DE("Bitte wählen Sie eine valide Verbindung!"));
        } else {
            testConnectionElement(connectionElement);
        }
    }
}
