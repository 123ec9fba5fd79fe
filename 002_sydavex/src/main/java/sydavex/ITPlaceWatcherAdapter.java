/*
 * Relays place callbacks to a single ITPlaceWatcher: each override calls the watcher method of the
 * same name with the same event, and the adapter keeps no state beyond the watcher reference.
 * Place events (entered, left, failed entry, section added) and member events (failed sends and
 * attribute changes or failures) are both passed through this way.
 */
package sydavex;

import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMemberEvent;

/*
	Forwards place events to the owning ITPlaceWatcher.
*/
class ITPlaceWatcherAdapter extends PlaceAdapter {
	/**
	 * Every callback passes the event unchanged to this watcher. Events not overridden here are
	 * handled by PlaceAdapter.
	 */
	private final ITPlaceWatcher watcher;

	ITPlaceWatcherAdapter(ITPlaceWatcher watcher) {
		// watcher must not be null, or every callback throws NullPointerException.
		this.watcher = watcher;
	}

	/**
	 * The call is direct, so the watcher's handling runs on the thread that delivers the event,
	 * and any exception it throws goes back to that caller.
	 */
	public void entered(PlaceEvent placeevent) {
		this.watcher.entered(placeevent);
	}

	public void enterFailed(PlaceEvent placeevent) {
		this.watcher.enterFailed(placeevent);
	}

	public void left(PlaceEvent placeevent) {
		this.watcher.left(placeevent);
	}

	public void sectionAdded(PlaceEvent placeevent) {
		this.watcher.sectionAdded(placeevent);
	}

	public void sendFailed(PlaceMemberEvent placememberevent) {
		this.watcher.sendFailed(placememberevent);
	}

	public void attributeChanged(PlaceMemberEvent placememberevent) {
		this.watcher.attributeChanged(placememberevent);
	}

	public void attributeRemoved(PlaceMemberEvent placememberevent) {
		this.watcher.attributeRemoved(placememberevent);
	}

	public void changeAttributeFailed(PlaceMemberEvent placememberevent) {
		this.watcher.changeAttributeFailed(placememberevent);
	}

	public void removeAttributeFailed(PlaceMemberEvent placememberevent) {
		this.watcher.removeAttributeFailed(placememberevent);
	}
}
