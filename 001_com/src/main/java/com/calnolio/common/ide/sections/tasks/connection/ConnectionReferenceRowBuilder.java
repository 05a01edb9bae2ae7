/*
 * Builds a row with a mandatory node-reference panel for picking a connection node, stored in the
 * section model under "keyConnectionReferenceProperty", optionally followed by a "test connection"
 * hyperlink. A non-null data type restricts the choice to the configured node class and to
 * connections of that type. With a null data type, as in DEFAULT_ROW_BUILDER, only the CONNECTION
 * node class type limits the choice. Subclasses change only the caption by overriding createLabel.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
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

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

/**
 * Defines a row that allows to choose a connection reference. 
 */
public class ConnectionReferenceRowBuilder implements RowBuilder {

    /**
     * True only when the three-argument constructor is called with true; the two-argument
     * constructor always passes false.
     */
    private final boolean showTestLink; 
    private final Class<? extends ConnectionNode> nodeClass; 
    private DataType dataType;
    /**
     * Because its data type is null, the ConnectionNode.class passed here is never applied as a
     * filter.
     */
    public static final RowBuilder DEFAULT_ROW_BUILDER = new ConnectionReferenceRowBuilder(null, ConnectionNode.class);

    public ConnectionReferenceRowBuilder(DataType dataType, Class<? extends ConnectionNode>nodeClass) {
        this(dataType, false, nodeClass);
        this.dataType = dataType;
    }

    public ConnectionReferenceRowBuilder(DataType dataType, boolean showTestConnectionLink, Class<? extends ConnectionNode> nodeClass) {
        this.dataType = dataType; 
        this.nodeClass = nodeClass;
        this.showTestLink = showTestConnectionLink;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        NodeReferencePanel.Builder builder = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.CONNECTION)
                .modelAndKey(model, "keyConnectionReferenceProperty");
        // When dataType is null, both nodeClass and the data-type constraint are skipped, so
        // nodeClass matters only together with a data type.
        if (dataType != null) {
            builder
                .nodeClasses(nodeClass)
                .nodeConstraint(IDEPredicates.filterConnectionDataType(dataType));
        }
        NodeReferencePanel connectionNodeReferencePanel = builder.build(context);
        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);

        layout.add(0, 0, connectionNodeReferencePanel);
        
        // The link goes into the second column of the same inner layout, directly next to the
        // reference panel.
        if (showTestLink) { 
            // button for testing the connection
            LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));
            layout.add(1, 0, testConnectionLink);
            testConnectionLink.addActionListener(e -> testConnection(context, model, formPanel));
            // test connection is only shown when a connection is specified
            testConnectionLink.setVisible(model.get("keyConnectionReferenceProperty") != null);
            // The listener keeps the link hidden while the key holds null and shows it again once
            // a connection is chosen, matching the initial visibility set just above.
            model.getPropertyChangeFacade().addPropertyChangeListener("keyConnectionReferenceProperty", 
                    evt -> testConnectionLink.setVisible(evt.getNewValue() != null));
        }
        
        rowPanel.addRow(createLabel(), new DefaultMainComponent(formPanel), FormAlignment.WEST);
    }

    /**
     * Hook for subclasses; called once per create to supply the row's caption.
     */
    protected LNLabel createLabel() {
        return LNLabel.createCaption(UIText.DE("Verbindung:"));
    }

    /**
     * Tries to test the connection in the given section model and displays the result.
     * @param formPanel Parent component for status frame
     */
    private void testConnection(IDEContext context, IDEDPSectionModel model, XComponent formPanel) {
        // The link is only visible while the key holds a value, so the cast expects a
        // ConnectionNode. If the resolver yields no field node, the click does nothing.
        IDEFieldNode connNode = ((ConnectionNode)model.get("keyConnectionReferenceProperty")).getConnectionFieldNode(context.getExternalAccessManager().getNodeResolver());
        if (connNode != null) {  
            // The field node's value is unwrapped and cast to JDBCDatabaseConfig, so the test
            // expects the referenced connection to hold a JDBC configuration.
            JDBCDatabaseConfig config = (JDBCDatabaseConfig)DataUtil.getJavaObject(connNode.getValue());
            JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(context, formPanel, config);                    
        }
        
    }


}
