/*
 * Builds a form panel bound to three properties of a section model: a mandatory source connection
 * reference, a mandatory target connection reference, and a whole-number buffer size. Both
 * references accept only JDBC connection nodes. The constructor creates each editor against the
 * shared model and lays them out in a three-row grid of caption and editor. PROPERTIES lists the
 * same three keys.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Arrays;
import java.util.Collection;

import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;

class CopySettingsPanel extends InnerFormPanel {
  /**
   * The three model keys the editors bind to, in row order: source, target, buffer size.
   * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
   */
  public static Collection<String> PROPERTIES = Arrays.asList("keySourceConnectionReferenceProperty",
                                                              "keyTargetConnectionReferenceProperty",
                                                              "keyCopyBufferSizeProperty");

  CopySettingsPanel(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
    // One builder carries the settings both reference panels share: mandatory mode, the connection
    // node type, the JDBC connection class and the model. It is reused for both panels, and only
    // the key differs between the two build calls.
    final NodeReferencePanel.Builder panelBuilder = new NodeReferencePanel
                                                                          .Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                                                                                   NodeClassType.CONNECTION)
                                                                                                            .nodeClasses(JDBCConnectionNode.class)
                                                                                                            .model(dpSectionModel);

    // The key is set on the shared builder right before each build, so each panel gets its own
    // key.
    sourceReferencePanel = panelBuilder.key("keySourceConnectionReferenceProperty")
                                       .build(ideContext);

    targetReferencePanel = panelBuilder.key("keyTargetConnectionReferenceProperty")
                                       .build(ideContext);

    // The buffer size is an Int32 limited by a NumericDataConstraint with a lower bound of 1 and
    // an upper bound of 1,000,000.
    bufferSizeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Int32.TYPE,
                                                                                 new NumericDataConstraint(Int32.valueOf(1),
                                                                                                           true,
                                                                                                           Int32.valueOf(1_000_000),
                                                                                                           true,
                                                                                                           false)));
    bufferSizeField.setModelAndKey(dpSectionModel, "keyCopyBufferSizeProperty");

    // Layout runs last because layoutFields reads all three editor fields, and they must be
    // assigned first.
    layoutFields();
  }

  private final NodeReferencePanel sourceReferencePanel;
  private final NodeReferencePanel targetReferencePanel;
  private final PanelDataField bufferSizeField;

  private void layoutFields() {

    // Column 0 holds the captions and column 1 the editors; rows 0, 1 and 2 are source, target and
    // buffer size.
    final FormLayout layout = FormLayout.createEmbeddedDefault(this);

    layout.add(0, 0, LNLabel.createCaption(UIText.DE("Quelle:")), FormPanel.LABEL_WEST);
    layout.add(1, 0, sourceReferencePanel);

    layout.add(0, 1, LNLabel.createCaption(UIText.DE("Ziel:")), FormPanel.LABEL_WEST);
    layout.add(1, 1, targetReferencePanel);

    layout.add(0, 2, LNLabel.createCaption(UIText.DE("Batch-Gr\u00f6\u00dfe (Datensatzanzahl):")), FormPanel.LABEL_WEST);
    layout.add(1, 2, bufferSizeField);

  }
}
