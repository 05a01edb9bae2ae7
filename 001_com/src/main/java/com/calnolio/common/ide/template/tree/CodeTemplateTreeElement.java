/*
 * Code template node: keeps a source-code text alongside the shared template fields, loads it from
 * a property map or an XML element, and writes it back through the base class's fill-in hooks and
 * panel model. Its panel setter lets setProperty change the source and notify the root.
 */
package com.calnolio.common.ide.template.tree;

import com.calnolio.common.ide.template.CodeTemplate;
import com.calnolio.common.ide.util.PropertyObject;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Subclass of the {@link AbstractTemplateTreeElement} representing a code template.
 */
public class CodeTemplateTreeElement extends AbstractTemplateTreeElement implements CodeTemplate {
	/**
	 * Property constant for accessing the source code contained in this element.
	 */
	public static final String PROPERTY_SOURCE_CODE = "propertySourceCode";

	/** Setter registration for panel models **/
	static {
		// Registers under PROPERTY_SOURCE_CODE in the shared registry when this class is
		// initialized; the setter only acts on elements of this class.
		addSetters(
				new PanelPropertySetter<>(
						CodeTemplateTreeElement.class,
						PROPERTY_SOURCE_CODE,
						CodeTemplateTreeElement::getSourceCode,
						CodeTemplateTreeElement::setSourceCode)
		);
	}
	
	/**
	 * Starts as NIL so the type-only constructor yields empty source rather than null.
	 */
	private @NotNull VarChar sourceCode = VarChar.NIL;

	public CodeTemplateTreeElement() {
		super(AbstractTemplateTreeElement.Type.CODE);
	}

	public CodeTemplateTreeElement(final Map<String, Object> prop) {
		super(prop);
		// A map without the key, such as one built by another element type, leaves the source at
		// NIL.
		sourceCode = PropertyObject.getOrDefault(prop, PROPERTY_SOURCE_CODE, VarChar.NIL);
	}

	CodeTemplateTreeElement(final LNElement element, final String version) {
		super(element, version);
		sourceCode = PropertyXML.getData(VarChar.TYPE, element, PROPERTY_SOURCE_CODE);
	}

	/**
	 * @return the template source code
	 */
	@Override
	@NotNull
	public VarChar getSourceCode() {
		return sourceCode;
	}

	/** Sets the template source code */
	public void setSourceCode(@NotNull final VarChar sourceCode) {
		this.sourceCode = sourceCode;
	}
	
	@Override
	@NotNull
	public Identifier getIdentifier() {
		// Derived from the current name on each call, so a later setName changes the identifier.
		return Identifier.valueOf(getName().stringValue());
	}
	
	@Override
	public void fillInAdditionalProperties(final Map<String, Object> map) {
		// Uses the same key the map constructor reads, so copy(), which goes through
		// getProperties, carries the source over.
		map.put(PROPERTY_SOURCE_CODE, sourceCode);
	}

	@Override
	protected void fillInAdditionalElement(final LNElement elem) {
		PropertyXML.setData(elem, PROPERTY_SOURCE_CODE, sourceCode);
	}

	@Override
	public void valueToModel(@NotNull final PanelModel model) {
		super.valueToModel(model);
		// The shared fields are set first, then the source under its own key.
		model.set(PROPERTY_SOURCE_CODE, sourceCode);
	}

}
