/*
 * Holds the settings of one table-view column (header text, editability, visibility, cell
 * look-and-feel and optional fixed cell size) and converts them to and from a wrapped property map
 * for persistence. A new column starts from defaults, a stored column is rebuilt from the map by
 * the object creator, and a third constructor copies an existing configuration. The column name is
 * fixed at construction and also keys the translation holder used to import and export the header
 * text as a COLUMN_HEADLINE. Hiding a column through setShowColumn also clears its editability and
 * header text.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.translation.DefaultTranslationInformationHolder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationInformationHolder;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.configuration.TableColumnsConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of a single column of a table view.
 */
public class TableViewConfiguration implements ComplexProperty<ReadableDataMap<Text, Data>> {
	/**
	 * Keys of the persistent map; the map constructor and getPersistentRepresentation must use the
	 * same strings, or stored columns can no longer be read back.
	 */
	private static final String nameKey = "name";
	private static final String uiNameKey = "uiName";
	private static final String editableKey = "editable";
	private static final String showColumnKey = "showColumn";
	private static final String fixedWidthKey = "fixedWidth";
	private static final String fixedHeightKey = "fixedHeight";
	/**
	 * Stored as a Name holding the enum constant's name, not as the enum itself.
	 */
	public static final String LOOK_AND_FEEL = "lookAndFeel";

	/**
	 * Final, so a column keeps the name it was created with; it is the translation key in
	 * createTranslationHolder.
	 */
	private final Name columnName;
	private Bool showColumn;
	private UIName uiName;
	private Bool editable;
	private TableColumnsConfiguration.CellLookAndFeelType lookAndFeelType;
	private Int16 fixedCellWidth;
	private Int16 fixedCellHeight;

	/**
	 * Defaults for a new column: visible and editable, no header text, EMPTY look-and-feel and no
	 * fixed width or height (both NIL).
	 */
	public TableViewConfiguration(final Name pColumnName) {
		columnName = pColumnName;
		uiName = UIName.NIL;
		editable = Bool.TRUE;
		showColumn = Bool.TRUE;
		lookAndFeelType = TableColumnsConfiguration.CellLookAndFeelType.EMPTY;
		fixedCellWidth = Int16.NIL;
		fixedCellHeight = Int16.NIL;
	}

	/**
	 * Reads the map written by getPersistentRepresentation. Name, header text and editability are
	 * cast directly. Only showColumn (default TRUE) and the two sizes (default NIL) have fallbacks
	 * when their keys are absent.
	 */
	public TableViewConfiguration(final ReadableDataMap<Text, Data> pPropertyMap) {
		final Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(pPropertyMap);
		columnName = (Name) propertyMap.get(nameKey);
		uiName = (UIName) propertyMap.get(uiNameKey);
		editable = (Bool) propertyMap.get(editableKey);
		showColumn = PropertyData.getOrDefault(Bool.TYPE, propertyMap, showColumnKey, Bool.TRUE);
		// Enum.valueOf throws IllegalArgumentException when the stored name matches no
		// CellLookAndFeelType constant.
		lookAndFeelType = TableColumnsConfiguration.CellLookAndFeelType
				.valueOf((((Name) propertyMap.get(LOOK_AND_FEEL)).stringValue()));
		fixedCellWidth = (Int16) propertyMap.getOrDefault(fixedWidthKey, Int16.NIL);
		fixedCellHeight = (Int16) propertyMap.getOrDefault(fixedHeightKey, Int16.NIL);
	}

	/**
	 * Copies through the getters, which return the fields themselves, so both objects refer to the
	 * same value instances.
	 */
	public TableViewConfiguration(final TableViewConfiguration tableViewConfiguration) {
		columnName = tableViewConfiguration.getColumnName();
		uiName = tableViewConfiguration.getUIName();
		editable = tableViewConfiguration.isEditable();
		showColumn = tableViewConfiguration.isShowColumn();
		lookAndFeelType = tableViewConfiguration.getLookAndFeelType();
		fixedCellWidth = tableViewConfiguration.getFixedCellWidth();
		fixedCellHeight = tableViewConfiguration.getFixedCellHeight();
	}

