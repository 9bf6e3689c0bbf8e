package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log

import app.data.type.EventType
import app.data.type.RoomState
import app.ui.util.AppPreferences

import com.evsato.premo.sdk.api.model.guest.GuestModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

/*
 * Holds the shared in-memory cache and the database queries, saves and clears for properties,
 * guests, reservations, hubs, devices, dashboards and users.
 */
class CacheStore {
    /**
     * These fields live in the companion object, so one cache is shared by every caller in the
     * process.
     */
    companion object {
        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var weatherInfo: WeatherInfoModel? = null
        private var dbHelper: PremoDatabaseHelper? = null
        private var appContext: Context? = null

        private var properties = ArrayList<PropertyModel>()
        private var localInfoList = ArrayList<PropertyLocalInformationModel>()
        private var alertHistories = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistoryBackup = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistory = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningTypes = ArrayList<CleaningTypeModel>()
        private var propertyDashboards = ArrayList<PropertyDashboardModel>()
        private var guests = ArrayList<GuestModel>()
        private var currentGuestReservations = ArrayList<GuestReservationModel>()

        /**
         * If dbHelper is null, nothing is deleted and nothing is logged as an error.
         */
        fun clearUsers() {
            Log.d(TAG, "clearUserModel -> Size(After):" + users.size)
            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM User")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all user list - error : " + e.message)
            }

        }

        /**
         * Only the in-memory guest list is emptied. No database rows are touched.
         */
        fun clearGuests() {
            Log.d(TAG, "clearGuestModel -> Size(After):" + guests.size)
            guests.clear()
        }

        fun clearSubscriptions() {
            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM Subscription")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all user subscription - error : " + e.message)
            }

        }

        fun clearSmokeAlerts() {

            val db = dbHelper?.writableDatabase
            try {
                // The alert type is compared as a quoted text value, so only rows of exactly this
                // type are deleted. Other alert types stay.
                db?.execSQL("DELETE FROM AlertHistory WHERE alertType = '" + EventType.SMOKE_DETECTED_EMERGENCY.value + "'")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all smoke alert list - error : " + e.message)
            }

        }

        fun clearGuestSmokeAlerts() {

            val db = dbHelper?.writableDatabase
            try {
                // This deletes from the guest alert table, separately from the host table cleared
                // in clearSmokeAlerts.
                db?.execSQL("DELETE FROM GuestAlertHistory WHERE alertType = '" + EventType.SMOKE_DETECTED_EMERGENCY.value + "'")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all guest smoke alert list - error : " + e.message)
            }

        }

        fun clearGuestGasAlerts() {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM GuestAlertHistory WHERE alertType = '" + EventType.GAS_DETECTED_EMERGENCY.value + "'")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all guest gas alert list - error : " + e.message)
            }

        }

        fun clearZHubs() {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM ZHub")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all zHub list - error : " + e.message)
            }

        }

        fun isInitialized(context: Context): Boolean {
            return AppPreferences.getInstance(context).isAirbnbAccessTokenExpired()
        }

        fun setExpiredFlag(context: Context, expire: Boolean) {
            AppPreferences.getInstance(context).setAirbnbAccessTokenExpired(expire)
        }

        /**
         * The property may be absent. Local information is attached only when the property row is
         * found.
         */
        fun buildDashboard(propId: String): PropertyDashboardModel {
            val pdm = PropertyDashboardModel()
            pdm.propId = propId
            pdm.alertList = loadHostAlerts(propId)
            pdm.currentReservedGuest = queryCurrentGuestReservation(propId)
            pdm.nextReservedGuest = getNextGuestReservations(propId)
            pdm.deviceStatusList = loadDevices(propId)
            pdm.zHub = findZHubByPropId(propId)
            // The hub lookup must return a hub for every property, or the `!!` throws. An empty id
            // is treated as "no hub", and then the hub's device list and subscription are left as
            // they are.
            if (pdm.zHub!!.id.length > 0) {
                pdm.zHub!!.deviceList = getDevicesByHub(findZHubByPropId(propId)!!.id)
                pdm.zHub!!.subscription = loadSubscription(findZHubByPropId(propId)!!.id)
            }
            pdm.property = loadProperty(propId)
            if (pdm.property != null) pdm.property!!.locationInfoList = getLocalInfoList(propId)
            return pdm
        }

        /**
         * findZHubByPropId is called three times. The `!!` casts throw if no hub exists for the
         * property.
         */
        fun buildZHub(propId: String): ZHubModel {
            var zHub = ZHubModel()
            zHub = findZHubByPropId(propId)
            zHub.deviceList = getDevicesByHub(findZHubByPropId(propId)!!.id)
            zHub.subscription = loadSubscription(findZHubByPropId(propId)!!.id)
            return zHub
        }

        fun buildZHubs(): ArrayList<ZHubModel> {
            val list = ArrayList<ZHubModel>()
            val zHubs = getAllZHubs()
            // If getAllZHubs returns null, this throws. An empty list yields an empty result.
            for (zh in zHubs!!) {
                zh.deviceList = getDevicesByHub(zh.id)
                zh.subscription = loadSubscription(zh.id)
                list.add(zh)
            }
            return list
        }

        /**
         * Each hub is stamped with the property id before saving so its row is tied to that
         * property. All hubs are saved before any of their devices or subscriptions.
         */
        fun saveZHubsForProp(propId: String, data: ArrayList<ZHubModel>) {
            Log.d(TAG, "zHubModelSet::" + propId + " " + data.size)
            val list = ArrayList<ZHubModel>()
            for (zh in data) {
                zh.propId = propId
                list.add(zh)
            }
            saveAllZHubs(list)
            for (zh in list) {
                saveDevicesForHub(zh.id, zh.deviceList)
                saveSubscription(zh.id, zh.subscription)
            }
        }

        /**
         * A null dashboard writes nothing.
         */
        fun saveDashboard(propId: String, data: PropertyDashboardModel?) {
            if (data != null) {
                val pdm = fillPropertyDashboard(propId, data)
                // Every part of the dashboard except currentReservedGuest must be non-null here,
                // or one of the `!!` casts throws partway through and leaves earlier saves in
                // place.
                saveHostAlerts(propId, pdm!!.alertList!!)
                // The current guest is flagged and appended to the upcoming reservations so that
                // one saveReservations call stores both. getReservations later returns it mixed in
                // with the rest.
                if (pdm.currentReservedGuest != null) {
                    pdm.currentReservedGuest!!.currentGuest = true
                    pdm.nextReservedGuest!!.add(pdm.currentReservedGuest!!)
                }
                saveReservations(propId, pdm.nextReservedGuest!!)

                saveDeviceList(propId, pdm.deviceStatusList!!)
                // The hub row is saved before its devices and subscription, which are keyed by the
                // same hub id.
                saveZHubForProp(propId, pdm.zHub)
                saveDevicesForHub(pdm.zHub!!.id, pdm.zHub!!.deviceList)
                saveSubscription(pdm.zHub!!.id, pdm.zHub!!.subscription)
                saveProperty(propId, pdm.property!!)
                setLocalInfoList(propId, pdm.property!!.locationInfoList)

            }
        }

        fun getDashboards(): ArrayList<PropertyDashboardModel>? {
            return propertyDashboards
        }

        fun markCurrentGuest(propId: String, data: ArrayList<PropertyReservationModel>?) {
            if (data != null) {
                // This needs appContext to be set and a current property to exist, or the `!!`
                // throws.
                val prop = getCurrentProperty(appContext!!)!!
                if (prop.status == RoomState.USING.value) {
                    // While the property is in use, the first reservation is taken as the current
                    // one. This needs a non-empty list, or indexing throws.
                    data[0].currentGuest = true
                } else {
                    // Check-in and check-out are compared in whole seconds. For example,
                    // 1,700,000,000,123 ms becomes 1,700,000,000 s.
                    val now = System.currentTimeMillis() / 1000
                    for (res in data) {
                        // Both ends are inclusive, and only the first matching reservation is
                        // flagged. Later overlapping ones stay unflagged.
                        if (res.checkIn <= now && res.checkOut >= now) {
                            res.currentGuest = true
                            break
                        }
                    }
                }
                saveReservations(propId, data)
            }
        }

        @SuppressLint("Recycle")
        fun getReservations(propId: String): ArrayList<PropertyReservationModel> {
            val list = ArrayList<PropertyReservationModel>()
            val db = dbHelper?.readableDatabase
            try {
                // Columns are read by name, so the column order in the table does not matter. No
                // rows, a null database or an SQLite error all return an empty list.
                val c = db?.rawQuery("SELECT * FROM Reservation WHERE propId = ?", arrayOf(propId))
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            val reservId =
                                c.getString(c.getColumnIndex("reservId"))
                            val rowPropId =
                                c.getString(c.getColumnIndex("propId"))
                            val checkIn =
                                c.getLong(c.getColumnIndex("checkIn"))
                            val checkOut =
                                c.getLong(c.getColumnIndex("checkOut"))
                            val guestFirstName =
                                c.getString(c.getColumnIndex("guestFirstName"))
                            val guestLastName =
                                c.getString(c.getColumnIndex("guestLastName"))
                            val guestPhoneNo =
                                c.getString(c.getColumnIndex("guestPhoneNo"))
                            val guestEmail =
                                c.getString(c.getColumnIndex("guestEmail"))
                            val guestImage =
                                c.getString(c.getColumnIndex("guestImage"))
                            val pinCode =
                                c.getString(c.getColumnIndex("pinCode"))
                            val activationCode =
                                c.getString(c.getColumnIndex("activationCode"))
                            val guestAdults =
                                c.getInt(c.getColumnIndex("guestAdults"))
                            val guestChildrens =
                                c.getInt(c.getColumnIndex("guestChildrens"))
                            val guestInfants =
                                c.getInt(c.getColumnIndex("guestInfants"))
                            val payoutAmountFormatted =
                                c.getString(c.getColumnIndex("payoutAmountFormatted"))

                            val reservation = PropertyReservationModel()
                            reservation.reservId = reservId
                            reservation.propId = rowPropId
                            reservation.checkIn = checkIn
                            reservation.checkOut = checkOut
                            reservation.guestFirstName = guestFirstName
                            reservation.guestLastName = guestLastName
                            reservation.guestPhoneNo = guestPhoneNo
                            reservation.guestEmail = guestEmail
                            reservation.guestImage = guestImage
                            reservation.pinCode = pinCode
                            reservation.activationCode = activationCode
                            reservation.guestAdults = guestAdults
                            reservation.guestChildrens = guestChildrens
                            reservation.guestInfants = guestInfants
                            reservation.payoutAmountFormatted = payoutAmountFormatted
                            list.add(reservation)
                        } while (c.moveToNext())
                    }
                }
                // The database is closed on both the success and the error path. Only
                // SQLiteException is caught, so other exceptions propagate.
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "get reservation list with propId - error : " + e.message)
            }

            return list
        }

        fun setBuffer(token: String?) {
            this.sessionToken = token
        }

        fun updateProperty2(data: PropertyModel) {
            val db = dbHelper?.writableDatabase
            try {
                val c =
                    db?.rawQuery("SELECT * FROM Property WHERE id = ?", arrayOf(data.id.toString()))
                // The select cursor only serves as a non-null check. If no row has this id, the
                // UPDATE matches nothing and changes nothing.
                if (c != null) {
                    // Values are bound as text, as the quoted literals they replace.
                    db.execSQL(
                        "UPDATE Property" +
                                " SET " +
                                "type = ?, " +
                                "userId = ?, " +
                                "name = ?, " +
                                "countryCode = ?, " +
                                "timeZone = ?, " +
                                "secureMode = ?, " +
                                "status = ?, " +
                                "gpsCoordinate = ?, " +
                                "zipCode = ?, " +
                                "wifiSsid = ?, " +
                                "wifiPassword = ?, " +
                                "wifiOtherInfo = ?, " +
                                "imageUrl = ?, " +
                                "countryName = ?, " +
                                "cityName = ?, " +
                                "addr1 = ?, " +
                                "addr2 = ?, " +
                                "addrOther = ?, " +
                                "ruleAllowSmoking = ?, " +
                                "ruleAllowParty = ?, " +
                                "ruleLimitArea = ?, " +
                                "ruleGarbage = ?, " +
                                "ruleCheckOutArrange = ?" +
                                " WHERE id = ?;",
                        arrayOf<Any?>(
                            data.type.toString(),
                            data.userId.toString(),
                            data.name.toString(),
                            data.countryCode.toString(),
                            data.timeZone.toString(),
                            data.secureMode.toString(),
                            data.status.toString(),
                            data.gpsCoordinate.toString(),
                            data.zipCode.toString(),
                            data.wifiSsid.toString(),
                            data.wifiPassword.toString(),
                            data.wifiOtherInfo.toString(),
                            data.imageUrl.toString(),
                            data.countryName.toString(),
                            data.cityName.toString(),
                            data.addr1.toString(),
                            data.addr2.toString(),
                            data.addrOther.toString(),
                            data.ruleAllowSmoking.toString(),
                            data.ruleAllowParty.toString(),
                            data.ruleLimitArea.toString(),
                            data.ruleGarbage.toString(),
                            data.ruleCheckOutArrange.toString(),
                            data.id.toString()
                        )
                    )
                }
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "property update with propId - error : " + e.message)
            }

        }


        /**
         * The same id is passed to all three removals, which run in order: hub, its devices, then
         * its subscription.
         */
        fun removeProperty(id: String) {
            removeZHub(id)
            removeDevicesForZHub(id)
            removeHubSubscription(id)
        }

        fun removeDevice(id: String) {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM Device WHERE id = ?", arrayOf<Any?>(id))
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "remove zhub device list with deviceId - error : " + e.message)
            }

        }

        fun removeUser(id: String) {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM User WHERE id = ?", arrayOf<Any?>(id))
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "remove user with id - error : " + e.message)
            }

        }

        fun hasAirBnBAccessToken(): Boolean {
            // Only the first stored user counts. With no users the answer is false, and
            // loadAllUsers runs twice when users exist.
            return if (loadAllUsers()!!.size > 0) loadAllUsers()!![0].hasAirBnBAccessToken else false
        }

        /**
         * As with the token check, only the first stored user's subscription flag is read.
         */
        fun hasSubscription(): Boolean {
            return if (loadAllUsers()!!.size > 0) loadAllUsers()!![0].hasSubscription else false
        }

        fun hasProperties(): Boolean {
            // This throws if loadAllProperties returns null. An empty result gives false.
            return loadAllProperties()!!.size > 0
        }

        fun hasGuestReservations(): Boolean {
            return getAllGuestReservations().size > 0
        }
    }
}
