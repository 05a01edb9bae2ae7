/*
 * Maps each kind of stage action to its configuration class. Each kind has one factory that builds
 * a fresh configuration and one that reads a stored XML element through the import handler. NONE
 * builds a DefaultActionConfiguration, NAVIGATION a StageActionConfiguration and SHOW_SCENE a
 * PerformSceneConfiguration.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.xml.LNElement;

public enum StageActionType {
	NONE {
		@Override
		public ActionConfiguration createActionConfiguration() {
			return new DefaultActionConfiguration();
		}

		@Override
		public ActionConfiguration createActionConfiguration(DOMImportExportHandler domImportExportHandler, LNElement element) {
			return new DefaultActionConfiguration(domImportExportHandler, element);
		}

	},
	NAVIGATION {
		@Override
		public ActionConfiguration createActionConfiguration() {
			return new StageActionConfiguration();
		}

		@Override
		public ActionConfiguration createActionConfiguration(DOMImportExportHandler domImportExportHandler, LNElement element) {
			return new StageActionConfiguration(domImportExportHandler, element);
		}
	},
	SHOW_SCENE {
		@Override
		public ActionConfiguration createActionConfiguration() {
			return new PerformSceneConfiguration();
		}

		@Override
		public ActionConfiguration createActionConfiguration(DOMImportExportHandler domImportExportHandler, LNElement element) {
			return new PerformSceneConfiguration(domImportExportHandler, element);
		}
	};

	/**
	 * Both factories are abstract, so every new constant must implement both of them.
	 */
	public abstract ActionConfiguration createActionConfiguration();

	public abstract ActionConfiguration createActionConfiguration(DOMImportExportHandler domImportExportHandler, LNElement element);
}
