/*
 * Setup steps with no stored codes, so only name and declaration order identify them.
 */
package app.data.type

enum class SetupStep { USER_TYPE, HAS_SUBSCRIPTION, HAS_AIRBNB_TOKEN, PROPERTY, GUEST_RESERVATION, CALL_PROPERTY, CALL_Z_WAVE_HUB, CALL_GUEST_ACTIVATION, COMPLETE_HOST, COMPLETE_GUEST }
