/*
 * Base for a detail that lets the user pick elements of one category in a list editor, whose cells
 * are edited through a tree selection field. Subclasses supply the selectable items through
 * getFiCategoryElements. create must run before activate, because activate fills selectionField
 * and editorModel, and both are made in create. While the detail is active, a change of
 * PROP_FI_CATEGORY_ELEMENTS reloads the editor rows, and a change of any key from
 * getAllResetCategoryElementsKeys reloads the selectable items.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public abstract class FIChooseElementsCategoryDetail extends AbstractFICategoryDetail {

	private final FICategory category;
	private final PropertyChangeListener elementsListener = elementChanged -> updateEditorElements(readCategoryElements(dpSectionModel));
	private final PropertyChangeListener resetListener = reset -> {
		updateItemList();
	};

	private FICategoryElementListEditorModel editorModel;

	private LNCellFormat cellFormat;
	private SimpleTreeSelectionField selectionField;

	protected FIChooseElementsCategoryDetail(IDEDPSectionModel dpSectionModel, FICategory category) {
		// The headline and the editor each get a controller for the same category, so both show
		// only when that category is selected.
		super(UIText.DE("W\u00e4hlbare Elemente"), dpSectionModel, new FICategoryVisibilityController(category));
		this.category = category;
	}

	@Override
	public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel dpSectionModel) {
		super.create(rowPanel, context, dpSectionModel);
		// Cloned so that setCellEditor below changes this detail's format, not the factory's
		// shared FORMAT_TRAVERSABLE_LEFT.
		cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		editorModel = createEditorModel();

		// Starts with no items; updateItemList fills them on activate.
		selectionField = SimpleTreeSelectionField.createForFlatListWithoutRoot(Arrays.asList(new Object[0]), null, null, null);
		cellFormat.setCellEditor(selectionField);

		final ListEditor chooseElementsEditor = new ListEditor();
		chooseElementsEditor.setModel(editorModel);

		addUI(rowPanel, chooseElementsEditor, new FICategoryVisibilityController(category));
	}
	
	@Override
	public void activate() {
		super.activate();
		updateItemList();
		
		dpSectionModel.getPropertyChangeFacade()
				.addPropertyChangeListener(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), elementsListener);
		for (FIValueKey key: getAllResetCategoryElementsKeys()) {
			dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(key.getPropertyKey(), resetListener);			
		}
		// Loads the stored elements once the listeners are in place, so the editor starts in sync
		// with the model.
		updateEditorElements(readCategoryElements(dpSectionModel));
	}
	
	@Override
	public void deactivate() {
		// Removes the same listener instances from the same keys that activate used, then lets
		// super remove the visibility listener.
		dpSectionModel.getPropertyChangeFacade()
				.removePropertyChangeListener(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey(), elementsListener);
		for (FIValueKey key: getAllResetCategoryElementsKeys()) {
			dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener(key.getPropertyKey(), resetListener);			
		}
		super.deactivate();
	}
	

	protected abstract FICategoryElement[] getFiCategoryElements(IDEDPSectionModel dpSectionModel);
	
	/**
	 * Subclasses can override this to reload the items on more keys.
	 */
	protected FIValueKey[] getAllResetCategoryElementsKeys() {
		return new FIValueKey[]{FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT};
	}

	protected final FICategory getFiCategory() {
		return category;
	}
	
	private void updateItemList() {
		selectionField.setItemList(Arrays.asList(getFiCategoryElements(dpSectionModel)));
	}
	
	private List<FICategoryElement> readCategoryElements(IDEDPSectionModel dpSectionModel) {
		List<FICategoryElement> elements = (List<FICategoryElement>) dpSectionModel.getValue(FIValueKey.PROP_FI_CATEGORY_ELEMENTS.getPropertyKey());
		// An unset property is treated as an empty list of chosen elements.
		if (elements == null) {
			elements = Collections.emptyList();
		}
		
		return elements;
	}
	
	private FICategoryElementListEditorModel createEditorModel() {
		return new FICategoryElementListEditorModel(new ArrayList<>(),
				UIText.DE("Elemente"), cellFormat, LNTableCellType.createUnique(), dpSectionModel);
	}

	private void updateEditorElements(final List<FICategoryElement> items) {
		editorModel.updateChooseFICategoryElements(items);
	}

}
