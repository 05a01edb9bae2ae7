package com.calnolio.common.ide.sections.tasks.analysis_services;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

/**
 * Defines the row that allows to choose a JDBC connection reference with a 'test connection' link
 * to test the connection.
 */
public class JDBCConnectionReferenceRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        InnerFormPanel connectionRefPanel;
        FormLayout layout;

        // Panel with the link and button to the connection node
        connectionRefPanel = new InnerFormPanel();
        layout = FormLayout.createEmbeddedDefault(connectionRefPanel);

        // Only connection nodes whose class passes the JDBCConnectionNode filter can be chosen,
        // which is what lets testConnection cast the value to a JDBC configuration.
        NodeReferencePanel jdbcConnectionNodeRefPanel =
                NodeReferencePanel.createPanel(context, model, "jdbcConnectionReferenceKey",
                        NodeClassType.CONNECTION, IDEPredicates.filterClass(JDBCConnectionNode.class));
        layout.add(0, 0, jdbcConnectionNodeRefPanel);

        // button for testing the connection
        LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));
        layout.add(1, 0, testConnectionLink);
        // The listener reads the model at click time, so it always tests the connection selected
        // when clicked, not the one present at creation.
        testConnectionLink.addActionListener(e -> testConnection(context, model, connectionRefPanel));

        // test connection is only shown when a JDBC connection is specified
        testConnectionLink.setVisible(model.get("jdbcConnectionReferenceKey") != null);
        // Keeps the link's visibility in step with later changes; the line before it covers the
        // value already present when the row is built.
        model.getPropertyChangeFacade().addPropertyChangeListener("jdbcConnectionReferenceKey", evt -> testConnectionLink.setVisible(evt.getNewValue() != null));

        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("Verbindung (SQL-Server):")),
                new DefaultMainComponent(connectionRefPanel),
                FormAlignment.WEST);
    }

    /**
     * Shared stateless instance.
     */
    public static final RowBuilder ROW_BUILDER = new JDBCConnectionReferenceRowBuilder();

    /**
     * Tries to test the connection in the given section model and displays the result.
     * 
     * @param parentComponent Parent component for status frame
     */
    private void testConnection(IDEContext context, IDEDPSectionModel model, XComponent parentComponent) {
        // The cast assumes the key holds a ConnectionNode; the link is hidden while the key is
        // null, so a click normally comes with a value set.
        IDEFieldNode jdbcConnectionNode = ((ConnectionNode) model.get("jdbcConnectionReferenceKey")).getConnectionFieldNode(context.getExternalAccessManager().getNodeResolver());
        // A node that resolves to no field node is ignored silently and no test frame is shown.
        if (jdbcConnectionNode != null) {
            JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(jdbcConnectionNode.getValue());
            JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(context, parentComponent, config);
        }
    }
}
