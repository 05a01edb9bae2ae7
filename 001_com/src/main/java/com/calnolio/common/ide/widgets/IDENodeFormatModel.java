/*
 * Formats IDE nodes in a tree table. Symbols are replaced by ones derived from the validation
 * state and drawn disabled for cut nodes. Rows get a deactivated or validation-based format. Cells
 * use one format for the first column and a shared one for all later columns. Both cell formats
 * are clones of the traversable-left format, each given its own content formatter in the
 * constructor. The first column's formatter renders the node's text with tabs turned into slashes
 * and appends a conditional-execution label where the node has one.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.columnsupport.AdditionalColumnCellContentFormatter;
import com.calnolio.common.ide.columnsupport.AdditionalColumnWidthControl;
import com.calnolio.common.ide.nodes.interfaces.ImplicitlyActivatableNode;
import com.calnolio.common.ide.nodes.tasks.ConditionalExecutionConfigurationHolder;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.Validatable;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDENodeFormatModel extends NodeFormatModel {
    protected final IDEContext ideContext;
    /**
     * Each field holds its own clone, so the content formatter set in the constructor changes only
     * this model's format.
     */
    private final LNCellFormat otherColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat firstColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    public IDENodeFormatModel(IDEContext ideContext) {
        super(new AdditionalColumnWidthControl());
        this.ideContext = ideContext;
        this.otherColumnFormat.setCellContentFormatter(new AdditionalColumnCellContentFormatter());
        this.firstColumnFormat.setCellContentFormatter(new NodeContentFormatter(ideContext));
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object node) {
        Symbol symbol = super.getSymbol(node);
        // replace the symbol by the one derived from the validation state
        if (!symbol.isNIL() && node instanceof Validatable) {
            final IDENodeValidationState validationState = ((Validatable) node).getSubTreeValidationState().get();
            symbol = (validationState == null) ? Symbol.NIL : validationState.createCascadingSymbol(symbol);
        }

        // This runs after the validation replacement, so a cut node shows the disabled form of its
        // validation symbol.
        if (!symbol.isNIL() && isNodeCut(node)) {
            symbol = Symbol.createDisabledSymbol(symbol);
        }

        return symbol;
    }

    @Override
    public LNCellFormat getRowFormat(Object node, boolean isNodeOnDragPath) {
        final LNCellFormat rowFormat = super.getRowFormat(node, isNodeOnDragPath);
        // The deactivated check comes first, so an inactive node that is also Validatable gets the
        // deactivated format and no validation format.
        if (node instanceof ImplicitlyActivatableNode && !((ImplicitlyActivatableNode) node).isActivated()) {
            return ((ImplicitlyActivatableNode) node).createDeactivatedRowFormat(rowFormat);
        } else if (node instanceof Validatable) {
            final IDENodeValidationState validationState = ((Validatable) node).getSubTreeValidationState().get();
            return (validationState == null) ? rowFormat : validationState.createRowFormat(rowFormat);
        } else {
            return rowFormat;
        }
    }

    @Override
    public LNCellFormat getCellFormat(Object node, int modelColumn, boolean isNodeOnDragPath) {
        // Example: column 0 gets firstColumnFormat, while columns 1, 2 and so on share
        // otherColumnFormat; a negative index would also get firstColumnFormat.
        return (modelColumn > 0) ? this.otherColumnFormat : this.firstColumnFormat;
    }

    private boolean isNodeCut(@Nullable Object object) {
        // Only IDENodes are asked about, so null or any other object counts as not cut.
        return object instanceof IDENode && ideContext.getNodeManager().isCut((IDENode)object);
    }

    private class NodeContentFormatter implements LNCellContentFormatter {
        private IDEContext context;
        public NodeContentFormatter(IDEContext context) {
                 this.context = context;
         }

        @Override
        public int getGap( Object object, byte cellType, UIScaleContext scaleContext ) {
            return 0;
        }

        @Override
        public String toString( Object object ) {
            if ( object == null ) {
                return null;
            }
            // Example: the text "a\tb" becomes "a/b".
            String name = StringUtil.replace( object.toString(), "\t", "/" );

            if (object instanceof ConditionalExecutionConfigurationHolder) {
                // The label is resolved through the external access manager's node resolver and
                // appended directly, with no separator.
                name = name + ((ConditionalExecutionConfigurationHolder) object)
                        .getConditionalExecutionConfiguration(this.context.getExternalAccessManager().getNodeResolver())
                        .getExecutionConfigurationLabel(this.context);
            }

            return name;
        }

        @NotNull
        @Override
        public Symbol getSymbol( Object object ) {
            // This formatter adds no symbol, image or gap of its own.
            return Symbol.NIL;
        }

        @Override
        public LNCellImage getImage( Object object ) {
            return null;
        }
    }
}
