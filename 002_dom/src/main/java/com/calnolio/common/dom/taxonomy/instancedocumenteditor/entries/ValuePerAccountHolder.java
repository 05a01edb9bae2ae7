package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

/**
 * Interface für InstanceDocumentValueEntries, die für eine Werte-Liste mit Konten (ElementAccountCode) mit
 * getChildAccountCodes() einen Satz an Daten speichern.
 */
public interface ValuePerAccountHolder {

	/**
	 * The copy keeps the account structure but holds no values per account.
	 */
	InstanceDocumentValueEntry createCopyWithEmptyAccountValues();

}
