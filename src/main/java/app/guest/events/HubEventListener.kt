/*
 * Receives a HubEventFlag together with an optional event payload.
 */
package app.guest.events

interface HubEventListener {
  fun onEvent(flag: HubEventFlag, any: Any?)
}
