/*
 * Keeps a serializable list of user comments on an instance document entry, newest first, and
 * renders them as one shortened text block. Every add overload builds a Comment stamped with the
 * current UTC time and hands it to insertComment. insertComment prepends the comment and sets two
 * cached flags that record whether any transaction-currency comment and any other comment exists.
 * deleteComment recomputes those flags from the list, and hasCommentFiltered reads them without
 * scanning. getCommentAsString walks the list in the same order and formats user, time, values and
 * text for the comments that pass the two filter switches.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.locale.UILocaleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentComment implements Serializable {

	/**
	 * Newest comment sits at index 0 because insertComment prepends, so the indexes used by
	 * updateComment, deleteComment and getComment count from the newest.
	 */
	private final ArrayList<Comment> comments = new ArrayList<>();
	/**
	 * Cached flag: whether any comment is a transaction currency comment,
	 * used by {@link #hasCommentFiltered(boolean)}
	 */
	private boolean hasTransactionCurrencyComment = false;
	/**
	 * see {@link #hasTransactionCurrencyComment}
	 */
	private boolean hasNonTransactionCurrencyComment = false;

	public InstanceDocumentComment() {
	}

	/**
	 * The given comments are copied as they are, and the two cached filter flags are computed from
	 * them.
	 */
	public InstanceDocumentComment(List<Comment> comments) {
		this.comments.addAll(comments);
		recomputeFilterFlags();
	}

	/**
	 * A comment is included when its transactionCurrencyComment flag matches an enabled switch:
	 * with both switches true every comment is shown, and with both false none is. An empty list
	 * or no match gives an empty string.
	 */
	@Nullable
	public String getCommentAsString(boolean transactionCurrencyComments, boolean nonTransactionCurrencyComments) {
		if (!comments.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			Iterator<Comment> it = comments.iterator();
			while (it.hasNext()) {
				Comment c = it.next();
				if ((c.transactionCurrencyComment && transactionCurrencyComments) || (!c.transactionCurrencyComment && nonTransactionCurrencyComments)) {
					// User 0 counts as no user, so the name and its dash separator are left out.
					if (c.user != 0L) {
						builder.append(c.getUserAsString()).append(" - ");
					}
					builder.append(c.time.format(BaseLocaleManager.getDataFormatContext()))
					.append(": ");

					// A non-empty transaction value is written first behind its label, then the
					// local value's label, so the local value appended below reads as the second
					// amount.
					if (c.getTransactionValue() != null && !c.getTransactionValue().isEmpty()) {
						builder.append(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Wert in TW:")) + " ")
						.append(" ")
						.append(c.getTransactionCurrencyValueWithDetail())
						.append(" ")
						.append(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Wert:")))
						.append(" ");
					}
					if (c.value != null) {
						builder.append(c.getValueWithDetail());
					}
					builder.append("\n")
					.append(c.comment);
					if (it.hasNext()) {
						builder.append("\n\n");
					}
				}
				// The length check runs after every visited comment, matching or not. Once the
				// text passes 255 characters, an ellipsis is added and later comments are dropped.
				// Example: if the newest comment alone renders to 300 characters, the result is
				// those 300 characters plus the ellipsis.
				if (builder.length() > 255) {
					builder.append("...");
					break;
				}
			}
			return builder.toString();
		} else {
			return "";
		}
	}

	/**
	 * The three shorter overloads always create non-transaction-currency comments without a
	 * transaction value, so they only set the non-transaction flag.
	 */
	public void addComment(long user, String content, String value) {
		insertComment(new Comment(content, user, value, null, null, null, null, null, false));
	}
	
	/**
	 * Edits the comment at the key's index in place, replacing text and user and restamping the
	 * time. The comment's kind is final, so the cached flags stay valid without a recompute. An
	 * index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public void updateComment(InstanceDocumentCommentManager.CommentKey key, String content, long user) {

		Comment comment = comments.get(key.getCommentIndex());
		comment.setComment(content);
		comment.setUser(user);
		comment.updateTime();
	}

	/**
	 * Removing can take away the last comment of a kind, which the one-way OR updates in
	 * insertComment can't undo, so both flags are recomputed from the remaining list.
	 */
	public void deleteComment(int index) {

		comments.remove(index);
		recomputeFilterFlags();
	}

	private void recomputeFilterFlags() {
		hasTransactionCurrencyComment = comments.stream()
				.anyMatch(Comment::isTransactionCurrencyComment);
		hasNonTransactionCurrencyComment = comments.stream()
				.anyMatch(c -> !c.isTransactionCurrencyComment());
	}

	public void addComment(long user, String content, String value, CommentDebitCredit debitCredit) {
		insertComment(new Comment(content, user, value,null, debitCredit, null, null, null, false));
	}

	public void addComment(long user, String content, String value, InstanceDocumentCurrency currency, CommentDebitCredit debitCredit) {
		insertComment(new Comment(content, user, value,currency, debitCredit, null, null, null, false));
	}

	/**
	 * Only this overload can mark a comment as a transaction-currency comment. value2, currency2
	 * and debitCredit2 become the transaction value, currency and debit/credit side.
	 */
	public void addComment(final long user, final String content, final String value, final InstanceDocumentCurrency currency, CommentDebitCredit debitCredit, final String value2, final InstanceDocumentCurrency currency2, CommentDebitCredit debitCredit2, final boolean transactioncurrencyComment) {
		insertComment(new Comment(content, user, value,currency, debitCredit, value2, currency2, debitCredit2, transactioncurrencyComment));
	}
	
	/*
	 * insert and update the cached filter booleans
	 */
	private void insertComment(final Comment comment) {
		// Besides the list constructor, the flags are only set here; they are cleared only by a recompute in deleteComment.
		hasTransactionCurrencyComment |= comment.transactionCurrencyComment;
		hasNonTransactionCurrencyComment |= !comment.transactionCurrencyComment;
		comments.add(0, comment); //add as first element
	}

	public void isEmpty() {
		comments.isEmpty();
	}

	/**
	 * Read-only view over the live list, so it reflects later inserts and deletes, while the
	 * Comment objects can still be changed through setComment.
	 */
	public List<Comment> getComments() {
		return Collections.unmodifiableList(comments);
	}

	public Comment getComment(int row) {
		return comments.get(row);
	}
	
	/**
	 * Returns whether a transaction currency comment (filter true) or any other comment (filter false) exists.
	 */
	public boolean hasCommentFiltered(boolean transactionCurrencyFilter) {
		if (transactionCurrencyFilter) {
			return hasTransactionCurrencyComment;
		} else {
			return hasNonTransactionCurrencyComment;
		}
	}

	public enum CommentDebitCredit { NONE, DEBIT, CREDIT }

	/**
	 * One comment holds its text, author id and timestamp, plus an optional local amount and an
	 * optional transaction-currency amount, each with currency and debit/credit side. A final kind
	 * flag decides which filter the comment falls under.
	 */
	public static class Comment implements Serializable{

		private String comment;
		private UTC time;
		private long user;

		@Nullable private String value;
		@Nullable private InstanceDocumentCurrency localCurrency;
		@Nullable private InstanceDocumentComment.CommentDebitCredit debitCredit;

		@Nullable private String transactionValue;
		@Nullable private InstanceDocumentCurrency transactionCurrency;
		@Nullable private InstanceDocumentComment.CommentDebitCredit transactionDebitCredit;

		private final boolean transactionCurrencyComment;

		private Comment(String comment, long user, @Nullable String value, @Nullable InstanceDocumentCurrency localCurrency,
				@Nullable InstanceDocumentComment.CommentDebitCredit debitCredit, @Nullable String transactionValue,
				@Nullable InstanceDocumentCurrency transactionCurrency, @Nullable InstanceDocumentComment.CommentDebitCredit transactionDebitCredit,
				final boolean transactionCurrencyComment
		) {
			this.comment = comment;
			this.time = UTC.now();
			this.user = user;
			this.value = value;
			this.localCurrency = localCurrency;
			this.debitCredit = debitCredit;
			this.transactionValue = transactionValue;
			this.transactionCurrency = transactionCurrency;
			this.transactionDebitCredit = transactionDebitCredit;
			this.transactionCurrencyComment = transactionCurrencyComment;
		}

		/**
		 * Takes the timestamp from the caller instead of stamping the current time.
		 */
		public Comment(String comment, long user, String value, UTC time, InstanceDocumentCurrency localCurrency,
				CommentDebitCredit debitCredit, String transactionValue, InstanceDocumentCurrency transactionCurrency,
				CommentDebitCredit transactionDebitCredit, final boolean transactionCurrencyComment
		) {
			this.comment = comment;
			this.time = time;
			this.user = user;
			this.value = value;
			this.localCurrency = localCurrency;
			this.debitCredit = debitCredit;
			this.transactionValue = transactionValue;
			this.transactionCurrency = transactionCurrency;
			this.transactionDebitCredit = transactionDebitCredit;
			this.transactionCurrencyComment = transactionCurrencyComment;
		}

		public String getComment() {
			return comment;
		}

		public UTC getTime() {
			return time;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public long getUser() {
			return user;
		}

		public String getUserAsString() {
			return InstanceDocumentCommentManager.toUserName(user);
		}

		public String getValue() {
			return value;
		}

		public InstanceDocumentCurrency getLocalCurrency() {
			return localCurrency;
		}

		public CommentDebitCredit getDebitCredit() {
			return debitCredit;
		}

		public String getTransactionValue() {
			return transactionValue;
		}

		public InstanceDocumentCurrency getTransactionCurrency() {
			return transactionCurrency;
		}

		public CommentDebitCredit getTransactionDebitCredit() {
			return transactionDebitCredit;
		}

		/**
		 * Renders the value, then the UI locale's debit or credit code unless the side is null or
		 * NONE, then the currency name; a null value gives an empty string. Example: value 100
		 * with side CREDIT and a currency gives "100 <credit code> <currency name>", while with no
		 * side and no currency it gives "100 " with a trailing space.
		 */
		public String getValueWithDetail() {
			final StringBuilder sb = new StringBuilder();
			if (this.value != null){
				sb.append(this.value).append(" ");
				if (this.debitCredit != null && this.debitCredit != CommentDebitCredit.NONE) {
					sb.append(this.debitCredit == CommentDebitCredit.DEBIT
							? UILocaleManager.getUIDebitCreditCode().getDebitCode() : UILocaleManager.getUIDebitCreditCode().getCreditCode());
					sb.append(" ");
				}
				if (this.localCurrency != null) {
					sb.append(this.localCurrency.getCurrencyName());
				}
			}
			return sb.toString();
		}

		/**
		 * Same layout as getValueWithDetail, built from the transaction value, side and currency.
		 */
		public String getTransactionCurrencyValueWithDetail() {
			final StringBuilder sb = new StringBuilder();
			if (this.transactionValue != null){
				sb.append(this.transactionValue).append(" ");
				if (this.transactionDebitCredit != null && this.transactionDebitCredit != CommentDebitCredit.NONE) {
					sb.append(this.transactionDebitCredit == CommentDebitCredit.DEBIT
							? UILocaleManager.getUIDebitCreditCode().getDebitCode() : UILocaleManager.getUIDebitCreditCode().getCreditCode());
					sb.append(" ");
				}
				if (this.transactionCurrency != null) {
					sb.append(this.transactionCurrency.getCurrencyName());
				}
			}
			return sb.toString();
		}

		private void setUser(final long user) {
			this.user = user;
		}

		private void updateTime() {
			this.time = UTC.now();
		}

		public boolean isTransactionCurrencyComment() {
			return transactionCurrencyComment;
		}
	}
}
