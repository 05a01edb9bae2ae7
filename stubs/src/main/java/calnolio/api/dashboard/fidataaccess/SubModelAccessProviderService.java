package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService}. */
public class SubModelAccessProviderService {

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService.FIDataSubModelAccess}. */
	public interface FIDataSubModelAccess {
	}
}
