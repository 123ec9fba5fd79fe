/* Stand-in for the Sametime Java toolkit (which no registry serves): the community service came or went. */
package com.lotus.sametime.community;

public class ServiceEvent {
}
