/* Stand-in for the Sametime Java toolkit (which no registry serves): the places service came or went. */
package com.lotus.sametime.places;

public class PlacesServiceEvent {
}
