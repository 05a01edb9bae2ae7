/*
 * Models a connection node in the DOM tree that may point at one other connection node as its
 * sub-connection, and supplies its own detail panel, edit controller and listener hooks. On
 * import, the reference is restored from the "subConnection" XML attribute through a reader
 * callback. On export, it is written back as the target's encoded element ID. The edit controller
 * reads and writes the reference under SUB_CONNECTION_KEY, and each change calls listenerModified
 * so the listener manager sees the new subject through register. Validation, the icon and XML
 * output all depend on whether the reference is null.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class TestConnectionNode extends AbstractDOMNode implements DOMGUIController, DOMNodeListener {

    /**
     * The edit controller and the detail panel tab exchange the sub-connection value under this
     * key; it is package-visible so TestConnectionNodeDPSection can bind its combo box and filter
     * property changes with it.
     */
    static final String SUB_CONNECTION_KEY = "keySubConnection";

    /**
     * Each node gets its own controller, built with this node as its target.
     */
    private final DOMEditController editController = new ConnectionEditController(this);

    /**
     * Null means no sub-connection is chosen; validation, getSymbol and doFillXMLElement all test
     * for it.
     */
    private TestConnectionNode subConnection;

    public TestConnectionNode(){

    }

    public TestConnectionNode(DOMImportExportHandler reader, LNElement element) {
        super(reader, element);
        // Nothing is resolved here; only a callback is registered, and the field stays null until
        // the reader invokes it.
        readSubConnectionReference(reader, element);
    }


    @Override
    public DOMGUIController getGUIController() {
        return this;
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public Object getDataItem(DOMUIContext context, int row) {
        // The node itself serves as the data item for every row.
        return this;
    }
    // Detailpanel
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
        return new TestConnectionNodeDPSection(context, model, mode);
    }
    // DOMNodeListener
    @Override
    public void nodeKilled(DOMExecutionContext dec, AbstractDOMNode nod, AbstractDOMNode abstractDOMNode) {
        subConnection = null;
        dec.getDOMListenerManager().listenerModified(this);
    }

    @Override
    public void subjectChanged(DOMExecutionContext dec, Subject subject) {

    }

    @Override
    public void register(Set<Subject> set) {
        // Registers the current sub-connection as the subject this node listens to; the set
        // receives whatever the field holds at call time.
        set.add(subConnection);
    }

    public @NotNull Data getTypeName() {
        return UIText.DE("Verbindung");
    }

    public void validateNode(List<Data> list) {
        // A missing sub-connection adds exactly one message; a chosen one adds nothing.
        if(subConnection == null){
            list.add(UIText.DE("Bitte w\u00e4hlen Sie eine Verbindung"));
        }
    }

    public @NotNull Symbol getSymbol() {
        final Symbol super_ = Symbol.SUSAPARSER_16;
        final Symbol small_add_16 = Symbol.SMALL_ADD_16;
        // Without a sub-connection the plain symbol is returned; with one, the small add overlay
        // is cascaded onto it.
        if(subConnection == null) {
            return super_;
        }
        return Symbol.createCascadingSymbol(super_, small_add_16);
    }

    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V9_0;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        // The attribute is left out when nothing is chosen, and readSubConnectionReference then
        // registers no setter.
        if(subConnection != null) {
            lnElement.setAttribute("subConnection", subConnection.getElementID().encode());
        }
    }

    @Override
    protected void doKill(DOMExecutionContext domExecutionContext) {

    }

    private void readSubConnectionReference(DOMImportExportHandler reader, LNElement lnElement){
        // On import, the attribute's UUID is handed to the reader with a setter. The setter casts
        // the resolved node to TestConnectionNode, or clears the field when the reference can't be
        // found.
        if(XMLUtil.containsAttribute(lnElement, "subConnection")){
            reader.addReferenceSetter(XMLUtil.getUUIDOrNull(lnElement, "subConnection"), new DOMImportExportHandler.ReferenceSetter() {
                public void setReference(DOMNode domNode) {
                    subConnection = (TestConnectionNode)domNode;
                }
                public void referenceNotFound() {
                    subConnection = null;
                }
            });
        }
    }

    private TestConnectionNode getSubConnection(){
        return subConnection;
    }

    private void setSubConnection(DOMUIContext uiContext, TestConnectionNode node){
        subConnection = node;
        // The listener manager is told because register's result depends on this field.
        uiContext.getDOMListenerManager().listenerModified(this);
    }


    /**
     * Maps the generic get/set interface onto the sub-connection field and builds the node's
     * context menu.
     */
    private static class ConnectionEditController extends AbstractDOMEditController<TestConnectionNode>{

        private ConnectionEditController(TestConnectionNode nod) {
            super(nod);
        }

        @Override
        protected Object doGetValue(DOMUIContext uiContext, TestConnectionNode nod, String key) {
            // Any key other than SUB_CONNECTION_KEY reads as null.
            if(key.equals(SUB_CONNECTION_KEY)){
                return nod.getSubConnection();
            }
            return null;
        }

        @Override
        protected List<String> doSetValue(DOMUIContext uiContext, TestConnectionNode nod, String key, Object value) {
            if(key.equals(SUB_CONNECTION_KEY)){
                nod.setSubConnection(uiContext, (TestConnectionNode) value);
            }
            // The key is reported back as changed even when it was not SUB_CONNECTION_KEY and
            // nothing was set.
            return Arrays.asList(key);

        }

        @Override
        protected UserActionList doGetUserActionList(TestConnectionNode nod, DOMExplorerDetailSection domExplorerDetailSection) {
            final UserActionList userActions = new UserActionList();
            // Menu order: a submenu creating a child TestConnectionNode, a separator, two
            // cut-or-copy actions that differ only in their flag, then delete and rename.
            userActions.addChildren(new DOMUserActions.NewNodeUserActionList(domExplorerDetailSection, nod,
                    new DOMUserActions.NewNodeConfiguration<TestConnectionNode>(TestConnectionNode.class,
                            UIText.DE("Verbindung"), Symbol.SUSAPARSER_16)));
            userActions.addSeparator();
            userActions.add(new DOMUserActions.CutOrCopyNodeUserAction(domExplorerDetailSection, nod, true));
            userActions.add(new DOMUserActions.CutOrCopyNodeUserAction(domExplorerDetailSection, nod, false));
            userActions.add(new DOMUserActions.DeleteNodeUserAction(domExplorerDetailSection, nod));
            userActions.add(new DOMUserActions.RenameUserAction(domExplorerDetailSection, nod));
            return userActions;
        }
    }

}
