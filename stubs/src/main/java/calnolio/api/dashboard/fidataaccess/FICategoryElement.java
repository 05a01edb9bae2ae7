package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FICategoryElement}: a kind of node in the tree of an FI category (folders, groups, sub totals, references and the elements themselves). */
public enum FICategoryElement {
	AccountIDE, AccountingArea, AccountingAreaFolder, AccountingAreaReference, ActualTimeLevel,
	AllTransactionCurrency, ArchivedPlanningTimeLevel, BusinessUnit, BusinessUnitGroup,
	BusinessUnitGroupReference, BusinessUnitReference, BusinessUnitSubTotal, CarriedForwardAccount,
	ClosedPlanningTimeLevel, ConsolidationAccountingArea, ConsolidationAccountingAreaReference,
	ConsolidationArea, ConsolidationAreaFolder, ConsolidationAreaReference, ConsolidationDimension,
	ConsolidationDimensionElement, ConsolidationUnit, ConsolidationUnitGroup, ConsolidationUnitGroupReference,
	ConsolidationUnitReference, ConsolidationUnitStornoReference, ConsolidationUnitSubTotal, CurrencyConversion,
	CurrencyFolder, CurrencyTransactionType, DefaultDisplayCurrency, DefaultLegalEntityPartner,
	DefaultTransactionCurrency, DefaultTransactionType, DeltaCurrencyAccount, DirectoryStructure,
	DisplayCurrency, Folder, Formula, Group, LedgerFolder, LegalEntityPartner, LegalEntityPartnerFolder,
	LegalEntityPartnerGroup, OrganisationFolder, OrganisationGroup, OrganisationSubTotal, PlanningTimeLevel,
	Position, PositionAccount, PositionIDE, QueryLegalEntityPartner, QueryTransactionType, ResidualValue,
	SaldoSwitchAccount, SaldoSwitchPosition, SubTotalReference, SumRow, TimeLevel, TimeLine,
	TransactionCurrency, TransactionType, TransactionTypeCategory, TransactionTypeElement, TransactionTypeGroup,
	User, UserFolder, UserGroup, ValuationLevel, ValuationLevelConsolidation, ValuationLevelFolder,
	ValuationLevelGroupWithConsolidation, ValuationLevelGroupWithoutConsolidation;
}
