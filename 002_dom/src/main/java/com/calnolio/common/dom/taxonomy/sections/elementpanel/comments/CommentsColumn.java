/*
 * Describes one column of a comments table: the data shown as its header text, an optional index,
 * and a ColumnType. The ColumnType orders two CommentDetails by that column's content. Each type
 * compares one property with its natural compareTo, giving an ascending order.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.Nullable;

public final class CommentsColumn {

	private final Data<?> displayData;
	@Nullable
	private final Integer columnIndex;
	private final ColumnType columnType;

	CommentsColumn(Data<?> displayData, @Nullable Integer columnIndex, ColumnType columnType) {

		this.displayData = displayData;
		this.columnIndex = columnIndex;
		this.columnType = columnType;
	}

	@Override
	public String toString()
	{
		// The header text is the display data formatted by the shared display-format context.
		return DisplayDataFormatContextManager.toDisplayString(this.displayData);
	}

	int getSortOrder() {

		// Every column reports the same sort order, 1.
		return 1;
	}


	ColumnType getColumnType() {
		return columnType;
	}

	@Nullable
	Integer getColumnIndex() {
		return columnIndex;
	}

	public enum ColumnType {
		/**
		 * Names are resolved with the selected language and label role of the taxonomy reached
		 * from the first element. Both elements are then named with these same settings and
		 * compared as strings.
		 */
		FIELD_NAME {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				Taxonomy tax = o1.getElement().getDOMRootNode();
				String languageID = tax.getSelectedLanguage().getID();
				String labelRole = tax.getSelectedDOMLabel().getId();

				return o1.getElement().getElementName(languageID, labelRole).compareTo(o2.getElement().getElementName(languageID, labelRole));
			}
		},
		ACCOUNT{
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				// Orders rows by the account child filter of each comment key's field key.
				return o1.getCommentKey().getFieldKey().getAccountChildFilter().compareTo(o2.getCommentKey().getFieldKey().getAccountChildFilter());
			}
		},
		/**
		 * Uses the same element-name comparison as FIELD_NAME, so these two columns sort
		 * identically.
		 */
		DIMENSION {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				Taxonomy tax = o1.getElement().getDOMRootNode();
				String languageID = tax.getSelectedLanguage().getID();
				String labelRole = tax.getSelectedDOMLabel().getId();

				return o1.getElement().getElementName(languageID, labelRole).compareTo(o2.getElement().getElementName(languageID, labelRole));
			}
		},
		LAST_MODIFIED_TIME {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				return o1.getLastModifiedTime().compareTo(o2.getLastModifiedTime());
			}
		},
		LAST_MODIFIED_USER {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				return o1.getLastModifiedUser().compareTo(o2.getLastModifiedUser());
			}
		},
		VALUE_IN_TC {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				return o1.getValueInTC().compareTo(o2.getValueInTC());
			}
		},
		VALUE {
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				return o1.getValue().compareTo(o2.getValue());
			}
		},
		/**
		 * Compares the full comment text, not only its first line. Two comments sharing a first
		 * line, such as "A\nz" and "A\nb", are ordered by what follows it.
		 */
		FIRST_LINE_OF_COMMENT{
			@Override
			int compare(CommentDetails o1, CommentDetails o2)
			{
				return o1.getComment().compareTo(o2.getComment());
			}
		};

		/**
		 * Returns a negative, zero or positive value, as a Comparator would.
		 */
		abstract int compare(CommentDetails o1, CommentDetails o2);
	}
}
