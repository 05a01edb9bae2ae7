/*
 * Holds one comment on a concept element's value: its key, the element, the value in two text
 * forms, the comment text, and who last changed it and when. Everything is fixed at construction
 * except the comment and its modification stamp, which setComment updates together.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

public final class CommentDetails {
	private final InstanceDocumentCommentManager.CommentKey commentKey;
	private final ConceptElement element;
	private UTC lastModifiedTime;
	private String lastModifiedUser;
	private final String valueInTC;
	private final String value;
	private String comment;
	private final InstanceDocumentValueManager valueManager;

	/**
	 * The NotNull parameters matter to CommentsColumn, whose comparisons call compareTo on these
	 * values without null checks.
	 */
	CommentDetails(InstanceDocumentCommentManager.CommentKey commentKey, ConceptElement element, @NotNull UTC lastModifiedTime,
				   @NotNull String lastModifiedUser, @NotNull String valueInTC, @NotNull String value,
				   @NotNull String comment, InstanceDocumentValueManager valueManager) {

		this.commentKey = commentKey;
		this.element = element;
		this.lastModifiedTime = lastModifiedTime;
		this.lastModifiedUser = lastModifiedUser;
		this.valueInTC = valueInTC;
		this.value = value;
		this.comment = comment;
		this.valueManager = valueManager;
	}

	public ConceptElement getElement() {
		return element;
	}

	public UTC getLastModifiedTime() {
		return lastModifiedTime;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public String getValueInTC() {
		return valueInTC;
	}

	public String getValue() {
		return value;
	}

	public  String getComment() {
		return comment;
	}

	/**
	 * Replacing the text also sets the time to now and the user to the comment manager's current
	 * user. This keeps the stamp in step with the text, so sorting by time or user reflects the
	 * edit.
	 */
	public void setComment(String comment) {
		this.comment = comment;
		this.lastModifiedTime = UTC.now();
		this.lastModifiedUser = valueManager.comment().getCurrentUser();
	}

	public InstanceDocumentCommentManager.CommentKey getCommentKey() {
		return commentKey;
	}

	public InstanceDocumentValueManager getValueManager() {
		return valueManager;
	}
}
