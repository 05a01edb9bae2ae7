package calnolio.api.dashboard.fidataaccess;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.uri.URIPath;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FICategory}: a kind of element of the FI data model (accounts, currencies, time levels ...), identified by URI path or OID. */
public enum FICategory {
	AccountingAreaElementURI("Buchungskreiselement", IdentifierFieldDataType.URI),
	ConsolidationAreaElementURI("Konsolidierungskreiselement", IdentifierFieldDataType.URI),
	CurrencyURI("Währung", IdentifierFieldDataType.URI),
	DirectoryStructureURI("Verzeichnisstruktur", IdentifierFieldDataType.URI),
	LedgerURI("Hauptbuch", IdentifierFieldDataType.URI),
	LegalEntityPartnerURI("Partnergesellschaft", IdentifierFieldDataType.URI),
	OrganisationElementURI("Organisationselement", IdentifierFieldDataType.URI),
	TimelevelURI("Zeitebene", IdentifierFieldDataType.URI),
	TransactionTypeURI("Bewegungsart", IdentifierFieldDataType.URI),
	UserGroupFolderURI("Benutzergruppe", IdentifierFieldDataType.URI),
	ValuationlevelURI("Bewertungsebene", IdentifierFieldDataType.URI),
	InstanceDocument("Instanzdokument", IdentifierFieldDataType.OID),
	InstanceDocumentCollection("Instanzdokumentsammlung", IdentifierFieldDataType.OID),
	EBalanceInstanceDocument("E-Bilanz-Instanzdokument", IdentifierFieldDataType.OID),
	EBalanceInstanceDocumentCollection("E-Bilanz-Instanzdokumentsammlung", IdentifierFieldDataType.OID),
	LegalEntityPartner("Partnergesellschaft (OID)", IdentifierFieldDataType.OID),
	TransactionCurrency("Transaktionswährung", IdentifierFieldDataType.OID),
	Timelevel("Zeitebene (OID)", IdentifierFieldDataType.OID),
	TransactionType("Bewegungsart (OID)", IdentifierFieldDataType.OID);

	private final String displayName;
	private final IdentifierFieldDataType identifierFieldDataType;

	FICategory(String displayName, IdentifierFieldDataType identifierFieldDataType) {
		this.displayName = displayName;
		this.identifierFieldDataType = identifierFieldDataType;
	}

	public UIText getName() {
		return UIText.DE(displayName);
	}

	/** How elements of the category are identified. */
	public IdentifierFieldDataType getIdentifierFieldDataType() {
		return identifierFieldDataType;
	}

	/** The data type of the values that identify elements of the category: URI paths, or object IDs as 64-bit numbers. */
	public DataType<?> getDataType() {
		return identifierFieldDataType == IdentifierFieldDataType.URI ? URIPath.TYPE : Int64.TYPE;
	}
}
