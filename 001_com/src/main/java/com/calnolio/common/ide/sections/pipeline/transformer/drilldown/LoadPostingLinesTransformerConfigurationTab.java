/*
 * Shows one output-to-input mapping table for a transformer's posting line columns, stored in the
 * section model under loadPostingLinesTransformerPostingLineColumns. The mapping model and the
 * panel share that key. activate and deactivate only switch the mapping model on and off. The
 * panel sits in a scroll pane, which is added to the tab as a single fillable row with an empty
 * label.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.drilldown;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.FixedOutputToInputMappingListEditorModel;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.OutputToInputMappingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import static com.calnolio.lisa.widgets.layout.FormAlignment.BOTH_FILL;

public class LoadPostingLinesTransformerConfigurationTab extends AbstractIDEDetailPanelTab
{
	public static final TabMetaInfo TAB_META_INFO = LoadPostingLinesTransformerConfigurationTab::new;

	private final OutputToInputMappingPanel mappingPanel;
	private final FixedOutputToInputMappingListEditorModel mappingModel;

	public LoadPostingLinesTransformerConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model, UIText.DE("Konfiguration"));

		// Uses the same key as the panel below; both must name the same model entry.
		mappingModel = new FixedOutputToInputMappingListEditorModel(ideContext, model,"loadPostingLinesTransformerPostingLineColumns");
		mappingPanel = new OutputToInputMappingPanel(ideContext, model, mappingModel,"loadPostingLinesTransformerPostingLineColumns", false,
				OutputToInputMappingPanel.HeaderOrientation.NONE)
		{
			// Returns the empty Text.NIL instead of the panel's default headline.
			@Override
			protected Data getHeadline()
			{
				return Text.NIL;
			}
		};

		buildLayout();
	}

	@Override
	public void activate()
	{
		mappingModel.activate();
	}

	@Override
	public void deactivate()
	{
		mappingModel.deactivate();
	}

	private void buildLayout()
	{

		final InnerFormPanel contentPanel = new InnerFormPanel();
		final FormLayout formLayout = FormLayout.createEmbeddedDefault(contentPanel);

		formLayout.add(0, 0, mappingPanel, BOTH_FILL);

		// Column 0 and row 0 take all spare space, so the mapping table grows with the tab.
		formLayout.addColumnToFillIfSpaceAvailable(0);
		formLayout.addRowToFillIfSpaceAvailable(0);

		LNScrollPane scrollPane = LNScrollPane.create(contentPanel);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		// Added as a fillable row with the empty Text.NIL label, rather than by grid position as
		// the sibling tabs do.
		addFillableRow(Text.NIL, scrollPane, BOTH_FILL);
	}


}
