/*
 * Adds rows for editing a Java node's imports as references to other nodes: a list editor bound to
 * the model's importNodePackageNameList property, preceded by whatever rows
 * InsertNodeActionRowBuilder adds for that same editor to paste imports from the clipboard. The
 * editor is built first because the clipboard builder needs it as its target.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.InsertNodeActionRowBuilder;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

/**
 * Row builder for the Java import reference list row.
 */
class ImportReferenceRowBuilder implements RowBuilder {

   @Override
   public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
      // Only nodes of class type PACKAGE or JAVA and of the classes JavaClassNode, PackageNode or
      // IDEDataStructureNode are accepted, and distinctNodes keeps a node from appearing twice.
      ListEditor importReferenceListEditor = NodeListEditorModel.builder()
                                                                .nodeClassTypes(NodeClassType.PACKAGE, NodeClassType.JAVA)
                                                                .masterColumnTitle(UIText.DE("Import"))
                                                                .nodeClasses(NodeClassSet.of(JavaClassNode.class, PackageNode.class, IDEDataStructureNode.class))
                                                                .distinctNodes()
                                                                .buildAsListEditor(context, model, "importNodePackageNameList");

      // Insert imports from the clipboard:
      new InsertNodeActionRowBuilder(importReferenceListEditor, UIText.DE("Importe aus Zwischenablage einfügen")).create(rowPanel, context, model);

      // Added after the clipboard builder has run, so this row follows its rows; the editor keeps
      // its own width and aligns west instead of filling.
      rowPanel.addRow(
            LNLabel.createCaption(UIText.DE("Importe:")),
            new DefaultMainComponent(importReferenceListEditor),
            FormAlignment.WEST);
   }

}
