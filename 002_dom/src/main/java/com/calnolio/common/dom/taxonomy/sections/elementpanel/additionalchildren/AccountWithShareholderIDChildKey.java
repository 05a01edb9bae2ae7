/*
 * Extends the account key with a shareholder ID, so keys with the same code and name but different
 * IDs differ in equality, hashing, ordering and label. The constructor stores a null ID as an
 * empty string, so the field is never null after construction. The label adds the ID after code
 * and name, but whether the placeholder is shown still depends only on code and name.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Extended {@link AccountChildKey} that additionally identifies {@link FieldChildRowNode}s by a shareholder ID.
 */
public class AccountWithShareholderIDChildKey extends AccountChildKey {
	private static final long serialVersionUID = 8774579645597859828L;

	private String shareholderID;


	public AccountWithShareholderIDChildKey(String accountValueCode,
	                                        String accountName,
	                                        String  shareholderID) {
		super(accountValueCode, accountName);
		// Unlike the parent's handling of code and name, an empty ID stays an empty string and is
		// not turned into null.
		if (shareholderID == null) {
			this.shareholderID = "";
		} else {
			this.shareholderID = shareholderID;
		}
	}


	public String getShareholderID() {
		return shareholderID;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires exactly the same class before the inherited code and name are compared.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		AccountWithShareholderIDChildKey that = (AccountWithShareholderIDChildKey) o;

		return shareholderID != null ? shareholderID.equals(that.shareholderID) : that.shareholderID == null;
	}


	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the usual 31 multiplier on top of the parent hash, so keys that differ only by ID
		// usually hash differently.
		result = 31 * result + (shareholderID != null ? shareholderID.hashCode() : 0);
		return result;
	}


	@Override
	public String getUniqueKey() {
		String accountCode = getAccountCode();
		String accountName = getAccountName();
		String shareholderID = getShareholderID();


		// Only code and name decide this, so a key with just a shareholder ID still shows the
		// placeholder.
		if (isUniqueKeyIsEmpty()) {
			return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("[Keine Details]"));
		}

		// Example: code "1200", name "Bank", ID "S7" gives "1200 Bank S7". With a null name it
		// gives "1200 S7".
		return   (accountCode == null ? "" : accountCode + " ")
				 + (accountName == null ? "" : accountName + " ")
				 + (shareholderID == null ? "" : shareholderID);

	}


	@Override
	public int compareTo(@NotNull AccountChildKey other) {
		// Orders by code, then name, then ID. The ID step casts the other key to this subclass.
		int compareValueCode = super.compareTo(other);
		if (compareValueCode == 0) {
			return StringUtil.nullsafeCompareTo(getShareholderID(), ((AccountWithShareholderIDChildKey) other).getShareholderID());
		}
		return compareValueCode;
	}
}
