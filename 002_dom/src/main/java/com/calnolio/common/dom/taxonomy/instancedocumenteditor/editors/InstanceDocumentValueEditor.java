package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.ui_x.XComponent;

import calnolio.api.dashboard.ActivatableDashboardComponent;

/**
 * Provides editors for instance document values which are wrapping their real editor component and with the appropriate
 * model.
 */
public interface InstanceDocumentValueEditor extends ActivatableDashboardComponent {

    /**
     * The wrapped widget to place in a form.
     */
    XComponent getComponent();

    FormAlignment getPreferredFormAlignment();

    /**
     * Model that holds and relays this editor's value.
     */
    AbstractInstanceDocumentValueEditorModel getPanelModel();

    void navigateTo(InstanceDocumentNavigationPoint instanceDocumentNavigationPoint);

    @Override
    void kill();
}
