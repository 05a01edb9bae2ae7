/*
 * Visibility switches for the parts of the configuration panel. Callers set them through chained
 * show methods, each changing one flag and returning the same instance, and code in the package
 * reads them through the is methods. Caption, tooltip and component state start visible; panel
 * arrangement, text, title and line width start hidden.
 */
package com.calnolio.common.dom.dashboard.sections.uiconfiguration;

public class UIConfigurationPanelConfig {

    /**
     * Set by showPanelConfig but read through isArrangementShown.
     */
    private boolean panelConfig = false;
    private boolean text = false;
    private boolean title = false;
    private boolean lineWidth = false;
    private boolean caption = true;
    private boolean tooltip = true;
    private boolean componentState = true;

    public UIConfigurationPanelConfig showPanelConfig(final boolean visible){
        this.panelConfig = visible;
        return this;
    }

    public UIConfigurationPanelConfig showTitle(final boolean visible){
        this.title = visible;
        return this;
    }

    public UIConfigurationPanelConfig showText(final boolean visible){
        this.text = visible;
        return this;

    }

    public UIConfigurationPanelConfig showCaption(final boolean visible){
        this.caption = visible;
        return this;

    }

    public UIConfigurationPanelConfig showTooltip(final boolean visible){
        this.tooltip = visible;
        return this;

    }

    public UIConfigurationPanelConfig showComponentState(final boolean visible){
        this.componentState = visible;
        return this;

    }

    public UIConfigurationPanelConfig showLineWidth(final boolean visible){
        this.lineWidth = visible;
        return this;

    }

    /**
     * Returns the flag that showPanelConfig sets, under the name arrangement.
     */
    boolean isArrangementShown() {
        return panelConfig;
    }

    boolean isTextShown() {
        return text;
    }

    boolean isTitleShown() {
        return title;
    }

    boolean isCaptionShown(){
        return caption;
    }

    boolean isTooltipShown(){
        return tooltip;
    }

    boolean isComponentStateShown(){
        return componentState;
    }

    boolean isLineWidthShown(){
        return lineWidth;
    }
}
