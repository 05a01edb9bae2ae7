/*
 * Taxonomy node that keeps a per-language "sum name" inside its attribute map, under the key
 * "keySumName" and indexed by language id. getSumName reads the entry for the root's selected
 * language. The nested edit controller base registers two operations: one that replaces the whole
 * attribute map, and one that reads or writes the sum name for a single language.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_util.StringUtil;
import ln.xml.LNElement;

public abstract class AbstractSumNameHolder extends AbstractLNTaxNode {

	AbstractSumNameHolder() {
		super();
	}

	AbstractSumNameHolder(DOMImportExportHandler domIEHandler, LNElement lnElement) {
		super(domIEHandler, lnElement);
	}
	
	public String getSumName() {
		// The language comes from the node's own root, so the method needs the node to be attached
		// to a root.
		String selectedLanguageId = ((AbstractDOMRootNode) getDOMRootNode()).getSelectedLanguage().getID();
		Map<String, String> sumNameMap = getAttributeMap().get("keySumName");
		// A missing map, a missing entry and an empty string all give null. For example, {"en":
		// ""} with language "en" returns null.
		if (sumNameMap != null && !StringUtil.isEmpty(sumNameMap.get(selectedLanguageId))) {
			return sumNameMap.get(selectedLanguageId);
		} else {
			return null;
		}
	}

	/**
	 * Every subclass controller built on this base gets both sum-name keys registered in its
	 * constructor.
	 */
	abstract static class SumNameEditController<T extends AbstractSumNameHolder> extends DefaultLNTaxEditController<T> {

		private static final long serialVersionUID = 998594236635160964L;

		SumNameEditController(T aNode) {
			super(aNode);
			registerEditControllerOperation("keySumAttributeMap", SumAttributeMapOperation.INSTANCE);
			registerEditControllerOperation("keySumElementName", SumElementNameOperation.INSTANCE);
		}
	}
	
	private static class SumElementNameOperation implements AbstractDOMEditController.EditControllerOperation<AbstractSumNameHolder, String>
	{
		private static final long serialVersionUID = -3913331371469065654L;

		private static final SumElementNameOperation INSTANCE = new SumElementNameOperation();

		@Override
		public List<String> setValue(final DOMUIContext context, final String key, final AbstractSumNameHolder aNode, final String value) {
			// With a UI context, the language is taken from the root of the context's current
			// section; without one, it is taken from the node's own root.
			AbstractDOMRootNode domRoot = context != null 
					? context.getCurrentDOMSection().getCurrentDOMRoot() 
							: aNode.getDOMRootNode();
			// Only the entry for that one language is written; entries for the other languages in
			// the "keySumName" map are left as they are.
			aNode.addAttributeMapValue(context, "keySumName", domRoot.getSelectedLanguage().getID(), value);	
			
			return Collections.singletonList("keySumElementName");
		}

		@Override
		public String getValue(final DOMUIContext context, final String key, final AbstractSumNameHolder aNode) {
			return aNode.getSumName();
		}

		@Override
		public boolean isForcedProperty(final AbstractSumNameHolder aNode, final String key) {
			return false;
		}

	}
	
	private static class SumAttributeMapOperation implements AbstractDOMEditController.EditControllerOperation<AbstractSumNameHolder, Map<String, Map<String, String>>>
	{
		private static final long serialVersionUID = -5367782903042095725L;

		private static final SumAttributeMapOperation INSTANCE = new SumAttributeMapOperation();

		@Override
		public List<String> setValue(final DOMUIContext context, final String key, final AbstractSumNameHolder aNode, final Map<String, Map<String, String>> value) 
		{
			// The whole attribute map is replaced at once, not merged entry by entry.
			aNode.setAttributeMap(context, value);
			
			return Collections.singletonList("keySumAttributeMap");
		}

		@Override
		public Map<String, Map<String, String>> getValue(final DOMUIContext context, final String key, final AbstractSumNameHolder aNode) 
		{
			return aNode.getAttributeMap();
		}
		
		@Override
		public boolean isForcedProperty(final AbstractSumNameHolder aNode, final String key) 
		{
			return false;
		}
	}	
}
