/*
 * Lists, per FICategory, which detail rows make up its configuration UI. Each constant overrides
 * createUIDetails to build a fresh list of details on every call, which callers then create on a
 * row panel and activate; the list order is the order in which the rows appear.
 * FICategoryConfigurationFlatDetailsRowBuilder builds every constant's details in declaration
 * order, while FIDetailsConfigurationDialogCreator builds the details of a single constant.
 * findDetailsConfiguration maps a category back to its constant.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.accountingAreaElement.AccountingAreaElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.accountingAreaElement.AccountingAreaFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement.ConsolidationAreaElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement.ConsolidationAreaFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.currency.CurrencyElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.currency.CurrencyFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.LedgerFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.LedgerFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.legalEntityPartner.LegalEntityPartnerFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.organisationElement.OrganisationElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.timeLevelElement.TimeLevelElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.transactionType.TransactionTypeElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.transactionType.TransactionTypeFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups.UserGroupFolderElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups.UserGroupFolderFIDropDownCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement.ValuationLevelElementFIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement.ValuationLevelFIDropDownCategoryDetail;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import java.util.Arrays;
import java.util.List;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.Nullable;

public enum FICategoryDetailsConfiguration {
	/**
	 * Most constants return a drop-down detail, a choose-elements detail and an error tooltip
	 * detail, in that order, and only the drop-down needs the IDEContext. The tooltip receives
	 * this constant's own category, so it matches the category its siblings are built for.
	 * Arrays.asList yields a fixed-size list, so callers can read and iterate it but cannot add or
	 * remove entries.
	 */
	ACCOUNTING_AREA_ELEMENTS(FICategory.AccountingAreaElementURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new AccountingAreaFIDropDownCategoryDetail(dpSectionModel, context),
					new AccountingAreaElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));				
		}
	},
	CONSOLIDATION_AREA_ELEMENTS(FICategory.ConsolidationAreaElementURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new ConsolidationAreaFIDropDownCategoryDetail(dpSectionModel, context), 
					new ConsolidationAreaElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));				
		}
	},
	VALUATION_LEVELS(FICategory.ValuationlevelURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new ValuationLevelFIDropDownCategoryDetail(dpSectionModel, context),
					new ValuationLevelElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));				
		}
	},
	TRANSACTION_TYPES(FICategory.TransactionTypeURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new TransactionTypeFIDropDownCategoryDetail(dpSectionModel, context),
					new TransactionTypeElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));				
		}
	},
	/**
	 * Organisation elements have no drop-down detail: only the choose-elements list and the error
	 * tooltip are built.
	 */
	ORGANISATION_ELEMENTS(FICategory.OrganisationElementURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new OrganisationElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}
	},
	/**
	 * Like ORGANISATION_ELEMENTS, this constant builds two details and no drop-down.
	 */
	LEGAL_ENTITY_PARTNERS(FICategory.LegalEntityPartnerURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new LegalEntityPartnerFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}			
	},
	LEDGERS(FICategory.LedgerURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new LedgerFIDropDownCategoryDetail(dpSectionModel, context),
					new LedgerFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}			
	},
	/**
	 * Time levels also skip the drop-down.
	 */
	TIMELEVEL(FICategory.TimelevelURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new TimeLevelElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}			
	},
	CURRENCIES(FICategory.CurrencyURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new CurrencyFIDropDownCategoryDetail(dpSectionModel, context),
					new CurrencyElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}			
	},
	/**
	 * Three-part pattern again, keyed by FICategory.UserGroupFolderURI.
	 */
	USERS_AND_USER_GROUPS(FICategory.UserGroupFolderURI) {
		@Override
		public List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel) {
			return Arrays.asList(
					new UserGroupFolderFIDropDownCategoryDetail(dpSectionModel, context),
					new UserGroupFolderElementFIChooseElementsCategoryDetail(dpSectionModel),
					new FIErrorTooltipCategoryDetail(context, dpSectionModel, getCategory()));
		}			
	};
	
	/**
	 * The category this constant stands for; findDetailsConfiguration compares it by identity.
	 */
	private final FICategory category;
	
	FICategoryDetailsConfiguration(FICategory category) {
		this.category = category;
	}
	
	/**
	 * Every constant builds new detail instances on each call. Details keep the components and
	 * listeners made in create, so two panels must not share them.
	 */
	public abstract List<AbstractFICategoryDetail> createUIDetails(IDEContext context, IDEDPSectionModel dpSectionModel);
	
	public FICategory getCategory() {
		return category;
	}
	
	/**
	 * Linear scan in declaration order using ==. The first constant holding the category wins, and
	 * null is returned when none does, so callers must handle a missing configuration;
	 * FIDetailsConfigurationDialogCreator accepts null and then shows an empty panel.
	 */
	@Nullable
	public static FICategoryDetailsConfiguration findDetailsConfiguration(FICategory category) {
		for (FICategoryDetailsConfiguration config: values()) {
			if (config.category == category) {
				return config;
			}
		}
		return null;
	}

}
