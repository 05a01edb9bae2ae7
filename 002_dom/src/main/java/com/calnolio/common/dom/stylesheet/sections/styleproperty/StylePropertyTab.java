package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel tab with the style properties of a style or style class (type, value and
 * adaption of each property). For a style class, a check box decides whether the class sets
 * properties of its own at all; the list is shown only then.
 */
public class StylePropertyTab extends DOMDPSectionTab {

	private final DOMDPSectionModel model;
	private final PanelCheckBox hasPropertiesCheckBox;
	private final ListEditor propertyEditor;
	/**
	 * Kept in a field so that kill removes the same listener instance it registered.
	 */
	private final PropertyChangeListener visibilityListener = e -> updateVisibility();

	public StylePropertyTab(DOMUIContext context, DOMDPSectionModel model) {
		// By default there is no check box, and properties may be added, removed and moved.
		this(context, model, false, true);
	}

	/**
	 * @param withPropertySwitch whether the properties are switched on and off with a check box
	 *        (model key "hasStyleProperties")
	 * @param editable whether properties may be added, removed and moved
	 */
	public StylePropertyTab(DOMUIContext context, DOMDPSectionModel model, boolean withPropertySwitch, boolean editable) {
		this.model = model;
		propertyEditor = new ListEditor(new StylePropertyListModel(context, model, StylePropertyContainer.STYLE_PROPERTY_CONTAINER));
		propertyEditor.setAddAndRemoveAvailable(editable);
		propertyEditor.setMoveAvailable(editable);

		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		if (withPropertySwitch) {
			hasPropertiesCheckBox = new PanelCheckBox(UIText.DE("Eigenschaften festlegen"));
			hasPropertiesCheckBox.setModelAndKey(model, StylePropertyContainer.HAS_STYLE_PROPERTY);
			layout.add(0, 0, hasPropertiesCheckBox, FormAlignment.WEST);
			model.getPropertyChangeFacade().addPropertyChangeListener(StylePropertyContainer.HAS_STYLE_PROPERTY, visibilityListener);
		} else {
			// A null check box marks the tab without a switch; updateVisibility and kill both
			// depend on this.
			hasPropertiesCheckBox = null;
		}
		layout.add(0, 1, propertyEditor, FormAlignment.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(1);
		// Sets the initial visibility, because the listener only reacts to later changes.
		updateVisibility();
	}

	private void updateVisibility() {
		// Without a switch the list is always shown. With one, only a Boolean TRUE shows it, and
		// null or any other value hides it.
		propertyEditor.setVisible(hasPropertiesCheckBox == null || Boolean.TRUE.equals(model.get(StylePropertyContainer.HAS_STYLE_PROPERTY)));
	}

	@Override
	public Data getTabName() {
		return UIText.DE("Eigenschaften");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
		// The listener was only registered when the check box exists.
		if (hasPropertiesCheckBox != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(StylePropertyContainer.HAS_STYLE_PROPERTY, visibilityListener);
		}
	}
}
