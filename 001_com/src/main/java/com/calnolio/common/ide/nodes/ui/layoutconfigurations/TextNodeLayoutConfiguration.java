/*
 * Layout configuration of a text element that combines the base layout settings with one
 * TextConfiguration, stored under the three key constants below. Getters and setters forward to
 * that delegate. Each lifecycle hook, namely persisting, node kill, key change, validation and
 * translation export and import, runs the base behaviour first and then the delegate's. Both
 * therefore share one property map and one validation result.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.IDETextNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;

import org.jetbrains.annotations.NotNull;

public final class TextNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType, IDETextNode> implements calnolio.api.dashboard.configuration.TextConfiguration
{
	/**
	 * Property-map keys under which the delegate stores the selected type, the individual text and
	 * the field reference.
	 */
	public static final String TEXT_TYPE = "keyTextType";
	public static final String INDIVIDUAL_TEXT = "keyIndividualText";
	public static final String TEXT_REFERENCE = "keyTextReference";

	private final TextConfiguration textConfiguration;


	/**
	 * Creates a new TextLayoutConfiguration with default values.
	 * @param ownerNode the owning node which must not be null
	 */
	public TextNodeLayoutConfiguration(@NotNull IDETextNode ownerNode)
	{
		// The base receives NO_TEXT as its text type while the delegate starts with ELEMENT_NAME;
		// these are separate settings.
		super(ownerNode, calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType.HEADLINE, TextType.NO_TEXT, VerticalAlignment.FILL, HorizontalAlignment.FILL);

		// TEXT is the translation category used when the individual text is exported or imported.
		textConfiguration = new TextConfiguration(ownerNode, TranslationTextType.TEXT, TextType.ELEMENT_NAME,
			TEXT_TYPE, INDIVIDUAL_TEXT, TEXT_REFERENCE);
	}


	/**
	 * Creates a new TextLayoutConfiguration based on the loaded properties.
	 * @param ownerNode the owning node which must not be null
	 * @param importHandler a handler holding references by uuid to resolve while instantiating
	 * @param propertyMap a map containing the persistent properties required to instantiate a
	 *            text layout configuration.
	 */
	public TextNodeLayoutConfiguration(@NotNull IDETextNode ownerNode, ImportHandler importHandler, @NotNull Map<String, Data> propertyMap)
	{
		super(ownerNode, importHandler, propertyMap, calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType.class);

		// The delegate reads its values from the same property map the base constructor read.
		textConfiguration = new TextConfiguration(ownerNode, TranslationTextType.TEXT, importHandler, propertyMap,
			TEXT_TYPE, INDIVIDUAL_TEXT, TEXT_REFERENCE);
	}


	public TextType getSelectedTextType()
	{
		return textConfiguration.getSelectedTextType();
	}


	public UIText getIndividualText()
	{
		return textConfiguration.getIndividualText();
	}

	public IDEFieldNode getTextReference(NodeResolver nodeResolver)
	{
		return textConfiguration.getTextReference(nodeResolver);
	}


	@Override
	public final void fillPropertyMap(@NotNull Map<String, Data> propertyMap)
	{
		// Base properties are written first, then the delegate adds its three keys to the same
		// map.
		super.fillPropertyMap(propertyMap);
		textConfiguration.fillPropertiesMap(propertyMap);
	}


	@Override
	public TextTypeConfiguration getTextConfiguration()
	{
		return textConfiguration;
	}


	public void setSelectedTextType(IDEContext context, TextType textType)
	{
		// The owner is the node on which clearing actions are applied; the returned changed flag
		// is dropped.
		textConfiguration.setSelectedTextType(context, getOwner(), textType);
	}


	public void setIndividualText(UIText text)
	{
		// Replaces the text directly, without an undoable action.
		textConfiguration.setIndividualText(text);
	}


	public void setTextReference(IDEFieldNode textReference, NodeResolver nodeResolver, IDENodeListener listener)
	{
		// The listener is handed on to the reference.
		textConfiguration.setTextReference(textReference, nodeResolver, listener);
	}


	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
	{
		super.nodeKilled(context, killContext);
		// The delegate also receives the event, so a killed field node is removed from the text
		// reference.
		textConfiguration.nodeKilled(context, killContext);
	}


	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext)
	{
		super.nodeKeyChanged(context, changeContext);
		// The delegate also receives the event, so the text reference follows a renamed key.
		textConfiguration.nodeKeyChanged(context, changeContext);
	}


	@Override
	public void validate(@NotNull ValidationResult result, @NotNull NodeResolver nodeResolver)
	{
		super.validate(result, nodeResolver);
		// Errors from the delegate are prefixed with a fixed label.
		textConfiguration.validate(UIText.DE("Text:"), result);
	}


	@Override
	public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject translationExportObject)
	{
		super.fillTranslationExportObject(node, translationExportObject);
		// An individual text is added after the base's texts.
		textConfiguration.fillTranslationExportObject(node, translationExportObject);
	}


	@Override
	public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject)
	{
		super.updateTranslations(node, importObject);
		// An individual text is translated after the base's texts.
		textConfiguration.updateTranslations(node, importObject);
	}
}
