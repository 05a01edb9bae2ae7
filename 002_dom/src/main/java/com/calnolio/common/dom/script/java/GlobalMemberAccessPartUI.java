/*
 * Detail panel for a GlobalMemberAccessPart, with a tree selection field that picks the referenced
 * variable and two check boxes for read (getter) and write (setter). The selection lives in a
 * private one-key section model. A change of that key and any check box click both push all three
 * values into the part through updateOutputs and then read the part's flags back. That way the
 * boxes show what the part accepted; for example, a Write tick is dropped for a collection.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.VariableValidator;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class GlobalMemberAccessPartUI extends AbstractPartPanel implements ActionListener, PropertyChangeListener {
	private final LNCheckBox readCheckBox = new LNCheckBox((Data)UIText.DE("Lesen"));
	private final LNCheckBox writeCheckBox = new LNCheckBox((Data)UIText.DE("Schreiben"));
	private final DOMDPSectionModel sectionModel;
	private final DOMTreeSelectionField variableSelection;

	private GlobalMemberAccessPart part;

	public GlobalMemberAccessPartUI(DOMUIContext uiContext, GlobalMemberAccessPart part) {
		super(uiContext, part);
		this.part = part;

		// the root of the current document
		AbstractUIRootNode root = (AbstractUIRootNode)uiContext.getCurrentDOMSection().getCurrentDOMRoot();
		// creating a model, which can be passed to the tree selection field
		this.sectionModel = new VariableSectionModel(uiContext.getCurrentDOMSection().getSelectedDOMNode());
		// The model is seeded with the current source before the listener is added in the
		// constructor, so this initial set fires no update back into the part.
		sectionModel.set("key_Variable", part.getNodeSource());

		// The cast of the document root to AbstractUIRootNode assumes a UI document, and its
		// variable root folders limit what can be chosen.
		this.variableSelection = new DOMTreeSelectionField(
			sectionModel, "key_Variable", new VariableValidator(sectionModel),
			root.getVariableRootFolderElements());
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("key_Variable", this);

		buildLayout();
		// The check boxes start out showing the part's present flags and whether a setter is
		// supported.
		updateCheckBoxes();
	}

	@Override
	void updateContent() {
	}

	@Override
	void updateInputs() {
		// Refreshing inputs only deactivates the selection field.
		variableSelection.deactivate();
	}

	@Override
	void updateOutputs() {
		// The order matters: the setter is applied against the old source, then setSource may
		// clear it. For example, when switching to a table value with Write ticked, setSetter
		// keeps true, setSource clears it, and updateCheckBoxes then hides and unticks the box.
		part.setGetter(readCheckBox.isSelected(), getUiContext());
		part.setSetter(writeCheckBox.isSelected(), getUiContext());
		part.setSource(getUiContext(), (JavaVariableSource)sectionModel.get("key_Variable"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateOutputs();
		updateCheckBoxes();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// if the user changes the property element being referenced
		updateOutputs();
		// changing the source will activate or deactivate the setter
		updateCheckBoxes();
	}

	private void updateCheckBoxes() {
		// The write box is hidden, not disabled, when the source can't take a setter.
		writeCheckBox.setVisible(part.isSetterSupported());
		writeCheckBox.setSelected(part.isSetter());
		readCheckBox.setSelected(part.isGetter());
	}

	private void buildLayout() {
		getTopPanel().add(0, 0, LNLabel.createCaption((Data)UIText.DE("Variable:")), FormAlignment.LABEL_WEST);
		getTopPanel().add(1, 0, variableSelection);
		getTopPanel().add(1, 1, readCheckBox);
		getTopPanel().add(1, 2, writeCheckBox);
		getTopPanel().setVerticalGapBefore(writeCheckBox, FormGap.MINOR_GAP);

		readCheckBox.addActionListener(this);
		writeCheckBox.addActionListener(this);
	}

	/**
	 * Minimal section model that holds only the "key_Variable" value; any other key throws
	 * IllegalArgumentException in both set and get.
	 */
	private static class VariableSectionModel extends AbstractPanelModel implements DOMDPSectionModel {
		private static final String VARIABLE_KEY = "key_Variable";
		private final AbstractDOMNode node;
		private Object value;

		private VariableSectionModel(AbstractDOMNode node) {
			this.node = node;
		}

		@Override
		public void set(String key, Object value) {
			if (VARIABLE_KEY.equals(key)) {
				this.value = value;
				// Every set fires a change, which reaches the panel's propertyChange once the
				// panel has registered.
				firePropertyChange(key);
			}
			else {
				throw new IllegalArgumentException(String.format("Unknown property %s", key));
			}
		}

		@Override
		public Object get(String key) {
			if (VARIABLE_KEY.equals(key)) {
				return value;
			}
			else {
				throw new IllegalArgumentException(String.format("Unknown property %s", key));
			}
		}

		@Override
		public AbstractDOMNode getCurrentNode() {
			return node;
		}
	}
}
