/*
 * Implements Listener with no members of its own, for places that require a Listener.
 */
package app.adapters2;

import app.listeners.Listener;

public class EmptyListener implements Listener {

}
