/*
 * Adapts a DOM node tree to the help topic interface. The public constructor wraps a root node,
 * and the private constructor recursively wraps each child, building a parallel tree of wrappers
 * whose parent links point back up. Every wrapper in one tree shares the same title and OID.
 * Names, symbols, descriptions, equality and hashing all come from the wrapped node. Search tests
 * a wrapper's node string and then its description text. Highlight state is held per wrapper, and
 * clearHighlightStrings resets it for a whole subtree.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.util.SearchContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a {@link AbstractDOMNode} in {@link HelpTopic}.
 */
public class HelpTopicDescriptionElementWrapper implements HelpTopic<HelpTopicDescriptionElementWrapper> {

    /**
     * Returns its argument unchanged, so the catch blocks below can write throw passThrough(e) and
     * rethrow the same exception object.
     */
    private static HelpNotAvailableException passThrough(HelpNotAvailableException helpNotAvailableException) {
        return helpNotAvailableException;
    }

    private final String title;
    /**
     * Snapshot of node.toString() taken at construction and never refreshed, whereas getName and
     * toString read the node live.
     */
    private String text;
    private final HelpTopicDescriptionElementWrapper parent;
    private final List<HelpTopicDescriptionElementWrapper> children;
    private final AbstractDOMNode node;
    /**
     * The root's OID is copied unchanged into every descendant wrapper by the recursive
     * constructor.
     */
    private long oid;
    /**
     * Null means no highlight; only setHighlightString sets it, and only on this wrapper.
     */
    private String highlightString = null;

    /**
     * Wraps the given {@link AbstractDOMNode} and its whole subtree to display in help.
     * @param title the display name for the root node
     * @param node the root
     * @param oid the OID of the script where this description originates
     */
    public HelpTopicDescriptionElementWrapper(String title, AbstractDOMNode node, long oid) {
        // A null parent makes this wrapper the root that getHelpTopicRoot stops at.
        this(title, null, node, oid);
    }

    /**
     * Wraps the given {@link AbstractDOMNode} and its whole subtree to display in help.
     * @param title the display name for the root node
     * @param parent the wrapper of the parent node, or null for the root
     * @param node the root
     * @param oid the OID of the script where this description originates
     */
    private HelpTopicDescriptionElementWrapper(String title, HelpTopicDescriptionElementWrapper parent, AbstractDOMNode node, long oid) {
        this.oid = oid;
        this.node = node;
        this.title = title;
        this.text = node.toString();
        this.parent = parent;
        this.children = new ArrayList<>();

        // Each child wrapper gets the same title and OID, with this as its parent, so the wrapper
        // tree mirrors the DOM tree depth for depth; a leaf node leaves children empty.
        for (AbstractDOMNode child : node.getChildren()) {
            children.add(new HelpTopicDescriptionElementWrapper(title, this, child, oid));
        }
    }

    public String getHighlightString() {
        return highlightString;
    }

    /**
     * Clears this wrapper and, by recursion, every descendant, unlike setHighlightString, which
     * touches only one wrapper.
     */
    public void clearHighlightStrings() {
        highlightString = null;
        for(HelpTopicDescriptionElementWrapper wrapper: children) {
            wrapper.clearHighlightStrings();
        }
    }

    public void setHighlightString(String search) {
        this.highlightString = search;
    }

    /**
     * Adds at most this one wrapper to resultList and does not descend into children; a match on
     * the node's string returns before the description is read.
     */
    public void search(SearchContext searchContext, List resultList) throws HelpNotAvailableException, IOException {
        boolean found = searchContext.found(node.toString(), searchContext.getSearchObject().toString());
        if (found) {
            resultList.add(this);
            return;
        }
        MediaDocument description = getMediaDocument();
        if (description != null) {
            // Second chance: the same search object is tested against the description's plain
            // text.
            boolean descriptionFound = searchContext.found(description.getText(), searchContext.getSearchObject().toString());
            if (descriptionFound) {
                resultList.add(this);
                return;
            }
        }

    }

