/*
 * Puts a node key on the system clipboard as a cut or copy entry, which this action builds when it
 * runs. The inner content class reads the outer cut flag, and its constructor passes 2 for cut and
 * 1 for copy.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import ln.base_data.other.Symbol;

public class CutOrCopyNodeUserAction extends AbstractUserAction {

    private static final long serialVersionUID = 1562122746807624761L;

    private class ClipboardNodeContent extends ClipboardContent {

        protected ClipboardNodeContent(final String actualNodeKey) {
            // Carries the node key under the single NODE_FLAVOR and passes an empty extra-flavor
            // array.
            super(cut ? (byte) 2 : (byte) 1, NODE_FLAVOR, actualNodeKey,
                new DataFlavor[] { });
        }

    }

    /**
     * The label and the icon are chosen from the cut flag, and the flag and key are kept for
     * execute.
     */
    public CutOrCopyNodeUserAction(final CubeContext context, final String actualNodeKey, final boolean cut) {
        super(context.getUIContext(),
            cut ? DE("Ausschneiden") : DE("Kopieren"),
                cut ? Symbol.CUT_16 : Symbol.COPY_16);

        this.cut = cut;
        this.nodeKey = actualNodeKey;
    }

    @Override
    protected void execute(final ActionEvent e) {
        new ClipboardNodeContent(nodeKey).toClipboard();
    }

    /**
     * The flavor names the inner content class as its representation. It is static, so it is set
     * up when the class loads, before any instance exists.
     */
    private static final DataFlavor NODE_FLAVOR = new DataFlavor(ClipboardNodeContent.class, "MyClipboardContent");

    private boolean cut;
    private String nodeKey;
}
