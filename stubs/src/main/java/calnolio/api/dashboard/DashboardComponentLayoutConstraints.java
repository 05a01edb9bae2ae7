package calnolio.api.dashboard;

import ln.base_data.num.Int16;
import ln.base_data.other.Bool;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardComponentLayoutConstraints}: how a dashboard component is sized and aligned in its container. */
public interface DashboardComponentLayoutConstraints {
	HorizontalAlignment getHorizontalAlignment();

	VerticalAlignment getVerticalAlignment();

	Bool isFixedPreferredWidthSet();

	Int16 getFixedPreferredWidth();

	Bool isFixedPreferredHeightSet();

	Int16 getFixedPreferredHeight();
}
