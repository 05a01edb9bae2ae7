/*
 * Holds the settings behind a panel model: a presentation folder, a second file path, taxonomy
 * type, legal form, sector, a switch for fiscally required fields only, and a list of label
 * languages. Callers read and write most of these through the string-keyed get and set, while
 * typed getters expose them directly. set leaves a field untouched when the key is unknown or the
 * new value is equal by Util.equals to the current one.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ln.base_util.Util;

class EBalanceXBRLContainerModel extends AbstractPanelModel implements DOMDPSectionModel {

	public static final String XBRL_PATH = "keyPresentationFile";
	public static final String LNTAX_FILE = "keyLNTAXFile";
	public static final String ENUM_SECTOR_ID = "keyEnumIndustryIdentifier";
	public static final String ENUM_TAXONOMY_ID = "keyEnumTaxonomyIdentifier";
	public static final String ENUM_LEGALFORM_ID = "keyEnumLegalFormIdentifier";
	public static final String LABEL_INFORMATION_LIST = "keyLabelInformation";
	public static final String ONLY_FISCAL_REQUIRED_FIELDS = "keyOnlyFiscalRequiredFields";
	private EBalanceNode.Sector sector;
	private EBalanceNode.LegalForm legalForm;
	private EBalanceNode.TaxonomyTypes taxonomyType;
	private Path lntaxFile = Path.of("");
	private Path xbrlFolder = Path.of("");
	private boolean onlyFiscalRequiredFields = true;
	/**
	 * The list reference is final, so the list itself is never replaced; only its entries change.
	 */
	private final List<LanguageInformationContainer> labelInformationList = new ArrayList<>();

	EBalanceXBRLContainerModel() {

		// Three label entries are preset in this order, each pairing a language key with its
		// mapping.
		labelInformationList.add(new LanguageInformationContainer("de","de"));
		labelInformationList.add(new LanguageInformationContainer("en","eng"));
		labelInformationList.add(new LanguageInformationContainer("terse","terse"));
	}

	/**
	 * sets the given value for the given Property
	 *
	 * @param prop
	 * @param value
	 */
	@Override
	public void set(String prop, Object value) {
		// Each branch casts value to the field's type, so a value of another type throws
		// ClassCastException. The Util.equals test skips assignments that would change nothing.
		if(Util.equals(prop, XBRL_PATH) && !Util.equals(xbrlFolder, value)){
			xbrlFolder = (Path) value;
		} else if(Util.equals(prop, LNTAX_FILE) && !Util.equals(lntaxFile, value)){
			lntaxFile = (Path) value;
		} else if(Util.equals(prop, ENUM_TAXONOMY_ID) && !Util.equals(taxonomyType, value)){
			taxonomyType = (EBalanceNode.TaxonomyTypes) value;
		} else if(Util.equals(prop, ENUM_LEGALFORM_ID) && !Util.equals(legalForm, value)){
			legalForm = (EBalanceNode.LegalForm) value;
		} else if(Util.equals(prop, ENUM_SECTOR_ID) && !Util.equals(sector, value)){
			sector = (EBalanceNode.Sector) value;
		} else if(Util.equals(prop, ONLY_FISCAL_REQUIRED_FIELDS) && !Util.equals(onlyFiscalRequiredFields, value)){
			// The unboxing cast requires value to be a Boolean.
			onlyFiscalRequiredFields = (boolean) value;
		}
	}

	public EBalanceNode.TaxonomyTypes getTaxonomyEnumElement(){
		return taxonomyType;
	}

	public EBalanceNode.LegalForm getLegalFormEnumElement(){
		return legalForm;
	}

	public EBalanceNode.Sector getSectorEnumElement(){
		return sector;
	}

	/**
	 * Returns the live list, so callers can edit its entries in place.
	 */
	public List<LanguageInformationContainer> getLabelInformationHolderList(){
		return labelInformationList;
	}

	public Path getXbrlFolderLocation(){return xbrlFolder;}

	public Path getLntaxFile() {
		return lntaxFile;
	}

	/**
	 * returns the value for the given Property
	 *
	 * @param prop
	 */
	@Override
	public Object get(String prop) {
		// Answers every key except XBRL_PATH, which falls through to null; the folder is read
		// through getXbrlFolderLocation instead.
		if(Util.equals(prop, LABEL_INFORMATION_LIST)){
			return labelInformationList;
		} else if(Util.equals(prop, ONLY_FISCAL_REQUIRED_FIELDS)){
			return onlyFiscalRequiredFields;
		} else if(Util.equals(prop, ENUM_TAXONOMY_ID)){
			return taxonomyType;
		} else if(Util.equals(prop, ENUM_LEGALFORM_ID)){
			return legalForm;
		} else if(Util.equals(prop,ENUM_SECTOR_ID)){
			return sector;
		} else if(Util.equals(prop,LNTAX_FILE)){
			return lntaxFile;
		} else return null;
	}

	/**
	 * not supported, always throws an UnsupportedOperationException
	 *
	 * @return AbstractDOMNode
	 */
	@Override
	public AbstractDOMNode getCurrentNode() {
		throw new UnsupportedOperationException("snh - not implemented yet: getCurrentNode");
	}

	/**
	 * Only the language key can change after construction; the mapping stays as given to the
	 * constructor.
	 */
	public static class LanguageInformationContainer{
		private String languageKey;
		private String languageKeyMapping;

		public LanguageInformationContainer(String languageKey, String languageKeyMapping){
			this.languageKey = languageKey;
			this.languageKeyMapping = languageKeyMapping;
		}

		public String getLanguageKey(){return languageKey;}
		public String getLanguageKeyMapping(){return languageKeyMapping;}
		public void setLanguageKey(String languageKey){this.languageKey = languageKey;}
	}
}
