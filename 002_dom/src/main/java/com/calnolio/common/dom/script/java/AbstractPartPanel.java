/*
 * Abstract Swing panel showing the details of one Part: a toggleable top form panel titled after
 * the part, nested in an inner form that sits above a compiler message area. Subclasses place
 * their widgets through getTopPanel and getContentLayout and implement the update hooks. refresh
 * runs updateContent, then refreshHeader, then copies the part's error message into the message
 * area. The constructor builds the layout before switching usability on and enabling toggling, so
 * both act on widgets that are already in place.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

abstract class AbstractPartPanel extends InnerFormPanel implements Usable {

    private DOMUIContext uiContext;

    private FormPanel topPanel = new FormPanel(true);

    private VerticalFormFlowLayout contentLayout;

    private CompilerMessageArea compilerMessageArea = new CompilerMessageArea(CompilerMessageArea.HEIGHT_4_TEXT_ROWS);

    private Part part;

    private boolean usable;

    /**
     * @param part
     *            the part whose input/output panel to show.
     * @param uiContext
     *            the context.
     */
    AbstractPartPanel(DOMUIContext uiContext, Part part) {
        this.uiContext = uiContext;
        this.part = part;

        buildLayout();
        setUsable(true);
        topPanel.enableToggling("TopJavaCodePanel");
    }

    @Override
    public void setUsable(boolean usable) {
        // The field starts false, so the constructor's setUsable(true) always gets past this
        // check; repeated calls with the same value skip the usability update.
        if (this.usable == usable) {
            return;
        }
        this.usable = usable;
        LNSwingUtilities.updateUsability(this, null, usable);
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    /**
     * Subclasses extend refreshHeader rather than this method, so the order stays fixed: content
     * first, then title, then compiler message.
     */
    final void refresh() {
        updateContent();
        refreshHeader();
        updateCompilerMessage();
    }

    abstract void updateContent();

    abstract void updateInputs();

    abstract void updateOutputs();

    final void updateTitle() {
        // The part's toString fills the %1 placeholder, giving for example "Details zu 'foo'" for
        // a part printing as foo.
        topPanel.setTitle(UIText.textDE("Details zu '%1'")
            .param("%1", Text.safeValueOf(part.toString()))
            .build());
    }

    void refreshHeader() {
        updateTitle();
    }

    void updateCompilerMessage() {
        compilerMessageArea.setCompilerMessage(part.getErrorMessage());
    }

    protected FormPanel getTopPanel() {
        return topPanel;
    }

    protected VerticalFormFlowLayout getContentLayout() {
        return contentLayout;
    }

    protected DOMUIContext getUiContext() {
        return uiContext;
    }

    /**
     * The top panel is the first row of an inner form whose layout fills its last row, and the
     * inner form takes the crunchable, fillable row of this panel above the message area.
     * contentLayout is assigned only here, so it is null until the constructor has called this
     * method.
     */
    private void buildLayout() {
        InnerFormPanel innerForm = new InnerFormPanel();
        contentLayout = VerticalFormFlowLayout.createEmbeddedDefaultFillLastRow(innerForm);
        contentLayout.addRow(topPanel);

        VerticalFormFlowLayout flow = VerticalFormFlowLayout.createEmbeddedDefault(this);
        flow.addCrunchableAndFillableRow(innerForm, 20);
        flow.addRow(compilerMessageArea);
    }
}
