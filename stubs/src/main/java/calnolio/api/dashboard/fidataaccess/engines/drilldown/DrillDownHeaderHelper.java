package calnolio.api.dashboard.fidataaccess.engines.drilldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.DrillDownHeaderHelper}:
 * collects the header properties of a posting a drill-down shows: days, texts and hyperlinks to the scanned document
 * (when the viewer supports the document management system), each at its column index.
 */
public class DrillDownHeaderHelper {
	/** Stand-in helper (no framework counterpart known): a collected header property. */
	public record HeaderProperty(Data name, Object value, int columnIndex, UIText hyperlinkToolTip, String technicalDMSCode) {
		/** {@code true} for a hyperlink to a document. */
		public boolean isHyperlink() {
			return hyperlinkToolTip != null;
		}
	}

	private final boolean dmsDrillDownSupported;
	private final List<HeaderProperty> properties = new ArrayList<>();

	/**
	 * @param dmsDrillDownSupported {@code true} when the viewer can open documents of the document management system
	 */
	public DrillDownHeaderHelper(boolean dmsDrillDownSupported) {
		this.dmsDrillDownSupported = dmsDrillDownSupported;
	}

	public boolean supportsDMSDrillDown() {
		return dmsDrillDownSupported;
	}

	public void addDayProperty(Data name, ln.source.api.Date day, int columnIndex) {
		properties.add(new HeaderProperty(name, day, columnIndex, null, null));
	}

	public void addStringProperty(Data name, String value, int columnIndex) {
		properties.add(new HeaderProperty(name, value, columnIndex, null, null));
	}

	/** A hyperlink to the document with the code. */
	public void addHyperlinkProperty(Data name, UIText toolTip, String dmsCode, int columnIndex) {
		properties.add(new HeaderProperty(name, dmsCode, columnIndex, toolTip, null));
	}

	/** A hyperlink showing the code, opening the document by its technical code. */
	public void addHyperlinkProperty(Data name, UIText toolTip, String dmsCode, String technicalDMSCode, int columnIndex) {
		properties.add(new HeaderProperty(name, dmsCode, columnIndex, toolTip, technicalDMSCode));
	}

	/** The properties, in the order they were added. */
	public List<HeaderProperty> getProperties() {
		return Collections.unmodifiableList(properties);
	}
}
