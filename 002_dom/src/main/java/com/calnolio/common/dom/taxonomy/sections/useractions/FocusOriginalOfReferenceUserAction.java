/*
 * Context menu action that asks the given focus helper to move focus to the value of the original
 * element for the stored concept element.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

public class FocusOriginalOfReferenceUserAction extends AbstractUserAction {

    private static final long serialVersionUID = 6795514707071780952L;

    private final OriginalConceptElementFocusHelper focusHelper;
    private final ConceptElement conceptElement;

    /**
     * This action has no icon, unlike the other actions in this package, and keeps both references
     * for execute.
     */
    public FocusOriginalOfReferenceUserAction(final UIContext uiContext, final OriginalConceptElementFocusHelper focusHelper, final ConceptElement conceptElement) {
        super(uiContext, DE("Gehe zu Original"));

        this.focusHelper = focusHelper;
        this.conceptElement = conceptElement;

    }

    @Override
    protected void execute(final ActionEvent paramActionEvent) {
        focusHelper.setFocusAtOriginalConceptElementValue(conceptElement);
    }

}
