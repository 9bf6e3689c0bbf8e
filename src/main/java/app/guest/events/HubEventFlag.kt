/*
 * Kinds of hub and device events delivered to a HubEventListener.
 */
package app.guest.events

enum class HubEventFlag {
  UPDATE,
  FRAGMENT_TOUCH,
  HUB_RENAME,
  HUB_REMOVE,
  DEVICE_RENAME_SUCCESS,
  DEVICE_RENAME_FAIL,
  DEVICE_REMOVE_SUCCESS,
  DEVICE_REMOVE_FAIL
}
