/*
 * The root of the test DOM tree, which creates two provider folders, two connection folders and a
 * user-defined datatype root. It tracks one connection folder by reference so provider panels can
 * list its connections. A newly built root keeps the folder it created. An imported root recovers
 * it from the "connectionFolder" attribute through a reader callback, and doFillXMLElement writes
 * that attribute back as the folder's encoded element ID.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DefaultDOMRootEditController;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class TestRootNode extends AbstractDOMRootNode {

    private final DOMEditController editController = new DefaultDOMRootEditController(this);

    /**
     * Only this folder is tracked; the internal connection folder built alongside it can't be
     * reached through getConnecitons.
     */
    private TestDOMConnectionFolderNode connectionFolder;


    public TestRootNode(){
        // Of the four folders, only this one is kept in a field; the others are reachable only as
        // children.
        connectionFolder = new TestDOMConnectionFolderNode(UIName.GLOBAL("Verbindungen"));
        final TestDOMProviderFolder providerFolder = new TestDOMProviderFolder(UIName.GLOBAL("DataProvider"));
        final TestDOMProviderFolder internalProviderFolder = new TestDOMProviderFolder(UIName.GLOBAL("interne DataProvider"));
        final TestDOMConnectionFolderNode internalConnectionFolder = new TestDOMConnectionFolderNode(UIName.GLOBAL("interne Verbindungen"));

        addChild(null, providerFolder);
        addChild(null, internalProviderFolder);
        addChild(null, connectionFolder);
        addChild(null, internalConnectionFolder);
        addChild(null, new UserDefinedDatatypeRootNode());
    }

    /**
     * The folder field is set by the reader callback, not here, so getConnecitons and
     * doFillXMLElement need references to be resolved first.
     */
    public TestRootNode(DOMImportExportHandler reader, LNElement element) {
        super(reader, element);
        readConnectionFolderReference(reader, element);
    }

    public List<TestConnectionNode> getConnecitons(){
        // Delegates to the tracked folder, so connections in other folders are not included.
        return connectionFolder.getConnections();
    }


    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    public @NotNull Data getTypeName() {
        return UIText.DE("Root");
    }

    /**
     * The root adds no validation messages.
     */
    public void validateNode(List<Data> list) {

    }

    public @NotNull Symbol getSymbol() {
        return Symbol.FOLDER_GREEN_16;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V9_0;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        // Base attributes are written first, then the folder reference, which needs
        // connectionFolder to be non-null.
        super.doFillXMLElement(lnElement);
        lnElement.setAttribute("connectionFolder", connectionFolder.getElementID().encode());
    }

    @Override
    protected void doKill(DOMExecutionContext domExecutionContext) {
        throw new UnsupportedOperationException("snh - not implemented yet: doKill");
    }


    private void readConnectionFolderReference(DOMImportExportHandler reader, LNElement element){
        DOMImportExportHandler.ReferenceSetter refSetter = new DOMImportExportHandler.ReferenceSetter() {
            @Override
            public void setReference(DOMNode domNode) {
                connectionFolder = (TestDOMConnectionFolderNode) domNode;
            }

            @Override
            public void referenceNotFound() {
                connectionFolder = null;
            }
        };
        // A resolved node is cast to TestDOMConnectionFolderNode; a reference that can't be found
        // leaves the field null.
        reader.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "connectionFolder"), refSetter);
    }


}
