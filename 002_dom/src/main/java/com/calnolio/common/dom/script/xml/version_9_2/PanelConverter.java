/*
 * Converts scene elements to and from the panel class of the previous version. The constructor
 * registers the scene classname together with the class name of the chosen PreviousPanelType. Both
 * directions copy all attributes first, then change only elements whose parent carries the script
 * or dashboard root classname. Going forward, such an element gets the scene classname, plus the
 * MODAL name when it has no dialogType. Going back, a scene element gets the previous panel class
 * name. Nested panels keep their copied classname.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.base_util.Util;
import ln.xml.LNElement;

public class PanelConverter extends AbstractScriptXMLElementConverter {

    public enum PreviousPanelType {
        Dashboard(DASHBOARD_CONTAINER_CLASS),
        Script(PANEL_CLASS),
        /**
         * None carries a null class name, so it passes null to the base constructor and would set
         * classname to null on a downgrade.
         */
        None(null);

        private final String className;

        PreviousPanelType(String className) {
            this.className = className;
        }

        private String getClassName() {
            return className;
        }
    }

    private final PreviousPanelType previousPanelType;

    private static final String SCRIPT_ROOT_CLASS = "com.calnolio.dom.script.elements.ScriptRootElementUI";
    private static final String DASHBOARD_ROOT_CLASS = "com.calnolio.dom.dashboard.elements.RootElementUI";

    private static final String PANEL_CLASS = "com.calnolio.dom.dashboard.elements.ui.LNPanelElement";
    private static final String SCENE_CLASS = "com.calnolio.dom.dashboard.elements.ui.SceneElement";
    private static final String DASHBOARD_CONTAINER_CLASS = "com.calnolio.dom.dashboard.elements.ui.DashboardContainerElement";


    public PanelConverter(PreviousPanelType previousPanelType) {
        super(SCENE_CLASS, previousPanelType.getClassName());
        this.previousPanelType = previousPanelType;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement previousElement, LNElement elementToInitialize, ScriptXMLTransformerContext transformerContext) {
        copyAttributes(previousElement, elementToInitialize);

        if (isChildOfRootElement(previousElement)) {
            elementToInitialize.setAttribute("classname", SCENE_CLASS);

            // An existing dialogType is kept; only a missing one is defaulted.
            if (elementToInitialize.getValue("dialogType") == null) {
                elementToInitialize.setAttribute("dialogType", SceneElement.DialogType.MODAL.name());
            }

        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(
            XMLElementConverterContext context,
            LNElement element,
            LNElement elementToInitialize,
            ScriptXMLTransformerContext transformerContext
    ) {
        copyAttributes(element, elementToInitialize);
        String classname = element.getValue("classname");
        if (Util.equals(classname, SCENE_CLASS)) {
            if (isChildOfRootElement(element)) {
                elementToInitialize.setAttribute("classname", previousPanelType.getClassName());
            }
        }
    }

    /**
     * Looks at the direct parent only, and needs one: the result of getParent is used without a
     * null check.
     */
    private boolean isChildOfRootElement(LNElement previousElement) {
        LNElement parent = previousElement.getParent();
        String parentClassName = parent.getValue("classname");
        return Util.equals(parentClassName, SCRIPT_ROOT_CLASS) || Util.equals(parentClassName, DASHBOARD_ROOT_CLASS);
    }
}
