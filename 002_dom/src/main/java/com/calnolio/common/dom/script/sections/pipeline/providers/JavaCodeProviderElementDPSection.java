/*
 * Builds the detail panel for a provider defined by user Java code. In detail-panel mode it reads
 * the JavaCode stored under the model key "javaCode" and hands that same instance to a code editor
 * tab and a source viewer tab. It then adds an output tab built on OutputPanelProviderUserDefined
 * and a debug tab. Explicit indices 0 to 3 fix the tab order as editor, source viewer, output,
 * debug.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.java.JavaCodeEditorTab;
import com.calnolio.common.dom.script.sections.java.JavaCodeSourceViewerTab;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelProviderUserDefined;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JavaCodeProviderElementDPSection extends DefaultDOMDPSection
{
	/**
	 * Output tab whose single panel fills cell (0,0). Row 0 and column 0 absorb spare space so the
	 * panel grows with the tab.
	 */
	private static class JavaCodeOutputTab extends DOMDPSectionTab
	{
		private JavaCodeOutputTab(DOMDPSectionModel model, DOMUIContext context)
		{
			super(true);
			add(0, 0, new OutputPanelProviderUserDefined(model, context), FormAlignment.BOTH_FILL);
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}

		@NotNull
		@Override
		public Symbol getSymbol()
		{
			return Symbol.NIL;
		}

		@Override
		public Data getTabName()
		{
			return UIText.DE("Ausgabe");
		}

		@Override
		protected Data getTooltip()
		{
			return Text.NIL;
		}

		@Override
		protected void kill()
		{
		}
	}

	/**
	 * Construct a new detail panel section to configure and test a Java code
	 * provider.
	 */
	public JavaCodeProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options ... options)
	{
		super(context, model, HelpID.create("ScriptDesigner.JavaProvider"), mode, options);

		if (mode.isDPSection())
		{
			// The value under "javaCode" must be a JavaCode or null. Anything else throws
			// ClassCastException here, before any tab is inserted.
			JavaCode javaCode = (JavaCode)model.get("javaCode");
			insertTab(0, new JavaCodeEditorTab(context, model, javaCode));
			insertTab(1, new JavaCodeSourceViewerTab(context, model, javaCode));

			insertTab(2, new JavaCodeOutputTab(model, context));

			insertTab(3, new DebugTab(model));
		}
	}
}
