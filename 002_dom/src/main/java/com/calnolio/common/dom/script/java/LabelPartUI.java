/*
 * Edits which variable a label part reads, using a caption and a tree selection field. The
 * constructor seeds a private one-property model with the part's node source. It then builds the
 * field over the variable folders of the current root and registers itself as a listener on that
 * property. propertyChange and actionPerformed both run updateOutputs, which writes the model's
 * value back to the part as a JavaVariableSource. The nested model accepts only its single key and
 * keeps the node that was selected when the panel was built.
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
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

public final class LabelPartUI extends AbstractPartPanel implements ActionListener, PropertyChangeListener
{
	private final DOMDPSectionModel model;
	private final DOMTreeSelectionField selectionField;
	private final LabelPart part;

	public LabelPartUI(DOMUIContext uiContext, LabelPart part)
	{
		super(uiContext, part);
		this.part = part;

		// The cast requires the current DOM root to be an AbstractUIRootNode, and its variable
		// folders are what the selection field offers.
		AbstractUIRootNode rootNode = (AbstractUIRootNode) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
		assert rootNode != null;
		model = new LabelPropertyModel(uiContext.getCurrentDOMSection().getSelectedDOMNode());
		// The model is seeded before the listener is registered, so loading the current source
		// does not write it straight back to the part.
		model.set("key_LabelAccess", part.getNodeSource());
		selectionField = new DOMTreeSelectionField(model, "key_LabelAccess", new VariableValidator(model), rootNode.getVariableRootFolderElements());
		model.getPropertyChangeFacade().addPropertyChangeListener("key_LabelAccess", this);
		initLayout();
	}

	@Override
	void updateContent()
	{
	}

	@Override
	void updateInputs()
	{
		selectionField.deactivate();
	}

	@Override
	void updateOutputs()
	{
		part.setVariable(getUiContext(), (JavaVariableSource) model.get("key_LabelAccess"));
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		updateOutputs();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		updateOutputs();
	}

	private void initLayout()
	{
		getTopPanel().add(0, 0, LNLabel.createCaption(UIText.DE("Variable:")), FormAlignment.LABEL_WEST);
		getTopPanel().add(1, 0, selectionField);
	}

	/**
	 * Holds one value under one key. set and get throw IllegalArgumentException for any other
	 * name, so callers must use the same key string as KEY_NAME.
	 */
	private static final class LabelPropertyModel extends AbstractPanelModel implements DOMDPSectionModel
	{
		private final AbstractDOMNode node;
		private static final String KEY_NAME = "key_LabelAccess";

		private Object value;

		private LabelPropertyModel(AbstractDOMNode node)
		{
			this.node = node;
		}

		@Override
		public void set(String propertyName, Object value)
		{
			if (!KEY_NAME.equals(propertyName))
			{
				throw new IllegalArgumentException(String.format("Unknown property %s", propertyName));
			}
			// The value is stored before the change is fired, so a listener that calls get sees
			// the new value.
			this.value = value;
			firePropertyChange(propertyName);
		}

		@Override
		public Object get(String propertyName)
		{
			if (!KEY_NAME.equals(propertyName))
			{
				throw new IllegalArgumentException(String.format("Unknown property %s", propertyName));
			}
			return value;
		}

		@Override
		public AbstractDOMNode getCurrentNode()
		{
			return node;
		}
	}
}
