/*
 * Immutable, serializable description of one committed model revision: its RevisionID, commit
 * comment, timestamp and committing user's name. getSimpleTableReport turns a list of these into a
 * four-column table of revision number, time, user and comment. The columns are defined once in
 * the static COLUMNS metadata, in the same order as the values of each row. equals and hashCode
 * compare all four fields and tolerate null in each.
 */
package com.calnolio.common.ide;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.ui.UIContext;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;

/**
 * A class that stores information about
 * a specific model revision
 */
public class RevisionContainer implements Serializable {
	private static final long serialVersionUID = -6603039742079508882L;

	/**
	 * Shared instance built from RevisionID.EMPTY and NIL values for the comment, timestamp and
	 * user name.
	 */
	public static final RevisionContainer EMPTY = new RevisionContainer(RevisionID.EMPTY, VarChar.NIL, UTC.NIL, Name.NIL);

	/**
	 * The column headers are turned into display strings once, when the class is initialized,
	 * using the display context active at that moment. The column order must match the order of
	 * the row values built in getSimpleTableReport.
	 */
	private static final DataRowMetaData COLUMNS = new DataRowMetaData(Arrays.asList(
			new DataColumn(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Revision")), UserDefinedDataType.valueOf(Int32.TYPE)),
			new DataColumn(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Zeitpunkt")), UserDefinedDataType.valueOf(UTC.TYPE)),
			new DataColumn(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Benutzer (DE:EZ)")), UserDefinedDataType.valueOf(Name.TYPE)),
			new DataColumn(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Kommentar")), UserDefinedDataType.valueOf(VarChar.TYPE))));

	private final RevisionID revisionID;
	private final VarChar commitComment;
	private final UTC commitTimeStamp;
	private final Name commitUserName;

	public RevisionContainer(RevisionID revisionID, VarChar commitComment, UTC commitTimeStamp, Name commitUserName) {
		this.revisionID = revisionID;
		this.commitComment = commitComment;
		this.commitTimeStamp = commitTimeStamp;
		this.commitUserName = commitUserName;
	}

	/**
	 * Each container becomes one ReadableRow of revision number, timestamp, user name and comment.
	 * The rows come from a stream iterator, and the flag and the column-name function are passed
	 * on to createFromMetaData.
	 */
	public static SimpleTableReport getSimpleTableReport(UIContext uiContext, List<RevisionContainer> revisionContainers) {
		return SimpleTableReport.createFromMetaData(
				uiContext,
				COLUMNS,
				true,
				c -> {
					// Each column must carry a base data type, and the function returns that
					// type's UI name formatted for the current locale.
					assert c.getBaseDataType() != null;

					return c.getBaseDataType().getUIName().format(BaseLocaleManager.getDataFormatContext());
				},
				revisionContainers.stream().map(r -> ReadableRow.valueOf(IList.of(
						(Data) r.getRevisionID().getRevisionNumber(),
						r.getCommitTimeStamp(),
						r.getCommitUserName(),
						r.getCommitComment()))).iterator());
	}

	public RevisionID getRevisionID() {
		return revisionID;
	}

	public VarChar getCommitComment() {
		return commitComment;
	}

	public UTC getCommitTimeStamp() {
		return commitTimeStamp;
	}

	public Name getCommitUserName() {
		return commitUserName;
	}

	@Override
	public String toString() {
		// Renders as "number | time | user | comment", formatting the number and the time for the
		// current locale.
		return revisionID.getRevisionNumber().format(BaseLocaleManager.getDataFormatContext()).stringValue() + " | "
				+ commitTimeStamp.format(BaseLocaleManager.getDataFormatContext()).stringValue() + " | " + commitUserName.stringValue()
				+ " | " + commitComment.stringValue();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		RevisionContainer that = (RevisionContainer) o;

		if (commitComment != null ? !commitComment.equals(that.commitComment) : that.commitComment != null)
			return false;
		if (commitTimeStamp != null ? !commitTimeStamp.equals(that.commitTimeStamp) : that.commitTimeStamp != null)
			return false;
		if (commitUserName != null ? !commitUserName.equals(that.commitUserName) : that.commitUserName != null)
			return false;
		if (revisionID != null ? !revisionID.equals(that.revisionID) : that.revisionID != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, with null contributing 0, so equal containers get
		// equal hashes.
		int result = revisionID != null ? revisionID.hashCode() : 0;
		result = 31 * result + (commitComment != null ? commitComment.hashCode() : 0);
		result = 31 * result + (commitTimeStamp != null ? commitTimeStamp.hashCode() : 0);
		result = 31 * result + (commitUserName != null ? commitUserName.hashCode() : 0);
		return result;
	}
}
