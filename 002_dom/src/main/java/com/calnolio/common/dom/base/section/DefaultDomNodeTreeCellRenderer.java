/*
 * Renders list cells for tree-path entries. It adds an icon for the path's last node when that
 * node is a FormatableNode with a symbol other than Symbol.NIL; text and colors come from the
 * DefaultListCellRenderer call.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.IconService;
import ln.base_data.other.Symbol;

/**
 * A default {@link javax.swing.ListCellRenderer} used for displaying {@link TreeSelectionFieldTreePath} instances.
 *
 */
public class DefaultDomNodeTreeCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Any non-null value of another type fails this cast; a null value gets no icon.
        TreeSelectionFieldTreePath treePath = (TreeSelectionFieldTreePath)value;

        if (treePath != null) {
            Object node = treePath.getTreePath().getLastPathComponent();
            if(node instanceof FormatableNode) {
                FormatableNode formatableNode = (FormatableNode)node;
                // For Symbol.NIL the icon left by the superclass call is kept.
                if(formatableNode.getSymbol() != Symbol.NIL) {
                    setIcon(IconService.get().createIcon(formatableNode.getSymbol()));
                }
            }
        }
        return this;
    }
}
