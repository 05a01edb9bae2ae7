/*
 * A base for pipeline transformer elements whose row transformer writes each input row to the
 * output unchanged and does nothing in init, flush and cleanup, so a pipeline that uses one keeps
 * its rows as they came. Its edit controller is made on the first request and then reused.
 */
package com.calnolio.summa.shared.parsers.lnscript.transformer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

/**
 * The common part of the host-side stand-ins for the host applications' pipeline transformers that
 * {@code PipelineElement} offers in its "CalnoLio" menu: the servers they load values into or from (FI data model,
 * report books) can't be had, so each one passes its input rows on unchanged. Its output equals its input; it is
 * saved and loaded with the pipeline entry's settings.
 */
public abstract class HostTransformerElement extends AbstractPipelineTransformerElement {

	private DOMEditController editController;

	protected HostTransformerElement() {
		super();
	}

	protected HostTransformerElement(DOMImportExportHandler importExportHandler, LNElement el) {
		super(importExportHandler, el);
	}

	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader scriptClassLoader) {
		return new DataRowTransformer(logger) {

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) {}

			@Override
			public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {
				output.writeDirectly(input);
			}

			@Override
			public void flush(OutputDataRow output) {}

			@Override
			public void cleanup(Throwable error) {}
		};
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	public DOMEditController getEditController() {
		if (this.editController == null) {
			this.editController = new TransformerElement.TransformerElementEditController<>(this);
		}
		return this.editController;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT);
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext context) {}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean compare, DOMGUIController.Mode displayMode,
			DOMGUIController.Options... options) {
		return new AbstractTransformerDPSection(context, sectionModel, null, displayMode, options) {};
	}
}
