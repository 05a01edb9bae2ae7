/*
 * Drives the taxonomy editor to check four things about concept elements: a position's changed
 * data type reaching its fields and surviving a save and reopen, the parent table and cube
 * reported for elements made through the menus, the detail outlines offered for each data type,
 * and the year read from a pasted date-time. The editing tests work inside withEditor and assert
 * on what its lambda returns, while the reload test opens the saved file in a second editor and
 * closes it in a finally block.
 */
package com.calnolio.common.dom.taxonomy.elements;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.widgets.SelectableListSelectionField;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.time.point.DateTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Concepts of a taxonomy: a changed data type of a position is taken over by the fields below it that had
 * the old one, not by a field with a type of its own; the concepts survive save and open.
 */
class ConceptTest {

	/**
	 * JUnit fills this with a new temporary directory for each test and deletes it afterwards, and
	 * the saved taxonomy file is written there.
	 */
	@TempDir
	Path dir;

	@Test
	void positionHandsItsDataTypeToFieldsAndAllSurviveSaveAndOpen() throws Exception {
		File file = dir.resolve("taxonomie.lntax").toFile();
		List<DataType> edited = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			DOMUIContext ctx = section.getUIContext();
			Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
			ConceptElement position = add(ctx, taxonomy.getRootElementUI(),
					new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.POSITION), "Umsatz");
			ConceptElement follows = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Inland");
			ConceptElement own = add(ctx, position, new ConceptElement.NewConceptElementNodeConfiguration(ctx, FieldType.FIELD), "Ausland");
			// The field's own type is set before the position's type changes, so at that change
			// Ausland already differs from its position while Inland still has the position's
			// type; in the other order, nothing would show that a field's own type is spared.
			own.getEditController().setValue(ctx, "keyDataType", DataType.PERCENT);
			position.getEditController().setValue(ctx, "keyDataType", DataType.DECIMAL_NUMBER);
			taxonomy.setViewPassword(ctx, null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			// The types are read before the editor is left, in the order position, Inland, Ausland
			// that the expected list after this call uses.
			return List.of(position.getDataType(), follows.getDataType(), own.getDataType());
		});
		assertEquals(List.of(DataType.DECIMAL_NUMBER, DataType.DECIMAL_NUMBER, DataType.PERCENT), edited);
		List<Object> loaded = onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.TAXONOMY, file, false);
			try {
				// Index 0 is the position, the first element added to the root element, and index
				// 1 below it is Ausland, which was added after Inland.
				ConceptElement position = (ConceptElement) ((Taxonomy) editor.getSection().getCurrentDOMRoot()).getRootElementUI().getChildren().get(0);
				ConceptElement own = (ConceptElement) position.getChildren().get(1);
				return List.of(position.toString(), position.getFieldType(), own.toString(), own.getDataType());
			} finally {
				// Closing in finally also closes the second editor when a cast or an index lookup
				// fails.
				editor.close();
			}
		});
		assertEquals(List.of("Umsatz", FieldType.POSITION, "Ausland", DataType.PERCENT), loaded);
	}

	/** A column made through a table's "Neu" menu belongs to that table, a concept made in a cube to that cube. */
	@Test
	void columnBelongsToItsTableAndConceptToItsCube() throws Exception {
		withEditor(DOMMain.Kind.TAXONOMY, section -> {
			// The container is made under the Szenen node, found by name below the root, and holds
			// both the table and the cube.
			AbstractDOMNode container = create(section, child(section.getCurrentDOMRoot(), "Szenen"), "Container", "Bericht");
			AbstractDOMNode table = create(section, container, "Tabelle (DE:Darstellung)", "Umsätze");
			TableColumnElement column = (TableColumnElement) create(section, table, "Eingabespalte", "Betrag");
			select(section, column);
			assertSame(table, column.getParentTable());
			AbstractDOMNode cube = create(section, container, "Cube", "Würfel");
			ConceptElement concept = (ConceptElement) create(section, cube, "Position", "Umsatz");
			select(section, concept);
			assertSame(cube, concept.getParentCube());
			return null;
		});
	}

	/** The details of a field in the report currency offer the account outlines, those of a decimal number only none and single items. */
	@Test
	void detailOutlineChoiceFollowsTheDataType() throws Exception {
		List<List<Object>> offered = withEditor(DOMMain.Kind.TAXONOMY, section -> {
			// The cube is made in a new container under Szenen, and each loop pass adds one input
			// field to it, named by its data type's toString.
			AbstractDOMNode cube = create(section, create(section, child(section.getCurrentDOMRoot(), "Szenen"), "Container", "Bericht"), "Cube", "W\u00fcrfel");
			List<List<Object>> choices = new ArrayList<>();
			for (DataType dataType : List.of(DataType.VALUE_IN_LOCAL_CURRENCY, DataType.DECIMAL_NUMBER)) {
				AbstractDOMNode field = create(section, cube, "Eingabefeld", dataType.toString());
				field.getEditController().setValue(section.getUIContext(), "keyDataType", dataType);
				select(section, field);
				// Of every list chooser in the shown panel, only those whose first item is a
				// detail outline are copied, and the size check skips empty lists before
				// getElementAt(0). Since the expected value holds exactly two lists, the test also
				// fails if a field showed no such chooser or more than one.
				for (SelectableListSelectionField choice : components(section, SelectableListSelectionField.class)) {
					LNComboBoxModel items = choice.getLNComboBoxModel();
					if (items.getSize() > 0 && items.getElementAt(0) instanceof DetailOutlineEnum) {
						List<Object> outlines = new ArrayList<>();
						for (int i = 0; i < items.getSize(); i++) {
							outlines.add(items.getElementAt(i));
						}
						choices.add(outlines);
					}
				}
			}
			return choices;
		});
		// Six outlines are expected for the local-currency field and two for the decimal number,
		// in the order in which the loop visited the types.
		assertEquals(List.of(List.of(DetailOutlineEnum.NONE, DetailOutlineEnum.SINGLE_ITEM, DetailOutlineEnum.ACCOUNTS,
				DetailOutlineEnum.VALUE_TRANSACTION, DetailOutlineEnum.ACCOUNTS_TRANSACTION, DetailOutlineEnum.SINGLE_DOCUMENT),
				List.of(DetailOutlineEnum.NONE, DetailOutlineEnum.SINGLE_ITEM)), offered);
	}

	/** A date with a two-digit year pasted into a date-time cell is read as in a date cell: 1.2.20 is in 2020. */
	@Test
	void dateTimeCellReadsATwoDigitYearAsTheDateCellDoes() {
		DateTime pasted = (DateTime) DataType.DATE_TIME.getCellType(0).convertValue("1.2.20 13:05");
		// Only the date part of the pasted value is compared with the date cell's reading of
		// 1.2.20, and the year check then pins that date to 2020 rather than to year 20.
		assertEquals(DataType.DATE.getCellType(0).convertValue("1.2.20"), pasted.getDate());
		assertEquals(2020, pasted.getYear());
	}
}
