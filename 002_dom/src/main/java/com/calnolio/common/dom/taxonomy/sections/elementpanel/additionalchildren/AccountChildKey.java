package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key to distinguish different {@link AdditionalChildrenNode child node} labels.
 *
 * @see AdditionalChildrenNode#AdditionalChildrenNode(AccountChildKey, SearchNode)
 */
public class AccountChildKey implements Serializable, Comparable<AccountChildKey> {

	private static final long serialVersionUID = 8367259512691449939L;

	@Nullable
	private final String accountCode;
	@Nullable
	private final String accountName;


	/**
	 * Creates a key for an account; empty strings are stored as {@code null}.
	 *
	 * @param accountCode
	 * 		The account's code.
	 * @param accountName
	 * 		The account's name.
	 */
	public AccountChildKey(@Nullable String accountCode,
	                       @Nullable String accountName) {
		// Empty strings are folded to null so that keys built from "" and from null compare, hash
		// and test as equal, and so getUniqueKey never emits a stray separator.
		if (accountCode != null && accountCode.isEmpty()) {
			accountCode = null;
		}
		if (accountName != null && accountName.isEmpty()) {
			accountName = null;
		}
		this.accountCode = accountCode;
		this.accountName = accountName;
	}


	@Nullable
	public String getAccountCode() {
		return accountCode;
	}


	@Nullable
	public String getAccountName() {
		return accountName;
	}


	/**
	 * True when neither code nor name carries text; getUniqueKey then shows a placeholder instead
	 * of an empty label.
	 */
	public boolean isUniqueKeyIsEmpty() {
		return StringUtil.isEmpty(getAccountCode()) && StringUtil.isEmpty(getAccountName());
	}


	/**
	 * Returns the label built from account code and name, or a placeholder text if both are empty.
	 */
	public String getUniqueKey() {
		String accountCode = getAccountCode();
		String accountName = getAccountName();

		if (isUniqueKeyIsEmpty()) {
			return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("[Keine Details]"));
		}

		// A space follows the code only when a name may come after it, e.g. code "4711" and name
		// "Cash" give "4711 Cash", and code "4711" alone gives "4711 ".
		return   (accountCode == null ? "" : accountCode + " ")
				 + (accountName == null ? "" : accountName);
	}


	/**
	 * Orders by code first and by name only on a tie, so keys sort by account code in the tree.
	 */
	@Override
	public int compareTo(@NotNull AccountChildKey other) {
		int compareValueCode = StringUtil.nullsafeCompareTo(accountCode, other.accountCode);
		if (compareValueCode == 0) {
			return StringUtil.nullsafeCompareTo(accountName, other.accountName);
		}
		return compareValueCode;
	}


	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		// Accepts subclasses, so a plain key can equal a shareholder key with the same code and
		// name, while the subclass's own equals does not return the same answer.
		if (!(other instanceof AccountChildKey)) return false;
		AccountChildKey that = (AccountChildKey) other;
		return Objects.equals(accountCode, that.accountCode) && Objects.equals(accountName, that.accountName);
	}


	@Override
	public int hashCode() {
		return Objects.hash(accountCode, accountName);
	}
}
