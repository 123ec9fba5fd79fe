/* Stand-in for the Sametime Java toolkit (which no registry serves): told when the community service comes or goes. */
package com.lotus.sametime.community;

public interface ServiceListener {
	void serviceAvailable(ServiceEvent event);

	void serviceUnavailable(ServiceEvent event);
}
