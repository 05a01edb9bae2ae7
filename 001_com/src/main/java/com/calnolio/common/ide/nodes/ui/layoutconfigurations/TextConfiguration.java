/*
 * Holds the text settings of a layout element: the selected text type, an individual text and a
 * reference to a field node. Each is stored under a property key that the owner supplies. An
 * instance is built from initial values or from a persisted property map and writes itself back
 * through fillPropertiesMap. It observes node events, so the field reference is cleared when its
 * node is killed and rewritten when that node's key changes. Changing the text type clears the
 * value tied to the old type through property-change actions, and only individual texts take part
 * in translation export and import.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextConfiguration implements TextTypeConfiguration, IDENodeObserver
{
	/**
	 * The owning node, on which property-change and key-update actions are applied.
	 */
	private final AbstractIDENode node;
	/**
	 * Field node whose value is shown when the text type is REFERENCE; it may be unset.
	 */
	private final NodeReference<IDEFieldNode> textReference;
	private final TranslationTextType translationTextType;

	private TextType selectedTextType;
	private UIText individualText = UIText.NIL;
	/**
	 * Keys under which the three values are stored in the property map and named in
	 * property-change actions; the owner chooses them.
	 */
	private final String textTypeKey;
	private final String individualTextKey;
	private final String textReferenceKey;


	public TextConfiguration(AbstractIDENode ownerNode, TranslationTextType translationTextType, TextType initialTextType,
							 String textTypeKey, String individualTextKey, String textReferenceKey)
	{
		node = ownerNode;
		textReference = new NodeReference<>(ownerNode);
		this.translationTextType = translationTextType;
		// The individual text stays NIL here; only the loading constructor reads a stored one.
		selectedTextType = initialTextType;
		this.textTypeKey = textTypeKey;
		this.individualTextKey = individualTextKey;
		this.textReferenceKey = textReferenceKey;
	}


	public TextConfiguration(AbstractIDENode ownerNode, TranslationTextType translationTextType, ImportHandler importHandler, Map<String, Data> propertyMap,
							 String textTypeKey, String individualTextKey, String textReferenceKey)
	{
		node = ownerNode;
		TextType.TextTypeHandler typeHandler = new TextType.LayoutTextTypeDefaultHandler();
		this.translationTextType = translationTextType;

		textReference = new NodeReference<>(ownerNode);
		// Restores the reference from the UUID stored under textReferenceKey and registers the
		// owner as listener, so the owner must implement IDENodeListener or the cast fails.
		textReference.initByUUID(importHandler, propertyMap, textReferenceKey, (IDENodeListener) ownerNode);

		Text textTypeText = AbstractIDENode.loadProperty(Text.TYPE, propertyMap, textTypeKey);
		// A NIL stored type falls back to the layout default handler's type rather than to an
		// initial type.
		selectedTextType = textTypeText.isNIL() ? typeHandler.getDefaultType() : TextType.readValue(textTypeText);
		individualText = AbstractIDENode.loadProperty(UIText.TYPE, propertyMap, individualTextKey);
		this.textTypeKey = textTypeKey;
		this.individualTextKey = individualTextKey;
		this.textReferenceKey = textReferenceKey;
	}


	@Override
	public TextType getSelectedTextType()
	{
		return selectedTextType;
	}


	@Override
	public UIText getIndividualText()
	{
		return individualText;
	}


	@Override
	public DashboardDataKey getTextReferenceKey()
	{
		// The key is built from the reference on each call, so it follows later changes of the
		// reference.
		return textReference.createDashboardDataKey();
	}


	public void validate(@NotNull UIText ownerIdentifier, ValidationResult result)
	{
		// Only the REFERENCE type needs a target; an unset reference then adds an error whose text
		// puts the owner identifier before a hint.
		if (selectedTextType == TextType.REFERENCE && !textReference.isSet())
			result.error((IDEMessage) formatter -> UIText.textGlobal("%1 %2").param("%1", ownerIdentifier)
				.param("%2", UIText.DE("Bitte w\u00e4hlen Sie ein Feld!")).build());
	}


	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
	{
		// Clears the reference through a property-change action joined to the current action when
		// the killed node is its target.
		if (textReference.pointsToNode(killContext.getDashboardDataKey()))
			PropertyChangeAction.executeWithCurrentAction(context, node, textReferenceKey, null);
	}


	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext)
	{
		// When the referenced node's key changes, an update action rewrites the stored key; it
		// runs now and is undone after the current action, and the assert checks it targets this
		// owner.
		if (textReference.pointsToNode(changeContext.getOldNodeKey()))
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new NodeKeyUpdateAction(node, (t, r, c) -> {assert t.equals(node); textReference.updateNodeKey(r, c);}, changeContext));
	}


	/**
	 * Other changes to observed nodes need no reaction.
	 */
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent evt)
	{
	}


	public void fillPropertiesMap(Map<String, Data> propertyMap)
	{
		// The type is stored as its enum constant name.
		propertyMap.put(textTypeKey, Text.valueOf(selectedTextType.name()));
		propertyMap.put(individualTextKey, individualText);
		textReference.fillPropertiesMap(textReferenceKey, propertyMap);
	}


	public boolean setSelectedTextType(IDEContext context, IDENode node, TextType textType)
	{
		// The new type is set before any clearing. If the old type was REFERENCE with a set
		// reference, or INDIVIDUAL with a non-NIL text, that value is cleared through an action on
		// the node passed in. Switching from INDIVIDUAL with text to ELEMENT_NAME clears the text
		// to NIL and returns true; setting the same type again returns false.
		TextType oldTextType = selectedTextType;
		selectedTextType = textType;
		boolean changed = oldTextType != textType;
		if (changed)
		{
			if (oldTextType == TextType.REFERENCE && textReference.isSet())
				PropertyChangeAction.executeWithCurrentAction(context, node, textReferenceKey, null);
			else if (oldTextType == TextType.INDIVIDUAL && !individualText.isNIL())
				PropertyChangeAction.executeWithCurrentAction(context, node, individualTextKey, UIText.NIL);
		}
		return changed;
	}


	public void setIndividualText(UIText individualText)
	{
		// Replaces the text directly, without a property-change action.
		this.individualText = individualText;
	}


	@Nullable
	public IDEFieldNode getTextReference(NodeResolver nodeResolver)
	{
		return textReference.getNode(nodeResolver);
	}


	public void setTextReference(IDEFieldNode textReference, NodeResolver nodeResolver, IDENodeListener listener)
	{
		this.textReference.setNewNode(textReference, nodeResolver, listener);
	}


	public void updateTranslations(TranslatableIDENode userInterfaceNode, IDETranslationImportObject importObject)
	{
		// Only an INDIVIDUAL text is translated, since no other type uses the stored text.
		if (selectedTextType == TextType.INDIVIDUAL)
			importObject.translateText(userInterfaceNode, translationTextType, individualText, individualTextKey);
	}


	public void fillTranslationExportObject(TranslatableIDENode userInterfaceNode, IDETranslationExportObject exportObject)
	{
		// Texts of other types are left out of the export for the same reason.
		if (selectedTextType == TextType.INDIVIDUAL)
			exportObject.addText(userInterfaceNode, translationTextType, individualText);
	}
}
