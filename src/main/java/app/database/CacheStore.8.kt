package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.data.type.EventType
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guest.GuestModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel
import java.util.ArrayList

/*
 * This file holds one section of the cache store class. It covers the companion
 * operations that reload, save, query, update and delete the cached properties,
 * guest reservations, local information and weather data. Members used here and
 * declared in other sections:
 *   private fun setLocalInfoList(propId: String, data: ArrayList<PropertyLocalInformationModel>)
 *   private fun loadGuestLocalInfo(reservId: String): ArrayList<PropertyLocalInformationModel>
 *   private fun saveGuestLocalInfo(reservId: String, data: ArrayList<PropertyLocalInformationModel>)
 *   private fun getAllGuestReservations(): ArrayList<GuestReservationModel>
 *   private fun clearAlertHistories()
 *   private fun clearAlertHistoryBackup()
 *   private fun clearGuestReservations()
 *   private fun clearGuestDashboard()
 *   private fun clearHostDashboard()
 *   private fun clearPropertyList()
 *   fun loadAllProperties(): ArrayList<PropertyModel>
 *   fun saveAllProperties(data: ArrayList<PropertyModel>)
 *   fun addProperty(data: PropertyModel)
 *   fun updateProperty2(data: PropertyModel)
 *   fun clearUsers()
 *   fun clearSubscriptions()
 *   fun clearZHubs()
 */
class CacheStore {

    companion object {

        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var appContext: Context? = null
        var loaded2: Boolean = false

        private var localInfos = ArrayList<PropertyLocalInformationModel>()
        var weatherInfo: WeatherInfoModel? = null
        private var hubCache = ArrayList<ZHubModel>()

        private var alertHistory = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistories = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistoryBackup = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningHistories = ArrayList<CleaningHistoryModel>()
        private var cleaningTypes = ArrayList<CleaningTypeModel>()
        private var guestReservations = ArrayList<GuestReservationModel>()
        private var guests = ArrayList<GuestModel>()
        var currentId: String? = null

        private var currentGuestReservations = ArrayList<GuestReservationModel>()

        /**
         * This clears users, subscriptions, properties, the host and guest dashboards, hubs, alert
         * histories and their backup, and guest reservations. Weather and local info are not
         * cleared here.
         */
        fun reloadAll() {
            clearUsers()
            clearSubscriptions()
            clearPropertyList()
            clearHostDashboard()
            clearZHubs()
            clearAlertHistories()
            clearAlertHistoryBackup()
            clearGuestReservations()
            clearGuestDashboard()
        }

        fun addGuestReservation(data: GuestReservationModel) {
            // Entries are replaced by reservId. An entry with the same id is removed before the
            // new one is added, so the updated reservation moves to the end of the list. The loop
            // breaks right after the removal because continuing a for-each after changing the list
            // throws ConcurrentModificationException.
            for(reservation in currentGuestReservations) {
                if(reservation.reservId == data.reservId) {
                    currentGuestReservations.remove(reservation)
                    break
                }
            }
            currentGuestReservations.add(data)
            val message = "guestAddProperty -> $data"
        }

        fun setPropertyList(propertyList: ArrayList<PropertyModel>?) {
            // A null list leaves the stored properties untouched. setGuestReservationList instead
            // clears reservations on null.
            if(propertyList == null) {
                return
            }
            // All properties are saved first. Then each property's local info is stored under its
            // id.
            saveAllProperties(propertyList)
            for(property in propertyList) {
                setLocalInfoList(property.id, property.locationInfoList)
            }
            val message = "PROPERTY::propertyListSet::${loadAllProperties().size}"
            for(property in loadAllProperties()) {
                val propertyMessage = "PROPERTY::propertyListSet::-> ${property.name}"
            }
        }

        fun setWeatherInfo(data: WeatherInfoModel) {
            if(dbHelper == null) {
                return
            }
            // The database is opened and then closed before returning, both on success and on
            // SQLiteException.
            val db = dbHelper!!.writableDatabase
            try {
                // Only one weather row is kept, because the old row is deleted before the new one
                // is inserted. Only the first entry of data.weather is stored, so that list needs
                // at least one entry.
                db.execSQL("DELETE FROM WeatherInfo")
                db.execSQL(
                    "INSERT INTO WeatherInfo (" +
                            "lat, lon, temp, description" +
                            ") VALUES (" +
                            "?,?,?,?" +
                            ");",
                    arrayOf<Any?>("${data.coord.lat}", "${data.coord.lng}", "${data.main.temp}", "${data.weather[0].description}")
                )
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "set weatherInfo - error : ${e.message}"
            }
        }


        fun clearActivityAlerts() {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL(
                    "DELETE FROM AlertHistory WHERE alertType != '${EventType.SMOKE_DETECTED_EMERGENCY.value}' AND alertType != '${EventType.GAS_DETECTED_EMERGENCY.value}'"
                )
                db.close()
            } catch(e : SQLiteException) {
                val message = "clear all activity alert list - error : ${e.message}"
            }
        }

