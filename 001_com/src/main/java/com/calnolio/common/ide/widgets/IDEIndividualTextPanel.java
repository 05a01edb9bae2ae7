/*
 * A panel that edits a text setting through a type selector bound to the model key. Depending on
 * the TextType stored under that key, it shows a data field for individual text, a reference
 * panel, or an optional read-only inheritance panel. Every widget is bound to the model through
 * the setter function, which lets a caller wrap each ModelAndKeySetter; the default returns it
 * unchanged. The property-change listener on the key and activate both call updateVisibility, so
 * at most one alternative is visible. The static factories wrap the panel into a row component.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.Activatable;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the ability to switch between a (source-text aware) {@link PanelDataField} (in case of {@link TextType#INDIVIDUAL}) and a {@link NodeReferencePanel} (in case of {@link
 * TextType#REFERENCE}).
 * <br/>
 * <br/>
 * The types of inheritance are available:
 * <ul>
 * <li>{@link #IDEIndividualTextPanel(IDEContext, PanelModel, String, String, String, TextType.TextTypeHandler)}, in case of no designation of a inheritance source</li>
 * <li>{@link #IDEIndividualTextPanel(IDEContext, PanelModel, String, String, String, String, NodeClassType, TextType.TextTypeHandler, ModelAndKeySetterFunction)}, in case of designation of a inheritance source</li>
 * </ul>
 */
public class IDEIndividualTextPanel extends InnerFormPanel implements Activatable
{
	/** The model. */
	private final PanelModel model;
	/** The key. */
	private final String key;
	/** The field to show the value in case of TextType.INDIVIDUAL */
	private final PanelDataField dataField;
	/** The combobox to select the layout text type */
	private final ListSelectionField typeSelector = new ListSelectionField();
	/** The reference pane */
	private final NodeReferencePanel referencePanel;
	/** A optional reference pane to the inheritance source */
	private NodeReferencePanel inheritPanel = null;

	/**
	 * Pass-through setter function, used by the short constructor and by the second factory.
	 */
	private static ModelAndKeySetterFunction defaultSetter = IDEIndividualTextPanel::identity;

	/**
	 * No inheritance key is given, so the INHERIT type has no panel to show; the offered text
	 * types come from the layout default handler.
	 */
	public static RowMainComponent createIndividualTextComponent(final IDEContext context, final PanelModel model, final String key, final String maybeIndividualText, final String maybeReferenceText)
	{
		final TextType.TextTypeHandler textTypeHandler = new TextType.LayoutTextTypeDefaultHandler();
		final IDEIndividualTextPanel panel = new IDEIndividualTextPanel(context, model, key, maybeIndividualText, maybeReferenceText, textTypeHandler);
		return new DefaultActivatableMainComponent<>(panel);
	}

	/**
	 * With an inheritance key and a parent class, a read-only reference panel to the inheritance
	 * source is added, bound with the default setter.
	 */
	public static RowMainComponent createIndividualTextComponent(final IDEContext context, final PanelModel model, final String key,
	                                                             final String maybeIndividualText, final String maybeReferenceText,
	                                                             final String inheritanceText, final NodeClassType parentClass, final TextType.TextTypeHandler textTypeHandler)
	{
		final IDEIndividualTextPanel panel = new IDEIndividualTextPanel(context, model, key, maybeIndividualText, maybeReferenceText, inheritanceText, parentClass, textTypeHandler, defaultSetter);
		return new DefaultActivatableMainComponent<>(panel);
	}

	public IDEIndividualTextPanel(final IDEContext context, final PanelModel model, final String key, final String maybeIndividualText, final String maybeReferenceText,
	                              final TextType.TextTypeHandler textTypeHandler)
	{
		this(context, model, key, maybeIndividualText, maybeReferenceText, null, null, textTypeHandler, defaultSetter);
	}

	public IDEIndividualTextPanel(final IDEContext context, final PanelModel model, final String key,
	                              final String maybeIndividualText, final String maybeReferenceText,
	                              final String inheritanceText, final NodeClassType parentClass,
	                              final TextType.TextTypeHandler textTypeHandler,
	                              @NotNull final ModelAndKeySetterFunction modelAndKeySetterFunction)
	{
		super();
		this.model = model;
		this.key = key;
		// Edits values of the UI text data type.
		dataField = new PanelDataField(context, UserDefinedDataType.valueOf((DataType) UIText.TYPE));
		// Created with null arguments and bound afterwards through the setter function.
		referencePanel = NodeReferencePanel.createPanel(context, null, null, NodeClassType.FIELD);
		if (inheritanceText != null)
		{
			// Already given model and key by its builder, then bound again through the setter
			// function, so a wrapping function applies to it as well.
			inheritPanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.READ_ONLY, parentClass)
					.modelAndKey(model, inheritanceText)
					.build(context);
			modelAndKeySetterFunction.apply(NodeReferencePanel::setModelAndKey).setModelAndKey(inheritPanel, model, inheritanceText);
		}

