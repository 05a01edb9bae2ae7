/*
 * Presents the DOMLanguage list stored in a DOMDPSectionModel under "keyAvailableLanguages" as a
 * three-column list editor showing ID, symbol and long name. Every access reads the list afresh
 * through getList, so the section model is the only state. Insertions and removals write the
 * edited list back with model.set, while cell edits change the DOMLanguage objects in place and
 * then fire fireModelChanged. A new row starts from an ID typed into the master column, which must
 * be non-blank and not already used. Removal asks the user for confirmation first, and a row
 * counts as removable only while more than one language remains.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.Comparator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class LanguagesListEditorModel extends AbstractListEditorModel<DOMLanguage> {
	private final DOMDPSectionModel model;
	private final DOMUIContext context;
	/**
	 * Both formats are clones of the factory formats, so the cell editors and formatter set in the
	 * constructor belong to this model's copies.
	 */
	private final LNCellFormat centerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
	private final LNCellFormat leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	/**
	 * Returned by getCellType for the symbol column only.
	 */
	private final LNTableCellType keyIconCellType = new LNTableCellType("keyIcon");

	protected LanguagesListEditorModel(DOMDPSectionModel model, DOMUIContext context) {
		// The editable rows operate directly on the list returned by getList. Each structural
		// change sets the changed list as "keyAvailableLanguages", which reaches the root.
		super(0);
		this.model = model;
		this.context = context;
		// The long-name column is edited as a plain string, and the symbol column gets a
		// deactivated SymbolChooser whose formatter draws only the symbol.
		leftFormat.setCellEditor(new StringField());
		SymbolChooser symbolChooser = new SymbolChooser((byte) 3);
		symbolChooser.deactivate();
		centerFormat.setCellEditor(symbolChooser);
		centerFormat.setCellContentFormatter(getIconCellContentFormatter());
	}

	@Override
	protected List<DOMLanguage> getList() {
		// Unchecked cast: the section model must hold a List<DOMLanguage> under this key.
		return (List<DOMLanguage>)model.get("keyAvailableLanguages");
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		RuntimeException caught;
		try {
			try {
				// Null or blank input is rejected, and a non-String value fails the cast. For
				// example, "  " trims to length 0 and gives false, and "de" gives false if a
				// language with ID "de" already exists.
				if (value == null || ((String)value).trim().length() <= 0) {
					return false;
				}
			} catch (RuntimeException e) {
				// unwrapException returns its argument unchanged, so the same exception is
				// rethrown.
				throw unwrapException(e);
			}
			if (findLanguageById((String)value) != null) {
				return false;
			}
			return true;
		} catch (RuntimeException e) {
			caught = e;
		}
		throw unwrapException(caught);
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public boolean isRowRemovable(int rowIndex) {
		RuntimeException caught;
		try {
			// The row index is ignored: any row is removable as long as at least two languages
			// exist, so the editor cannot offer to delete the last one.
			return getList().size() > 1;
		} catch (RuntimeException e) {
			caught = e;
		}
		throw unwrapException(caught);
	}

	@Override
	public void insertRow(int rowIndex, Object value) {
		// Only the ID is set here. Symbol and long name are filled in later through setValue.
		// The model hands out a copy of the root's languages, so the changed list is set back.
		List<DOMLanguage> languages = getList();
		languages.add(rowIndex, new DOMLanguage((String)value));
		model.set("keyAvailableLanguages", languages);
	}

	@Override
	public Object getValue(int rowIndex, int columnIndex) {
		DOMLanguage language = getList().get(rowIndex);

		RuntimeException caught;
		try {
			// Column order is 0 = ID, 1 = symbol, 2 = long name, and it matches getColumnLabel and
			// getCellFormat.
			switch (columnIndex) {
				case 0:
					return language.getID();
				case 1:
					return language.getSymbol();
				case 2:
					return language.getLongName();
				default:
					throw new RuntimeException("ColumnIndex out of bounds: " + columnIndex);
			}
		} catch (RuntimeException e) {
			caught = e;
		}
		throw unwrapException(caught);
	}

	@Override
	public void setValue(int rowIndex, int columnIndex, Object value) {
		DOMLanguage language = getList().get(rowIndex);

		try {
			switch (columnIndex) {
				case 0:
					language.setID((String)value);
					break;
				case 1:
					language.setSymbol((Symbol)value);
					break;
				case 2:
					language.setLongName((String)value);
					// Only long-name edits fire a property change for the list key. Every
					// successful edit then reaches fireModelChanged below.
					model.firePropertyChange("keyAvailableLanguages");
					break;
				default:
					throw new RuntimeException("ColumnIndex out of bounds: " + columnIndex);
			}
		} catch (RuntimeException e) {
			throw unwrapException(e);
		}

		fireModelChanged();
	}

	@Override
	public void removeRows(List<Integer> rowIndices) {
		// The confirmation comes first, and a "no" leaves the list untouched.
		boolean doDelete = LNOptionPane.showYesNoDialog(
				context.getCurrentDOMSection().getXWindow(), UIText.DE("Sprache l\u00f6schen"),
				UIText.DE("M\u00f6chten Sie wirklich die Sprache und alle zugeh\u00f6rigen Bezeichnungen l\u00f6schen?"));
		try {
			if (!doDelete)
				return;
		} catch (RuntimeException e) {
			throw unwrapException(e);
		}

		List<DOMLanguage> languages = getList();
		// Indices are removed from highest to lowest so earlier removals do not shift later ones.
		// For rows [0, 2] of [a, b, c], removing 2 then 0 leaves [b], whereas ascending order
		// would fail on index 2 of [b, c]. The int cast selects remove(int) instead of
		// remove(Object).
		rowIndices.stream().sorted(Comparator.reverseOrder()).forEach(row -> languages.remove((int) row));
		model.set("keyAvailableLanguages", languages);
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
		RuntimeException caught;
		try {
			switch (columnIndex) {
				case 0:
					// The ID column gets no format from this model, while an empty row's master
					// cell uses leftFormat for typing a new ID.
					return null;
				case 1:
					return centerFormat;
				case 2:
					return leftFormat;
				default:
					throw new RuntimeException("ColumnIndex out of bounds: " + columnIndex);
			}
		} catch (RuntimeException e) {
			caught = e;
		}
		throw unwrapException(caught);
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return leftFormat;
	}

	@Override
	public LNTableCellType getCellType(int rowIndex, int columnIndex) {
		try {
			// Only the symbol column uses the icon cell type, and every other column is a string
			// cell.
			if (columnIndex == 1) {
				return keyIconCellType;
			}
		} catch (RuntimeException e) {
			throw unwrapException(e);
		}
		return LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	public @NotNull Data getColumnLabel(int columnIndex, int width) {
		RuntimeException caught;
		try {
			switch (columnIndex) {
				case 0:
					return UIText.DE("ID");
				case 1:
					return UIText.DE("Symbol");
				case 2:
					return UIText.DE("Bezeichnung");
				default:
					throw new RuntimeException("ColumnIndex out of bounds: " + columnIndex);
			}
		}

		catch (RuntimeException e) {
			caught = e;
		}
		throw unwrapException(caught);
	}

	/**
	 * Renders a cell purely as the Symbol value, with no text, no image and no gap. The value must
	 * be a Symbol.
	 */
	protected static @NotNull LNCellContentFormatter getIconCellContentFormatter() {
		return new LNCellContentFormatter() {

			@Override
			public int getGap(Object value, byte alignment, UIScaleContext scaleContext) {
				return 0;
			}

			@Override
			public String toString(Object value) {
				return null;
			}

			@Override
			public @NotNull Symbol getSymbol(Object value) {
				return (Symbol)value;
			}

			@Override
			public LNCellImage getImage(Object value) {
				return null;
			}
		};
	}

	private DOMLanguage findLanguageById(String idValue) {
		for (DOMLanguage language : getList()) {
			try {
				// The ID match is exact and case-sensitive via equals.
				if (language.getID().equals(idValue))
					return language;
			} catch (RuntimeException e) {
				throw unwrapException(e);
			}
		}
		return null;
	}

	private static RuntimeException unwrapException(RuntimeException e) {
		return e;
	}

}
