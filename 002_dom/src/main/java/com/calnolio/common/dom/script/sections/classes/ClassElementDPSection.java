/*
 * Builds the detail panel section for a class element, adding a Java code editor tab and a source
 * viewer tab in front of the default tabs when the view mode is a DP section.
 */
package com.calnolio.common.dom.script.sections.classes;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.java.JavaCodeEditorTab;
import com.calnolio.common.dom.script.sections.java.JavaCodeSourceViewerTab;
import com.calnolio.lisa.help.HelpID;

/**
 * <h1>ClassElementDPSection</h1>
 * {@link DOMDPSection} for {@link ClassElement}
 */
public class ClassElementDPSection extends DefaultDOMDPSection {

	/**
	 * Creates a ClassElementDPSection
	 * @param ctx {@link DOMUIContext}
	 * @param model {@link DOMDPSectionModel}
	 * @param viewMode {@link DOMGUIController.Mode}
	 * @param options {@link DOMGUIController.Options}
	 */
	public ClassElementDPSection(final DOMUIContext ctx, final DOMDPSectionModel model, final DOMGUIController.Mode viewMode,
			final DOMGUIController.Options... options) {
		super(ctx, model, HelpID.create("ScriptDesigner.Class"), viewMode, options);

		if (viewMode.isDPSection()) {
			// Both tabs share the JavaCode object stored under the model key "JavaCode".
			final JavaCode javaCode = (JavaCode) model.get("JavaCode");
			insertTab(0, new JavaCodeSourceViewerTab(ctx, model, javaCode));
			// Each insert goes to index 0, so the editor added last ends up first and the viewer
			// second, both ahead of the tabs from the superclass.
			insertTab(0, new JavaCodeEditorTab(ctx, model, javaCode));
		}
	}
}
