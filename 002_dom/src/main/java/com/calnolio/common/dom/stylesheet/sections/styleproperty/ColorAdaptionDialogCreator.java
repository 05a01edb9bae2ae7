/*
 * Builds and shows an OK/Cancel dialog for editing a ColorAdaption. A disabled header shows the
 * resource's color configuration through a model that reads each value from the element's edit
 * controller. Below it, an adaption panel starts from the current adaption. showDialog creates the
 * builder, shows the dialog and returns the canceled flag together with the adaption panel's data.
 * Writes to the header model are dropped, so only the adaption panel produces a result.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.color.ColorConfigurationPanel;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the Color adaption dialog.
 */
public final class ColorAdaptionDialogCreator extends AbstractComplexDataDialogBuilder<ColorAdaption> {

    private static final Data title = UIText.DE("Anpassung");
    /**
     * Built only to display the resource; it goes into the disabled header panel.
     */
    private final ColorConfigurationPanel configPanel;
    private final ColorAdaptionPanel adaptionPanel;

    /**
     * Creates the color adaption dialog for the given {@link ColorConfigElement}
     *
     * @param element         The paint configuration. Must not be {@code null}.
     * @param currentAdaption The current color adaption.
     * @param context           The UI context.
     * @return Returns a {@link ComplexDataResult} containing the edited content and a boolean if the dialog was canceled.
     */
    public static ComplexDataResult<ColorAdaption> showDialog(
            final ColorConfigElement element, @NotNull ColorAdaption currentAdaption, DOMUIContext context) {

        // The starting adaption enters through the constructor, so no setData call follows.
        ColorAdaptionDialogCreator dialog = new ColorAdaptionDialogCreator(element, currentAdaption, context);
        XOKCancelDialog bd =
                dialog.getBuilder(context, title, Mode.WRITE, true).create();
        bd.show();
        // getData is read after show returns, whether or not the dialog was canceled; the flag
        // tells the caller which case applies.
        return new ComplexDataResult<>(bd.isCanceled(), dialog.getData());

    }

    private ColorAdaptionDialogCreator(final ColorConfigElement element, @NotNull ColorAdaption currentAdaption,
            DOMUIContext context) {
        super(context, Mode.WRITE);

        // Reads go to the element's edit controller and writes are dropped, so the configuration
        // panel only displays.
        ColorAdaptionModel model = new ColorAdaptionModel(context, element);
        configPanel = new ColorConfigurationPanel(context, model);
        // Takes the element's paint builder and the starting adaption.
        adaptionPanel = new ColorAdaptionPanel(element.getPaintBuilder(), currentAdaption);
        // Layout comes last because it adds both panels, which must already exist, to the root
        // panel.
        addHeaderPanel(element.getIdentifier());
    }

    @Override
    public void setData(final ColorAdaption adaptionModel) {
        adaptionPanel.setData(adaptionModel);
    }

    /**
     * Returns the adaption of the adaption panel.
     */
    @Override
    public ColorAdaption getData() {
        return adaptionPanel.getData();
    }

    private void addHeaderPanel(String resourceName) {
        FormPanel headerPanel =
                new FormPanel(UIText.textGlobal("%1 '%2'").param("%1", UIText.DE("Ressource:"))
                        .param("%2", Text.safeValueOf(resourceName)).build(), false);
        headerPanel.add(0, 0, configPanel);
        // Disabled so the resource config can be seen but not edited.
        headerPanel.setUsable(false);
        VerticalFormFlowLayout formLayout = VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel());

        // Both rows are fillable, so the header and the adaption panel share any extra height.
        formLayout.addFillableRow(headerPanel);
        formLayout.addFillableRow(adaptionPanel);
    }

    private static class ColorAdaptionModel extends AbstractPanelModel implements DOMDPSectionModel {

        private final DOMUIContext context;
        private final ColorConfigElement element;

        private ColorAdaptionModel(DOMUIContext context, ColorConfigElement element) {
            this.context = context;
            this.element = element;
        }

        /**
         * Writes are discarded, so the header cannot change the element.
         */
        @Override
        public void set(String key, @Nullable Object value) {
        }

        @Override
        public Object get(String key) {
            // Each key is looked up on the element's edit controller with this dialog's context
            // each time it is read.
            return element.getEditController().getValue(context, key);
        }

        @Override
        public ColorConfigElement getCurrentNode() {
            // Lets the configuration panel reach the edited element through the DOMDPSectionModel
            // interface.
            return element;
        }
    }
}
