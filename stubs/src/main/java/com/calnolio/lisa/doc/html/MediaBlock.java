package com.calnolio.lisa.doc.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.lisa.doc.embedded.MediaDocumentObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.html.MediaBlock}.
 * <p>
 * A block of a document (paragraph, table, row, cell, list, bullet). It holds inline contents or blocks, in order.
 */
public abstract class MediaBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The children: {@link MediaBlock}s and {@link MediaContent}s. */
	final List<Serializable> children = new ArrayList<>();

	protected void addChild(Serializable child) {
		children.add(child);
	}

	/** @return the number of direct children */
	public int getChildCount() {
		return children.size();
	}

	/** @return the direct child blocks */
	public MediaBlock[] getBlockChildren() {
		List<MediaBlock> blocks = new ArrayList<>();
		for (Serializable child : children) {
			if (child instanceof MediaBlock) {
				blocks.add((MediaBlock) child);
			}
		}
		return blocks.toArray(new MediaBlock[0]);
	}

	/** @return the inline contents of this block and all blocks below it, in document order */
	public List<MediaContent> getContentChildren() {
		List<MediaContent> result = new ArrayList<>();
		collectContents(result);
		return Collections.unmodifiableList(result);
	}

	private void collectContents(List<MediaContent> result) {
		for (Serializable child : children) {
			if (child instanceof MediaContent) {
				result.add((MediaContent) child);
			} else {
				((MediaBlock) child).collectContents(result);
			}
		}
	}

	/** Replaces {@code old} (found anywhere below this block) by {@code replacement}; @return whether it was found */
	public boolean replaceContent(MediaContent old, MediaContent replacement) {
		for (int i = 0; i < children.size(); i++) {
			Serializable child = children.get(i);
			if (child == old) {
				children.set(i, replacement);
				return true;
			}
			if (child instanceof MediaBlock && ((MediaBlock) child).replaceContent(old, replacement)) {
				return true;
			}
		}
		return false;
	}

	/** @return the embedded objects of this block and the blocks below it */
	List<MediaDocumentObject> collectObjects(List<MediaDocumentObject> result) {
		for (MediaContent content : getContentChildren()) {
			if (content instanceof MediaDocumentObject) {
				result.add((MediaDocumentObject) content);
			}
		}
		return result;
	}

	/** @return the plain text: contents joined, blocks on lines of their own */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (Serializable child : children) {
			if (child instanceof MediaContent) {
				text.append(((MediaContent) child).getText());
			} else {
				String blockText = ((MediaBlock) child).getText();
				if (text.length() > 0 && !blockText.isEmpty()) {
					text.append('\n');
				}
				text.append(blockText);
			}
		}
		return text.toString();
	}

	/** Appends the block as HTML. */
	protected abstract void appendHTML(StringBuilder html);

	/** Appends the children as HTML. */
	protected void appendChildrenHTML(StringBuilder html) {
		for (Serializable child : children) {
			if (child instanceof MediaContent) {
				((MediaContent) child).appendHTML(html);
			} else {
				((MediaBlock) child).appendHTML(html);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((MediaBlock) o).children.equals(children);
	}

	@Override
	public int hashCode() {
		return children.hashCode();
	}
}
