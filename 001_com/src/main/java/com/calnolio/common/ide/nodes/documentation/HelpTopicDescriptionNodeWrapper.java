/*
 * Presents a tree of IDEDescriptionNode objects to the help system as HelpTopic objects. The
 * constructor walks each node's project children recursively and wraps every description-node
 * child with a link to its parent, so the whole subtree is built up front and stays fixed. Names
 * and media documents are fetched from the node on each call with the current UI translation
 * service; only the print title uses the name captured at construction. Search, highlighting and
 * navigation work on this prebuilt tree, and equality follows the wrapped node.
 */
package com.calnolio.common.ide.nodes.documentation;

import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.locale.UILocaleManager;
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
 * Wrapper class to offer IDEDescriptionNodes as HelpTopics.
 */
public class HelpTopicDescriptionNodeWrapper implements HelpTopic {

  /**
   * Null only for the root; getHelpTopicRoot follows these links upward.
   */
  private final HelpTopicDescriptionNodeWrapper parent;
  private final List<HelpTopicDescriptionNodeWrapper> children;
  private final IDEDescriptionNode node;
  private final String documentTitle;
  /**
   * Captured once in the language active at construction; later getName calls may return a
   * different translation.
   */
  private String name;
  private String highlightString = null;
  /**
   * The same oid is passed unchanged to every child, so one whole tree shares it.
   */
  private long oid;

  public HelpTopicDescriptionNodeWrapper(String documentTitle, IDEDescriptionNode node, long oid) {
    this(documentTitle, null, node, oid);
  }

  private HelpTopicDescriptionNodeWrapper(String documentTitle, HelpTopicDescriptionNodeWrapper parent, IDEDescriptionNode node, long oid) {
    this.oid = oid;
    this.node = node;
    this.documentTitle = documentTitle;
    // getName reads node, which is why node is assigned before this line.
    this.name = getName().stringValue();
    this.parent = parent;
    children = new ArrayList<>();
    for (IDENode child : node.getProjectChildren()) {
      try {
        // Children that are not description nodes are skipped together with their whole subtrees.
        if (child instanceof IDEDescriptionNode) {
          children.add(new HelpTopicDescriptionNodeWrapper(documentTitle, this, (IDEDescriptionNode) child, oid));
        }
      } catch (HelpNotAvailableException e) {
        throw passThrough(e);
      }
    }
  }

  @Override
  public String getHighlightString() {
    return highlightString;
  }

  @Override
  public void clearHighlightStrings() {
    // Clears the whole subtree, while setHighlightString sets only this topic.
    highlightString = null;
    for (HelpTopicDescriptionNodeWrapper child : children) {
      child.clearHighlightStrings();
    }
  }

  @Override
  public void setHighlightString(String highlightString) {
    this.highlightString = highlightString;
  }

  /**
   * A match on the name adds this topic and returns without reading the description text. Only
   * this topic is checked, not its children.
   */
  @Override
  public void search(SearchContext context, List<HelpTopic> foundTopics) throws HelpNotAvailableException, IOException {
    try {
      if (context.found(getName().stringValue(), context.getSearchObject().toString())) {
        foundTopics.add(this);
        return;
      }
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }
    MediaDocument media = getMediaDocument();
    if (media != null) {
      try {
        if (context.found(media.getText(), context.getSearchObject().toString())) {
          foundTopics.add(this);
        }
      } catch (HelpNotAvailableException e) {
        throw passThrough(e);
      }
    }
  }

  @Override
  public Chapter[] getChapterChildren() {
    // The array is sized to match the child list, so toArray fills it directly.
    return children.toArray(new Chapter[getChildCount()]);
  }

  @Override
  public Name getName(UITranslationService translationService) {
    return node.getCaptionUIName().translate(translationService.getDataFormatContext());
  }

  @Override
  public boolean hasObservableChanges() {
    return false;
  }

  @Override
  public DateTime getLastChangeDate() {
    return DateTime.NIL;
  }

  @Override
  public HelpTopicDescriptionNodeWrapper getChild(int i) {
    return children.get(i);
  }

  @Override
  public HelpTopicDescriptionNodeWrapper getParent() {
    return parent;
  }

  @Override
  public HelpTopicDescriptionNodeWrapper strip() {
    return this;
  }

  @Override
  public HelpTopicDescriptionNodeWrapper getHelpTopicRoot() {
    try {
      if (getParent() != null) {
        // Recurses up the parent links until it reaches the topic without a parent.
        return getParent().getHelpTopicRoot();
      } else {
        return this;
      }
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }
  }

  @Override
  public HelpID getHelpID() {
    return null;
  }

  @Override
  public @NotNull Symbol getSymbol() {
    return node.getSymbol();
  }

  @Override
  public int getRowFormatID() {
    return node.getRowFormatID();
  }

  @Override
  public MediaDocument getMediaDocument() {
    // A node without a description in the current UI language yields an empty MediaDocument, so
    // callers get a document either way.
    MediaDocument description = node.getDescription(UILocaleManager.getTranslationService().getLanguageTag());
    try {
      return description != null ? description : new MediaDocument();
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }
  }

  @Override
  public String getHistoryKey() {
    // Built from the project node's UUID, so wrappers created again for the same node share the
    // key.
    return "DescriptionElement_" + node.getProjectNode().getUUID().encode();
  }

  @Override
  public Name getName() {
    return getName(UILocaleManager.getTranslationService());
  }

  @Override
  public String getCurrentRelevantLanguageKey() {
    return null;
  }

  @Override
  public byte getRootType() {
    return 1;
  }

  @Override
  public int getChildCount() {
    return children.size();
  }

  @Override
  public Iterator<HelpTopicDescriptionNodeWrapper> getChildIterator() {
    return children.iterator();
  }

  @Override
  public int getIndexOf(HelpTopic helpTopic) {
    try {
      // Linear scan using equals, which compares wrapped nodes; -1 means the topic is not a direct
      // child.
      for (int i = 0; i < getChildCount(); i++) {
        if (getChild(i).equals(helpTopic)) {
          return i;
        }
      }
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }
    return -1;
  }

  @Override
  public long getOID() {
    return oid;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public boolean isCopyAsHyperlinkAvailable() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    try {
      if (this == o) {
        return true;
      }
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }

    try {
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }

    HelpTopicDescriptionNodeWrapper that = (HelpTopicDescriptionNodeWrapper)o;

    // Two wrappers are equal when they wrap equal nodes, whatever their parent or oid; hashCode
    // uses the node's UUID.
    return node.equals(that.node);
  }

  @Override
  public int hashCode() {
    return node.getUUID().hashCode();
  }

  @Override
  public String toString() {
    return getName().stringValue();
  }

  @Override
  public String getPrintDocumentTitle() {
    try {
      // %n is the platform line separator. Example: title "Manual" and name "Intro" give "Manual",
      // a line break, then "Intro".
      return name != null ? String.format("%s%n%s", documentTitle, (name)) : documentTitle;
    } catch (HelpNotAvailableException e) {
      throw passThrough(e);
    }
  }

  @Override
  public boolean isRecursivePrintable() {
    return true;
  }

  /**
   * Returns the given exception unchanged so that it can be rethrown.
   */
  private static HelpNotAvailableException passThrough(HelpNotAvailableException e) {
    return e;
  }

}
