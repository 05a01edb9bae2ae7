/*
 * Presents action configurations as a tree table: a folder per category, an optional subfolder per
 * subcategory, and a leaf per configuration. Column 0 holds names; columns 1 and 2 hold the first
 * and second stroke text. buildTree runs once in the constructor, so the tree shape is fixed.
 * Leaves read their configuration on every call, so changed strokes show up without a rebuild.
 * hasDuplicates asks the shared KeyStrokeIndex whether any stroke under a row is in conflict, and
 * getConfiguration maps a row back to its configuration.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

public class KeyStrokeTableModel extends AbstractLNTreeTableViewModel implements LNTreeTableSearchProvider.ParentChildTranslator<Object> {

    private final KeyStrokeIndex index;

    public KeyStrokeTableModel(Collection<KeyStrokeConfiguration> strokes, KeyStrokeIndex index) {
        super(buildTree(strokes));
        this.index = index;
    }

    @Override
    public Object getDataItem(Object row, int col) {
        return ((Node) row).getDataItem(col);
    }

    @Override
    public Object getParent(Object row) {
        return ((Node) row).getParent();
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent instanceof Folder) {
            return ((Folder) parent).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(Object parent, int idx) {
        if (parent instanceof Folder) {
            return ((Folder) parent).getChild(idx);
        } else {
            // Leaves report zero children, so asking one for a child is treated as a programming
            // error.
            throw new IllegalStateException("Unhandled folder class: " + parent.getClass().getName());
        }
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof Folder) {
            return ((Folder) parent).indexOfChild(child);
        } else {
            throw new IllegalStateException("Unhandled folder class: " + parent.getClass().getName());
        }
    }

    @Override
    public boolean isLeaf(Object row) {
        return getChildCount(row) == 0;
    }

    @Override
    public int getColumnCount() {
        // One name column plus one column per stroke slot; a leaf maps column c to slot c - 1.
        return 3;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 1;
    }

    @Override
    public Object getColumnLabel(int row, int col) {
        return col == 0 ? UIText.DE("Aktionen") : null;
    }

    @Override
    public boolean supportsDescriptions() {
        return false;
    }

    @Override
    public String getDescription(Object row) {
        throw new UnsupportedOperationException("Description not supported");
    }

    /**
     * Folders come before entries, the same order that Folder.getChild and indexOfChild use.
     */
    @Override
    public List<?> getChildren(LNTreeTable table, Object parent) {
        if (parent instanceof Folder) {
            List<Object> result = new ArrayList<>();
            result.addAll(((Folder) parent).folders);
            result.addAll(((Folder) parent).entries);
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    protected boolean setDataItem(Object row, int col, Object item) {
        throw new UnsupportedOperationException("not meant to be called");
    }

    /**
     * The int parameter shadows the field and is passed on as a slot number; a negative value
     * checks both slots. For a folder, the result is true if any descendant leaf has a conflict.
     */
    boolean hasDuplicates(Object value, int index) {
        return value instanceof Node && ((Node) value).hasDuplicates(this.index, index);
    }

    @Nullable
    KeyStrokeConfiguration getConfiguration(@Nullable Object value) {
        return value instanceof Leaf ? ((Leaf) value).configuration : null;
    }

    /**
     * Each configuration must have an action listener, as the assert states. A NIL subcategory
     * title makes getOrAddFolder return the category folder itself, so such leaves sit directly
     * under the category.
     */
    private static Node buildTree(Collection<KeyStrokeConfiguration> strokes) {
        Folder root = new Folder(null, UIText.NIL);
        for (KeyStrokeConfiguration configuration : strokes) {
            IDEActionListener listener = configuration.getActionListener();
            assert listener != null;
            Folder catFolder = root.getOrAddFolder(listener.getAcceleratorCategory().getUIText());
            Folder subFolder = catFolder.getOrAddFolder(listener.getSubCategoryName());
            subFolder.addEntry(configuration);
        }
        return root;
    }

    private interface Node {

        Folder getParent();

        Object getDataItem(int col);

        boolean hasDuplicates(KeyStrokeIndex index, int col);
    }

    private static class Folder implements Node {

        private final Folder parent;
        private final UIText title;
        private final List<Folder> folders = new ArrayList<>();
        private final List<Leaf> entries = new ArrayList<>();

        private Folder(Folder parent, UIText title) {
            this.parent = parent;
            this.title = title;
        }

        @Override
        public Folder getParent() {
            return parent;
        }

        @Override
        public Object getDataItem(int col) {
            return col == 0 ? title : null;
        }

        @Override
        public boolean hasDuplicates(KeyStrokeIndex index, int col) {
            for (Folder child : folders) {
                if (child.hasDuplicates(index, col)) {
                    return true;
                }
            }
            for (Leaf child : entries) {
                if (child.hasDuplicates(index, col)) {
                    return true;
                }
            }
            return false;
        }

        private int size() {
            return folders.size() + entries.size();
        }

        /**
         * Children are numbered folders first, then entries. Example: with 2 folders and 3
         * entries, index 3 is entries.get(1).
         */
        private Node getChild(int index) {
            if (index < folders.size()) {
                return folders.get(index);
            } else {
                return entries.get(index - folders.size());
            }
        }

        private int indexOfChild(Object child) {
            if (child instanceof Folder) {
                return folders.indexOf(child);
            } else {
                // Entry positions are shifted by the folder count to match getChild. Example:
                // entry 0 with 2 folders gives 2.
                return entries.indexOf(child) + folders.size();
            }
        }

        private Folder getOrAddFolder(UIText title) {
            // Returning this lets callers pass an empty title and stay at the current level.
            if (title.isNIL()) {
                return this;
            }
            for (Folder folder : folders) {
                if (folder.title.equals(title)) {
                    return folder;
                }
            }
            Folder folder = new Folder(this, title);
            folders.add(folder);
            DataFormatContext ctx = BaseLocaleManager.getDataFormatContext();
            // The list is re-sorted after each insert by locale-aware title order, so the child
            // order is always sorted.
            Collections.sort(folders, (left, right) -> left.title.compareTo(right.title, ctx));
            return folder;
        }

        private void addEntry(KeyStrokeConfiguration config) {
            entries.add(new Leaf(this, config));
            // Sorting uses the same toString text that column 0 displays, so leaves appear in the
            // order of their shown names.
            Collections.sort(entries, (left, right) -> left.configuration.toString().compareTo(right.configuration.toString()));
        }
    }

    private static class Leaf implements Node {

        private final Folder parent;
        private final KeyStrokeConfiguration configuration;

        private Leaf(Folder parent, KeyStrokeConfiguration configuration) {
            this.parent = parent;
            this.configuration = configuration;
        }

        @Override
        public Folder getParent() {
            return parent;
        }

        @Override
        public Object getDataItem(int col) {
            return col == 0 ? configuration.toString() : getKeyStrokeText(col - 1);
        }

        @Override
        public boolean hasDuplicates(KeyStrokeIndex index, int col) {
            // Unlike getDataItem, the argument is used as a slot number directly, not shifted by
            // one.
            return col < 0 ? hasDuplicateStroke(index, 0, 1) : hasDuplicateStroke(index, col);
        }

        private boolean hasDuplicateStroke(KeyStrokeIndex index, int... strokeIndices) {
            IDEActionListener listener = configuration.getActionListener();
            if (listener == null) {
                return false;
            }
            AcceleratorCategory category = listener.getAcceleratorCategory();
            for (int strokeIndex : strokeIndices) {
                // A null stroke matches nothing in the index, so an empty slot never reports a
                // conflict.
                if (index.hasConflict(category, configuration.getKeyStrokeOrNull(strokeIndex))) {
                    return true;
                }
            }
            return false;
        }

        private String getKeyStrokeText(int index) {
            LNKeyStroke keyStroke = configuration.getKeyStrokeOrNull(index);
            String text = keyStroke == null ? null : DisplayDataFormatContextManager.toDisplayString(keyStroke.getUIText());
            // Empty display text becomes null, so an empty slot shows a blank cell.
            return StringUtil.isEmpty(text) ? null : text;
        }
    }
}
