/*
 * Builds taxonomies in the editor and sets concept data types and detail outlines through their
 * edit controllers. Values, rows and comments then go into an InstanceDocumentValueManager through
 * write() and comment(), and results are read back through read(). documentValues gives a test an
 * unsaved manager with no currencies, and Currency supplies a transaction currency for a detail
 * row. The dimension test reads the cache of the manager held by the editor's UI context instead,
 * and the table test counts rows after discarding its editor.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.discard;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import com.calnolio.lisa.util.FormattedNumber;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * Values entered into the fields of an instance document (fields that took their data type from their position
 * when they were made) are summed up in the position.
 */
public class ValueManagerTest {

	@Test
	void positionSumsItsFields() throws Exception {
		Object sum = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement position = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.POSITION), "Umsatz");
			// The position gets its type before Inland and Ausland are added, and neither field is
			// given a type afterwards.
			position.getEditController().setValue(ctx, "keyDataType", DataType.DECIMAL_NUMBER);
			ConceptElement inland = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Inland");
			ConceptElement abroad = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Ausland");
			// The manager is made after the concepts exist, and this one instance serves every
			// write and the read.
			InstanceDocumentValueManager values = documentValues(taxonomy);
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(inland), new FormattedNumber(2.5, 2, true));
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(abroad), new FormattedNumber(4.0, 2, true));
			// The position's key gives its calculation value, the sum of the fields' display
			// values: 2.5 + 4.0 = 6.5.
			return values.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(position));
		});
		assertEquals(6.5, ((Number) sum).doubleValue());
	}

	/**
	 * A value typed into the new row of one account is stored in a new row of that account, not in a row of another one.
	 */
	@Test
	void newAccountRowKeepsItsAccount() throws Exception {
		String rows = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement field = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Kasse");
			field.getEditController().setValue(ctx, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
			field.getEditController().setValue(ctx, "keyDetailDrillDownSelection", DetailOutlineEnum.ACCOUNTS);
			InstanceDocumentValueManager values = documentValues(taxonomy);
			// Both keys name row 0 of the field and differ only in the account. Only the Bank row
			// is added explicitly, so the Kasse value has to go into a row of its own account
			// rather than into the Bank row.
			FieldKey bank = InstanceDocumentValueManager.createFieldKey(field.getUUID(), new AccountChildKey("1200", "Bank"), null, 0);
			values.write().addDetailOutlineRow(bank);
			values.write().setDisplayValue(bank, new FormattedNumber(5.0, 2, true));
			FieldKey cash = InstanceDocumentValueManager.createFieldKey(field.getUUID(), new AccountChildKey("1000", "Kasse"), null, 0);
			values.write().setDisplayValue(cash, new FormattedNumber(100.0, 2, true));
			// Joins Kasse, then Bank, so the expected 100.00 5.00 fails if either value landed in
			// the other account's row.
			return values.read().getCalculationValue(cash) + " " + values.read().getCalculationValue(bank);
		});
		assertEquals("100.00 5.00", rows);
	}

	/** A text position shows the only text of its fields, also when another field's text was deleted again. */
	@Test
	void textPositionKeepsTheOnlyTextWhenAnotherFieldWasCleared() throws Exception {
		Object text = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement position = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.POSITION), "Bemerkung");
			// The text type is set before the fields are added, so Erste and Zweite take text
			// values.
			position.getEditController().setValue(ctx, "keyDataType", DataType.SINGLE_LINE_TEXT);
			ConceptElement first = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Erste");
			ConceptElement second = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Zweite");
			InstanceDocumentValueManager values = documentValues(taxonomy);
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(first), "Inland");
			// typed and then deleted again, so the field holds an empty text
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(second), "Ausland");
			values.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(second), "");
			// This is read after both writes to Zweite, so its empty text must neither replace
			// Inland nor be added to it in the position's value.
			return values.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(position));
		});
		assertEquals("Inland", text);
	}

	/**
	 * The comment on a row of a position moves up with its row when a row before it, in another transaction currency,
	 * is removed from the position's field.
	 */
	@Test
	void positionRowCommentMovesUpBelowARowInAnotherCurrency() throws Exception {
		List<String> comments = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement position = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.POSITION), "Forderungen");
			ConceptElement field = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Kunden");
			// The field already exists when these settings are made, so each concept gets the type
			// and the value-transaction outline set on itself.
			for (ConceptElement concept : List.of(position, field)) {
				concept.getEditController().setValue(ctx, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
				concept.getEditController().setValue(ctx, "keyDetailDrillDownSelection", DetailOutlineEnum.VALUE_TRANSACTION);
			}
			InstanceDocumentValueManager values = documentValues(taxonomy);
			FieldKey first = InstanceDocumentValueManager.createFieldKey(field.getUUID(), null, null, 0);
			FieldKey second = InstanceDocumentValueManager.createFieldKey(field.getUUID(), null, null, 1);
			values.write().addDetailOutlineRow(first);
			values.write().addDetailOutlineRow(second);
			// Only the first row gets USD, so the two rows differ in transaction currency.
			values.write().setDetailTransactionCurrency(first, new Currency("USD"));
			// The comment goes on the position's row 1. After row 0 of the field is removed, it is
			// looked up on the position's row 0.
			values.comment().addComment(InstanceDocumentValueManager.createFieldKey(position.getUUID(), null, null, 1), "Mahnung");
			values.write().removeDetailOutlineRow(first);
			List<String> shown = new ArrayList<>();
			// Collects every comment found under the position's row 0. The expected list holds
			// just Mahnung, so the comment must have moved up by one, with no other comment
			// appearing.
			for (InstanceDocumentCommentManager.CommentKey key : values.comment().getCommentKeys(
					InstanceDocumentValueManager.createFieldKey(position.getUUID(), null, null, 0), null)) {
				shown.add(values.comment().getComment(key));
			}
			return shown;
		});
		assertEquals(List.of("Mahnung"), comments);
	}

	/**
	 * The preview keeps the elements of a dimension and its folders as they stand: an element deleted from the dimension
	 * or its folder, and one moved from a folder two levels down up into the dimension, are gone from the folders they left.
	 */
	@Test
	void deletedAndMovedDimensionElementsLeaveTheirDimensionAndFolders() throws Exception {
		List<List<String>> elements = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TAXONOMY, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode region = create(section, child(section.getCurrentDOMRoot(), "Dimensionen"), "Dimension", "Region");
			// Builds Region with the element Süd and the folder West, West with Köln and the
			// folder Rhein, and Rhein with Bonn and Mainz.
			AbstractDOMNode south = create(section, region, "Dimensionselement", "S\u00fcd");
			AbstractDOMNode west = create(section, region, "Ordner", "West");
			AbstractDOMNode cologne = create(section, west, "Dimensionselement", "K\u00f6ln");
			AbstractDOMNode rhine = create(section, west, "Ordner", "Rhein");
			AbstractDOMNode bonn = create(section, rhine, "Dimensionselement", "Bonn");
			create(section, rhine, "Dimensionselement", "Mainz");
			for (AbstractDOMNode gone : List.of(south, cologne)) {
				// The answer Ja is set up before the delete is chosen, since the delete asks for
				// confirmation before it removes Süd and then Köln.
				answerDialog("L\u00f6schen", "Ja");
				choose(section, gone, "L\u00f6schen");
			}
			// Moves Bonn from Rhein, two levels below Region, directly into Region.
			region.addChild(section.getUIContext(), bonn);
			// Uses the cache of the manager that the UI context holds under keyValueManager, so
			// the lookups see the edits made in this editor.
			TaxonomyDependencyCache cache = ((InstanceDocumentValueManager) section.getUIContext().getProperty("keyValueManager")).getTaxonomyCache();
			List<List<String>> names = new ArrayList<>();
			for (AbstractDOMNode dimensionOrFolder : List.of(region, west)) {
				List<String> below = new ArrayList<>();
				cache.getAllDimensionElementElements(dimensionOrFolder.getUUID()).forEach(element -> below.add(element.toString()));
				Collections.sort(below);
				names.add(below);
			}
			discard(editor);
			return names;
		});
		// Region still reaches Mainz inside West and Rhein, plus the moved Bonn, now that Süd and
		// Köln are deleted. West keeps only Mainz, because Köln is deleted and Bonn has left it.
		assertEquals(List.of(List.of("Bonn", "Mainz"), List.of("Mainz")), elements);
	}

	/** A row is added to a table whose two formula columns refer to each other, and the table holds it. */
	@Test
	void rowAddedToATableWhoseFormulaColumnsReferToEachOther() {
		// The preemptive timeout fails the test after 60 seconds if the mutually referring
		// formulas never finish. JUnit runs the code in another thread for this, and onEventThread
		// is called from that thread.
		int rows = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TAXONOMY, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			AbstractDOMNode container = create(section, child(section.getCurrentDOMRoot(), "Szenen"), "Container", "Bericht");
			TableElement table = (TableElement) create(section, container, "Tabelle (DE:Darstellung)", "Ums\u00e4tze");
			AbstractDOMNode first = create(section, table, "Formel", "Erste");
			AbstractDOMNode second = create(section, table, "Formel", "Zweite");
			// Each pass gives column[0] the decimal formula A and points its first variable at
			// column[1]. The second pass swaps the pair, so each formula refers to the other.
			for (AbstractDOMNode[] column : new AbstractDOMNode[][] {{first, second}, {second, first}}) {
				column[0].getEditController().setValue(ctx, "keyDataType", DataType.DECIMAL_NUMBER);
				column[0].getEditController().setValue(ctx, "keyFormula", "A");
				@SuppressWarnings("unchecked")
				List<VariableDelegate> variables = (List<VariableDelegate>) column[0].getEditController().getValue(ctx, "keyVariableHolder");
				variables.get(0).setDelegateNode((DataTypeHolder) column[1]);
				column[0].getEditController().setValue(ctx, "keyVariableHolder", variables);
			}
			InstanceDocumentValueManager values = documentValues((Taxonomy) section.getCurrentDOMRoot());
			values.write().addTableRow(table, 0);
			discard(editor);
			// The count comes from the separately built manager, so it is read after the editor is
			// discarded.
			return values.read().getRowCount(table);
		}));
		assertEquals(1, rows);
	}

	/** A transaction currency known by its name, at par with the local currency. */
	private static final class Currency implements InstanceDocumentCurrency {

		/**
		 * Each instance gets a random ID, so two currencies with the same name still differ by ID.
		 */
		private final UUID id = UUID.createRandom();
		private final Name name;

		Currency(String name) {
			this.name = Name.valueOf(name);
		}

		@Override
		public UUID getCurrencyID() {
			return id;
		}

		@Override
		public int getDecimalDigits() {
			return 2;
		}

		@Override
		public Name getCurrencyName() {
			return name;
		}

		@Override
		public double getInstantCurrencyConversionRate() {
			// Both rates are 1, so a value converts to the same amount under either rate.
			return 1;
		}

		@Override
		public double getDurationCurrencyConversionRate() {
			return 1;
		}
	}

	/** A document not stored (as the designer's preview has it), without currencies of its own. */
	public static InstanceDocumentValueManager documentValues(Taxonomy taxonomy) {
		// Every call builds a new manager over a new TaxonomyDependencyCache of the given
		// taxonomy, and the anonymous subclass overrides only the two currency lookups.
		return new InstanceDocumentValueManager(new TaxonomyDependencyCache(taxonomy),
				Collections.emptyMap(), Collections.emptyMap(), null, Collections.emptyMap(), true, false, 0L, 0L, true, true) {
			@Override
			public InstanceDocumentCurrency getLocalCurrency() {
				// There is no local currency and no transaction currency is listed, yet the
				// comment test still sets a Currency on a detail row.
				return null;
			}

			@Override
			public List<InstanceDocumentCurrency> getTransactionCurrencies() {
				return Collections.emptyList();
			}
		};
	}
}
