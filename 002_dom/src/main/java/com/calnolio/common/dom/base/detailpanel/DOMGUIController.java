package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;

/**
 * Provides the specific ui parts for a specific Node used in the {@link DOMDPSection}.
 * Keep in mind that the guicontroller is the same for all the nodes.
 */
public interface DOMGUIController {


    /**
     * Provides the data item identified by a given keyindex.
     *
     * @param uiContext
     * @param keyIndex
     */
    Object getDataItem(final DOMUIContext uiContext, final int keyIndex);

    /**
     * The same controller serves every node, so all node data must arrive through the section
     * model.
     */
    DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel defaultSectionModel, final boolean tabbed, Mode mode,
                                    Options... options);

    enum Options {
        /**
         * This title is not available, good for dialogs,
         * where there is a title defined.
         * norm: no title hidden.
         */
        HIDE_TITLE,

        /**
         * The top panel of a DPSection is not available, good for dialogs,
         * where there is a title defined.
         * norm: no title hidden.
         */
        HIDE_TOP_PANEL,

        /**
         * do not show the description panel at all.
         * @see #EMPTY_DESCRIPTION_PANEL
         */
        HIDE_DESCRIPTION_PANEL,

        /**
         * show the description panel in the case as it is empty.
         * @see #HIDE_DESCRIPTION_PANEL
         */
        EMPTY_DESCRIPTION_PANEL,

        /** Ein Element der Fachlichen Zuordnung im Konto-, bzw. Postensaldenreporting soll bearbeitet werden.**/
        TAXONOMY_E_BALANCE_MODE,

        /**
         * hide that panel
         */
        HIDE_ID_PANEL,

        /**
         * hide the instance document tab.
         */
        HIDE_INSTANCE_DOCUMENT_TAB,

        /**
         * hide the name panel completetely, great for dialogue, where the name is definded somewhere else, e.g. the title
         */
        HIDE_NAME_PANEL(true),

        /**
         * usual node name fiel will be a normal textfield without localizable content.
         */
        NO_LOCALIZABLE_NAME(true),

        /**
         * same as usual, but the input text field is not usable
         */
        NO_LOCALIZABLE_NAME_NOT_USABLE(true);

        /**
         * True only for the name-panel options; every other option has false.
         */
        final boolean flag;

        Options() {
            flag = false;
        }

        Options(boolean flag) {
            this.flag = flag;
        }

        boolean getFlag() {
            return flag;
        }
    }

    enum Mode {
        /**
         * This mode is used when the DPSection shall be displayed in a dialog window.
         */
        DIALOG,
        /**
         * This mode is used when the DPSection shall be displayed in the DOM Explorer Detail Panel.
         */
        DPSECTION,
        /**
         * This mode is used when the DPSection shall be displayed in a dialog window for creating a node.
         */
        CREATION_DIALOG;

        /**
         * These compare by identity; each is true for exactly one constant.
         */
        public boolean isDPSection() {
            return equals(DPSECTION);
        }

        public boolean isDialog() {
            return equals(DIALOG);
        }

        public boolean isCreationDialog() {
            return equals(CREATION_DIALOG);
        }
    }
}
