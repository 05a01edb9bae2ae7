package com.calnolio.common.dom.base.node.datatype;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

/**
 * User defined data type root node.
 */
public class UserDefinedDatatypeRootNode extends AbstractDOMRootFolderNode {

    /**
     * Constructs an empty {@link UserDefinedDatatypeRootNode}.
     */
    public UserDefinedDatatypeRootNode() {
        super(UIName.DE("Benutzerdefinierte Datentypen"));
    }

    /**
     * Constructs a {@link UserDefinedDatatypeRootNode} from the given XML element that is part of the given DOM.
     *
     * @param importer
     *            the currently processed DOM
     * @param topNode
     *            the representation of the XML element that should be imported
     */
    public UserDefinedDatatypeRootNode(final DOMImportExportHandler importer, final LNElement topNode) {
        super(importer, topNode);
    }

    @Override
    public boolean isVisible() {
        // Outside a Taxonomy the node is always shown; inside a Taxonomy it is shown only while
        // the CALNOLIO_IDE feature preview is activated.
        return !(getDOMRootNode() instanceof Taxonomy) || FeaturePreviewKey.CALNOLIO_IDE.isActivated();
    }

    /**
     * The step from 2013.2 on converts the legacy data types into user defined ones and can't be reversed.
     */
    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_10;
    }

    @Override
    protected UserActionList getUserActionList(final DOMExplorerDetailSection section) {
        // The root offers the same "new" submenu as a folder, and only UserDefinedDataTypeElement
        // is passed as the allowed class array.
        return defaultDOMRootFolderNodeUserActionList(section, this, null,
                new DOMUserActions.NewNodeUserActionList(section, this, UserDefinedDataTypeElement.NEW_NODE_CONFIG,
                        DOMUserActions.NewNodeConfiguration.SEPARATOR, UserDefinedDataTypeFolder.NEW_NODE_CONFIG),
                new Class[]{UserDefinedDataTypeElement.class});
    }
}