		modelAndKeySetterFunction.apply(NodeReferencePanel::setModelAndKey).setModelAndKey(referencePanel, model, maybeReferenceText);
		modelAndKeySetterFunction.apply(PanelDataField::setModelAndKey).setModelAndKey(dataField, model, maybeIndividualText);

		// The type selector edits the same key whose value decides which panel is visible; it is
		// bound through the setter function like the panels.
		final PanelComboBoxModel<TextType> comboModel = new PanelComboBoxModel<>();
		modelAndKeySetterFunction.<PanelComboBoxModel<TextType>>apply(PanelComboBoxModel::setModelAndKey).setModelAndKey(comboModel, model, this.key);
		// The offered types come from the handler and are set after the combo model is bound.
		comboModel.setItemList(textTypeHandler.getAvailableTextTypes());
		typeSelector.setModel(comboModel);

		buildLayout();

		// Each change of the key's value switches the visible alternative.
		model.getPropertyChangeFacade().addPropertyChangeListener(this.key, (e) -> updateVisibility());
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ln.ui_node.Activatable#activate()
	 */
	@Override
	public void activate()
	{
		// Refreshes visibility from the current value, because the listener only reacts to later
		// changes.
		updateVisibility();
		typeSelector.activate();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ln.ui_node.Activatable#deactivate()
	 */
	@Override
	public void deactivate()
	{
		// Only the selector is deactivated; the property-change listener stays registered, so
		// visibility still follows the key.
		typeSelector.deactivate();
	}

	protected final void updateVisibility()
	{
		// Example: REFERENCE shows only referencePanel; a null or unrecognised value, or INHERIT
		// without an inheritance panel, hides every alternative.
		final TextType textType = (TextType) model.get(key);

		dataField.setVisible(textType == TextType.INDIVIDUAL);
		referencePanel.setVisible(textType == TextType.REFERENCE);
		if (inheritPanel != null)
			inheritPanel.setVisible(textType == TextType.INHERIT);
	}

	private void buildLayout()
	{
		final InnerFormPanel aPanel = new InnerFormPanel();
		final FormLayout aFormLayout = FormLayout.createEmbeddedDefault(aPanel);
		aFormLayout.add(0, 0, typeSelector);

		final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
		final InnerFormPanel panel = new InnerFormPanel();
		final FormLayout innerLayout = FormLayout.createEmbeddedDefault(panel);
		innerLayout.add(0, 0, aPanel, FormLayout.NORTHWEST);
		// All alternatives share grid cell (1,0) and rely on visibility to show one at a time.
		innerLayout.add(1, 0, dataField, FormAlignment.WEST);
		innerLayout.add(1, 0, referencePanel, FormAlignment.NORTH_FILL);
		if (inheritPanel != null)
			innerLayout.add(1, 0, inheritPanel, FormAlignment.NORTHWEST);
		innerLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		// Column 1 takes spare width, so the visible alternative can grow.
		innerLayout.addColumnToFillIfSpaceAvailable(1);
		innerLayout.addRowToFillIfSpaceAvailable(0);

		formLayout.add(0, 0, panel, FormAlignment.HORIZONTAL_FILL);
		formLayout.addColumnToFillIfSpaceAvailable(0);
	}

	/**
	 * Default setter function: it hands back the setter unchanged, so binding goes straight to the
	 * widget.
	 */
	private static <T> LateModelBinder.ModelAndKeySetter<T, PanelModel> identity(@NotNull final LateModelBinder.ModelAndKeySetter<T, PanelModel> t)
	{
		return t;
	}

	/**
	 * The method is generic per call, so one function can wrap setters of different widget types,
	 * as the constructor does for the reference panels, the data field and the combo model.
	 */
	@FunctionalInterface
	public interface ModelAndKeySetterFunction
	{
		<T> LateModelBinder.ModelAndKeySetter<T, PanelModel> apply(@NotNull final LateModelBinder.ModelAndKeySetter<T, PanelModel> t);
	}
}