        fun getGuestReservationList(): ArrayList<GuestReservationModel> {
            val reservations = ArrayList<GuestReservationModel>()
            for(reservation in getAllGuestReservations()) {
                // A stored reservation with a null reservId throws here. Each reservation gets the
                // local info saved under its reservId.
                reservation.localInfoList = loadGuestLocalInfo(reservation.reservId!!)
                reservations.add(reservation)
            }
            return reservations
        }
        fun deletePropertyLocalInfo(id: String) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                // LocalInfo rows are keyed by the property id, so this removes all local info for
                // that property.
                db.execSQL(
                    "DELETE FROM LocalInfo WHERE key = ?",
                    arrayOf<Any?>(id)
                )
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "remove property localInfo with propId - error : ${e.message}"
            }
        }
        fun setGuestReservationList(guestPropertyList: ArrayList<GuestReservationModel>?) {
            // Null is treated as having no reservations, so the stored ones are cleared.
            // setPropertyList instead ignores a null list.
            if(guestPropertyList == null) {
                clearGuestReservations()
                return
            }
            setGuestReservations(guestPropertyList)
            for(guestProperty in guestPropertyList) {
                // Every entry needs a non-null reservId and localInfoList, or this throws. By then
                // the reservations have already been written by setGuestReservations.
                saveGuestLocalInfo(guestProperty.reservId!!, guestProperty.localInfoList!!)
            }
            val message = "setGuestPropertyList -> ${guestPropertyList.size}"
            for(reservation in getAllGuestReservations()) {
                val propNameMessage = "setGuestPropertyList(Detail) -> ${reservation.propName}"
                val checkInMessage = "setGuestPropertyList(Detail) -> ${reservation.checkIn}"
            }
        }
        /**
         * The property is added first, then its local info list is stored under data.id.
         */
        fun saveProperty(data: PropertyModel) {
            addProperty(data)
            setLocalInfoList(data.id, data.locationInfoList)
        }
        /**
         * secureMode is stored as its decimal text, for example 2 becomes "2". When no row has
         * this reservId, nothing changes.
         */
        fun updateGuestSecureMode(reservId: String, secureMode: Int) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                val validateCursor = db.rawQuery("SELECT * FROM GuestReservation WHERE reservId = ?", arrayOf(reservId))
                if(validateCursor != null) {
                    db.execSQL(
                        "UPDATE GuestReservation SET secureMode = ? WHERE reservId = ?;",
                        arrayOf<Any?>("$secureMode", reservId)
                    )
                }
                db.close()
            } catch(e: SQLiteException) {
                db.close()
                val message = "update guest property secure mode with reservId - error : ${e.message}"
            }
        }
        /**
         * The two deletes run independently. Each opens and closes the database and catches its
         * own SQLiteException, so a failure in one does not stop the other.
         */
        fun removePropertyAndLocalInfo(id: String) {
            deleteProperty(id)
            deletePropertyLocalInfo(id)
        }
        fun clearGasAlerts() {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                // Only gas emergency rows are removed. Smoke emergencies and all other alerts
                // stay.
                db.execSQL(
                    "DELETE FROM AlertHistory WHERE alertType = '${EventType.GAS_DETECTED_EMERGENCY.value}'"
                )
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "clear all gas alert list - error : ${e.message}"
            }
        }
        fun getGuestReservation(reservId: String): GuestReservationModel {
            // With no helper, no matching row or a SQLiteException, a blank GuestReservationModel
            // is returned and never null. Callers tell a missing reservation apart only by its
            // empty fields.
            var reservation = GuestReservationModel()
            if(dbHelper == null) {
                return reservation
            }
            val db = dbHelper!!.readableDatabase
            try {
                val validateCursor = db.rawQuery("SELECT * FROM GuestReservation WHERE reservId = ?", arrayOf(reservId))
                if(validateCursor != null) {
                    // If several rows share the reservId, only the first one is read.
                    if (validateCursor.moveToFirst()) {
                        val userId = validateCursor.getString(validateCursor.getColumnIndex("userId"))
                        val reservId = validateCursor.getString(validateCursor.getColumnIndex("reservId"))
                        val propName = validateCursor.getString(validateCursor.getColumnIndex("propName"))
                        val checkIn = validateCursor.getLong(validateCursor.getColumnIndex("checkIn"))
                        val checkOut = validateCursor.getLong(validateCursor.getColumnIndex("checkOut"))
                        val pincode = validateCursor.getString(validateCursor.getColumnIndex("pincode"))
                        val secureMode = validateCursor.getInt(validateCursor.getColumnIndex("secureMode"))
                        val status = validateCursor.getInt(validateCursor.getColumnIndex("status"))
                        val gpsCoordinate = validateCursor.getString(validateCursor.getColumnIndex("gpsCoordinate"))
                        val zipCode = validateCursor.getString(validateCursor.getColumnIndex("zipCode"))
                        val wifiSsid = validateCursor.getString(validateCursor.getColumnIndex("wifiSsid"))
                        val wifiPassword = validateCursor.getString(validateCursor.getColumnIndex("wifiPassword"))
                        val wifiOtherInfo = validateCursor.getString(validateCursor.getColumnIndex("wifiOtherInfo"))
                        val imageUrl = validateCursor.getString(validateCursor.getColumnIndex("imageUrl"))
                        val hostName = validateCursor.getString(validateCursor.getColumnIndex("hostName"))
                        val hostImageURL = validateCursor.getString(validateCursor.getColumnIndex("hostImageURL"))
                        val addrOther = validateCursor.getString(validateCursor.getColumnIndex("addrOther"))
                        val ruleAllowSmoking = validateCursor.getInt(validateCursor.getColumnIndex("ruleAllowSmoking"))
                        val ruleAllowParty = validateCursor.getInt(validateCursor.getColumnIndex("ruleAllowParty"))
                        val ruleLimitArea = validateCursor.getString(validateCursor.getColumnIndex("ruleLimitArea"))
                        val ruleGarbage = validateCursor.getString(validateCursor.getColumnIndex("ruleGarbage"))
                        val ruleCheckOutArrange = validateCursor.getString(validateCursor.getColumnIndex("ruleCheckOutArrange"))

                        val guestProperty = GuestReservationModel()
                        guestProperty.userId = userId
                        // Values are written through string templates in setGuestReservations, so
                        // a null field is stored as the text "null". Here both that text and a
                        // real SQL NULL read back as an empty string, but only for the fields
                        // mapped this way. userId, propName, zipCode, imageUrl and hostName come
                        // back exactly as stored.
                        guestProperty.reservId = if(reservId == null || reservId == "null") "" else reservId
                        guestProperty.propName = propName
                        guestProperty.checkIn = checkIn
                        guestProperty.checkOut = checkOut
                        guestProperty.pinCode = if(pincode == null || pincode == "null") "" else pincode
                        guestProperty.secureMode = secureMode
                        guestProperty.status = status
                        guestProperty.gpsCoordinate = if(gpsCoordinate == null || gpsCoordinate == "null") "" else gpsCoordinate
                        guestProperty.zipCode = zipCode
                        guestProperty.wifiSsid = if(wifiSsid == null || wifiSsid == "null") "" else wifiSsid
                        guestProperty.wifiPassword = if(wifiPassword == null || wifiPassword == "null") "" else wifiPassword
                        guestProperty.wifiOtherInfo = if(wifiOtherInfo == null || wifiOtherInfo == "null") "" else wifiOtherInfo
                        guestProperty.imageUrl = imageUrl
                        guestProperty.hostName = hostName
                        guestProperty.hostImageUrl = if(hostImageURL == null || hostImageURL == "null") "" else hostImageURL
                        guestProperty.addrOther = if(addrOther == null || addrOther == "null") "" else addrOther
                        guestProperty.ruleAllowSmoking = ruleAllowSmoking
                        guestProperty.ruleAllowParty = ruleAllowParty
                        guestProperty.ruleLimitArea = if(ruleLimitArea == null || ruleLimitArea == "null") "" else ruleLimitArea
                        guestProperty.ruleGarbage = if(ruleGarbage == null || ruleGarbage == "null") "" else ruleGarbage
                        guestProperty.ruleCheckOutArrange = if(ruleCheckOutArrange == null || ruleCheckOutArrange == "null") "" else ruleCheckOutArrange

                        reservation = guestProperty
                    }
                }
                db.close()
            } catch(e : SQLiteException) {
                val message = "get guest reservation with reservId - error : ${e.message}"
            }
            return reservation
        }
        /**
         * The property row is updated first, then its local info list is stored again under
         * data.id.
         */
        fun updateProperty(data: PropertyModel) {
            updateProperty2(data)
            setLocalInfoList(data.id, data.locationInfoList)
        }
        fun clearGuestAlerts() {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                // This uses the same filter as clearActivityAlerts, applied to GuestAlertHistory,
                // so guest smoke and gas emergencies are kept.
                db.execSQL(
                    "DELETE FROM GuestAlertHistory WHERE alertType != '${EventType.SMOKE_DETECTED_EMERGENCY.value}' AND alertType != '${EventType.GAS_DETECTED_EMERGENCY.value}'"
                )
                db.close()
            } catch(e : SQLiteException) {
                val message = "clear all guest activity alert list - error : ${e.message}"
            }
        }
        fun deleteProperty(id: String) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL(
                    "DELETE FROM Property WHERE id = ?",
                    arrayOf<Any?>(id)
                )
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "remove property with propId - error : ${e.message}"
            }
        }
        @SuppressLint("Recycle")
        fun getDevicesByHub(hubId: String): ArrayList<DeviceModel> {
            // An empty list is returned when there is no helper, no device for the hub, or the
            // query fails.
            val devices = ArrayList<DeviceModel>()
            if(dbHelper == null) {
                return devices
            }
            val db = dbHelper!!.readableDatabase
            try {
                val c : Cursor? = db.rawQuery("SELECT * FROM Device WHERE zHubId = ?", arrayOf(hubId))
                if(c != null) {
                    if(c.moveToFirst()) {
                        // The loop starts only after moveToFirst succeeds, so the first row is
                        // read before moving on, and an empty result skips the loop.
                        do {
                            val deviceId = c.getString(c.getColumnIndex("id"))
                            val type = c.getInt(c.getColumnIndex("type"))
                            val modelName = c.getString(c.getColumnIndex("modelName"))
                            val deviceName = c.getString(c.getColumnIndex("name"))
                            val userId = c.getString(c.getColumnIndex("userId"))
                            val zHubId = c.getString(c.getColumnIndex("zHubId"))
                            val multiLinkType = c.getInt(c.getColumnIndex("multiLinkType"))
                            val batteryStatus = c.getInt(c.getColumnIndex("batteryStatus"))
                            val tamperStatus = c.getInt(c.getColumnIndex("tamperStatus"))
                            val statusValue1 = c.getInt(c.getColumnIndex("statusValue1"))
                            val statusValue2 = c.getInt(c.getColumnIndex("statusValue2"))
                            val statusValue3 = c.getInt(c.getColumnIndex("statusValue3"))
                            val statusValue4 = c.getInt(c.getColumnIndex("statusValue4"))
                            val note = c.getString(c.getColumnIndex("note"))
                            val productImageUrl = c.getString(c.getColumnIndex("productImageUrl"))
                            // The flag is read as text and parsed. Only "true", in any letter
                            // case, gives true. Anything else, including a null column, gives
                            // false.
                            val supportMasterPin = java.lang.Boolean.parseBoolean(c.getString(c.getColumnIndex("supportMasterPin")))

                            val device = DeviceModel()
                            device.id = deviceId
                            device.type = type
                            device.modelName = modelName
                            device.name = deviceName
                            device.userId = userId
                            device.zHubId = zHubId
                            device.multiLinkType = multiLinkType
                            device.batteryStatus = batteryStatus
                            device.tamperStatus = tamperStatus
                            device.statusValue1 = statusValue1
                            device.statusValue2 = statusValue2
                            device.statusValue3 = statusValue3
                            device.statusValue4 = statusValue4
                            device.note = note
                            device.productImageUrl = productImageUrl
                            device.supportMasterPin = supportMasterPin

                            devices.add(device)
                        } while(c.moveToNext())
                    }
                }
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "get device list with zHubId - error : ${e.message}"
            }
            return devices
        }
        fun setGuestReservations(data: ArrayList<GuestReservationModel>) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                // The table is emptied before inserting, so the list passed in replaces every
                // stored reservation. An empty list leaves the table empty.
                db.execSQL("DELETE FROM GuestReservation")
                for(property in data) {
                    // Each insert binds 22 placeholders in the order of the column list. Adding a
                    // column means changing the column list, the placeholder count and the
                    // argument array together. Every value is bound as text from a string
                    // template.
                    db.execSQL(
                        "INSERT INTO GuestReservation (" +
                                "userId, reservId, propName, checkIn, checkOut, pincode, secureMode, status, gpsCoordinate, zipCode, wifiSsid, wifiPassword, wifiOtherInfo, imageUrl, hostName, hostImageURL, addrOther, ruleAllowSmoking, ruleAllowParty, ruleLimitArea, ruleGarbage, ruleCheckOutArrange" +
                                ") VALUES (" +
                                "?,?,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?,?,?,?," +
                                "?,?" +
                                ");",
                        arrayOf<Any?>(
                            "${property.userId}", "${property.reservId}", "${property.propName}", "${property.checkIn}",
                            "${property.checkOut}", "${property.pinCode}", "${property.secureMode}", "${property.status}",
                            "${property.gpsCoordinate}", "${property.zipCode}", "${property.wifiSsid}", "${property.wifiPassword}",
                            "${property.wifiOtherInfo}", "${property.imageUrl}", "${property.hostName}", "${property.hostImageUrl}",
                            "${property.addrOther}", "${property.ruleAllowSmoking}", "${property.ruleAllowParty}",
                            "${property.ruleLimitArea}", "${property.ruleGarbage}", "${property.ruleCheckOutArrange}"
                        )
                    )
                }
                db.close()
            } catch(e : SQLiteException) {
                val message = "set all guest reservation list - error : ${e.message}"
            }
        }
        /**
         * secureMode is stored as its decimal text. When no property has this id, nothing changes.
         */
        fun updatePropertySecureMode(propId: String, secureMode: Int) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                val validateCursor = db.rawQuery("SELECT * FROM Property WHERE id = ?", arrayOf(propId))
                if(validateCursor != null) {
                    db.execSQL(
                        "UPDATE Property SET secureMode = ? WHERE id = ?;",
                        arrayOf<Any?>("$secureMode", propId)
                    )
                }
                db.close()
            } catch(e: SQLiteException) {
                db.close()
                val message = "update property secure mode with propId - error : ${e.message}"
            }
        }

    }
}
