/*
 * Holds an XComponent handed in through setComponent and returns it from getComponent, so a
 * component built elsewhere can serve as the value editor for a panel model.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;

import ln.ui_x.XComponent;

/**
 * ValueEditor wrapping an existing XComponent.
 */
class ComponentValueEditor extends AbstractValueEditor {

    /**
     * Null until setComponent is called, and getComponent returns it unchanged.
     */
    private XComponent component;

    /**
     * Creates the editor with the given panel model.
     */
    ComponentValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
    }

    // ******************************
    // *** implementations	      ***
    // ******************************

    @Override
    public XComponent getComponent() {
        return component;
    }

    void setComponent(XComponent component) {
        this.component = component;
    }
}
