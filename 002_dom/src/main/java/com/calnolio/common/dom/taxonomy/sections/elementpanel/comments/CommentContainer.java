/*
 * Pairs a comment's details with the field value it belongs to, for display in a list.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import ln.base_data.time.interval.MonthInterval;

public final class CommentContainer {

	private final Object fieldValue;
	private final CommentDetails commentDetails;

	CommentContainer(CommentDetails commentDetails, Object fieldValue, MonthInterval period) {

		this.commentDetails = commentDetails;
		this.fieldValue = fieldValue;

	}

	@Override
	public String toString()
	{
		String comment = commentDetails.getComment();
		// Only the first line is shown, so "Check\nsource" displays as "Check". A null comment
		// displays as an empty string.
		return  comment != null ? comment.split("\n")[0] : "";
	}

	public CommentDetails getCommentDetails() {
		return commentDetails;
	}


	public Object getFieldValue() {
		return fieldValue;
	}
}
