/*
 * Part that stands for one Java import. When source is filled it appends "import " + name + ";",
 * so a part named java.util.List yields "import java.util.List;". The name goes in as it stands.
 * The part adds no fields, writes no attributes of its own, is always copyable and shows a green
 * bullet symbol.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ImportPart extends IdentifiablePart {

    public ImportPart(Part.Editability editability, String name) {
        super(editability, name);
    }

    ImportPart(DOMImportExportHandler importAgent, LNElement partNode) {
        super(importAgent, partNode);
    }

    @Override
    protected void doKill(DOMExecutionContext dec) {/* nothing to do here */ }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.BULLET_GREEN_16;
    }

    @Override
    public boolean isCopyable() {
        return true;
    }

    @Override
    public Part createCopy() {
        // The copy is always editable, whatever the original's editability, takes its name from
        // createCopyName, and gets a new UUID, so it never equals the original.
        return new ImportPart(Part.Editability.EDITABLE, this.createCopyName());
    }

    @Override
    void fillSourceCode(JavaCode.SourceCodeFiller sourceCodeFiller) {
        String importStmt = "import " + getName() + ";";
        sourceCodeFiller.appendLine(importStmt);
    }

    @Override
    AbstractPartPanel createUI(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
        return new ImportPartPanel(uiContext, this);
    }

    @Override
    void saveToElement(LNElement partNode) {}
}
