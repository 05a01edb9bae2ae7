/*
 * Models a provider node that refers to one TestConnectionNode and supplies its own detail panel,
 * edit controller and listener hooks. On import, the reference is restored from the "connection"
 * XML attribute through a reader callback. On export, it is saved as the target's encoded element
 * ID. The edit controller reads and writes it under KEY_CONNECTION, and setConnection notifies the
 * listener manager because register subscribes the node to that connection. Killing the referenced
 * connection clears the reference, and a missing reference makes validation report an error and
 * the icon show a warning overlay.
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
import org.jetbrains.annotations.Nullable;

public class TestProviderNode extends AbstractDOMNode implements DOMGUIController, DOMNodeListener {

    /**
     * TestProviderNodeDPSection binds its combo box to this key.
     */
    final static String KEY_CONNECTION = "keyConnection";

    private final DOMEditController editController = new ProviderEditController(this);

    /**
     * Null until a connection is chosen in the panel or resolved on import; validation, getSymbol
     * and doFillXMLElement test for it.
     */
    private TestConnectionNode connection;

    public TestProviderNode(){

    }

    public TestProviderNode(DOMImportExportHandler reader, LNElement element) {
        super(reader, element);
        // Only a callback is registered here; the field is set later, when the reader resolves the
        // UUID.
        readConnectionReference(reader, element);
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
        return this;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
        return new TestProviderNodeDPSection(context, model, mode);
    }

    @Override
    public void nodeKilled(DOMExecutionContext dec, AbstractDOMNode nod, AbstractDOMNode abstractDOMNode) {
        // Because element IDs are compared, only the kill of the referenced connection clears it;
        // kills of other nodes leave it unchanged.
        if(nod.getElementID().equals(connection.getElementID())){
            setConnection(dec, null);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext dec, Subject subject) {
        // The connection is cleared when its string form equals the literal "Magic"; any other
        // change leaves it in place.
        if(connection.toString().equals("Magic")){
            setConnection(dec, null);
        }
    }

    @Override
    public void register(Set<Subject> set) {
        // Registers the current connection as the subject this node listens to; the set receives
        // whatever the field holds at call time.
        set.add(connection);
    }

    public @NotNull Data getTypeName() {
        return UIText.DE("Provider");
    }

    public void validateNode(List<Data> list) {
        // Exactly one message is added when no connection is chosen, none otherwise.
        if(connection == null) {
            list.add(UIText.DE("Bitte w\u00e4hlen Sie eine Verbindung!"));
        }
    }

    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    public @NotNull Symbol getSymbol() {
        final Symbol super_ = Symbol.ONE_TO_N_RELATION;
        final Symbol small_warning_16 = Symbol.SMALL_WARNING_16;
        // This is the opposite of TestConnectionNode: here the overlay marks a missing reference
        // and the plain symbol a set one.
        if(connection == null) {
            return Symbol.createCascadingSymbol(super_, small_warning_16);
        }
        return super_;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V9_0;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        // Nothing is written when no connection is chosen, so on re-import readConnectionReference
        // registers no setter and the field stays null.
        if(connection != null){
            lnElement.setAttribute("connection", connection.getElementID().encode());
        }
    }

    @Override
    protected void doKill(DOMExecutionContext domExecutionContext) {

    }

    private TestConnectionNode getConnection(){
        return connection;
    }

    private void setConnection(DOMExecutionContext dec, @Nullable TestConnectionNode connection){
        this.connection = connection;
        // The listener manager is told because register's result depends on this field.
        dec.getDOMListenerManager().listenerModified(this);
    }

    private void readConnectionReference(DOMImportExportHandler reader, LNElement element){
        // The setter casts the resolved node to TestConnectionNode; a reference that can't be
        // found clears the field.
        DOMImportExportHandler.ReferenceSetter refSetter = new DOMImportExportHandler.ReferenceSetter() {
            @Override
            public void setReference(DOMNode domNode) {
                connection = (TestConnectionNode) domNode;
            }

            @Override
            public void referenceNotFound() {
                connection = null;
            }
        };
        // Without the attribute no setter is registered and the field keeps its default null.
        if(XMLUtil.containsAttribute(element, "connection")) {
            reader.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "connection"), refSetter);
        }
    }



    // Controller
    private static class ProviderEditController extends AbstractDOMEditController<TestProviderNode>{

        private ProviderEditController(TestProviderNode nod) {
            super(nod);
        }

        @Override
        protected Object doGetValue(DOMUIContext uiContext, TestProviderNode nod, String key) {
            // Any key other than KEY_CONNECTION reads as null.
            if(key.equals(KEY_CONNECTION)) {
                return nod.getConnection();
            }
            return null;
        }

        @Override
        protected List<String> doSetValue(DOMUIContext uiContext, TestProviderNode nod, String key, Object value) {
            if(key.equals(KEY_CONNECTION)){
                nod.setConnection(uiContext, (TestConnectionNode) value);
            }

            // The key is returned as changed even when it was not KEY_CONNECTION.
            return Arrays.asList(key);
        }

        @Override
        protected UserActionList doGetUserActionList(TestProviderNode nod, DOMExplorerDetailSection panel) {
            // Only cut, copy, delete and rename are offered; unlike the connection node's menu
            // there is no create-child entry.
            final UserActionList userActions = new UserActionList();
            userActions.add(new DOMUserActions.CutOrCopyNodeUserAction(panel, nod, true));
            userActions.add(new DOMUserActions.CutOrCopyNodeUserAction(panel, nod, false));
            userActions.add(new DOMUserActions.DeleteNodeUserAction(panel, nod));
            userActions.add(new DOMUserActions.RenameUserAction(panel, nod));
            return userActions;
        }
    }



}