    public Chapter[] getChapterChildren() {
        // Returns the child wrappers in insertion order, in an array sized to the child count.
        return children.toArray(new Chapter[getChildCount()]);
    }

    public Iterator<HelpTopicDescriptionElementWrapper> getChildIterator() {
        return children.iterator();
    }

    @Override
    public Name getName(UITranslationService localizationService) {
        // The localization service is ignored; the name is always built from the node's string
        // form.
        return Name.safeValueOf(node.toString());
    }

    /**
     * No change tracking here: this reports no observable changes, and getLastChangeDate returns
     * DateTime.NIL.
     */
    public boolean hasObservableChanges() {
        return false;
    }

    public DateTime getLastChangeDate() {
        return DateTime.NIL;
    }

    @Override
    public HelpTopicDescriptionElementWrapper getChild(int index) {
        return children.get(index);
    }

    @Override
    public HelpTopicDescriptionElementWrapper getParent() {
        return parent;
    }

    @Override
    public HelpTopicDescriptionElementWrapper strip() {
        return this;
    }

    @Override
    public HelpTopicDescriptionElementWrapper getHelpTopicRoot() {
        try {
            // Climbs parent links recursively, so a wrapper at depth d makes d calls before the
            // root returns itself.
            return getParent() != null ? getParent().getHelpTopicRoot() : this;
        } catch (HelpNotAvailableException helpNotAvailableException) {
            throw passThrough(helpNotAvailableException);
        }
    }

    public HelpID getHelpID() {
        return null;
    }

    @NotNull
    public Symbol getSymbol() {
        return node.getSymbol();
    }

    public int getRowFormatID() {
        return node.getRowFormatID();
    }

    public MediaDocument getMediaDocument() {
        MediaDocument description = node.getDescription();
        try {
            // When the node has no description, a fresh empty MediaDocument is returned instead of
            // null.
            return description == null ? new MediaDocument() : description;
        } catch (HelpNotAvailableException helpNotAvailableException) {
            throw passThrough(helpNotAvailableException);
        }
    }

    public String getHistoryKey() {
        // Built from the DOM root node's string, so wrappers whose nodes share a DOM root share
        // one history key.
        return "DescriptonElement_" + node.getDOMRootNode().toString();
    }

    public Name getName() {
        return Name.safeValueOf(node.toString());
    }

    public String getCurrentRelevantLanguageKey() {
        return null;
    }

    public byte getRootType() {
        return 1;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Linear scan using equals, which compares wrapped nodes; returns -1 when nothing matches,
     * including any topic of a different class, since equals rejects those.
     */
    public int getIndexOf(HelpTopic topic) {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChild(i).equals(topic)) {
                    return i;
                }
            }
        } catch (HelpNotAvailableException e) {
            throw passThrough(e);
        }
        return -1;
    }

    public long getOID() {
        return oid;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isCopyAsHyperlinkAvailable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HelpTopicDescriptionElementWrapper wrapper = (HelpTopicDescriptionElementWrapper) o;

            // Two wrappers are equal when their wrapped nodes are equal, whichever tree position
            // they came from.
            return node.equals(wrapper.node);
        } catch (HelpNotAvailableException helpNotAvailableException) {
            throw passThrough(helpNotAvailableException);
        }
    }

    @Override
    public int hashCode() {
        // Hashes by the node's element ID rather than by the node itself.
        return node.getElementID().hashCode();
    }

    @Override
    public String toString() {
        return node.toString();
    }

    /**
     * Joins title and text with the platform line separator (%n); for example, title "Main" and
     * text "Loop" give "Main", a newline, then "Loop"; a null text yields the title alone.
     */
    public String getPrintDocumentTitle() {
        try {
            return text != null
                    ? String.format(
                    "%s%n%s", title, text)
                    : title;
        } catch (HelpNotAvailableException helpNotAvailableException) {
            throw passThrough(helpNotAvailableException);
        }
    }

    public boolean isRecursivePrintable() {
        return true;
    }
}
