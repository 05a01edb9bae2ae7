/*
 * Common base for instance document value editors: it holds the panel model, gives no-op defaults
 * for navigation, activation and deactivation, forwards kill to the model and aligns the editor to
 * the north-west.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.layout.FormAlignment;

public abstract class AbstractValueEditor implements InstanceDocumentValueEditor {

    static final String VALUE_PROPERTY = "value";

    private final AbstractInstanceDocumentValueEditorModel panelModel;

    protected AbstractValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        this.panelModel = panelModel;
    }

    @Override
    public final AbstractInstanceDocumentValueEditorModel getPanelModel() {
        return panelModel;
    }

    @Override
    public void navigateTo(InstanceDocumentNavigationPoint navigationPoint) {

    }

    @Override
    public void kill() {
        // A null panel model is tolerated here, while getValueManager dereferences it directly.
        if (panelModel != null) {
            panelModel.kill();
        }
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public FormAlignment getPreferredFormAlignment() {
        return FormAlignment.NORTHWEST;
    }

    protected final InstanceDocumentValueManager getValueManager() {
        return panelModel.getValueManager();
    }

}