	public Name getColumnName() {
		return columnName;
	}

	public UIName getUIName() {
		return uiName;
	}

	public Bool isEditable() {
		return editable;
	}

	public Bool isShowColumn() {
		return showColumn;
	}

	public TableColumnsConfiguration.CellLookAndFeelType getLookAndFeelType() {
		return lookAndFeelType;
	}

	public Int16 getFixedCellWidth() {
		return fixedCellWidth;
	}

	public Int16 getFixedCellHeight() {
		return fixedCellHeight;
	}

	public void setUIName(final UIName pUIName) {
		uiName = pUIName;
	}

	public void setEditable(final Bool pEditable) {
		editable = pEditable;
	}

	/**
	 * Hiding also sets editable to FALSE and the header text to NIL. Showing again restores
	 * neither: with editable TRUE, setShowColumn(FALSE) and then setShowColumn(TRUE) leaves
	 * editable FALSE.
	 */
	public void setShowColumn(final Bool pShowColumn) {
		showColumn = pShowColumn;
		if (showColumn.isFalse()) {
			editable = Bool.FALSE;
			uiName = UIName.NIL;
		}
	}

	public void setLookAndFeelType(final TableColumnsConfiguration.CellLookAndFeelType pLookAndFeelType) {
		lookAndFeelType = pLookAndFeelType;
	}

	public void setFixedCellWidth(final Int16 pFixedCellWidth) {
		fixedCellWidth = pFixedCellWidth;
	}

	public void setFixedCellHeight(final Int16 pFixedCellHeight) {
		fixedCellHeight = pFixedCellHeight;
	}

	@Override
	public void kill(final IDEContext context) {
	}

	@SuppressWarnings("synthetic-access")
	@Override
	@NotNull
	public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
		// Ignores context and node and rebuilds the column only from its persistent map.
		return (context, node, persistentRepresentation) -> new TableViewConfiguration(persistentRepresentation);
	}

	@Override
	public ReadableDataMap<Text, Data> getPersistentRepresentation() {
		// Writes all seven keys, with the look-and-feel as its constant name, so the map
		// constructor can restore an equal configuration.
		final Map<String, Data> map = new HashMap<>();
		map.put(nameKey, columnName);
		map.put(uiNameKey, uiName);
		map.put(editableKey, editable);
		map.put(showColumnKey, showColumn);
		map.put(LOOK_AND_FEEL, Name.valueOf(lookAndFeelType.name()));
		map.put(fixedWidthKey, fixedCellWidth);
		map.put(fixedHeightKey, fixedCellHeight);
		return PropertyMapDataUtil.wrapPropertyMap(map);
	}

	public void translateName(final IDETranslationImportObject translationImportObject,
			final TranslatableIDENode translatableNode) {
		// Replaces the header text with the import object's result for this column's holder,
		// passing the current header text along.
		uiName = translationImportObject.getTranslatedName(createTranslationHolder(translatableNode),
				TranslationTextType.COLUMN_HEADLINE, uiName);
	}

	void addTranslationName(final TranslatableIDENode translatableNode,
			final IDETranslationExportObject translationExportObject) {
		// Exports the current header text under the same holder and text type that translateName
		// imports with, so exported and imported entries line up per column.
		translationExportObject.addName(createTranslationHolder(translatableNode), TranslationTextType.COLUMN_HEADLINE,
				uiName);
	}

	private TranslationInformationHolder createTranslationHolder(final TranslatableIDENode translatableNode) {
		// A null column name, possible when the stored map lacks the name key, throws
		// NullPointerException here.
		return new DefaultTranslationInformationHolder(translatableNode, columnName.stringValue());
	}
}
