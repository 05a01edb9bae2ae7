/*
 * Implements the root folder node for script elements, which holds up to three optional panel
 * references: by script node, by use and by execution. The panels are saved as element IDs in XML
 * attributes. When loading, they are restored through reference setters registered with the import
 * handler, so the fields stay null until the handler calls those setters. The node registers the
 * panels as listener subjects, and when one is killed it drops that reference and reports a
 * change. The nested edit controller reads and writes the three references under string keys, and
 * the new-node menu depends on whether the parent is a Taxonomy.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.script.elements.properties.ListElement;
import com.calnolio.common.dom.script.elements.properties.MapElement;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.SetElement;
import com.calnolio.common.dom.script.sections.ScriptRootUIDPSection;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ScriptRootElementUI extends AbstractDOMRootFolderNode implements DOMNodeListener {

    /**
     * Each of these three fields may be null, either because it was never set or because
     * nodeKilled cleared it; doFillXMLElement writes only the non-null ones.
     */
    private LNPanelElement showByScriptNodePanel;
    private LNPanelElement showByUsePanel;
    private LNPanelElement showByExecutionPanel;

    /**
     * Used for a freshly created node, so all three panel references start out null.
     */
    public ScriptRootElementUI() {
        super(UIName.DE("Szenen"));
    }

    /**
     * The superclass reads the shared node state first; panel references are only queued here and
     * are assigned later, when the handler invokes the setters.
     */
    public ScriptRootElementUI(DOMImportExportHandler handler, LNElement el) {
        super(handler, el);
        loadPanelReferences(handler, el);
    }

    /**
     * The else-if chain clears only the first field that equals the killed node; a killed node
     * that matches none of the fields is ignored and triggers no nodeChanged.
     */
    @Override
    public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode node, AbstractDOMNode parent) {
        if (node.equals(showByScriptNodePanel)) {
            showByScriptNodePanel = null;
            nodeChanged(ctx);
        }
        else if (node.equals(showByUsePanel)) {
            showByUsePanel = null;
            nodeChanged(ctx);
        }
        else if (node.equals(showByExecutionPanel)) {
            showByExecutionPanel = null;
            nodeChanged(ctx);
        }
    }

    /**
     * Only kills of referenced panels matter here, so other subject changes are ignored.
     */
    @Override
    public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {}

    /**
     * Subscribing to the three panels is what makes nodeKilled fire when one of them is removed.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        subjects.add(showByScriptNodePanel);
        subjects.add(showByUsePanel);
        subjects.add(showByExecutionPanel);
    }

    /**
     * The tabbed flag and options are not passed on; the section gets only the context, model and
     * mode.
     */
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ScriptRootUIDPSection(ctx, model, mode);
    }

    public LNPanelElement getShowByScriptNodePanel() {
        return showByScriptNodePanel;
    }

    public LNPanelElement getShowByUsePanel() {
        return showByUsePanel;
    }

    public LNPanelElement getShowByExecutionPanel() {
        return showByExecutionPanel;
    }

    /**
     * Iteration over child dashboard components is delegated entirely to DashboardUtil, with this
     * node as the root.
     */
    public Iterator<DashboardComponentElement> getDashboardComponentIterator() {
        return DashboardUtil.unwrapChildComponents(this);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected DOMEditController createEditController() {
        return new EditController(this);
    }

    /**
     * A missing attribute means unset; loadPanelReferences reads it back as null through
     * getUUIDOrNull, so the round trip keeps null fields null.
     */
    @Override
    protected void doFillXMLElement(LNElement el) {
        super.doFillXMLElement(el);

        if (showByScriptNodePanel != null) el.setAttribute("showByScriptNodePanel", XMLUtil.toString(showByScriptNodePanel.getElementID()));
        if (showByUsePanel != null) el.setAttribute("showByUsePanel", XMLUtil.toString(showByUsePanel.getElementID()));
        if (showByExecutionPanel != null) el.setAttribute("showByExecutionPanel", XMLUtil.toString(showByExecutionPanel.getElementID()));
    }

    /**
     * Under a Taxonomy parent the menu offers only panel and scene creation. Elsewhere it offers
     * scene, input field and script table, a "Java" submenu with map, set and list, and a script
     * folder.
     */
    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
        DOMUserActions.NewNodeUserActionList dashboardVariableConfigs;
        if (getParent() instanceof Taxonomy) {
            dashboardVariableConfigs = new DOMUserActions.NewNodeUserActionList(section, this
                    , LNPanelElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, SceneElement.NEW_NODE_CONFIG
            );
        } else {
            dashboardVariableConfigs = new DOMUserActions.NewNodeUserActionList(section, this
                    , SceneElement.NEW_NODE_CONFIG
                    , InputFieldElement.NEW_NODE_CONFIG, ScriptTableElement.NEW_NODE_CONFIG
                    , DOMUserActions.NewNodeConfiguration.SEPARATOR
                    , new DOMUserActions.NodeUserActionList(
                            UIText.DE("Java"), null, section, this
                            , MapElement.NEW_NODE_CONFIGURATION, SetElement.NEW_NODE_CONFIGURATION
                            , ListElement.NEW_NODE_CONFIGURATION
                    )
                    , DOMUserActions.NewNodeConfiguration.SEPARATOR, ScriptFolderElement.NEW_NODE_CONFIG
            );
        }
        // The chosen menu is wrapped into the default root-folder action list, together with the
        // scene and script-folder element classes.
        return defaultDOMRootFolderNodeUserActionList(section, this, null, dashboardVariableConfigs, new Class[]{SceneElement.class, ScriptFolderElement.class});
    }

    /**
     * The three attributes are handled the same way: an absent ID registers nothing and leaves the
     * field null, and a present ID registers a setter that writes the field of this instance when
     * the handler invokes it.
     */
    private void loadPanelReferences(DOMImportExportHandler handler, LNElement el) {
        UUID showByScriptNodePanelID = XMLUtil.getUUIDOrNull(el, "showByScriptNodePanel");
        if (showByScriptNodePanelID != null) {
            handler.addReferenceSetter(showByScriptNodePanelID, new DOMImportExportHandler.DefaultReferenceSetter<LNPanelElement>() {
                @Override
                public void setReference(LNPanelElement panel) {
                    ScriptRootElementUI.this.showByScriptNodePanel = panel;
                }
            });
        }

        UUID showByUsePanelID = XMLUtil.getUUIDOrNull(el, "showByUsePanel");
        if (showByUsePanelID != null) {
            handler.addReferenceSetter(showByUsePanelID, new DOMImportExportHandler.DefaultReferenceSetter<LNPanelElement>() {
                @Override
                public void setReference(LNPanelElement panel) {
                    ScriptRootElementUI.this.showByUsePanel = panel;
                }
            });
        }

        UUID showByExecutionPanelID = XMLUtil.getUUIDOrNull(el, "showByExecutionPanel");
        if (showByExecutionPanelID != null) {
            handler.addReferenceSetter(showByExecutionPanelID, new DOMImportExportHandler.DefaultReferenceSetter<LNPanelElement>() {
                @Override
                public void setReference(LNPanelElement panel) {
                    ScriptRootElementUI.this.showByExecutionPanel = panel;
                }
            });
        }
    }

    /**
     * These three setters are reachable only through EditController; each assigns the field and
     * then calls nodeChanged, so edits are reported just as kills are.
     */
    private void setShowByScriptNodePanel(DOMUIContext ctx, LNPanelElement panel) {
        this.showByScriptNodePanel = panel;
        nodeChanged(ctx);
    }

    private void setShowByUsePanel(DOMUIContext ctx, LNPanelElement panel) {
        this.showByUsePanel = panel;
        nodeChanged(ctx);
    }

    private void setShowByExecutionPanel(DOMUIContext ctx, LNPanelElement panel) {
        this.showByExecutionPanel = panel;
        nodeChanged(ctx);
    }

    /**
     * Maps the three key constants to the panel references and passes any other key on to the
     * root-folder controller.
     */
    public static class EditController extends AbstractDOMRootFolderNode.DefaultDOMRootFolderEditController<ScriptRootElementUI> {
        public static final String SHOW_BY_SCRIPT_NODE_PANEL = "keyShowByScriptNodePanel";
        public static final String SHOW_BY_USE_PANEL = "keyShowByUsePanel";
        public static final String SHOW_BY_EXECUTION_PANEL = "keyShowByExecutionPanel";

        public EditController(ScriptRootElementUI elem) {
            super(elem);
        }

        /**
         * The returned panel can be null when no reference is set.
         */
        @Override
        protected Object doGetValue(DOMUIContext ctx, ScriptRootElementUI elem, String key) {
            if (key.equals(SHOW_BY_SCRIPT_NODE_PANEL)) return elem.getShowByScriptNodePanel();
            if (key.equals(SHOW_BY_USE_PANEL)) return elem.getShowByUsePanel();
            if (key.equals(SHOW_BY_EXECUTION_PANEL)) return elem.getShowByExecutionPanel();
            return super.doGetValue(ctx, elem, key);
        }

        /**
         * The value is cast to LNPanelElement, so a value of another type throws
         * ClassCastException, while null passes the cast and clears the reference. On success only
         * the edited key is reported as changed.
         */
        @Override
        protected List<String> doSetValue(DOMUIContext ctx, ScriptRootElementUI elem, String key, Object value) {
            if (key.equals(SHOW_BY_SCRIPT_NODE_PANEL)) {
                elem.setShowByScriptNodePanel(ctx, (LNPanelElement) value);
                return Collections.singletonList(key);
            }
            if (key.equals(SHOW_BY_USE_PANEL)) {
                elem.setShowByUsePanel(ctx, (LNPanelElement) value);
                return Collections.singletonList(key);
            }
            if (key.equals(SHOW_BY_EXECUTION_PANEL)) {
                elem.setShowByExecutionPanel(ctx, (LNPanelElement) value);
                return Collections.singletonList(key);
            }
            return super.doSetValue(ctx, elem, key, value);
        }
    }
}
