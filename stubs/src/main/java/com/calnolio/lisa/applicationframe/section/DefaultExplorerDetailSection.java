package com.calnolio.lisa.applicationframe.section;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection}.
 * <p>
 * A section of the application (an {@link InnerFormPanel}): an explorer and a detail panel. Its content is made the first time it is
 * selected ({@link #createContent()}); the detail panel shows it under the section's title.
 */
public class DefaultExplorerDetailSection extends InnerFormPanel {

	private static final long serialVersionUID = 1L;

	private final transient SectionClass sectionClass;
	private final JComponent content;
	private DetailPanel detailPanel;

	/** A section whose detail panel shows {@code content}. */
	public DefaultExplorerDetailSection(SectionClass sectionClass, JComponent content) {
		super(new BorderLayout());
		this.sectionClass = sectionClass;
		this.content = content;
	}

	/** A section whose content subclasses give by {@link #createContent()}. */
	protected DefaultExplorerDetailSection(SectionClass sectionClass) {
		this(sectionClass, null);
	}

	public SectionClass getSectionClass() {
		return sectionClass;
	}

	/** @return the key of the section: its section class's id */
	public String getKey() {
		return sectionClass == null ? getClass().getName() : sectionClass.getID();
	}

	/** @return what the detail panel shows; subclasses without content of their own give it here */
	protected JComponent createContent() {
		return content;
	}

	/** Called when the section becomes the current one: makes and shows the detail panel if there is none yet. */
	public void selected() {
		if (detailPanel == null) {
			add(getDetailPanel(), BorderLayout.CENTER);
			revalidate();
		}
	}

	/** @return the detail panel of the section */
	public DetailPanel getDetailPanel() {
		if (detailPanel == null) {
			detailPanel = new DetailPanel(sectionClass == null ? null : sectionClass.getName(), createContent());
		}
		return detailPanel;
	}

	/** @return the controller that moves this section to navigation points, or null when it can't be navigated */
	public AbstractNavigationController getNavigationController() {
		return null;
	}
}
