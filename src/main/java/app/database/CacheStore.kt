package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.util.Log

import app.data.type.EventType
import app.data.type.RoomState
import app.ui.util.AppPreferences

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guest.GuestDashboardModel
import com.evsato.premo.sdk.api.model.guest.GuestModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.UserModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.weather.WeatherModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

// Shared static cache state of the app: in-memory lists and the PremoDB tables for users,
// properties, hubs, devices, reservations, dashboards and alert histories.
class CacheStore {
    /**
     * All state and functions sit in the companion object, so every caller in the process shares
     * one dbHelper, one appContext and one set of in-memory lists; CacheStore instances carry no
     * state of their own.
     */
    companion object {

        /**
         * Tag passed to Log.d and Log.e by the clear, remove and reservation methods further down;
         * the other methods do not log.
         */
        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var isLoaded = false
        private var weatherInfo: WeatherInfoModel? = null
        var selectedPropId: String? = null

        var currentId: String? = null
        /**
         * Private and written only by setSessionFlag.
         */
        private var stateFlag = false

        /**
         * Created once by initialize. Most readers and writers check it first and fall back to an
         * empty model, an empty list or no write when it is null, so calls made before initialize
         * have no effect on the tables.
         */
        private var dbHelper: PremoDatabaseHelper? = null
        /**
         * Kept by initialize for markCurrentGuest, saveZHub2 and refreshHub, which read the
         * current property through AppPreferences and throw a NullPointerException through !! if
         * initialize has not run.
         */
        private var appContext: Context? = null

        /**
         * Written by setSessionKey with a subsId and returned by getCurrentUserId; the empty
         * string means setSessionKey has not been called since start-up.
         */
        var currentUserId: String = ""
        var currentHubId: String = ""

        /**
         * In-memory list that setCurrentUser updates or prepends to. currentUser,
         * hasSubscription() and hasAirBnBAccessToken read the User table instead, so changes here
         * do not reach them.
         */
        private var users = ArrayList<UserModel>()
        /**
         * Searched by hasSubscription(zHubId). The Subscription table is written by
         * saveSubscription and saveSubscriptionList and is not copied into this list by the code
         * here.
         */
        private var subscriptions = ArrayList<SubscriptionModel>()
        /**
         * Searched by id in containsProperty; the Property table is separate and is not loaded
         * into this list here.
         */
        private var properties = ArrayList<PropertyModel>()
        private var localInfos = ArrayList<PropertyLocalInformationModel>()
        private var hubCache = ArrayList<ZHubModel>()
        private var alertHistory = ArrayList<PropertyAlertHistoryModel>()
        /**
         * Emptied by clearAlertHistories, which reloadAll calls; setAlertList and
         * setGuestAlertList only read its size.
         */
        private var alertHistories = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistoryBackup = ArrayList<PropertyAlertHistoryModel>()
        /**
         * Replaced by setCleaningHistoryList and handed out as the same list object by
         * getCleaningHistories.
         */
        private var cleaningHistories = ArrayList<CleaningHistoryModel>()
        /**
         * Replaced by setCleaningTypeList, handed out as the same object by getCleaningTypes and
         * emptied by clearAlertHistoryBackup.
         */
        private var cleaningTypes = ArrayList<CleaningTypeModel>()
        private var dashboards = ArrayList<PropertyDashboardModel>()

        private var guestDashboards = ArrayList<GuestDashboardModel>()
        /**
         * Matched on userId by updateReservationCache, which either overwrites the first entry
         * with that userId or appends a new one.
         */
        private var guestReservations = ArrayList<GuestReservationModel>()
        /**
         * Index 0 is what currentGuest returns. setCurrentGuest and setGuestModel add unknown
         * guests at the front, so the most recently added new guest becomes the current one;
         * clearGuests empties the list.
         */
        private var guests = ArrayList<GuestModel>()

        /**
         * Kept unique by reservId through addGuestReservation, which drops an older entry with the
         * same reservId before appending, so the latest entry for a reservation is always at its
         * end position.
         */
        private var currentGuestReservations = ArrayList<GuestReservationModel>()

        /**
         * Set by setLoaded.
         */
        var loaded2 = false
        var selectedValue: String? = null
        var savedValue: String? = null
        /**
         * Set by setBuffer, which setCurrentToken calls with a prodCode.
         */
        var packageType: String? = null

        private var localInfoList = ArrayList<PropertyLocalInformationModel>()
        private var alertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var guestAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningTypeList = ArrayList<CleaningTypeModel>()
        private var guestAlertHistories = ArrayList<PropertyAlertHistoryModel>()
        private var activityAlerts = ArrayList<PropertyAlertHistoryModel>()
        private var propertyAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var tempAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        /**
         * Returned as the live list by getDashboards, so a caller that changes the returned list
         * changes this field.
         */
        private var propertyDashboards = ArrayList<PropertyDashboardModel>()

        /**
         * Reads the reservation of propId whose currentGuest column holds the text 'true', as
         * saveReservations writes it after saveDashboard or markCurrentGuest has set the flag.
         * Only the first matching row is used. With no helper, no matching row or an
         * SQLiteException, the result is a new PropertyReservationModel with its default fields
         * rather than null. The currentGuest value itself is not copied back into the model.
         */
        @SuppressLint("Recycle")
        private fun queryCurrentGuestReservation(propId: String): PropertyReservationModel {
            var data = PropertyReservationModel()
            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                val curTime = System.currentTimeMillis() / 1000
                // The flag is matched as text because saveReservations binds the Boolean through a
                // string template, producing 'true' or 'false'; a row stored with any other text
                // is found neither here nor by getNextGuestReservations.
                val statement = "SELECT * FROM Reservation WHERE propId = ? AND currentGuest = 'true'"
                val cursor = db.rawQuery(statement, arrayOf(propId))
                // moveToFirst returns false for an empty result, so no reservation leaves data
                // untouched and the default model is returned.
                if (cursor != null && cursor.moveToFirst()) {
                    val reservId = cursor.getString(cursor.getColumnIndex("reservId"))
                    val propertyId = cursor.getString(cursor.getColumnIndex("propId"))
                    val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                    val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))

                    val guestFirstName = cursor.getString(cursor.getColumnIndex("guestFirstName"))
                    val guestLastName = cursor.getString(cursor.getColumnIndex("guestLastName"))
                    val guestPhoneNo = cursor.getString(cursor.getColumnIndex("guestPhoneNo"))
                    val guestEmail = cursor.getString(cursor.getColumnIndex("guestEmail"))
                    val guestImage = cursor.getString(cursor.getColumnIndex("guestImage"))

                    val pinCode = cursor.getString(cursor.getColumnIndex("pinCode"))
                    val activationCode = cursor.getString(cursor.getColumnIndex("activationCode"))

                    // Counts are written as text by saveReservations; getInt relies on SQLite
                    // converting that text back to a number, so '2' reads as 2 and the text 'null'
                    // reads as 0.
                    val guestAdults = cursor.getInt(cursor.getColumnIndex("guestAdults"))
                    val guestChildrens = cursor.getInt(cursor.getColumnIndex("guestChildrens"))
                    val guestInfants = cursor.getInt(cursor.getColumnIndex("guestInfants"))

                    val payoutAmountFormatted = cursor.getString(cursor.getColumnIndex("payoutAmountFormatted"))

                    // Fields are assigned only after every column of the row has been read into
                    // locals, so the model is either filled completely or left at its defaults.
                    data.reservId = reservId
                    data.propId = propertyId
                    data.checkIn = checkIn
                    data.checkOut = checkOut
                    data.guestFirstName = guestFirstName
                    data.guestLastName = guestLastName
                    data.guestPhoneNo = guestPhoneNo
                    data.guestEmail = guestEmail
                    data.guestImage = guestImage
                    data.pinCode = pinCode
                    data.activationCode = activationCode
                    data.guestAdults = guestAdults
                    data.guestChildrens = guestChildrens
                    data.guestInfants = guestInfants
                    data.payoutAmountFormatted = payoutAmountFormatted

                }
                // The database is closed on the success path here and again in the catch block, so
                // an SQLiteException still releases it before the default or partly read value is
                // returned.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get current guest reservation with propId - error : ${e.message}"
            }

            return data
        }

        /**
         * Reads the DeviceStatus rows whose key column equals propId, the key setDeviceList
         * writes, and builds one DeviceModel per row in the order SQLite returns them. Models are
         * appended as each row is read, so an SQLiteException part-way through returns the devices
         * read up to that point. buildDashboard uses this for the dashboard's device status list,
         * which is a separate table from the per-hub Device table read by getDevicesByHub.
         */
        private fun loadDevices(propId: String): ArrayList<DeviceModel> {
            val data = ArrayList<DeviceModel>()

            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                val statement = "SELECT * FROM DeviceStatus WHERE key = ?"
                val cursor = db.rawQuery(statement, arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {

                    // The endless loop with a break when moveToNext fails walks the rows the same
                    // way as the do/while loops elsewhere: once per row, stopping after the last.
                    while (true) {
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        // Integer columns are written as text by setDeviceList; SQLite converts
                        // text such as '3' to 3 on getInt, and the text 'null' of an absent value
                        // reads as 0.
                        val type = cursor.getInt(cursor.getColumnIndex("type"))
                        val modelName = cursor.getString(cursor.getColumnIndex("modelName"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val userId = cursor.getString(cursor.getColumnIndex("userId"))
                        val zHubId = cursor.getString(cursor.getColumnIndex("zHubId"))
                        val multiLinkType = cursor.getInt(cursor.getColumnIndex("multiLinkType"))
                        val batteryStatus = cursor.getInt(cursor.getColumnIndex("batteryStatus"))
                        val tamperStatus = cursor.getInt(cursor.getColumnIndex("tamperStatus"))
                        val statusValue1 = cursor.getInt(cursor.getColumnIndex("statusValue1"))
                        val statusValue2 = cursor.getInt(cursor.getColumnIndex("statusValue2"))
                        val statusValue3 = cursor.getInt(cursor.getColumnIndex("statusValue3"))
                        val statusValue4 = cursor.getInt(cursor.getColumnIndex("statusValue4"))
                        val note = cursor.getString(cursor.getColumnIndex("note"))
                        val productImageUrl = cursor.getString(cursor.getColumnIndex("productImageUrl"))
                        val supportMasterPinStr = cursor.getString(cursor.getColumnIndex("supportMasterPin"))
                        // supportMasterPin is stored as the text of a Boolean. parseBoolean
                        // returns true only for 'true' in any letter case, so 'false', 'null' or a
                        // NULL column all read as false.
                        val supportMasterPin = java.lang.Boolean.parseBoolean(supportMasterPinStr)

                        val deviceModel = DeviceModel()
                        deviceModel.id = id
                        deviceModel.type = type
                        deviceModel.modelName = modelName
                        deviceModel.name = name
                        deviceModel.userId = userId
                        deviceModel.zHubId = zHubId
                        deviceModel.multiLinkType = multiLinkType
                        deviceModel.batteryStatus = batteryStatus
                        deviceModel.tamperStatus = tamperStatus
                        deviceModel.statusValue1 = statusValue1
                        deviceModel.statusValue2 = statusValue2
                        deviceModel.statusValue3 = statusValue3
                        deviceModel.statusValue4 = statusValue4
                        deviceModel.note = note
                        deviceModel.productImageUrl = productImageUrl
                        deviceModel.supportMasterPin = supportMasterPin

                        data.add(deviceModel)

                        if (!cursor.moveToNext()) {
                            break
                        }
                    }

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get host device list with key - error : ${e.message}"
            }

            return data
        }

        /**
         * Returns every host AlertHistory row whose alertType equals
         * EventType.GAS_DETECTED_EMERGENCY.value, with no ORDER BY, so the order is whatever
         * SQLite yields. isGuestAlertListEmpty, getGuestAlertHistories and getAlertHistory3 all
         * read through this method, and therefore the host AlertHistory table, not
         * GuestAlertHistory.
         */
        @SuppressLint("Recycle")
        private fun loadGasAlertHistory(): ArrayList<PropertyAlertHistoryModel> {
            val data = ArrayList<PropertyAlertHistoryModel>()

            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                // The event value is written into the SQL text from the EventType constant rather
                // than bound, so the statement has no arguments and rawQuery gets null for them.
                val statement = "SELECT * FROM AlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value}"
                val cursor = db.rawQuery(statement, null)
                if (cursor != null && cursor.moveToFirst()) {

                    while (true) {
                        // The six columns read here are the ones saveHostAlerts and saveAllAlerts
                        // insert; the same mapping repeats in every alert reader below.
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                        val alert = PropertyAlertHistoryModel()

                        alert.seq = seq
                        alert.alertType = alertType
                        alert.propId = propId
                        alert.createTime = createTime
                        alert.alertTitle = alertTitle
                        alert.alertMessage = alertMessage

                        // Each alert is added as soon as its row is read, so a failure on a later
                        // row keeps the earlier ones in the returned list.
                        data.add(alert)

                        if (!cursor.moveToNext()) {
                            break
                        }
                    }

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get gas alert history list - error : ${e.message}"
            }

            return data
        }

        /**
         * Returns the newest GuestAlertHistory row that is neither a gas nor a smoke emergency.
         * Example: rows with createTime 300 (gas), 200 and 100 (other types) give the row with
         * 200. With no such row the result is an empty PropertyAlertHistoryModel rather than null,
         * which is what getPreviousAlertHistory returns.
         */
        @SuppressLint("Recycle")
        private fun loadLastGuestActivityAlert(): PropertyAlertHistoryModel {
            val alert = PropertyAlertHistoryModel()

            if (dbHelper == null) {
                return alert
            }

            val db = dbHelper!!.readableDatabase

            try {
                // ORDER BY createTime DESC LIMIT 1 keeps only the latest row; rows sharing the top
                // createTime are not ordered among themselves, so any one of them can be returned.
                val statement =
                    "SELECT * FROM GuestAlertHistory WHERE alertType != ${EventType.GAS_DETECTED_EMERGENCY.value}" +
                            " AND alertType != ${EventType.SMOKE_DETECTED_EMERGENCY.value}" +
                            " ORDER BY createTime DESC LIMIT 1"
                val cursor = db.rawQuery(statement, null)
                // A single row is read, so the cursor is only positioned with moveToFirst and
                // never advanced.
                if (cursor != null && cursor.moveToFirst()) {

                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                    alert.seq = seq
                    alert.alertType = alertType
                    alert.propId = propId
                    alert.createTime = createTime
                    alert.alertTitle = alertTitle
                    alert.alertMessage = alertMessage

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get last guest activity alert history - error : ${e.message}"
            }

            return alert
        }

        /**
         * Host-side twin of loadLastGuestActivityAlert: the newest AlertHistory row outside the
         * gas and smoke types, or an empty model when there is none. getFirstAlertHistory returns
         * this value.
         */
        @SuppressLint("Recycle")
        private fun loadLastActivityAlert(): PropertyAlertHistoryModel {
            val alert = PropertyAlertHistoryModel()

            if (dbHelper == null) {
                return alert
            }

            val db = dbHelper!!.readableDatabase

            try {
                val statement =
                    "SELECT * FROM AlertHistory WHERE alertType != ${EventType.GAS_DETECTED_EMERGENCY.value}" +
                            " AND alertType != ${EventType.SMOKE_DETECTED_EMERGENCY.value}" +
                            " ORDER BY createTime DESC LIMIT 1"
                val cursor = db.rawQuery(statement, null)
                // An empty table, or one holding only gas and smoke alerts, leaves alert with its
                // default fields.
                if (cursor != null && cursor.moveToFirst()) {

                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                    alert.seq = seq
                    alert.alertType = alertType
                    alert.propId = propId
                    alert.createTime = createTime
                    alert.alertTitle = alertTitle
                    alert.alertMessage = alertMessage

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get last activity alert history - error : ${e.message}"
            }

            return alert
        }

        /**
         * Returns the newest host gas alert by createTime, or an empty model when there is none.
         * getLastAlertHistory and getNextAlertHistory both return this same value.
         */
        @SuppressLint("Recycle")
        private fun loadLastGasAlert(): PropertyAlertHistoryModel {
            val alert = PropertyAlertHistoryModel()

            if (dbHelper == null) {
                return alert
            }

            val db = dbHelper!!.readableDatabase

            try {
                // Same ordering rule as the activity readers: latest createTime first, one row
                // kept.
                val statement =
                    "SELECT * FROM AlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value}" +
                    " ORDER BY createTime DESC LIMIT 1"
                val cursor = db.rawQuery(statement, null)
                if (cursor != null && cursor.moveToFirst()) {

                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                    alert.seq = seq
                    alert.alertType = alertType
                    alert.propId = propId
                    alert.createTime = createTime
                    alert.alertTitle = alertTitle
                    alert.alertMessage = alertMessage

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get last gas alert history - error : ${e.message}"
            }

            return alert
        }

        /**
         * Replaces the GuestDashboard row of reservId. The DELETE is keyed on the parameter, while
         * the INSERT uses data.reservId, so the two must match for the save to replace rather than
         * move the row; saveDashboard ensures it by running fillGuestDashboard, which sets
         * data.reservId to reservId, first.
         */
        private fun saveGuestDashboard(reservId: String, data: GuestDashboardModel) {
            if (dbHelper == null) {
                return
            }

            val db = dbHelper!!.writableDatabase

            try {
                // The DELETE runs before the INSERT so that, after a save, the only row this
                // method leaves for reservId is the one just inserted.
                db.execSQL("DELETE FROM GuestDashboard WHERE reservId = ?", arrayOf<Any>(reservId))

                val query = "INSERT INTO GuestDashboard " +
                        "(reservId, checkIn, checkOut) " +
                        "VALUES " +
                        "(?,?,?);"
                // Only reservId, checkIn and checkOut are stored here; alert and device lists go
                // to GuestAlertHistory and GuestDeviceStatus through their own writers. A checkIn
                // of 5000 is bound as the text '5000', which loadGuestDashboard reads back with
                // getLong.
                db.execSQL(query, arrayOf<Any>("${data.reservId}", "${data.checkIn}", "${data.checkOut}"))

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "set guest dashboard with reservId - error : ${e.message}"
            }
        }

        /**
         * Reads back only reservId, checkIn and checkOut for reservId; the alert and device lists
         * are not set here, which is why loadDashboard fills them from GuestAlertHistory and
         * GuestDeviceStatus. With no row the fresh GuestDashboardModel created at the start is
         * returned.
         */
        private fun loadGuestDashboard(reservId: String): GuestDashboardModel {
            var data = GuestDashboardModel()

            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                val statement = "SELECT * FROM GuestDashboard WHERE reservId = ?"
                val cursor = db.rawQuery(statement, arrayOf(reservId))
                // Only the first matching row is used, even if the table holds several for
                // reservId.
                if (cursor != null && cursor.moveToFirst()) {

                    val rid = cursor.getString(cursor.getColumnIndex("reservId"))
                    val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                    val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))

                    val guestDashboard = GuestDashboardModel()
                    guestDashboard.reservId = rid
                    guestDashboard.checkIn = checkIn
                    guestDashboard.checkOut = checkOut

                    data = guestDashboard

                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get guest dashboard with reservId - error : ${e.message}"
            }

            return data
        }

        /**
         * Returns the newest GuestAlertHistory row of the gas type, across all reservations, or an
         * empty model when there is none; getAlertHistory returns this value.
         */
        @SuppressLint("Recycle")
        private fun getLastGuestGasAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (dbHelper == null) return model
            val db = dbHelper!!.readableDatabase
            try {
                // No reservId filter is applied, so the newest gas alert of any stored reservation
                // wins.
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value} ORDER BY createTime DESC LIMIT 1", null)
                if (cursor != null && cursor.moveToFirst()) {
                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                    model.seq = seq
                    model.alertType = alertType
                    model.propId = propId
                    model.createTime = createTime
                    model.alertTitle = alertTitle
                    model.alertMessage = alertMessage
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get guest last gas alert history - error : ${e.message}"
            }
            return model
        }
        /**
         * Returns the newest GuestAlertHistory row of the smoke type across all reservations, or
         * an empty model when there is none.
         */
        @SuppressLint("Recycle")
        private fun getLastGuestSmokeAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (dbHelper == null) return model
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE alertType = ${EventType.SMOKE_DETECTED_EMERGENCY.value} ORDER BY createTime DESC LIMIT 1", null)
                if (cursor != null && cursor.moveToFirst()) {
                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                    model.seq = seq
                    model.alertType = alertType
                    model.propId = propId
                    model.createTime = createTime
                    model.alertTitle = alertTitle
                    model.alertMessage = alertMessage
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get last smoke guest alert history - error : ${e.message}"
            }
            return model
        }
        /**
         * Returns every host AlertHistory row of the smoke type with no ordering.
         * isSmokeAlertListEmpty, getSubAlertList, getSecondaryAlertList and isHubListEmpty all
         * read through this method.
         */
        @SuppressLint("Recycle")
        fun getSmokeAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM AlertHistory WHERE alertType = ${EventType.SMOKE_DETECTED_EMERGENCY.value}", null)
                if (cursor != null && cursor.moveToFirst()) {
                    // The do/while body runs once for the row moveToFirst selected and once more
                    // for each successful moveToNext, so every row is read exactly once.
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                        val model = PropertyAlertHistoryModel()
                        model.seq = seq
                        model.alertType = alertType
                        model.propId = propId
                        model.createTime = createTime
                        model.alertTitle = alertTitle
                        model.alertMessage = alertMessage
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get smoke alert history list - error : ${e.message}"
            }
            return list
        }
        /**
         * Returns every GuestAlertHistory row outside the gas and smoke types, across all
         * reservations and unordered; isHubAlertListEmpty uses it.
         */
        @SuppressLint("Recycle")
        private fun getGuestActivityAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE alertType != ${EventType.GAS_DETECTED_EMERGENCY.value} AND alertType != ${EventType.SMOKE_DETECTED_EMERGENCY.value}", null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                        val model = PropertyAlertHistoryModel()
                        model.seq = seq
                        model.alertType = alertType
                        model.propId = propId
                        model.createTime = createTime
                        model.alertTitle = alertTitle
                        model.alertMessage = alertMessage
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get guest activity alert history list - error : ${e.message}"
            }
            return list
        }
        /**
         * Returns the newest host smoke alert by createTime, or an empty model when none exists;
         * getPendingAlertHistory returns this value.
         */
        @SuppressLint("Recycle")
        private fun getLastSmokeAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (dbHelper == null) return model
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM AlertHistory WHERE alertType = ${EventType.SMOKE_DETECTED_EMERGENCY.value} ORDER BY createTime DESC LIMIT 1", null)
                if (cursor != null && cursor.moveToFirst()) {
                    val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                    val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                    val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                    val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                    model.seq = seq
                    model.alertType = alertType
                    model.propId = propId
                    model.createTime = createTime
                    model.alertTitle = alertTitle
                    model.alertMessage = alertMessage
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get last smoke alert history - error : ${e.message}"
            }
            return model
        }
        /**
         * Returns every GuestAlertHistory row of the smoke type across all reservations,
         * unordered.
         */
        @SuppressLint("Recycle")
        private fun getGuestSmokeAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE alertType = ${EventType.SMOKE_DETECTED_EMERGENCY.value}", null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                        val model = PropertyAlertHistoryModel()
                        model.seq = seq
                        model.alertType = alertType
                        model.propId = propId
                        model.createTime = createTime
                        model.alertTitle = alertTitle
                        model.alertMessage = alertMessage
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get guest smoke alert history list - error : ${e.message}"
            }
            return list
        }
        /**
         * Returns the guest alerts stored under one reservation, in SQLite's row order. Rows
         * written by setGuestAlertHistoryByReservation carry that reservId;
         * setAllGuestAlertHistory does not include the reservId column in its insert.
         * loadDashboard uses this for the guest dashboard's alert list.
         */
        @SuppressLint("Recycle")
        private fun getGuestAlertHistoryByReservation(reservId: String): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                // The reservId is bound as an argument rather than written into the SQL text.
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE reservId = ?", arrayOf(reservId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val alertType = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))
                        val model = PropertyAlertHistoryModel()
                        model.seq = seq
                        model.alertType = alertType
                        model.propId = propId
                        model.createTime = createTime
                        model.alertTitle = alertTitle
                        model.alertMessage = alertMessage
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get guest alert history list with key - error : ${e.message}"
            }
            return list
        }
        /**
         * Returns the LocalInfo rows whose key column equals propId, the key setLocalInfoList
         * writes. Only googlePlaceId, name and otherInfo are copied into each model; none of them
         * is mapped from 'null' to '', so a value stored as 'null' comes back as that text.
         */
        private fun getLocalInfoList(propId: String): ArrayList<PropertyLocalInformationModel> {
            val list = arrayListOf<PropertyLocalInformationModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM LocalInfo WHERE key = ?", arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val googlePlaceId = cursor.getString(cursor.getColumnIndex("googlePlaceId"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val otherInfo = cursor.getString(cursor.getColumnIndex("otherInfo"))
                        val model = PropertyLocalInformationModel()
                        model.googlePlaceId = googlePlaceId
                        model.name = name
                        model.otherInfo = otherInfo
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                // The cursor is closed before the database; an empty result still reaches this
                // line and returns an empty list.
                cursor?.close()
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get host localInfo list with key - error : ${e.message}"
            }
            return list
        }
        /**
         * Replaces the guest alerts of one reservation: a DELETE by reservId, then one INSERT per
         * model with reservId taken from the parameter, so every inserted row is found again by
         * getGuestAlertHistoryByReservation. An empty list just removes that reservation's alerts.
         */
        private fun setGuestAlertHistoryByReservation(reservId: String, data: ArrayList<PropertyAlertHistoryModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL("DELETE FROM GuestAlertHistory WHERE reservId = ?", arrayOf(reservId))
                // Statements run one at a time with no surrounding transaction, so an
                // SQLiteException on the third insert keeps the DELETE and the first two rows.
                for (model in data) {
                    // Values are bound as text, as the quoted literals they replace were.
                    db.execSQL("INSERT INTO GuestAlertHistory (" +
                            "seq, alertType, propId, reservId, createTime, alertTitle, alertMessage" +
                            ") VALUES (?,?,?,?,?,?,?);",
                            arrayOf(model.seq.toString(), model.alertType.toString(), model.propId.toString(), reservId,
                                    model.createTime.toString(), model.alertTitle.toString(), model.alertMessage.toString()))
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set guest alert history list with key - error : ${e.message}"
            }
        }
        /**
         * Replaces the LocalInfo rows of propId with the given list, written under key = propId. A
         * null field passes through toString as the text 'null', which getLocalInfoList returns as
         * is. setPropertyLocationInfo, setPropertyList, saveProperty(data), updateProperty and
         * saveDashboard all write local info through this method.
         */
        private fun setLocalInfoList(propId: String, data: ArrayList<PropertyLocalInformationModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // Deleting by key first means a shorter list on the second save removes the
                // surplus rows instead of leaving them behind.
                db.execSQL("DELETE FROM LocalInfo WHERE key = ?", arrayOf(propId))
                for (model in data) {
                    val message = "${model.googlePlaceId} ${model.name} ${model.otherInfo} $propId"
                    db.execSQL("INSERT INTO LocalInfo (" +
                            "googlePlaceId, name, otherInfo, key" +
                            ") VALUES (?,?,?,?);",
                            arrayOf(model.googlePlaceId.toString(), model.name.toString(), model.otherInfo.toString(), propId))
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set host localInfo list with key - error : ${e.message}"
            }
        }
        /**
         * Clears the whole GuestAlertHistory table, including the alerts of every reservation,
         * then inserts the given alerts with the six alert columns only; the reservId column is
         * not part of this insert. setGuestAlertList calls it.
         */
        private fun setAllGuestAlertHistory(data: ArrayList<PropertyAlertHistoryModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // Because this DELETE has no WHERE clause, alerts saved earlier by
                // setGuestAlertHistoryByReservation for any reservation are removed too.
                db.execSQL("DELETE FROM GuestAlertHistory")
                for (model in data) {
                    db.execSQL("INSERT INTO GuestAlertHistory (" +
                            "seq, alertType, propId, createTime, alertTitle, alertMessage" +
                            ") VALUES (?,?,?,?,?,?);",
                            arrayOf(model.seq.toString(), model.alertType.toString(), model.propId.toString(),
                                    model.createTime.toString(), model.alertTitle.toString(), model.alertMessage.toString()))
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set all guest alert history list - error : ${e.message}"
            }
        }
        /**
         * Returns the reservations of propId whose stored currentGuest text is 'false', unordered.
         * With queryCurrentGuestReservation this splits the rows saveReservations wrote into the
         * current stay and the others; buildDashboard uses both.
         */
        @SuppressLint("Recycle")
        private fun getNextGuestReservations(propId: String): ArrayList<PropertyReservationModel> {
            val list = arrayListOf<PropertyReservationModel>()
            if (dbHelper == null) return list
            val db = dbHelper!!.readableDatabase
            try {
                val now = System.currentTimeMillis() / 1000
                // Matching on 'false' rather than on anything other than 'true' means a row stored
                // with a third text value is dropped from both lists.
                val cursor = db.rawQuery("SELECT * FROM Reservation WHERE propId = ? AND currentGuest = 'false'", arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // The row's propId is read into a local that shadows the parameter; both
                        // hold the same text for the rows the query matched.
                        val reservId = cursor.getString(cursor.getColumnIndex("reservId"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                        val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))
                        val guestFirstName = cursor.getString(cursor.getColumnIndex("guestFirstName"))
                        val guestLastName = cursor.getString(cursor.getColumnIndex("guestLastName"))
                        val guestPhoneNo = cursor.getString(cursor.getColumnIndex("guestPhoneNo"))
                        val guestEmail = cursor.getString(cursor.getColumnIndex("guestEmail"))
                        val guestImage = cursor.getString(cursor.getColumnIndex("guestImage"))
                        val pinCode = cursor.getString(cursor.getColumnIndex("pinCode"))
                        val activationCode = cursor.getString(cursor.getColumnIndex("activationCode"))
                        val guestAdults = cursor.getInt(cursor.getColumnIndex("guestAdults"))
                        val guestChildrens = cursor.getInt(cursor.getColumnIndex("guestChildrens"))
                        val guestInfants = cursor.getInt(cursor.getColumnIndex("guestInfants"))
                        val payoutAmountFormatted = cursor.getString(cursor.getColumnIndex("payoutAmountFormatted"))
                        val model = PropertyReservationModel()
                        model.reservId = reservId
                        model.propId = propId
                        model.checkIn = checkIn
                        model.checkOut = checkOut
                        model.guestFirstName = guestFirstName
                        model.guestLastName = guestLastName
                        model.guestPhoneNo = guestPhoneNo
                        model.guestEmail = guestEmail
                        model.guestImage = guestImage
                        model.pinCode = pinCode
                        model.activationCode = activationCode
                        model.guestAdults = guestAdults
                        model.guestChildrens = guestChildrens
                        model.guestInfants = guestInfants
                        model.payoutAmountFormatted = payoutAmountFormatted
                        list.add(model)
                    } while (cursor.moveToNext())
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get next guest reservation list with propId - error : ${e.message}"
            }
            return list
        }

        /**
         * Builds an unsaved GuestDashboardModel for reservId with empty alert and device lists;
         * nothing is read from or written to the database.
         */
        private fun createGuestDashboard(reservId: String): GuestDashboardModel {
            val dashboardModel = GuestDashboardModel()
            dashboardModel.reservId = reservId
            dashboardModel.alertList = ArrayList<PropertyAlertHistoryModel>()
            dashboardModel.deviceStatusList = ArrayList<DeviceModel>()
            dashboardModel.checkIn = dashboardModel.checkIn
            dashboardModel.checkOut = dashboardModel.checkOut

            return dashboardModel
        }

        /**
         * Builds an unsaved PropertyDashboardModel for propId with empty alert, reservation and
         * device parts and a new ZHubModel; property is not set here, unlike
         * fillPropertyDashboard.
         */
        private fun createPropertyDashboard(propId: String): PropertyDashboardModel {
            val dashboardModel = PropertyDashboardModel()
            dashboardModel.propId = propId
            dashboardModel.alertList = ArrayList<PropertyAlertHistoryModel>()
            dashboardModel.currentReservedGuest = PropertyReservationModel()
            dashboardModel.nextReservedGuest = ArrayList<PropertyReservationModel>()
            dashboardModel.deviceStatusList = ArrayList<DeviceModel>()
            dashboardModel.zHub = ZHubModel()

            return dashboardModel
        }

        /**
         * Returns every host AlertHistory row outside the gas and smoke types, unordered.
         * isPropertyAlertListEmpty, isAlertListEmpty, getAlertHistory2 and getPropertyAlerts all
         * read through this method, so the four see the same rows.
         */
        @SuppressLint("Recycle")
        private fun loadActivityAlerts(): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            if (dbHelper == null) {
                return alertList
            }

            val helper = dbHelper!!
            val database = helper.readableDatabase

            try {
                // Both event values come from EventType and are written into the SQL text; the
                // query takes no bound arguments.
                val query = "SELECT * FROM AlertHistory WHERE alertType != ${EventType.GAS_DETECTED_EMERGENCY.value} AND alertType != ${EventType.SMOKE_DETECTED_EMERGENCY.value}"
                val cursor = database.rawQuery(query, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val type = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))


                        val obj = PropertyAlertHistoryModel()
                        obj.seq = seq
                        obj.alertType = type
                        obj.propId = propId
                        obj.createTime = createTime
                        obj.alertTitle = alertTitle
                        obj.alertMessage = alertMessage

                        // Rows are added one by one, so an SQLiteException after some rows still
                        // returns those rows.
                        alertList.add(obj)
                    } while (cursor.moveToNext())
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get activity alert history list - error : " + e.message
            }

            return alertList
        }

        /**
         * Mutates and returns the same object it receives: it stamps propId and swaps each null
         * part for an empty one, so saveDashboard can apply !! to alertList, nextReservedGuest,
         * deviceStatusList, zHub and property without a null check. Parts that are already set are
         * kept unchanged.
         */
        private fun fillPropertyDashboard(propId: String, data: PropertyDashboardModel): PropertyDashboardModel {

            data.propId = propId
            if (data.alertList == null) {
                data.alertList = ArrayList<PropertyAlertHistoryModel>()
            }
            // A null currentReservedGuest is replaced with an empty model here, which is why
            // saveDashboard records whether a current guest existed before calling this.
            if (data.currentReservedGuest == null) {
                data.currentReservedGuest = PropertyReservationModel()
            }
            if (data.nextReservedGuest == null) {
                data.nextReservedGuest = ArrayList<PropertyReservationModel>()
            }
            if (data.deviceStatusList == null) {
                data.deviceStatusList = ArrayList<DeviceModel>()
            }
            if (data.zHub == null) {
                data.zHub = ZHubModel()
            }
            if (data.property == null) {
                data.property = PropertyModel()
            }

            return data
        }

        /**
         * Guest-side counterpart of fillPropertyDashboard: sets reservId and replaces null alert
         * and device lists with empty ones on the same object, so saveDashboard(reservId, data)
         * can use !! on both lists.
         */
        private fun fillGuestDashboard(reservId: String, data: GuestDashboardModel): GuestDashboardModel {

            data.reservId = reservId
            if (data.alertList == null) {
                data.alertList = ArrayList<PropertyAlertHistoryModel>()
            }
            if (data.deviceStatusList == null) {
                data.deviceStatusList = ArrayList<DeviceModel>()
            }

            return data
        }

        /**
         * Replaces the hub row or rows of data.propId: a DELETE by propId, then an INSERT of this
         * hub. After a successful call this hub is the only ZHub row carrying that propId,
         * whatever ids the removed rows had. A null model or a missing helper skips the write
         * entirely.
         */
        private fun saveZHub(data: ZHubModel?) {

            if (dbHelper == null) {
                return
            }

            if (data == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                // The propId comes from the model itself, so refreshHub sets data.propId to the
                // current property's id before calling this; saveZHubForProp instead takes it from
                // its parameter.
                database.execSQL("DELETE FROM ZHub WHERE propId = ?", arrayOf<Any>("${data.propId}"))
                database.execSQL("INSERT INTO ZHub (id, type, modelName, serialNo, status, name, userId, propId, productImageUrl) " +
                        "VALUES (?,?,?,?,?,?,?,?,?);",
                        arrayOf<Any>("${data.id}", "${data.type}", "${data.modelName}", "${data.serialNo}", "${data.status}", "${data.name}", "${data.userId}", "${data.propId}", "${data.productImageUrl}")
                )

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "set zhub with zhubId - error : " + e.message
            }
        }

        /**
         * Sets userId on the model and returns that same instance, so the caller's object is
         * changed too; updateReservationCache relies on this when it appends data unchanged.
         */
        private fun applyGuestUserId(userId: String, data: GuestReservationModel): GuestReservationModel {
            data.userId = userId

            return data
        }

        /**
         * Reads the GuestDeviceStatus rows whose key equals reservId, the key saveGuestDevices
         * writes, with the same column mapping as loadDevices. loadDashboard uses it for the guest
         * dashboard's device list.
         */
        private fun loadGuestDevices(reservId: String): ArrayList<DeviceModel> {

            val deviceList = ArrayList<DeviceModel>()

            if (dbHelper == null) {
                return deviceList
            }

            val helper = dbHelper!!
            val database = helper.readableDatabase

            try {
                val query = "SELECT * FROM GuestDeviceStatus WHERE key = ?"
                val cursor = database.rawQuery(query, arrayOf(reservId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        val type = cursor.getInt(cursor.getColumnIndex("type"))
                        val modelName = cursor.getString(cursor.getColumnIndex("modelName"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val userId = cursor.getString(cursor.getColumnIndex("userId"))
                        val zHubId = cursor.getString(cursor.getColumnIndex("zHubId"))
                        val multiLinkType = cursor.getInt(cursor.getColumnIndex("multiLinkType"))
                        val batteryStatus = cursor.getInt(cursor.getColumnIndex("batteryStatus"))
                        val tamperStatus = cursor.getInt(cursor.getColumnIndex("tamperStatus"))
                        val statusValue1 = cursor.getInt(cursor.getColumnIndex("statusValue1"))
                        val statusValue2 = cursor.getInt(cursor.getColumnIndex("statusValue2"))
                        val statusValue3 = cursor.getInt(cursor.getColumnIndex("statusValue3"))
                        val statusValue4 = cursor.getInt(cursor.getColumnIndex("statusValue4"))
                        val note = cursor.getString(cursor.getColumnIndex("note"))
                        val productImageUrl = cursor.getString(cursor.getColumnIndex("productImageUrl"))
                        // The stored text of the Boolean is parsed as in loadDevices: only 'true',
                        // in any case, gives true.
                        val supportMasterPin = java.lang.Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("supportMasterPin")))

                        val obj = DeviceModel()

                        obj.id = id
                        obj.type = type
                        obj.modelName = modelName
                        obj.name = name
                        obj.userId = userId
                        obj.zHubId = zHubId
                        obj.multiLinkType = multiLinkType
                        obj.batteryStatus = batteryStatus
                        obj.tamperStatus = tamperStatus
                        obj.statusValue1 = statusValue1
                        obj.statusValue2 = statusValue2
                        obj.statusValue3 = statusValue3
                        obj.statusValue4 = statusValue4
                        obj.note = note
                        obj.productImageUrl = productImageUrl
                        obj.supportMasterPin = supportMasterPin

                        deviceList.add(obj)
                    } while (cursor.moveToNext())
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get guest device list with key - error : " + e.message
            }

            return deviceList
        }

        /**
         * Overwrites the Subscription row of data.zHubId only when such a row already exists; with
         * none, nothing is inserted, and a first subscription for a hub is written by
         * saveSubscription or saveSubscriptionList instead. saveZHub2 calls it for the hub's
         * subscription.
         */
        @SuppressLint("Recycle")
        private fun updateSubscription(data: SubscriptionModel) {

            if (dbHelper == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                val query = "SELECT * FROM Subscription WHERE zHubId = ?"
                val cursor = database.rawQuery(query, arrayOf("${data.zHubId}"))
                // A count above zero means at least one row has this zHubId; the UPDATE then
                // rewrites every such row with the same values.
                if (cursor != null && cursor.count > 0) {
                    database.execSQL("UPDATE Subscription SET subsId = ?, prodCode = ?, subsName = ?, expireTime = ?, status = ?" +
                            " WHERE zHubId = ?;",
                            arrayOf<Any>("${data.subsId}", "${data.prodCode}", "${data.subsName}", "${data.expireTime}", "${data.status}", "${data.zHubId}")
                    )
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "update zhub device list with zhubId - error : " + e.message
            }
        }

        /**
         * Writes a reservation's devices into GuestDeviceStatus with key = reservId. Each old row
         * is deleted by device id, not by reservId, so devices of this reservation that are
         * missing from data stay in the table, and a device id saved earlier under another
         * reservation is moved to this one.
         */
        private fun saveGuestDevices(reservId: String, data: ArrayList<DeviceModel>) {

            if (dbHelper == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                for (device in data) {
                    // The delete-then-insert pair runs per device, so a failure on the second
                    // device keeps the first one's replacement and leaves the second one's old row
                    // deleted.
                    database.execSQL("DELETE FROM GuestDeviceStatus WHERE id = ?", arrayOf<Any>("${device.id}"))
                    database.execSQL("INSERT INTO GuestDeviceStatus (id, type, modelName, name, key, userId, zHubId, multiLinkType, batteryStatus, tamperStatus, statusValue1, statusValue2, statusValue3, statusValue4, note, productImageUrl, supportMasterPin) " +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                            arrayOf<Any>("${device.id}", "${device.type}", "${device.modelName}", "${device.name}", reservId, "${device.userId}", "${device.zHubId}", "${device.multiLinkType}", "${device.batteryStatus}", "${device.tamperStatus}", "${device.statusValue1}", "${device.statusValue2}", "${device.statusValue3}", "${device.statusValue4}", "${device.note}", "${device.productImageUrl}", "${device.supportMasterPin}")
                    )
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "set guest device list with key - error : " + e.message
            }
        }

        /**
         * Returns every GuestAlertHistory row of the gas type across all reservations, unordered;
         * isGuestGasAlertListEmpty and getGuestGasAlertList read through it.
         */
        @SuppressLint("Recycle")
        private fun loadGuestGasAlerts(): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            if (dbHelper == null) {
                return alertList
            }

            val helper = dbHelper!!
            val database = helper.readableDatabase

            try {
                val query = "SELECT * FROM GuestAlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value}"
                val cursor = database.rawQuery(query, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val type = cursor.getInt(cursor.getColumnIndex("alertType"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                        val obj = PropertyAlertHistoryModel()
                        obj.seq = seq
                        obj.alertType = type
                        obj.propId = propId
                        obj.createTime = createTime
                        obj.alertTitle = alertTitle
                        obj.alertMessage = alertMessage

                        alertList.add(obj)
                    } while (cursor.moveToNext())
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get guest gas alert history list - error : " + e.message
            }

            return alertList
        }

        /**
         * Returns every host alert of one property, of any type and unordered; buildDashboard uses
         * it for the property dashboard's alert list. Only rows whose stored propId equals the
         * argument are returned.
         */
        @SuppressLint("Recycle")
        private fun loadHostAlerts(propId: String): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            if (dbHelper == null) {
                return alertList
            }

            val helper = dbHelper!!
            val database = helper.readableDatabase

            try {
                val query = "SELECT * FROM AlertHistory WHERE propId = ?"
                val cursor = database.rawQuery(query, arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val type = cursor.getInt(cursor.getColumnIndex("alertType"))
                        // The row's propId goes into propId2 so it does not shadow the parameter
                        // bound in the query above; for matched rows both hold the same text.
                        val propId2 = cursor.getString(cursor.getColumnIndex("propId"))
                        val createTime = cursor.getLong(cursor.getColumnIndex("createTime"))
                        val alertTitle = cursor.getString(cursor.getColumnIndex("alertTitle"))
                        val alertMessage = cursor.getString(cursor.getColumnIndex("alertMessage"))

                        val obj = PropertyAlertHistoryModel()
                        obj.seq = seq
                        obj.alertType = type
                        obj.propId = propId2
                        obj.createTime = createTime
                        obj.alertTitle = alertTitle
                        obj.alertMessage = alertMessage

                        alertList.add(obj)
                    } while (cursor.moveToNext())
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get host alert history list with key - error : " + e.message
            }

            return alertList
        }

        /**
         * Replaces the alerts of one property: a DELETE by the propId parameter, then one INSERT
         * per alert using the alert's own propId. An alert whose propId is 'B' while saving for
         * 'A' is stored under 'B' and is not removed by the next save for 'A'.
         */
        private fun saveHostAlerts(propId: String, data: ArrayList<PropertyAlertHistoryModel>) {

            if (dbHelper == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                // The DELETE runs even for an empty list, so saving no alerts clears the
                // property's alert rows.
                database.execSQL("DELETE FROM AlertHistory WHERE propId = ?", arrayOf<Any>(propId))
                for (alert in data) {
                    database.execSQL("INSERT INTO AlertHistory (seq, alertType, propId, createTime, alertTitle, alertMessage) " +
                            "VALUES (?,?,?,?,?,?);",
                            arrayOf<Any>("${alert.seq}", "${alert.alertType}", "${alert.propId}", "${alert.createTime}", "${alert.alertTitle}", "${alert.alertMessage}")
                    )
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "set host alert history list with key - error : " + e.message
            }
        }

        /**
         * Reads the GuestLocalInfo rows whose key equals reservId, the key saveGuestLocalInfo
         * writes. getCurrentReservation and getGuestReservationList attach the result to each
         * reservation.
         */
        private fun loadGuestLocalInfo(reservId: String): ArrayList<PropertyLocalInformationModel> {

            // This local list shadows the companion field localInfoList; the field is not changed
            // by this method.
            val localInfoList = ArrayList<PropertyLocalInformationModel>()

            if (dbHelper == null) {
                return localInfoList
            }

            val helper = dbHelper!!
            val database = helper.readableDatabase

            try {
                val query = "SELECT * FROM GuestLocalInfo WHERE key = ?"
                val cursor = database.rawQuery(query, arrayOf(reservId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val googlePlaceId = cursor.getString(cursor.getColumnIndex("googlePlaceId"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val otherInfo = cursor.getString(cursor.getColumnIndex("otherInfo"))

                        val obj = PropertyLocalInformationModel()
                        obj.googlePlaceId = googlePlaceId
                        obj.name = name
                        obj.otherInfo = otherInfo

                        localInfoList.add(obj)
                    } while (cursor.moveToNext())
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get guest localInfo list with key - error : " + e.message
            }

            return localInfoList
        }

        /**
         * Clears the whole AlertHistory table, the alerts of every property and every type, then
         * inserts the given list with each alert's own propId. setAlertList calls it;
         * saveHostAlerts is the per-property alternative.
         */
        private fun saveAllAlerts(data: ArrayList<PropertyAlertHistoryModel>) {

            if (dbHelper == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                // With an empty list this leaves AlertHistory empty, which the isAlertListEmpty
                // family then reports as true.
                database.execSQL("DELETE FROM AlertHistory")
                for (alert in data) {
                    database.execSQL("INSERT INTO AlertHistory (seq, alertType, propId, createTime, alertTitle, alertMessage) " +
                            "VALUES (?,?,?,?,?,?);",
                            arrayOf<Any>("${alert.seq}", "${alert.alertType}", "${alert.propId}", "${alert.createTime}", "${alert.alertTitle}", "${alert.alertMessage}")
                    )
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "set all alert history list - error : " + e.message
            }
        }

        /**
         * Replaces the GuestLocalInfo rows of reservId with the given list, written under key =
         * reservId; setGuestReservationList calls it once per reservation.
         */
        private fun saveGuestLocalInfo(reservId: String, data: ArrayList<PropertyLocalInformationModel>) {

            if (dbHelper == null) {
                return
            }

            val helper = dbHelper!!
            val database = helper.writableDatabase
            try {
                database.execSQL("DELETE FROM GuestLocalInfo WHERE key = ?", arrayOf<Any>(reservId))
                for (localInfo in data) {
                    database.execSQL("INSERT INTO GuestLocalInfo (googlePlaceId, name, otherInfo, key) " +
                            "VALUES (?,?,?,?);",
                            arrayOf<Any>("${localInfo.googlePlaceId}", "${localInfo.name}", "${localInfo.otherInfo}", reservId)
                    )
                }

                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "set guest localInfo list with key - error : " + e.message
            }
        }

        /** ZHUB LIST **/
        private fun saveZHubForProp(propId: String, data: ZHubModel?) {
            // Inserts or updates one hub by id, filed under propId: a SELECT by id chooses between
            // UPDATE and INSERT, and both branches take propId from the parameter rather than
            // data.propId. Unlike saveZHub, other hubs of the same property are left in place.
            // saveDashboard stores the dashboard's hub through here; a null model or helper skips
            // it.
            if (dbHelper == null || data == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                val dataCursor = db.rawQuery("SELECT * FROM ZHub WHERE id = ?", arrayOf("${data.id}"))

                // count is the number of rows with this id; any value above zero takes the UPDATE
                // path, which rewrites every row with that id.
                if (dataCursor.count > 0) {
                    val updateQuery = "UPDATE ZHub SET type = ?, modelName = ?, serialNo = ?," +
                            " status = ?, name = ?, userId = ?," +
                            " propId = ?, productImageUrl = ? WHERE id = ?;"
                    db.execSQL(
                        updateQuery,
                        arrayOf(
                            "${data.type}", "${data.modelName}", "${data.serialNo}",
                            "${data.status}", "${data.name}", "${data.userId}",
                            propId, "${data.productImageUrl}", "${data.id}"
                        )
                    )
                } else {
                    // The INSERT branch runs when no row has this id, so the first save of a hub
                    // creates its row and later saves update it.
                    val insertQuery =
                        "INSERT INTO ZHub (id, type, modelName, serialNo, status, name, userId, propId, productImageUrl) VALUES " +
                                "(?,?,?,?,?,?,?,?,?);"
                    db.execSQL(
                        insertQuery,
                        arrayOf(
                            "${data.id}", "${data.type}", "${data.modelName}", "${data.serialNo}", "${data.status}", "${data.name}",
                            "${data.userId}", propId, "${data.productImageUrl}"
                        )
                    )
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set zHub with propId - error : " + e.message
            }
        }

        /**
         * Clears the whole ZHub table, hubs of every property, then inserts the list with each
         * hub's own propId. A null list returns before the DELETE, so nothing is cleared; an empty
         * list leaves the table empty. saveZHubsForProp calls it after setting each hub's propId.
         */
        private fun saveAllZHubs(data: ArrayList<ZHubModel>?) {
            if (dbHelper == null || data == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM ZHub")

                // Hubs are inserted in list order; an SQLiteException on one stops the loop with
                // the earlier hubs already stored.
                for (index in 0 until data.size) {
                    val zhub = data[index]

                    val query =
                        "INSERT INTO ZHub (id, type, modelName, serialNo, status, name, userId, propId, productImageUrl) VALUES " +
                                "(?,?,?,?,?,?,?,?,?);"
                    db.execSQL(
                        query,
                        arrayOf(
                            "${zhub.id}", "${zhub.type}", "${zhub.modelName}", "${zhub.serialNo}", "${zhub.status}", "${zhub.name}",
                            "${zhub.userId}", "${zhub.propId}", "${zhub.productImageUrl}"
                        )
                    )
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set all zHub list - error : " + e.message
            }
        }

        /**
         * Returns every ZHub row without devices or subscription; buildZHubs and hasZHubs start
         * from this. The id is copied as stored, so a hub written with a null id comes back with
         * the text 'null', unlike findZHubByPropId.
         */
        private fun getAllZHubs(): ArrayList<ZHubModel> {
            val zhubs: ArrayList<ZHubModel> = arrayListOf()

            if (dbHelper == null) return zhubs

            val helper = dbHelper!!
            val db = helper.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub", null)

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        val type = cursor.getInt(cursor.getColumnIndex("type"))
                        val modelName = cursor.getString(cursor.getColumnIndex("modelName"))
                        val serialNo = cursor.getString(cursor.getColumnIndex("serialNo"))
                        val status = cursor.getInt(cursor.getColumnIndex("status"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val userId = cursor.getString(cursor.getColumnIndex("userId"))
                        val propId = cursor.getString(cursor.getColumnIndex("propId"))
                        val productImage = cursor.getString(cursor.getColumnIndex("productImageUrl"))

                        val zHub = ZHubModel()
                        zHub.id = id
                        zHub.type = type
                        zHub.modelName = modelName
                        zHub.serialNo = serialNo
                        zHub.status = status
                        zHub.name = name
                        zHub.userId = userId
                        zHub.propId = propId
                        zHub.productImageUrl = productImage

                        zhubs.add(zHub)
                    } while (cursor.moveToNext())
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get all zHub list - error : " + e.message
            }

            return zhubs
        }

        /**
         * Returns the first ZHub row for propId, or a fresh ZHubModel when none matches. When
         * several rows share the propId, the one returned follows SQLite's row order.
         * buildDashboard and buildZHub call it, in several places more than once per build.
         */
        private fun findZHubByPropId(propId: String): ZHubModel {
            var zHub = ZHubModel()

            if (dbHelper == null) return zHub

            val helper = dbHelper!!
            val db = helper.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub WHERE propId = ?", arrayOf(propId))

                if (cursor != null && cursor.moveToFirst()) {
                    val id = cursor.getString(cursor.getColumnIndex("id"))
                    val type = cursor.getInt(cursor.getColumnIndex("type"))
                    val modelName = cursor.getString(cursor.getColumnIndex("modelName"))
                    val serialNo = cursor.getString(cursor.getColumnIndex("serialNo"))
                    val status = cursor.getInt(cursor.getColumnIndex("status"))
                    val name = cursor.getString(cursor.getColumnIndex("name"))
                    val userId = cursor.getString(cursor.getColumnIndex("userId"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val productImage = cursor.getString(cursor.getColumnIndex("productImageUrl"))

                    zHub = ZHubModel()
                    // A hub saved with a null id is stored as the text 'null' by the string
                    // templates in the writers; this maps it, and a NULL column, back to '', which
                    // is what buildDashboard tests with id.length > 0.
                    zHub.id = if (id != null && id != "null") id else ""
                    zHub.type = type
                    zHub.modelName = modelName
                    zHub.serialNo = serialNo
                    zHub.status = status
                    zHub.name = name
                    zHub.userId = userId
                    zHub.propId = propId
                    zHub.productImageUrl = productImage
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get zHub with key - error : " + e.message
            }

            return zHub
        }

        /**
         * Deletes the hub row by id only; its Device and Subscription rows remain until
         * removeDevicesForZHub and removeSubscription run, as removeProperty does.
         */
        private fun removeZHub(id: String) {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM ZHub WHERE id = ?", arrayOf(id))
                db.close()
            } catch (e: SQLiteException) {
                val message = "remove zhub with zhubId - error : " + e.message
            }
        }


        /** DEVICE LIST **/
        @SuppressLint("Recycle")
        private fun saveDevicesForHub(hubId: String, data: ArrayList<DeviceModel>?) {
            // Replaces the Device rows of one hub: a DELETE by zHubId = hubId, then one INSERT per
            // device with zHubId set to hubId, whatever device.zHubId holds. A null list returns
            // before the DELETE, so the hub's old devices stay; an empty list removes them all.
            // saveZHubsForProp and saveDashboard call it.
            if (dbHelper == null || data == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM Device WHERE zHubId = ?", arrayOf(hubId))

                for (index in 0 until data.size) {
                    val device = data[index]

                    val query =
                        "INSERT INTO Device (id, type, modelName, name, userId, zHubId, multiLinkType, " +
                                "batteryStatus, tamperStatus, statusValue1, statusValue2, statusValue3, statusValue4, " +
                                "note, productImageUrl, supportMasterPin) VALUES " +
                                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"
                    // supportMasterPin goes in as 'true' or 'false', which getDevicesByHub parses
                    // back with parseBoolean; the integer fields go in as their decimal text.
                    db.execSQL(
                        query,
                        arrayOf(
                            "${device.id}", "${device.type}", "${device.modelName}", "${device.name}",
                            "${device.userId}", hubId, "${device.multiLinkType}", "${device.batteryStatus}",
                            "${device.tamperStatus}", "${device.statusValue1}", "${device.statusValue2}", "${device.statusValue3}", "${device.statusValue4}",
                            "${device.note}", "${device.productImageUrl}", "${device.supportMasterPin}"
                        )
                    )
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set device list with hubId - error : " + e.message
            }
        }

        @SuppressLint("Recycle")
        private fun saveDevice(hubId: String, i: DeviceModel) {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                // The DELETE by id makes the INSERT below act as a replacement, and it also moves
                // a device that was filed under another hub to hubId.
                db.execSQL("DELETE FROM Device WHERE id = ?", arrayOf("${i.id}"))

                val query =
                    "INSERT INTO Device (id, type, modelName, name, userId, zHubId, multiLinkType, " +
                            "batteryStatus, tamperStatus, statusValue1, statusValue2, statusValue3, statusValue4, " +
                            "note, productImageUrl, supportMasterPin) VALUES " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"
                db.execSQL(
                    query,
                    arrayOf(
                        "${i.id}", "${i.type}", "${i.modelName}", "${i.name}",
                        "${i.userId}", hubId, "${i.multiLinkType}", "${i.batteryStatus}",
                        "${i.tamperStatus}", "${i.statusValue1}", "${i.statusValue2}", "${i.statusValue3}", "${i.statusValue4}",
                        "${i.note}", "${i.productImageUrl}", "${i.supportMasterPin}"
                    )
                )

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set device list with hubId - error : " + e.message
            }
        }

        /** CLEANING ALERT HISTORY LIST **/
        private fun clearAlertHistories() {
            // Empties the in-memory alertHistories list only; no table is touched.
            alertHistories.clear()
        }


        /** CLEANING TYPE DATA LIST **/
        private fun clearAlertHistoryBackup() {
            // Empties the in-memory cleaningTypes list, so getCleaningTypes then returns an empty
            // list; no table is touched.
            cleaningTypes.clear()
        }


        /** GUEST RESERVATION **/
        private fun getAllGuestReservations(): ArrayList<GuestReservationModel> {
            // Reads every GuestReservation row. For reservId, pinCode, gpsCoordinate, the three
            // Wi-Fi fields, hostImageUrl, addrOther and the three rule texts, a NULL or the text
            // 'null' written by setGuestReservations becomes ''; propName, zipCode, imageUrl,
            // hostName and userId are copied as stored and can hold 'null'. With no helper or rows
            // the list is empty.
            val guestReservations: ArrayList<GuestReservationModel> = arrayListOf()

            if (dbHelper == null) return guestReservations

            val helper = dbHelper!!
            val db = helper.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM GuestReservation", null)

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val userId = cursor.getString(cursor.getColumnIndex("userId"))
                        val reservId = cursor.getString(cursor.getColumnIndex("reservId"))
                        val propName = cursor.getString(cursor.getColumnIndex("propName"))
                        val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                        val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))
                        // The column is named pincode, as setGuestReservations inserts it, while
                        // the model field is pinCode.
                        val pinCode = cursor.getString(cursor.getColumnIndex("pincode"))
                        val secureMode = cursor.getInt(cursor.getColumnIndex("secureMode"))
                        val status = cursor.getInt(cursor.getColumnIndex("status"))
                        val gpsData = cursor.getString(cursor.getColumnIndex("gpsCoordinate"))
                        val zipCode = cursor.getString(cursor.getColumnIndex("zipCode"))
                        val ssid = cursor.getString(cursor.getColumnIndex("wifiSsid"))
                        val password = cursor.getString(cursor.getColumnIndex("wifiPassword"))
                        val other = cursor.getString(cursor.getColumnIndex("wifiOtherInfo"))
                        val imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"))
                        val hostName = cursor.getString(cursor.getColumnIndex("hostName"))
                        // The column is hostImageURL, as setGuestReservations inserts it, while
                        // the model field is hostImageUrl.
                        val hostImageUrl = cursor.getString(cursor.getColumnIndex("hostImageURL"))
                        val addr = cursor.getString(cursor.getColumnIndex("addrOther"))
                        val rule1 = cursor.getInt(cursor.getColumnIndex("ruleAllowSmoking"))
                        val rule2 = cursor.getInt(cursor.getColumnIndex("ruleAllowParty"))
                        val rule3 = cursor.getString(cursor.getColumnIndex("ruleLimitArea"))
                        val rule4 = cursor.getString(cursor.getColumnIndex("ruleGarbage"))
                        val rule5 = cursor.getString(cursor.getColumnIndex("ruleCheckOutArrange"))

                        val guestReservation = GuestReservationModel()
                        guestReservation.userId = userId
                        // Example: a reservation saved with a null reservId is stored as 'null'
                        // and comes back here as '', which keeps the reservId!! in
                        // getCurrentReservation and getGuestReservationList from throwing.
                        guestReservation.reservId = if (reservId != null && reservId != "null") reservId else ""
                        guestReservation.propName = propName
                        guestReservation.checkIn = checkIn
                        guestReservation.checkOut = checkOut
                        guestReservation.pinCode = if (pinCode != null && pinCode != "null") pinCode else ""
                        guestReservation.secureMode = secureMode
                        guestReservation.status = status
                        guestReservation.gpsCoordinate = if (gpsData != null && gpsData != "null") gpsData else ""
                        guestReservation.zipCode = zipCode
                        guestReservation.wifiSsid = if (ssid != null && ssid != "null") ssid else ""
                        guestReservation.wifiPassword = if (password != null && password != "null") password else ""
                        guestReservation.wifiOtherInfo = if (other != null && other != "null") other else ""
                        guestReservation.imageUrl = imageUrl
                        guestReservation.hostName = hostName
                        guestReservation.hostImageUrl = if (hostImageUrl != null && hostImageUrl != "null") hostImageUrl else ""
                        guestReservation.addrOther = if (addr != null && addr != "null") addr else ""
                        guestReservation.ruleAllowSmoking = rule1
                        guestReservation.ruleAllowParty = rule2
                        guestReservation.ruleLimitArea = if (rule3 != null && rule3 != "null") rule3 else ""
                        guestReservation.ruleGarbage = if (rule4 != null && rule4 != "null") rule4 else ""
                        guestReservation.ruleCheckOutArrange = if (rule5 != null && rule5 != "null") rule5 else ""

                        guestReservations.add(guestReservation)
                    } while (cursor.moveToNext())
                }

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get all guest reservation list - error : " + e.message
            }

            return guestReservations

        }

        /**
         * Removes every GuestReservation row; GuestLocalInfo and the guest dashboard tables are
         * left for clearGuestDashboard or the local-info writers. reloadAll and
         * setGuestReservationList(null) call it.
         */
        private fun clearGuestReservations() {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM GuestReservation")
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "clear all guest reservation list - error : " + e.message
            }
        }

        /**
         * Clears GuestDashboard, GuestAlertHistory for every reservation and GuestDeviceStatus;
         * GuestReservation and GuestLocalInfo are left as they are. reloadAll calls it.
         */
        private fun clearGuestDashboard() {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                // The three DELETEs run in order without a transaction, so an SQLiteException on
                // the second leaves the first table already emptied.
                db.execSQL("DELETE FROM GuestDashboard")
                db.execSQL("DELETE FROM GuestAlertHistory")
                db.execSQL("DELETE FROM GuestDeviceStatus")
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "clear guest dashboard - error : " + e.message
            }
        }


        /** REMOVE TABLES **/
        private fun removeDevicesForZHub(id: String) {
            // Removes every Device row whose zHubId equals id; removeProperty calls it with the
            // same id it passes to removeZHub.
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM Device WHERE zHubId = ?", arrayOf(id))
                db.close()
            } catch (e: SQLiteException) {
                val message = "remove zhub device list with zhubId - error : " + e.message
            }
        }

        /**
         * Empties the eight host-side tables in the order shown. User, GuestReservation,
         * WeatherInfo and the guest dashboard tables are untouched. An SQLiteException on one
         * DELETE skips the ones after it.
         */
        private fun clearHostDashboard() {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                db.execSQL("DELETE FROM AlertHistory")
                db.execSQL("DELETE FROM Reservation")
                db.execSQL("DELETE FROM DeviceStatus")
                db.execSQL("DELETE FROM ZHub")
                db.execSQL("DELETE FROM Device")
                db.execSQL("DELETE FROM Subscription")
                db.execSQL("DELETE FROM Property")
                db.execSQL("DELETE FROM LocalInfo")
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "clear host dashboard - error : " + e.message
            }
        }

        /**
         * Returns the first ZHub row whose userId matches, or a fresh ZHubModel when none does;
         * the id is copied as stored, without the 'null' mapping of findZHubByPropId.
         * getZHubByUserId then attaches its devices and subscription.
         */
        private fun loadZHubByUserId(userId: String): ZHubModel {
            var zHubModel = ZHubModel()
            if (dbHelper == null) return zHubModel
            val db = dbHelper!!.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub WHERE userId = ?", arrayOf(userId))
                if (cursor != null && cursor.moveToFirst()) {
                    val id = cursor.getString(cursor.getColumnIndex("id"))
                    val type = cursor.getInt(cursor.getColumnIndex("type"))
                    val modelName = cursor.getString(cursor.getColumnIndex("modelName"))
                    val serialNo = cursor.getString(cursor.getColumnIndex("serialNo"))
                    val status = cursor.getInt(cursor.getColumnIndex("status"))
                    val hubName = cursor.getString(cursor.getColumnIndex("name"))
                    val hubUserId = cursor.getString(cursor.getColumnIndex("userId"))
                    val propId = cursor.getString(cursor.getColumnIndex("propId"))
                    val productImageUrl =
                        cursor.getString(cursor.getColumnIndex("productImageUrl"))
                    val model = ZHubModel()
                    model.id = id
                    model.type = type
                    model.modelName = modelName
                    model.serialNo = serialNo
                    model.status = status
                    model.name = hubName
                    model.userId = hubUserId
                    model.propId = propId
                    model.productImageUrl = productImageUrl
                    zHubModel = model
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get zHub with userId - error : ${e.message}"
            }
            return zHubModel
        }

        /**
         * Removes every Property row while leaving LocalInfo, ZHub and the other host tables;
         * reloadAll calls it.
         */
        private fun removeAllProperties() {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL("DELETE FROM Property")
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "clear all property list - error : ${e.message}"
            }
        }

        /**
         * Removes the Subscription rows of one hub by zHubId; removeProperty calls it with the
         * same id as removeZHub.
         */
        private fun removeSubscription(id: String) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL("DELETE FROM Subscription WHERE zHubId = ?", arrayOf<Any>(id))
                db.close()
            } catch (e: SQLiteException) {
                val message = "remove zhub subscription with zhubId - error : ${e.message}"
            }
        }

        /**
         * Replaces every Reservation row of propId with the list, writing currentGuest as the text
         * 'true' or 'false' that queryCurrentGuestReservation and getNextGuestReservations split
         * on. Callers set the flag before calling: saveDashboard marks its current reservation,
         * markCurrentGuest marks one by property status or by time.
         */
        @SuppressLint("Recycle")
        private fun saveReservations(propId: String, data: ArrayList<PropertyReservationModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // The DELETE uses the propId parameter while each INSERT uses model.propId, so
                // only models whose propId matches are removed again by the next save for this
                // property.
                db.execSQL("DELETE FROM Reservation WHERE propId = ?", arrayOf<Any>(propId))
                for (model in data) {
                    // values are bound as text, the same way they were written before
                    db.execSQL(
                        "INSERT INTO Reservation (reservId, propId, checkIn, checkOut, guestFirstName, guestLastName, guestPhoneNo, guestEmail, guestImage, pinCode, activationCode, guestAdults, guestChildrens, guestInfants, payoutAmountFormatted, currentGuest) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        arrayOf<Any>(
                            "${model.reservId}",
                            "${model.propId}",
                            "${model.checkIn}",
                            "${model.checkOut}",
                            "${model.guestFirstName}",
                            "${model.guestLastName}",
                            "${model.guestPhoneNo}",
                            "${model.guestEmail}",
                            "${model.guestImage}",
                            "${model.pinCode}",
                            "${model.activationCode}",
                            "${model.guestAdults}",
                            "${model.guestChildrens}",
                            "${model.guestInfants}",
                            "${model.payoutAmountFormatted}",
                            "${model.currentGuest}"
                        )
                    )
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set reservation list with key - error : ${e.message}"
            }
        }

        /**
         * True when the host AlertHistory table holds no alert outside the gas and smoke types;
         * the table is read on every call.
         */
        fun isPropertyAlertListEmpty(): Boolean {
            return loadActivityAlerts().isEmpty()
        }

        /**
         * Resolves the current property from the id saved in AppPreferences and falls back to the
         * first stored property when the loaded model's id is empty. Example: with preference id
         * 'P9', stored properties P1 and P2 and no P9 row, loadProperty returns a new
         * PropertyModel; if that model's id is empty, P1 is returned with P1's local info. Both
         * paths attach local info from the LocalInfo table.
         */
        fun getCurrentProperty(context: Context): PropertyModel {
            val message = "PROPERTY::currentProperty::${loadAllProperties().size}"
            val propKey = AppPreferences.getInstance(context).currentPropertyId
            var currentProperty = PropertyModel()
            currentProperty = loadProperty(propKey)

            // Local info for the preference id is attached before the fallback check; if the
            // fallback replaces the model, local info is loaded again for the replacement.
            currentProperty.locationInfoList = getLocalInfoList(propKey)

            // loadAllProperties can run three times here, each a full read of the Property table;
            // all three return the same rows while nothing writes in between.
            if (currentProperty.id.isEmpty() && loadAllProperties().size > 0) {
                currentProperty = loadAllProperties()[0]
                currentProperty.locationInfoList = getLocalInfoList(loadAllProperties()[0].id)
            }

            return currentProperty
        }

        /**
         * True when GuestAlertHistory has no alert outside the gas and smoke types, across all
         * reservations.
         */
        fun isHubAlertListEmpty(): Boolean {
            return getGuestActivityAlertList().isEmpty()
        }

        /**
         * Replaces the whole AlertHistory table with alertList through saveAllAlerts; the
         * in-memory lists named in the message are only read, not changed.
         */
        fun setAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
            saveAllAlerts(alertList)
            val message = "setAlertList -> ${alertHistory.size} ${alertHistories.size} ${
                alertHistoryBackup.size
            }"
        }

        /**
         * Stores the id as read back from the Property table rather than propId itself; for a
         * propId with no row, loadProperty returns a new PropertyModel and that model's default id
         * is stored instead, which getCurrentProperty then resolves through its fallback when it
         * is empty.
         */
        fun setCurrentProperty(propId: String, context: Context) {
            val message = "PROPERTY::currentPropertySet::${loadAllProperties().size}"
            val preferences = AppPreferences.getInstance(context)
            preferences.currentPropertyId = loadProperty(propId)!!.id
        }

        /**
         * True when the host AlertHistory table holds no gas alert; despite its name it reads
         * AlertHistory, not GuestAlertHistory.
         */
        fun isGuestAlertListEmpty(): Boolean {
            return loadGasAlertHistory().isEmpty()
        }

        /**
         * First row of the User table, with no ORDER BY, so the row order decides which user is
         * current; null when the table is empty or the helper is missing. The getter reads the
         * table twice when it finds a user.
         */
        val currentUser: UserModel?
            get() {
                val model = if (loadAllUsers().size > 0) loadAllUsers()[0] else null
                val message = "currentUser -> $model"
                return model
            }

        /**
         * Same check as isPropertyAlertListEmpty: no host alert outside the gas and smoke types.
         */
        fun isAlertListEmpty(): Boolean {
            return loadActivityAlerts().isEmpty()
        }

        /**
         * A null argument leaves the list unchanged; otherwise its contents are replaced with the
         * given elements, which stay shared with the caller's list objects.
         */
        fun setCleaningHistoryList(cleaningHistoryList: ArrayList<CleaningHistoryModel>?) {
            if (cleaningHistoryList == null) return
            cleaningHistories.clear()
            cleaningHistories.addAll(cleaningHistoryList)
            val message = "cleaningHistoryList -> ${cleaningHistoryList.size}"
            cleaningHistoryList.forEach {
                val detail = "cleaningHistoryList(Detail) -> ${it.cleaningTime}"
            }
        }

        /**
         * True when GuestAlertHistory holds no gas alert for any reservation.
         */
        fun isGuestGasAlertListEmpty(): Boolean {
            return loadGuestGasAlerts().isEmpty()
        }

        /**
         * A null argument leaves the list unchanged; otherwise cleaningTypes is emptied and
         * refilled with the given elements.
         */
        fun setCleaningTypeList(cleaningTypeList: ArrayList<CleaningTypeModel>?) {
            if (cleaningTypeList == null) return
            cleaningTypes.clear()
            cleaningTypes.addAll(cleaningTypeList)
            val message = "cleaningTypeList -> ${cleaningTypeList.size}"
            cleaningTypeList.forEach {
                val detail = "cleaningTypeList(Detail) -> ${it.cleanType}"
            }
        }

        /**
         * Replaces the DeviceStatus rows of propId, written under key = propId while each zHubId
         * is taken from the device; loadDevices reads them back. saveDashboard and setAllDevices
         * call it.
         */
        @SuppressLint("Recycle")
        fun setDeviceList(propId: String, data: ArrayList<DeviceModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // The DELETE by key runs even for an empty list, so saving no devices clears the
                // property's device status rows.
                db.execSQL("DELETE FROM DeviceStatus WHERE key = ?", arrayOf<Any>(propId))
                for (model in data) {
                    // values are bound as text, the same way they were written before
                    db.execSQL(
                        "INSERT INTO DeviceStatus (id, type, modelName, name, key, userId, zHubId, multiLinkType, batteryStatus, tamperStatus, statusValue1, statusValue2, statusValue3, statusValue4, note, productImageUrl, supportMasterPin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        arrayOf<Any>(
                            "${model.id}",
                            "${model.type}",
                            "${model.modelName}",
                            "${model.name}",
                            propId,
                            "${model.userId}",
                            "${model.zHubId}",
                            "${model.multiLinkType}",
                            "${model.batteryStatus}",
                            "${model.tamperStatus}",
                            "${model.statusValue1}",
                            "${model.statusValue2}",
                            "${model.statusValue3}",
                            "${model.statusValue4}",
                            "${model.note}",
                            "${model.productImageUrl}",
                            "${model.supportMasterPin}"
                        )
                    )
                }
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set device list with hubId - error : ${e.message}"
            }
        }

        /**
         * True when the host AlertHistory table holds no smoke alert.
         */
        fun isSmokeAlertListEmpty(): Boolean {
            return getSmokeAlertList().isEmpty()
        }

        /**
         * Updates the first guest with the same userId in place, copying reservId, propId and
         * checkIn, or inserts the guest at the front when none matches. Example: guests [A], then
         * setCurrentGuest(B) gives [B, A] and currentGuest returns B; a later setCurrentGuest with
         * A's userId updates A in place and B stays current.
         */
        fun setCurrentGuest(guestModel: GuestModel) {
            for (model in guests) {
                if (model.userId == guestModel.userId) {
                    model.userId = guestModel.userId
                    model.reservId = guestModel.reservId
                    model.propId = guestModel.propId
                    model.checkIn = guestModel.checkIn
                    val message = "setGuestModel -> $model"
                    return
                }
            }
            guests.add(0, guestModel)
            val message = "setCurrentGuest(Add) -> $guestModel"
        }

        /**
         * Matches by id against the in-memory properties list only; the Property table is not
         * consulted.
         */
        fun containsProperty(property: PropertyModel): Boolean {
            for (model in properties) {
                if (property.id == model.id) return true
            }
            return false
        }

        /**
         * Updates the first in-memory user with the same id, copying name, account, imageUrl,
         * lastUserType, hasSubscription and pushGuest, or inserts the model at the front when none
         * matches. The User table is not written; saveUser does that.
         */
        fun setCurrentUser(userModel: UserModel) {
            for (model in users) {
                if (model.id == userModel.id) {
                    model.name = userModel.name
                    model.account = userModel.account
                    model.imageUrl = userModel.imageUrl
                    model.lastUserType = userModel.lastUserType
                    model.hasSubscription = userModel.hasSubscription
                    model.pushGuest = userModel.pushGuest
                    val message = "setCurrentUser(Update) -> $model"
                    return
                }
            }
            users.add(0, userModel)
            val message = "setCurrentUser(Add) -> $userModel"
        }

        /**
         * Returns every host smoke alert, the same list as getSmokeAlertList.
         */
        fun getSubAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return getSmokeAlertList()
        }

        /**
         * Checks the in-memory subscriptions list only; an empty list returns false at once, and a
         * match needs the exact zHubId text.
         */
        fun hasSubscription(zHubId: String): Boolean {
            if (subscriptions.size <= 0) return false
            for (model in subscriptions) {
                if (model.zHubId == zHubId) return true
            }
            return false
        }

        /**
         * Replaces the whole GuestAlertHistory table with alertList through
         * setAllGuestAlertHistory; the rows are written without a reservId.
         */
        fun setGuestAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
            setAllGuestAlertHistory(alertList)
            val message = "setGuestAlertList -> ${alertHistory.size} ${alertHistories.size} ${
                alertHistoryBackup.size
            }"
        }

        /**
         * Reads the whole ZHub table to test whether it has any row.
         */
        fun hasZHubs(): Boolean {
            return getAllZHubs().size > 0
        }

        /**
         * Latest host gas alert, or an empty model when there is none; never null from this path.
         */
        fun getLastAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGasAlert()
        }

        /**
         * Same update-or-prepend rule as setCurrentGuest: the first guest with the same userId is
         * updated in place, otherwise the new guest goes to index 0 and becomes currentGuest.
         */
        fun setGuestModel(guestModel: GuestModel) {
            for (model in guests) {
                if (model.userId == guestModel.userId) {
                    model.userId = guestModel.userId
                    model.reservId = guestModel.reservId
                    model.propId = guestModel.propId
                    model.checkIn = guestModel.checkIn
                    val message = "setGuestModel -> $model"
                    return
                }
            }
            guests.add(0, guestModel)
        }

        /**
         * Replaces the guests list with the given models, so the first of them becomes
         * currentGuest; an empty list makes currentGuest null.
         */
        fun setGuestModelList(GuestModels: ArrayList<GuestModel>) {
            guests.clear()
            guests.addAll(GuestModels)
            val message = "guestModelList -> ${guests.size} ${guests.firstOrNull()}"
        }

        /**
         * Returns the live list, so changes made by the caller show up in later calls.
         */
        fun getCleaningHistories(): ArrayList<CleaningHistoryModel> {
            return cleaningHistories
        }

        fun getNextAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGasAlert()
        }

        // opens the database only once
        fun initialize(context: Context) {
            // A later call with another Context keeps the first helper and the first appContext.
            if (dbHelper == null) {
                appContext = context
                dbHelper = PremoDatabaseHelper(context)
            }
        }

        /**
         * Returns the live list that setCleaningTypeList and clearAlertHistoryBackup change.
         */
        fun getCleaningTypes(): ArrayList<CleaningTypeModel> {
            return cleaningTypes
        }

        /**
         * Replaces the stored local info of propId; an empty list removes it.
         */
        fun setPropertyLocationInfo(
            propId: String,
            locationInfoList: ArrayList<PropertyLocalInformationModel>
        ) {
            setLocalInfoList(propId, locationInfoList)
        }

        /**
         * First entry of the in-memory guests list, or null when it is empty; no table is read.
         */
        val currentGuest: GuestModel?
            get() {
                val model = if (guests.size > 0) guests[0] else null
                val message = "currentGuest -> $model"
                return model
            }

        /**
         * Newest guest alert outside the gas and smoke types, or an empty model when there is
         * none.
         */
        fun getPreviousAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGuestActivityAlert()
        }

        fun getPropertyLocationInfo(propId: String): ArrayList<PropertyLocalInformationModel>? {
            // This reads the stored properties with their local info. Null means no stored
            // property has this id.
            for (model in loadAllPropertiesWithLocalInfo()) {
                // Local info for every stored property is loaded before the match is found, so
                // each call costs one LocalInfo query per stored property.
                if (model.id == propId) {
                    val message = "PROPERTY::getPropertyLocationInfo -> $model"
                    return model.locationInfoList
                }
            }
            return null
        }

        /**
         * Newest guest gas alert across all reservations, or an empty model when there is none.
         */
        fun getAlertHistory(): PropertyAlertHistoryModel? {
            return getLastGuestGasAlert()
        }

        /**
         * Replaces the User row with the same id through saveUser; the in-memory users list is not
         * changed.
         */
        fun setUserModel(userModel: UserModel) {
            val message = "setUserModel::userModel:$userModel"
            saveUser(userModel)
        }

        /**
         * Replaces the whole User table with the given list through saveAllUsers, so the first row
         * read afterwards becomes currentUser.
         */
        fun setUserModelList(userModels: ArrayList<UserModel>) {
            val message = "setUserModelList::userModels:${userModels.size} ${userModels.firstOrNull()}"
            saveAllUsers(userModels)
        }

        /**
         * Newest host smoke alert, or an empty model when there is none.
         */
        fun getPendingAlertHistory(): PropertyAlertHistoryModel? {
            return getLastSmokeAlert()
        }

        /**
         * Replaces the DeviceStatus rows of the property id, the same as setDeviceList.
         */
        fun setAllDevices(id: String, data: ArrayList<DeviceModel>) {
            setDeviceList(id, data)
        }

        /**
         * Builds a hub found by its owner's userId and attaches its devices and subscription, both
         * looked up by the hub id that loadZHubByUserId returned.
         */
        fun getZHubByUserId(userId: String): ZHubModel {
            val zHubModel = loadZHubByUserId(userId)
            zHubModel.deviceList = getDevicesByHub(zHubModel.id)
            zHubModel.subscription = loadSubscription(zHubModel.id)
            return zHubModel
        }

        /**
         * Newest host alert outside the gas and smoke types, or an empty model when there is none.
         */
        fun getFirstAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastActivityAlert()
        }

        /**
         * Every host smoke alert, the same list as getSmokeAlertList.
         */
        fun getSecondaryAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return getSmokeAlertList()
        }

        /**
         * Every host gas alert from AlertHistory; despite its name it reads the host table, not
         * GuestAlertHistory.
         */
        fun getGuestAlertHistories(): ArrayList<PropertyAlertHistoryModel> {
            return loadGasAlertHistory()
        }

        /**
         * Reads the first Subscription row for hubId; subsId NULL or 'null' becomes '', the other
         * fields are copied as stored. A new SubscriptionModel is returned when no row matches.
         * This method has no null guard on the helper, so it requires initialize to have run: the
         * !! throws a NullPointerException otherwise.
         */
        fun loadSubscription(hubId: String): SubscriptionModel {
            var data = SubscriptionModel()
            val dbHelper = dbHelper!!
            val mDb = dbHelper.readableDatabase
            try {
                val sql = "SELECT * FROM Subscription WHERE zHubId = ?"
                val c = mDb!!.rawQuery(sql, arrayOf(hubId))
                if (c != null && c.moveToFirst()) {
                    val subsId = c.getString(c.getColumnIndex("subsId"))
                    val prodCode = c.getString(c.getColumnIndex("prodCode"))
                    val subsName = c.getString(c.getColumnIndex("subsName"))
                    val zHubId = c.getString(c.getColumnIndex("zHubId"))
                    // expireTime is written as text by saveSubscription; getLong reads it back as
                    // a number, and the text 'null' reads as 0.
                    val expireTime = c.getLong(c.getColumnIndex("expireTime"))
                    val status = c.getInt(c.getColumnIndex("status"))
                    val sd = SubscriptionModel()
                    sd.subsId = if (subsId == null || subsId == "null") "" else subsId
                    sd.prodCode = prodCode
                    sd.subsName = subsName
                    sd.zHubId = zHubId
                    sd.expireTime = expireTime
                    sd.status = status
                    data = sd
                }
                mDb.close()
            } catch (ex: SQLiteException) {
                val message = "get subscription with hubId - error : " + ex.message
            }
            return data
        }

        /**
         * Replaces the subscription of a hub: a DELETE by the hubId parameter, then an INSERT
         * using data.zHubId. Example: saving a model whose zHubId is 'H2' with hubId 'H1' removes
         * H1's row and stores the new one under H2.
         */
        fun saveSubscription(hubId: String, data: SubscriptionModel) {
            if (dbHelper == null) return
            val dbHelper = dbHelper!!
            val mDb = dbHelper.writableDatabase
            try {
                var sql = "DELETE FROM Subscription WHERE zHubId = ?"
                mDb.execSQL(sql, arrayOf<Any>(hubId))
                sql = "INSERT INTO Subscription (subsId, prodCode, subsName, zHubId, expireTime, " +
                        "status) VALUES (?,?,?,?,?,?);"
                // values are bound as text, so a missing value is stored as "null" like the readers expect
                mDb.execSQL(sql, arrayOf<Any>(
                        data.subsId.toString(),
                        data.prodCode.toString(),
                        data.subsName.toString(),
                        data.zHubId.toString(),
                        data.expireTime.toString(),
                        data.status.toString()))
                mDb.close()
            } catch (ex: SQLiteException) {
                mDb.close()
                val message = "set subscription with hubId - error : " + ex.message
            }
        }

        /**
         * Resolves the guest's current reservation from the id saved in AppPreferences and
         * attaches its GuestLocalInfo rows. When the loaded reservation has a null or empty
         * reservId, the first stored reservation is used instead, with its own local info. With no
         * stored reservations at all, the model from getGuestReservation is returned as is.
         */
        fun getCurrentReservation(context: Context): GuestReservationModel {
            val currentReservationId = AppPreferences.getInstance(context).guestCurrentReservationId
            var currentReservation = getGuestReservation(currentReservationId)
            currentReservation.localInfoList = loadGuestLocalInfo(currentReservationId)
            if (currentReservation.reservId.isNullOrEmpty()) {
                // getAllGuestReservations can run three times here, each a full read of the
                // GuestReservation table.
                if (getAllGuestReservations().size > 0) {
                    currentReservation = getAllGuestReservations()[0]
                    // The !! holds for stored rows because getAllGuestReservations maps a NULL or
                    // 'null' reservId to ''.
                    currentReservation.localInfoList = loadGuestLocalInfo(getAllGuestReservations()[0].reservId!!)
                }
            }
            return currentReservation
        }

        /**
         * Replaces the whole Subscription table with the given list, each row under its own
         * zHubId; updateSubscriptionList calls it.
         */
        fun saveSubscriptionList(data: ArrayList<SubscriptionModel>) {
            if (dbHelper == null) return
            val dbHelper = dbHelper!!
            val mDb = dbHelper.writableDatabase
            try {
                var sql = "DELETE FROM Subscription"
                // An empty list leaves the Subscription table empty, so loadSubscription then
                // returns new models for every hub.
                mDb!!.execSQL(sql)
                for (subs in data) {
                    sql = "INSERT INTO Subscription (subsId, prodCode, subsName, zHubId, expireTime, " +
                            "status) VALUES (?,?,?,?,?,?);"
                    mDb.execSQL(sql, arrayOf<Any>(
                            subs.subsId.toString(),
                            subs.prodCode.toString(),
                            subs.subsName.toString(),
                            subs.zHubId.toString(),
                            subs.expireTime.toString(),
                            subs.status.toString()))
                }
                mDb.close()
            } catch (ex: SQLiteException) {
                mDb.close()
                val message = "set all subscription list - error : " + ex.message
            }
        }

        /**
         * Stores in AppPreferences the reservId read back from the GuestReservation table; a
         * reservation read back with a null or empty reservId stores '', which
         * getCurrentReservation then resolves through its fallback to the first stored
         * reservation.
         */
        fun storeReservation(reservId: String, context: Context) {
            val reservId1: String = getGuestReservation(reservId)!!.reservId.takeIf { !it.isNullOrEmpty() } ?: ""
            AppPreferences.getInstance(context).guestCurrentReservationId = reservId1
        }

        /**
         * Updates the hub row with data.id in place, leaving its propId column unchanged. The
         * UPDATE runs whenever the SELECT returns a cursor and changes no row when the id is
         * absent, so no hub row is created here.
         */
        fun updateZHub(data: ZHubModel) {
            if (dbHelper == null) return
            val dbHelper = dbHelper!!
            val mDb = dbHelper.writableDatabase
            try {
                var sql = "SELECT * FROM ZHub WHERE id = ?"
                val m = mDb!!.rawQuery(sql, arrayOf(data.id.toString()))
                m?.let {
                    sql = "UPDATE ZHub SET " +
                            "type = ?, " +
                            "modelName = ?, " +
                            "serialNo = ?, " +
                            "status = ?, " +
                            "name = ?, " +
                            "userId = ?, " +
                            "productImageUrl = ? " +
                            "WHERE id = ?;"
                    // data.id.toString binds a null id as 'null', which matches a row whose id was
                    // itself stored as 'null' by the template-based writers.
                    mDb.execSQL(sql, arrayOf<Any>(
                            data.type.toString(),
                            data.modelName.toString(),
                            data.serialNo.toString(),
                            data.status.toString(),
                            data.name.toString(),
                            data.userId.toString(),
                            data.productImageUrl.toString(),
                            data.id.toString()))
                }

                mDb.close()
            } catch (ex: SQLiteException) {
                mDb.close()
                val message = "update zhub with zhubId - error : " + ex.message
            }
        }

        /**
         * Assembles a guest dashboard from GuestDashboard, the GuestAlertHistory rows of reservId
         * and the GuestDeviceStatus rows keyed by reservId. loadGuestDashboard runs three times,
         * once per copied field, each reading the same row; for an unknown reservId the three
         * fields come from a fresh GuestDashboardModel.
         */
        fun loadDashboard(reservId: String): GuestDashboardModel {
            val dashboard1 = GuestDashboardModel()
            dashboard1.reservId = loadGuestDashboard(reservId).reservId
            dashboard1.checkIn = loadGuestDashboard(reservId).checkIn
            dashboard1.checkOut = loadGuestDashboard(reservId).checkOut
            dashboard1.alertList = getGuestAlertHistoryByReservation(reservId)
            dashboard1.deviceStatusList = loadGuestDevices(reservId)
            return dashboard1
        }

        /**
         * Updates each device's row by id in place and creates nothing, so devices without a row
         * are skipped silently. A null list or a missing helper leaves the table untouched.
         * saveZHub2 calls it with the hub's device list.
         */
        @SuppressLint("Recycle")
        fun updateHubDevices(data: ArrayList<DeviceModel>?) {
            if (dbHelper != null && data != null) {
                val dbHelper = dbHelper!!
                val mDb = dbHelper.writableDatabase
                try {
                    for (device in data) {
                        val sql1 = "SELECT * FROM Device WHERE id = ?"
                        val m = mDb!!.rawQuery(sql1, arrayOf(device.id.toString()))
                        m?.let {
                            val sql2 = "UPDATE Device SET " +
                                    "type = ?, " +
                                    "modelName = ?, " +
                                    "name = ?, " +
                                    "userId = ?, " +
                                    "zHubId = ?, " +
                                    "multiLinkType = ?, " +
                                    "batteryStatus = ?, " +
                                    "tamperStatus = ?, " +
                                    "statusValue1 = ?, " +
                                    "statusValue2 = ?, " +
                                    "statusValue3 = ?, " +
                                    "statusValue4 = ?, " +
                                    "note = ?, " +
                                    "productImageUrl = ?, " +
                                    "supportMasterPin = ? " +
                                    "WHERE id = ?;"
                            mDb.execSQL(sql2, arrayOf<Any>(
                                    device.type.toString(),
                                    device.modelName.toString(),
                                    device.name.toString(),
                                    device.userId.toString(),
                                    device.zHubId.toString(),
                                    device.multiLinkType.toString(),
                                    device.batteryStatus.toString(),
                                    device.tamperStatus.toString(),
                                    device.statusValue1.toString(),
                                    device.statusValue2.toString(),
                                    device.statusValue3.toString(),
                                    device.statusValue4.toString(),
                                    device.note.toString(),
                                    device.productImageUrl.toString(),
                                    device.supportMasterPin.toString(),
                                    device.id.toString()))
                        }
                        // Each per-device cursor is closed before the next device is handled, so
                        // only one is open at a time.
                        m?.close()
                    }
                    mDb.close()
                } catch (ex: SQLiteException) {
                    mDb.close()
                    val message = "update zhub device with zhubId - error : " + ex.message
                }
            }
        }

        /**
         * Every host alert outside the gas and smoke types, the same list as loadActivityAlerts.
         */
        fun getAlertHistory2(): ArrayList<PropertyAlertHistoryModel> = loadActivityAlerts()

        /**
         * Saves a guest dashboard across three tables in turn: the GuestDashboard row, the
         * reservation's GuestAlertHistory rows and its GuestDeviceStatus rows. A null dashboard
         * does nothing.
         */
        fun saveDashboard(reservId: String, data: GuestDashboardModel?){
            data?.let {
                val entity = fillGuestDashboard(reservId, data)
                saveGuestDashboard(reservId, entity)
                // fillGuestDashboard has already replaced null lists with empty ones, so these !!
                // do not throw.
                setGuestAlertHistoryByReservation(reservId, entity.alertList!!)
                saveGuestDevices(reservId, entity.deviceStatusList!!)
            }
        }

        /**
         * Updates one device's row by id in place, with the same columns as updateHubDevices; no
         * row is created when the id is absent.
         */
        fun updateDevice(data: DeviceModel) {
            if (dbHelper == null) return
            val dbHelper = dbHelper!!
            val mDb = dbHelper.writableDatabase
            try {
                val sql1 = "SELECT * FROM Device WHERE id = ?"
                val m = mDb!!.rawQuery(sql1, arrayOf(data.id.toString()))
                m?.let {
                    val sql2 = "UPDATE Device SET " +
                            "type = ?, " +
                            "modelName = ?, " +
                            "name = ?, " +
                            "userId = ?, " +
                            "zHubId = ?, " +
                            "multiLinkType = ?, " +
                            "batteryStatus = ?, " +
                            "tamperStatus = ?, " +
                            "statusValue1 = ?, " +
                            "statusValue2 = ?, " +
                            "statusValue3 = ?, " +
                            "statusValue4 = ?, " +
                            "note = ?, " +
                            "productImageUrl = ?, " +
                            "supportMasterPin = ? " +
                            "WHERE id = ?;"
                    mDb.execSQL(sql2, arrayOf<Any>(
                            data.type.toString(),
                            data.modelName.toString(),
                            data.name.toString(),
                            data.userId.toString(),
                            data.zHubId.toString(),
                            data.multiLinkType.toString(),
                            data.batteryStatus.toString(),
                            data.tamperStatus.toString(),
                            data.statusValue1.toString(),
                            data.statusValue2.toString(),
                            data.statusValue3.toString(),
                            data.statusValue4.toString(),
                            data.note.toString(),
                            data.productImageUrl.toString(),
                            data.supportMasterPin.toString(),
                            data.id.toString()))
                }
                mDb.close()
            } catch (ex: SQLiteException) {
                mDb.close()
                val message = "update zhub device with deviceId - error : " + ex.message
            }

        }

        /**
         * Keeps the in-memory guestReservations list current for one user: the first entry with
         * the same userId gets every field of data except userId copied over, otherwise data
         * itself, with its userId set, is appended. Example: cache [U1 with R1]; updating U1 with
         * an R2 model turns that entry into R2, while updating U2 with R3 appends a new entry. A
         * null data does nothing.
         */
        fun updateReservationCache(userId: String, data: GuestReservationModel?) {
            if (data != null) {
                if (guestReservations != null) {
                    val fillData = applyGuestUserId(userId, data)
                    var checkExisted = false
                    for (m in guestReservations!!) {
                        if (m.userId == userId) {
                            m.reservId = fillData.reservId
                            m.propName = fillData.propName
                            m.checkIn = fillData.checkIn
                            m.checkOut = fillData.checkOut
                            m.pinCode = fillData.pinCode
                            m.secureMode = fillData.secureMode
                            m.status = fillData.status
                            m.gpsCoordinate = fillData.gpsCoordinate
                            m.zipCode = fillData.zipCode
                            m.wifiSsid = fillData.wifiSsid
                            m.wifiPassword = fillData.wifiPassword
                            m.wifiOtherInfo = fillData.wifiOtherInfo
                            m.imageUrl = fillData.imageUrl
                            m.hostName = fillData.hostName
                            m.hostImageUrl = fillData.hostImageUrl
                            m.addrOther = fillData.addrOther
                            m.ruleAllowSmoking = fillData.ruleAllowSmoking
                            m.ruleAllowParty = fillData.ruleAllowParty
                            m.ruleLimitArea = fillData.ruleLimitArea
                            m.ruleGarbage = fillData.ruleGarbage
                            m.ruleCheckOutArrange = fillData.ruleCheckOutArrange
                            m.localInfoList = fillData.localInfoList

                            checkExisted = true
                            break
                        }
                    }

                    if (!checkExisted) {
                        guestReservations!!.add(data)
                    }
                }
            }
        }

        /**
         * Files the hub under the current property's id, then updates its hub row, devices and
         * subscription in place; none of the three steps inserts a missing row. appContext!!
         * throws when initialize has not run.
         */
        fun saveZHub2(data: ZHubModel) {
            val context = appContext!!
            data.propId = getCurrentProperty(context)!!.id
            updateZHub(data)
            updateHubDevices(data.deviceList)
            updateSubscription(data.subscription)
        }

        /**
         * Replaces one device's Device row and files it under hub id, through saveDevice.
         */
        fun updateHubDevice(id: String, data: DeviceModel) { saveDevice(id, data) }

        /**
         * Reads one Property row by id. Fields that can be absent, such as id, userId,
         * gpsCoordinate, the Wi-Fi fields, the addresses and the rule texts, map NULL or 'null'
         * back to ''; name, countryCode, timeZone, zipCode, imageUrl, countryName and cityName are
         * copied as stored. A new PropertyModel is returned when no row matches or the helper is
         * missing.
         */
        fun loadProperty(propId: String): PropertyModel {
            var data = PropertyModel()
            if (dbHelper == null) return data
            val dbHelper = dbHelper!!
            val mDb = dbHelper.readableDatabase
            try {
                val sql = "SELECT * FROM Property WHERE id = ?"
                val c = mDb!!.rawQuery(sql, arrayOf(propId))
                if (c != null && c.moveToFirst()) {
                    val id = c.getString(c.getColumnIndex("id"))
                    val type = c.getInt(c.getColumnIndex("type"))
                    val userId = c.getString(c.getColumnIndex("userId"))
                    val name = c.getString(c.getColumnIndex("name"))
                    val countryCode = c.getString(c.getColumnIndex("countryCode"))
                    val timeZone = c.getString(c.getColumnIndex("timeZone"))
                    val secureMode = c.getInt(c.getColumnIndex("secureMode"))
                    val status = c.getInt(c.getColumnIndex("status"))
                    val gpsCoordinate = c.getString(c.getColumnIndex("gpsCoordinate"))
                    val zipCode = c.getString(c.getColumnIndex("zipCode"))
                    val wifiSsid = c.getString(c.getColumnIndex("wifiSsid"))
                    val wifiPassword = c.getString(c.getColumnIndex("wifiPassword"))
                    val wifiOtherInfo = c.getString(c.getColumnIndex("wifiOtherInfo"))
                    val imageUrl = c.getString(c.getColumnIndex("imageUrl"))
                    val countryName = c.getString(c.getColumnIndex("countryName"))
                    val cityName = c.getString(c.getColumnIndex("cityName"))
                    val addr1 = c.getString(c.getColumnIndex("addr1"))
                    val addr2 = c.getString(c.getColumnIndex("addr2"))
                    val addrOther = c.getString(c.getColumnIndex("addrOther"))
                    val ruleAllowSmoking = c.getInt(c.getColumnIndex("ruleAllowSmoking"))
                    val ruleAllowParty = c.getInt(c.getColumnIndex("ruleAllowParty"))
                    val ruleLimitArea = c.getString(c.getColumnIndex("ruleLimitArea"))
                    val ruleGarbage = c.getString(c.getColumnIndex("ruleGarbage"))
                    val ruleCheckOutArrange = c.getString(c.getColumnIndex("ruleCheckOutArrange"))
                    val pm = PropertyModel()
                    // Example: saveProperty writes a null wifiPassword as the text 'null' through
                    // its string template, and the mapping here turns it back into ''.
                    pm.id = if (id == null || id == "null") "" else id
                    pm.type = type
                    pm.userId = if (userId == null || userId == "null") "" else userId
                    pm.name = name
                    pm.countryCode = countryCode
                    pm.timeZone = timeZone
                    pm.secureMode = secureMode
                    pm.status = status
                    pm.gpsCoordinate = if (gpsCoordinate == null || gpsCoordinate == "null") "" else gpsCoordinate
                    pm.zipCode = zipCode
                    pm.wifiSsid = if (wifiSsid == null || wifiSsid == "null") "" else wifiSsid
                    pm.wifiPassword = if (wifiPassword == null || wifiPassword == "null") "" else wifiPassword
                    pm.wifiOtherInfo = if (wifiOtherInfo == null || wifiOtherInfo == "null") "" else wifiOtherInfo
                    pm.imageUrl = imageUrl
                    pm.countryName = countryName
                    pm.cityName = cityName
                    pm.addr1 = if (addr1 == null || addr1 == "null") "" else addr1
                    pm.addr2 = if (addr2 == null || addr2 == "null") "" else addr2
                    pm.addrOther = if (addrOther == null || addrOther == "null") "" else addrOther
                    pm.ruleAllowSmoking = ruleAllowSmoking
                    pm.ruleAllowParty = ruleAllowParty
                    pm.ruleLimitArea = if (ruleLimitArea == null || ruleLimitArea == "null") "" else ruleLimitArea
                    pm.ruleGarbage = if (ruleGarbage == null || ruleGarbage == "null") "" else ruleGarbage
                    pm.ruleCheckOutArrange = if (ruleCheckOutArrange == null || ruleCheckOutArrange == "null") "" else ruleCheckOutArrange
                    data = pm
                }
                mDb.close()
            } catch (ex: SQLiteException) {
                mDb.close()
                val message = "get property with propId - error : " + ex.message
            }
            return data
        }

        /**
         * Files the hub under the current property's id and replaces that property's hub row
         * through saveZHub, so any other hub filed under the same property is removed.
         * appContext!! throws when initialize has not run.
         */
        fun refreshHub(data: ZHubModel) {
            val context = appContext!!
            val prop = getCurrentProperty(context)!!
            data.propId = prop.id

            saveZHub(data)
            getDevicesByHub(data.id)
            loadSubscription(data.id)
        }

        fun saveProperty(propId: String, data: PropertyModel) {

            // The elvis return leaves before any database work when initialize has not run.
            val mDbHelper = dbHelper ?: return

            // with runs the block against the opened database, so execSQL and close below act on
            // it.
            with (mDbHelper.writableDatabase) {
                try {
                    // Unique ID를 가진 채 Save를 하면 기존 데이터가 삭제되도록 한다
                    execSQL("DELETE FROM Property WHERE id = ?", arrayOf<Any?>(propId))
                    execSQL(
                        "INSERT INTO Property (id, type, userId, name, countryCode, timeZone, secureMode, status, gpsCoordinate, zipCode, wifiSsid, wifiPassword, wifiOtherInfo, imageUrl, countryName, cityName, addr1, addr2, addrOther, ruleAllowSmoking, ruleAllowParty, ruleLimitArea, ruleGarbage, ruleCheckOutArrange) "
                                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                                + ");",
                        arrayOf<Any?>(
                            "${data.id}", "${data.type}", "${data.userId}", "${data.name}", "${data.countryCode}", "${data.timeZone}",
                            "${data.secureMode}", "${data.status}", "${data.gpsCoordinate}", "${data.zipCode}", "${data.wifiSsid}",
                            "${data.wifiPassword}", "${data.wifiOtherInfo}", "${data.imageUrl}", "${data.countryName}", "${data.cityName}",
                            "${data.addr1}", "${data.addr2}", "${data.addrOther}", "${data.ruleAllowSmoking}", "${data.ruleAllowParty}",
                            "${data.ruleLimitArea}", "${data.ruleGarbage}", "${data.ruleCheckOutArrange}"
                        )
                    )
                    close()
                } catch (e: SQLiteException) {
                    close()
                }
            }
        }

        /**
         * Replaces the User row with data.id. Booleans go in as 'true' or 'false', which
         * loadAllUsers turns back with toBoolean.
         */
        fun saveUser(data: UserModel) {
            val mDbHelper = dbHelper ?: return
            with (mDbHelper.writableDatabase) {
                try {
                    // Unique ID를 가진 채 Save를 하면 기존 데이터가 삭제되도록 한다
                    execSQL("DELETE FROM User WHERE id = ?", arrayOf<Any?>("${data.id}"))
                    execSQL(
                        "INSERT INTO User (id, account, name, imageURL, lastUserType, hasSubscription, pushGuest, hasAirBnBAccessToken) "
                                + "VALUES (?,?,?,?,?,?,?,?"
                        + ");",
                        arrayOf<Any?>(
                            "${data.id}", "${data.account}", "${data.name}", "${data.imageUrl}", data.lastUserType,
                            "${data.hasSubscription}", "${data.pushGuest}", "${data.hasAirBnBAccessToken}"
                        )
                    )
                    close()
                } catch (e: SQLiteException) {
                    close()
                }
            }
        }

        /**
         * Every guest gas alert across all reservations, the same list as loadGuestGasAlerts.
         */
        fun getGuestGasAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return loadGuestGasAlerts()
        }

        /**
         * Replaces the whole Property table with the given list. Local info is not written here;
         * setPropertyList writes it right after this call.
         */
        fun saveAllProperties(data: ArrayList<PropertyModel>) {

            val mDbHelper = dbHelper ?: return
            with (mDbHelper.writableDatabase) {

                try {
                    // An empty list leaves the Property table empty, after which
                    // getCurrentProperty has no property to fall back to.
                    execSQL("DELETE FROM Property")

                    for (item in data) {
                        execSQL(
                            "INSERT INTO Property (id, type, userId, name, countryCode, timeZone, secureMode, status, gpsCoordinate, zipCode, wifiSsid, wifiPassword, wifiOtherInfo, imageUrl, countryName, cityName, addr1, addr2, addrOther, ruleAllowSmoking, ruleAllowParty, ruleLimitArea, ruleGarbage, ruleCheckOutArrange) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                            + ");",
                            arrayOf<Any?>(
                                "${item.id}", "${item.type}", "${item.userId}", "${item.name}", "${item.countryCode}", "${item.timeZone}",
                                "${item.secureMode}", "${item.status}", "${item.gpsCoordinate}", "${item.zipCode}", "${item.wifiSsid}",
                                "${item.wifiPassword}", "${item.wifiOtherInfo}", "${item.imageUrl}", "${item.countryName}", "${item.cityName}",
                                "${item.addr1}", "${item.addr2}", "${item.addrOther}", "${item.ruleAllowSmoking}", "${item.ruleAllowParty}",
                                "${item.ruleLimitArea}", "${item.ruleGarbage}", "${item.ruleCheckOutArrange}"
                            ))
                    }
                    close()
                } catch (e: SQLiteException) {
                    close()
                }
            }
        }

        /**
         * Replaces the whole User table with the given list, so the list's order becomes the
         * insert order and the first row read afterwards is currentUser.
         */
        fun saveAllUsers(data: ArrayList<UserModel>) {

            val mDbHelper = dbHelper ?: return
            with (mDbHelper.writableDatabase) {

                try {
                    execSQL("DELETE FROM User")

                    for (item in data) {
                        execSQL(
                            "INSERT INTO User (id, account, name, imageURL, lastUserType, hasSubscription, pushGuest, hasAirBnBAccessToken) "
                                    + "VALUES (?,?,?,?,?,?,?,?"
                                    + ");",
                            arrayOf<Any?>(
                                "${item.id}", "${item.account}", "${item.name}", "${item.imageUrl}", item.lastUserType,
                                "${item.hasSubscription}", "${item.pushGuest}", "${item.hasAirBnBAccessToken}"
                            )
                        )
                    }
                    close()
                } catch (e: SQLiteException) {
                    close()
                }
            }
        }

        /**
         * Replaces the Property row with data.id, deleting and inserting by the same id.
         * saveProperty(data) calls it before writing the property's local info.
         */
        fun addProperty(data: PropertyModel) {

            // reads the stored property list before the new one is added
            loadAllProperties()

            val mDbHelper = dbHelper ?: return

            with (mDbHelper.writableDatabase) {
                try {
                    execSQL("DELETE FROM Property WHERE id = ?", arrayOf<Any?>("${data.id}"))
                    execSQL(
                        "INSERT INTO Property (id, type, userId, name, countryCode, timeZone, secureMode, status, gpsCoordinate, zipCode, wifiSsid, wifiPassword, wifiOtherInfo, imageUrl, countryName, cityName, addr1, addr2, addrOther, ruleAllowSmoking, ruleAllowParty, ruleLimitArea, ruleGarbage, ruleCheckOutArrange) "
                                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                                + ");",
                        arrayOf<Any?>(
                            "${data.id}", "${data.type}", "${data.userId}", "${data.name}", "${data.countryCode}", "${data.timeZone}",
                            "${data.secureMode}", "${data.status}", "${data.gpsCoordinate}", "${data.zipCode}", "${data.wifiSsid}",
                            "${data.wifiPassword}", "${data.wifiOtherInfo}", "${data.imageUrl}", "${data.countryName}", "${data.cityName}",
                            "${data.addr1}", "${data.addr2}", "${data.addrOther}", "${data.ruleAllowSmoking}", "${data.ruleAllowParty}",
                            "${data.ruleLimitArea}", "${data.ruleGarbage}", "${data.ruleCheckOutArrange}"
                        )
                    )
                    close()
                } catch (e: SQLiteException) {
                    close()
                }
            }
        }

        /**
         * Replaces the whole Subscription table with the given list through saveSubscriptionList.
         */
        fun updateSubscriptionList(data: ArrayList<SubscriptionModel>) {
            saveSubscriptionList(data)
        }


        /**
         * Reads every Property row with the same field mapping as loadProperty, in SQLite's row
         * order; getCurrentProperty, setPropertyList and loadAllPropertiesWithLocalInfo build on
         * it. An empty table, no helper or an SQLiteException at the start gives an empty list.
         */
        @SuppressLint("Recycle")
        fun loadAllProperties(): ArrayList<PropertyModel> {

            val data = ArrayList<PropertyModel>()
            val mDbHelper = dbHelper ?: return data

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM Property"
                    val cursorData = rawQuery(query, null)

                    if (null != cursorData && cursorData.moveToFirst()) {
                        do {

                            val item = PropertyModel()
                            // run hands the column text to the block as this, so a NULL column or
                            // the text 'null' becomes '' and any other id is kept.
                            item.id = cursorData.getString(cursorData.getColumnIndex("id")).run { if (this == null || this == "null") "" else this }
                            item.type = cursorData.getInt(cursorData.getColumnIndex("type"))
                            item.userId = cursorData.getString(cursorData.getColumnIndex("userId")).run { if (this == null || this == "null") "" else this }
                            item.name = cursorData.getString(cursorData.getColumnIndex("name"))
                            item.countryCode = cursorData.getString(cursorData.getColumnIndex("countryCode"))
                            item.timeZone = cursorData.getString(cursorData.getColumnIndex("timeZone"))
                            item.secureMode = cursorData.getInt(cursorData.getColumnIndex("secureMode"))
                            item.status = cursorData.getInt(cursorData.getColumnIndex("status"))
                            item.gpsCoordinate = cursorData.getString(cursorData.getColumnIndex("gpsCoordinate")).run { if (this == null || this == "null") "" else this }
                            item.zipCode = cursorData.getString(cursorData.getColumnIndex("zipCode"))
                            item.wifiSsid = cursorData.getString(cursorData.getColumnIndex("wifiSsid")).run { if (this == null || this == "null") "" else this }
                            item.wifiPassword = cursorData.getString(cursorData.getColumnIndex("wifiPassword")).run { if (this == null || this == "null") "" else this }
                            item.wifiOtherInfo = cursorData.getString(cursorData.getColumnIndex("wifiOtherInfo")).run { if (this == null || this == "null") "" else this }
                            item.imageUrl = cursorData.getString(cursorData.getColumnIndex("imageUrl"))
                            item.countryName = cursorData.getString(cursorData.getColumnIndex("countryName"))
                            item.cityName = cursorData.getString(cursorData.getColumnIndex("cityName"))
                            item.addr1 = cursorData.getString(cursorData.getColumnIndex("addr1")).run { if (this == null || this == "null") "" else this }
                            item.addr2 = cursorData.getString(cursorData.getColumnIndex("addr2")).run { if (this == null || this == "null") "" else this }
                            item.addrOther = cursorData.getString(cursorData.getColumnIndex("addrOther")).run { if (this == null || this == "null") "" else this }

                            item.ruleAllowSmoking = cursorData.getInt(cursorData.getColumnIndex("ruleAllowSmoking"))
                            item.ruleAllowParty = cursorData.getInt(cursorData.getColumnIndex("ruleAllowParty"))
                            item.ruleLimitArea = cursorData.getString(cursorData.getColumnIndex("ruleLimitArea")).run { if (this == null || this == "null") "" else this }
                            item.ruleGarbage = cursorData.getString(cursorData.getColumnIndex("ruleGarbage")).run { if (this == null || this == "null") "" else this }
                            item.ruleCheckOutArrange = cursorData.getString(cursorData.getColumnIndex("ruleCheckOutArrange")).run { if (this == null || this == "null") "" else this }

                            data.add(item)
                        } while (cursorData.moveToNext())
                    }
                    // The cursor is closed before the database; when the query fails no cursor
                    // exists and the catch closes the database.
                    cursorData?.close()
                    close()

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return data
        }

        /**
         * Reads every User row in SQLite's row order; currentUser, hasAirBnBAccessToken and
         * hasSubscription() take index 0 of this list.
         */
        fun loadAllUsers(): ArrayList<UserModel> {

            val data = ArrayList<UserModel>()
            val mDbHelper = dbHelper ?: return data

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM User"
                    val cursorData = rawQuery(query, null)

                    if (null != cursorData && cursorData.moveToFirst()) {
                        do {

                            val item = UserModel()
                            item.id = cursorData.getString(cursorData.getColumnIndex("id"))
                            item.account = cursorData.getString(cursorData.getColumnIndex("account"))
                            item.name = cursorData.getString(cursorData.getColumnIndex("name"))
                            item.imageUrl = cursorData.getString(cursorData.getColumnIndex("imageURL"))
                            item.lastUserType = cursorData.getInt(cursorData.getColumnIndex("lastUserType"))
                            // toBoolean on the stored text gives true only for 'true' in any
                            // letter case; 'false', 'null' or a NULL column give false.
                            item.hasSubscription = cursorData.getString(cursorData.getColumnIndex("hasSubscription")).toBoolean()
                            item.pushGuest = cursorData.getString(cursorData.getColumnIndex("pushGuest")).toBoolean()
                            item.hasAirBnBAccessToken = cursorData.getString(cursorData.getColumnIndex("hasAirBnBAccessToken")).toBoolean()

                            data.add(item)
                        } while (cursorData.moveToNext())
                    }
                    close()

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return data
        }

        /**
         * Reads every host alert of every property and type in SQLite's row order, copying the six
         * alert columns as stored.
         */
        @SuppressLint("Recycle")
        fun loadAllAlertHistory(): ArrayList<PropertyAlertHistoryModel> {

            val data = ArrayList<PropertyAlertHistoryModel>()
            val mDbHelper = dbHelper ?: return data

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM AlertHistory"
                    val cursorData = rawQuery(query, null)

                    if (null != cursorData && cursorData.moveToFirst()) {
                        do {

                            val item = PropertyAlertHistoryModel()
                            item.seq = cursorData.getLong(cursorData.getColumnIndex("seq"))
                            item.alertType = cursorData.getInt(cursorData.getColumnIndex("alertType"))
                            item.propId = cursorData.getString(cursorData.getColumnIndex("propId"))
                            item.createTime = cursorData.getLong(cursorData.getColumnIndex("createTime"))
                            item.alertTitle = cursorData.getString(cursorData.getColumnIndex("alertTitle"))
                            item.alertMessage = cursorData.getString(cursorData.getColumnIndex("alertMessage"))

                            data.add(item)
                        } while (cursorData.moveToNext())
                    }
                    close()

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return data
        }

        /**
         * Loads every property and attaches its LocalInfo rows; each property costs one more
         * query, opening and closing the database each time.
         */
        fun loadAllPropertiesWithLocalInfo(): ArrayList<PropertyModel> {

            val data = ArrayList<PropertyModel>()
            for (item in loadAllProperties()) {
                item.locationInfoList = getLocalInfoList(item.id)
                data.add(item)
            }
            return data
        }

        @SuppressLint("Recycle")
        fun loadWeatherInfo(): WeatherModel? {

            var weather: WeatherModel? = null

            val mDbHelper = dbHelper ?: return weather

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM WeatherInfo"
                    val cursorData = rawQuery(query, null)

                    // only the first stored row is used
                    if (null != cursorData && cursorData.moveToFirst()) {

                        // lat, lon and temp were bound as text by setWeatherInfo; getDouble
                        // converts them back to numbers.
                        val lat = cursorData.getDouble(cursorData.getColumnIndex("lat"))
                        val lon = cursorData.getDouble(cursorData.getColumnIndex("lon"))
                        val temp = cursorData.getDouble(cursorData.getColumnIndex("temp"))
                        val desc = cursorData.getString(cursorData.getColumnIndex("description"))

                        weather = WeatherModel(
                            lat,
                            lon,
                            temp,
                            desc
                        )
                    }
                    close()

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return weather

        }

        /**
         * Empties the cached data in this order: the User and Subscription tables, the Property
         * table, the host dashboard tables, the ZHub table, the alertHistories and cleaningTypes
         * lists, GuestReservation and the guest dashboard tables. Each step opens and closes its
         * own database and catches its own SQLiteException, so a failure in one does not stop the
         * next. WeatherInfo, GuestLocalInfo and the guests list are kept; clear also empties
         * guests.
         */
        fun reloadAll() {
            clearUsers()
            clearSubscriptions()
            removeAllProperties()
            clearHostDashboard()
            clearZHubs()
            clearAlertHistories()
            clearAlertHistoryBackup()
            clearGuestReservations()
            clearGuestDashboard()
        }

        /**
         * Replaces the cached entry with the same reservId, or adds a new one. The first match is
         * removed and the loop stops right after the removal, then data is appended, so a replaced
         * reservation moves to the end of the list.
         */
        fun addGuestReservation(data: GuestReservationModel) {
            for(reservation in currentGuestReservations) {
                if(reservation.reservId == data.reservId) {
                    currentGuestReservations.remove(reservation)
                    break
                }
            }
            currentGuestReservations.add(data)
            val message = "guestAddProperty -> $data"
        }

        /**
         * A null list is ignored. Otherwise the whole Property table is replaced, then each
         * property's LocalInfo rows are replaced; LocalInfo rows of properties no longer in the
         * list are kept.
         */
        fun setPropertyList(propertyList: ArrayList<PropertyModel>?) {
            if(propertyList == null) {
                return
            }
            saveAllProperties(propertyList)
            for(property in propertyList) {
                setLocalInfoList(property.id, property.locationInfoList)
            }
            val message = "PROPERTY::propertyListSet::${loadAllProperties().size}"
            for(property in loadAllProperties()) {
                val propertyMessage = "PROPERTY::propertyListSet::-> ${property.name}"
            }
        }

        /**
         * Replaces the WeatherInfo table with one row built from coord.lat, coord.lng, main.temp
         * and the first weather entry's description. data.weather needs at least one entry.
         */
        fun setWeatherInfo(data: WeatherInfoModel) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL("DELETE FROM WeatherInfo")
                // coord.lng is stored in the lon column, which loadWeatherInfo reads back as the
                // second WeatherModel argument.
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


        /**
         * Removes host alerts of every type except smoke and gas, for every property; gas and
         * smoke rows are kept.
         */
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

        /**
         * Returns every stored guest reservation with its GuestLocalInfo rows attached. Each
         * reservation costs one more query, and the reservId!! holds because stored NULL or 'null'
         * ids come back as ''.
         */
        fun getGuestReservationList(): ArrayList<GuestReservationModel> {
            val reservations = ArrayList<GuestReservationModel>()
            for(reservation in getAllGuestReservations()) {
                reservation.localInfoList = loadGuestLocalInfo(reservation.reservId!!)
                reservations.add(reservation)
            }
            return reservations
        }
        /**
         * Removes the LocalInfo rows stored under key = id; the Property row itself is left to
         * deleteProperty.
         */
        fun deletePropertyLocalInfo(id: String) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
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
        /**
         * A null list removes every stored reservation. Otherwise the GuestReservation table is
         * replaced with the list and each reservation's GuestLocalInfo rows are replaced under its
         * reservId. Each reservation needs a non-null reservId and localInfoList: a null throws a
         * NullPointerException after setGuestReservations has already rewritten the table.
         */
        fun setGuestReservationList(guestPropertyList: ArrayList<GuestReservationModel>?) {
            if(guestPropertyList == null) {
                clearGuestReservations()
                return
            }
            setGuestReservations(guestPropertyList)
            for(guestProperty in guestPropertyList) {
                saveGuestLocalInfo(guestProperty.reservId!!, guestProperty.localInfoList!!)
            }
            val message = "setGuestPropertyList -> ${guestPropertyList.size}"
            for(reservation in getAllGuestReservations()) {
                val propNameMessage = "setGuestPropertyList(Detail) -> ${reservation.propName}"
                val checkInMessage = "setGuestPropertyList(Detail) -> ${reservation.checkIn}"
            }
        }
        /**
         * Replaces the Property row by data.id through addProperty, then replaces that property's
         * LocalInfo rows with data.locationInfoList.
         */
        fun saveProperty(data: PropertyModel) {
            addProperty(data)
            setLocalInfoList(data.id, data.locationInfoList)
        }
        /**
         * Sets secureMode on the stored reservation with reservId, bound as text: secureMode 2
         * becomes '2', which getGuestReservation reads back with getInt. With no matching row the
         * UPDATE changes nothing and no row is created.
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
         * Removes the Property row and its LocalInfo rows; hub, device, reservation, device status
         * and alert rows of that property are left as they are.
         */
        fun removePropertyAndLocalInfo(id: String) {
            deleteProperty(id)
            deletePropertyLocalInfo(id)
        }
        /**
         * Removes host gas alerts for every property; other alert types are kept.
         */
        fun clearGasAlerts() {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL(
                    "DELETE FROM AlertHistory WHERE alertType = '${EventType.GAS_DETECTED_EMERGENCY.value}'"
                )
                db.close()
            } catch(e : SQLiteException) {
                db.close()
                val message = "clear all gas alert list - error : ${e.message}"
            }
        }
        /**
         * Reads one GuestReservation row by reservId with the same field mapping as
         * getAllGuestReservations. A new GuestReservationModel is returned when no row matches or
         * the helper is missing; getCurrentReservation and storeReservation use this.
         */
        fun getGuestReservation(reservId: String): GuestReservationModel {
            var reservation = GuestReservationModel()
            if(dbHelper == null) {
                return reservation
            }
            val db = dbHelper!!.readableDatabase
            try {
                val validateCursor = db.rawQuery("SELECT * FROM GuestReservation WHERE reservId = ?", arrayOf(reservId))
                if(validateCursor != null) {
                    if (validateCursor.moveToFirst()) {
                        val userId = validateCursor.getString(validateCursor.getColumnIndex("userId"))
                        // The row's reservId is read into a local that shadows the parameter; for
                        // the matched row both hold the same text, apart from the 'null' mapping
                        // below.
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
         * Updates the Property row in place through updateProperty2, which creates no row, then
         * replaces its LocalInfo rows; the local info is written even when no Property row has
         * data.id.
         */
        fun updateProperty(data: PropertyModel) {
            updateProperty2(data)
            setLocalInfoList(data.id, data.locationInfoList)
        }
        /**
         * Removes guest alerts of every type except smoke and gas, for every reservation.
         */
        fun clearGuestAlerts() {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL(
                    "DELETE FROM GuestAlertHistory WHERE alertType != '${EventType.SMOKE_DETECTED_EMERGENCY.value}' AND alertType != '${EventType.GAS_DETECTED_EMERGENCY.value}'"
                )
                db.close()
            } catch(e : SQLiteException) {
                val message = "clear all guest activity alert list - error : ${e.message}"
            }
        }
        /**
         * Removes the Property row with this id; its LocalInfo rows stay unless
         * deletePropertyLocalInfo also runs, as removePropertyAndLocalInfo does.
         */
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
            val devices = ArrayList<DeviceModel>()
            if(dbHelper == null) {
                return devices
            }
            val db = dbHelper!!.readableDatabase
            try {
                val c : Cursor? = db.rawQuery("SELECT * FROM Device WHERE zHubId = ?", arrayOf(hubId))
                if(c != null) {
                    if(c.moveToFirst()) {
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
                            // The stored Boolean text is parsed as in loadDevices: only 'true', in
                            // any letter case, gives true.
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
        /**
         * Replaces the whole GuestReservation table with the given list, in list order. Every
         * value, including the rule integers and the secure mode, is bound as text, and a null
         * field becomes 'null', which the readers map back to '' for the fields they check.
         */
        fun setGuestReservations(data: ArrayList<GuestReservationModel>) {
            if(dbHelper == null) {
                return
            }
            val db = dbHelper!!.writableDatabase
            try {
                db.execSQL("DELETE FROM GuestReservation")
                for(property in data) {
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
         * Sets secureMode on the Property row with propId, bound as text; with no matching row the
         * UPDATE changes nothing and no row is created.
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


        /**
         * Removes every User row; the in-memory users list is not changed. A missing helper makes
         * every call here a no-op through the safe calls.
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
         * Empties the in-memory guests list, so currentGuest then returns null; no table is
         * touched.
         */
        fun clearGuests() {
            Log.d(TAG, "clearGuestModel -> Size(After):" + guests.size)
            guests.clear()
        }

        /**
         * Removes every Subscription row; the in-memory subscriptions list that
         * hasSubscription(zHubId) reads is not changed.
         */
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

        /**
         * Removes host smoke alerts for every property; other alert types are kept.
         */
        fun clearSmokeAlerts() {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM AlertHistory WHERE alertType = '" + EventType.SMOKE_DETECTED_EMERGENCY.value + "'")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all smoke alert list - error : " + e.message)
            }

        }

        /**
         * Removes guest smoke alerts for every reservation; other alert types are kept.
         */
        fun clearGuestSmokeAlerts() {

            val db = dbHelper?.writableDatabase
            try {
                db?.execSQL("DELETE FROM GuestAlertHistory WHERE alertType = '" + EventType.SMOKE_DETECTED_EMERGENCY.value + "'")
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "clear all guest smoke alert list - error : " + e.message)
            }

        }

        /**
         * Removes guest gas alerts for every reservation; other alert types are kept.
         */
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

        /**
         * Removes every ZHub row; the Device and Subscription rows of those hubs stay in their
         * tables.
         */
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

        /**
         * Returns the isAirbnbAccessTokenExpired preference; it does not look at dbHelper or at
         * whether initialize has run.
         */
        fun isInitialized(context: Context): Boolean {
            return AppPreferences.getInstance(context).isAirbnbAccessTokenExpired
        }

        /**
         * Writes the isAirbnbAccessTokenExpired preference that isInitialized reads.
         */
        fun setExpiredFlag(context: Context, expire: Boolean) {
            AppPreferences.getInstance(context).isAirbnbAccessTokenExpired = expire
        }

        /**
         * Rebuilds a property dashboard from seven tables: all host alerts of propId, the
         * reservation stored as current, the others, the DeviceStatus rows, the property's hub
         * with its devices and subscription, and the Property row with its LocalInfo rows.
         * saveDashboard(propId, data) writes the same parts, so a saved dashboard reads back
         * through here.
         */
        fun buildDashboard(propId: String): PropertyDashboardModel {
            val pdm = PropertyDashboardModel()
            pdm.propId = propId
            pdm.alertList = loadHostAlerts(propId)
            pdm.currentReservedGuest = queryCurrentGuestReservation(propId)
            pdm.nextReservedGuest = getNextGuestReservations(propId)
            pdm.deviceStatusList = loadDevices(propId)
            pdm.zHub = findZHubByPropId(propId)
            // Devices and subscription are attached only when the hub has a non-empty id; a hub
            // stored with a null id reads back as '' and is left bare.
            if (pdm.zHub!!.id.length > 0) {
                // findZHubByPropId runs again for each lookup, re-reading the same first row for
                // propId.
                pdm.zHub!!.deviceList = getDevicesByHub(findZHubByPropId(propId)!!.id)
                pdm.zHub!!.subscription = loadSubscription(findZHubByPropId(propId)!!.id)
            }
            pdm.property = loadProperty(propId)
            // The property's local info is taken from LocalInfo under propId, the key
            // saveDashboard writes it with.
            if (pdm.property != null) pdm.property!!.locationInfoList = getLocalInfoList(propId)
            return pdm
        }

        /**
         * Returns the property's hub with its devices and subscription. Unlike buildDashboard it
         * does not test the id first, so an empty id is used as is for both lookups.
         */
        fun buildZHub(propId: String): ZHubModel {
            var zHub = ZHubModel()
            zHub = findZHubByPropId(propId)
            zHub.deviceList = getDevicesByHub(findZHubByPropId(propId)!!.id)
            zHub.subscription = loadSubscription(findZHubByPropId(propId)!!.id)
            return zHub
        }

        /**
         * Returns every stored hub with its devices and subscription attached, in SQLite's row
         * order; each hub costs two more queries. hubs, getHubs, getHubList, getZHubs, getZHubList
         * and loadZHubs all return this.
         */
        fun buildZHubs(): ArrayList<ZHubModel> {
            val list = ArrayList<ZHubModel>()
            val zHubs = getAllZHubs()
            for (zh in zHubs!!) {
                zh.deviceList = getDevicesByHub(zh.id)
                zh.subscription = loadSubscription(zh.id)
                list.add(zh)
            }
            return list
        }

        /**
         * Files every given hub under propId, changing the callers' models, then replaces the
         * whole ZHub table with them, so hubs of other properties are removed from it. Each hub's
         * devices and subscription are then replaced under the hub's id.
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
                // saveDevicesForHub is skipped for a hub whose deviceList is null, keeping that
                // hub's old Device rows.
                saveDevicesForHub(zh.id, zh.deviceList)
                saveSubscription(zh.id, zh.subscription)
            }
        }

        /**
         * Stores a property dashboard across its tables in this order: alerts, reservations,
         * device status, hub, hub devices, subscription, Property row and local info. Each step
         * opens and closes its own database, so an SQLiteException in one step does not undo the
         * steps before it. A null dashboard does nothing.
         */
        fun saveDashboard(propId: String, data: PropertyDashboardModel?) {
            if (data != null) {
                // Recorded before fillPropertyDashboard, which replaces a null current reservation
                // with an empty one; checked afterwards it would always be true.
                val hasCurrentGuest = data.currentReservedGuest != null
                val pdm = fillPropertyDashboard(propId, data)
                saveHostAlerts(propId, pdm!!.alertList!!)
                // Copying nextReservedGuest keeps the current reservation added below out of the
                // model's own list.
                val reservations = ArrayList(pdm.nextReservedGuest!!)
                if (hasCurrentGuest) {
                    // The flag is set on the model's own reservation, so the caller's object shows
                    // currentGuest = true after the save.
                    pdm.currentReservedGuest!!.currentGuest = true
                    reservations.add(pdm.currentReservedGuest!!)
                }
                // Entries from nextReservedGuest keep whatever currentGuest they carry;
                // getNextGuestReservations reads back only the ones stored as 'false'.
                saveReservations(propId, reservations)

                setDeviceList(propId, pdm.deviceStatusList!!)
                saveZHubForProp(propId, pdm.zHub)
                // fillPropertyDashboard guarantees a zHub, so the !! holds; the devices are filed
                // under the hub's id, and a null deviceList keeps the hub's old devices.
                saveDevicesForHub(pdm.zHub!!.id, pdm.zHub!!.deviceList)
                saveSubscription(pdm.zHub!!.id, pdm.zHub!!.subscription)
                // The Property row is replaced under propId, deleting by propId and inserting
                // data.property's id.
                saveProperty(propId, pdm.property!!)
                setLocalInfoList(propId, pdm.property!!.locationInfoList)

            }
        }

        /**
         * Returns the live propertyDashboards list; changes made by the caller show up in later
         * calls.
         */
        fun getDashboards(): ArrayList<PropertyDashboardModel>? {
            return propertyDashboards
        }

        /**
         * Marks at most one reservation as current, then replaces the property's Reservation rows
         * with the list. While the current property is in use, only the first reservation is
         * marked. Otherwise the first reservation whose stay covers now is marked: with now = 1000
         * and stays 500 to 900 and 950 to 1200, the second one is marked. A null list does
         * nothing.
         */
        fun markCurrentGuest(propId: String, data: ArrayList<PropertyReservationModel>?) {
            if (data != null) {
                val prop = getCurrentProperty(appContext!!)!!
                // The status compared here is that of the property getCurrentProperty resolves,
                // not necessarily the one named by propId.
                if (prop.status == RoomState.USING.value) {
                    // While the property is in use, the first reservation, if any, is taken as the
                    // current one.
                    data.firstOrNull()?.currentGuest = true
                } else {
                    // now is in seconds since the epoch, the unit checkIn and checkOut are
                    // compared in below.
                    val now = System.currentTimeMillis() / 1000
                    for (res in data) {
                        // Both ends are inclusive, so a stay that starts or ends exactly at now
                        // counts as current.
                        if (res.checkIn <= now && res.checkOut >= now) {
                            res.currentGuest = true
                            break
                        }
                    }
                }
                // Flags already set on other reservations are kept, since neither branch clears
                // them before saving.
                saveReservations(propId, data)
            }
        }

        @SuppressLint("Recycle")
        fun getReservations(propId: String): ArrayList<PropertyReservationModel> {
            val list = ArrayList<PropertyReservationModel>()
            val db = dbHelper?.readableDatabase
            try {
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
                db?.close()
            } catch (e: SQLiteException) {
                db?.close()
                Log.e(TAG, "get reservation list with propId - error : " + e.message)
            }

            return list
        }

        /**
         * Stores the given token in packageType; setCurrentToken passes a prodCode here.
         */
        fun setBuffer(token: String?) {
            packageType = token
        }

        /**
         * Updates the Property row with data.id in place and creates none when the id is absent.
         * Every field is bound through toString, so a null field is stored as 'null', which
         * loadProperty maps back to '' for the fields it checks.
         */
        fun updateProperty2(data: PropertyModel) {
            val db = dbHelper?.writableDatabase
            try {
                val c =
                    db?.rawQuery("SELECT * FROM Property WHERE id = ?", arrayOf(data.id.toString()))
                // The UPDATE runs whenever the SELECT returns a cursor; a missing row just means
                // no row changes.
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
         * The given id is matched against ZHub.id, Device.zHubId and Subscription.zHubId; no
         * Property row or LocalInfo row is deleted.
         */
        fun removeProperty(id: String) {
            removeZHub(id)
            removeDevicesForZHub(id)
            removeSubscription(id)
        }

        /**
         * Removes one Device row by its id; the hub and its other devices stay.
         */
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

        /**
         * Removes one User row by id; if it was the first row, currentUser moves to the next row
         * read.
         */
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

        /**
         * Flag of the first stored user, or false when the User table is empty; the table is read
         * twice when a user exists.
         */
        fun hasAirBnBAccessToken(): Boolean {
            return if (loadAllUsers()!!.size > 0) loadAllUsers()!![0].hasAirBnBAccessToken else false
        }

        /**
         * Flag of the first stored user, or false when the User table is empty; this overload
         * reads the User table, while hasSubscription(zHubId) reads the in-memory list.
         */
        fun hasSubscription(): Boolean {
            return if (loadAllUsers()!!.size > 0) loadAllUsers()!![0].hasSubscription else false
        }

        /**
         * True when the Property table has at least one row.
         */
        fun hasProperties(): Boolean {
            return loadAllProperties()!!.size > 0
        }

        /**
         * True when the GuestReservation table has at least one row.
         */
        fun hasGuestReservations(): Boolean {
            return getAllGuestReservations().size > 0
        }

        /** Names the screens use for the members above **/
        fun clear() {
            // reloadAll empties the tables and two in-memory lists first; clearGuests then empties
            // the guests list, which reloadAll keeps.
            reloadAll()
            clearGuests()
        }

        /**
         * The currentUser property already compiles to a JVM getter named getCurrentUser, so this
         * function needs another JVM name to avoid a platform declaration clash.
         */
        @JvmName("currentUserOf")
        fun getCurrentUser(): UserModel? = currentUser

        /**
         * Another name for currentUser: the first row of the User table, or null.
         */
        fun selectedUserInCache(): UserModel? = currentUser

        /**
         * Another name for currentUser: the first row of the User table, or null.
         */
        fun getData(): UserModel? = currentUser

        /**
         * Another name for getCurrentProperty, with the same fallback to the first stored
         * property.
         */
        fun getProperty(context: Context): PropertyModel = getCurrentProperty(context)

        /**
         * Another name for getCurrentProperty, with the same fallback to the first stored
         * property.
         */
        fun getSelectedProperty(context: Context): PropertyModel = getCurrentProperty(context)

        /**
         * Rebuilds the hub list from the database on every read.
         */
        val hubs: ArrayList<ZHubModel>
            get() = buildZHubs()

        /**
         * The hubs property already compiles to a JVM getter named getHubs, so this function gets
         * a different JVM name.
         */
        @JvmName("hubsOf")
        fun getHubs(): ArrayList<ZHubModel> = buildZHubs()

        /**
         * Each of these names calls buildZHubs, so every call reads the ZHub, Device and
         * Subscription tables again.
         */
        fun getHubList(): ArrayList<ZHubModel> = buildZHubs()

        fun getZHubs(): ArrayList<ZHubModel> = buildZHubs()

        fun getZHubList(): ArrayList<ZHubModel> = buildZHubs()

        fun loadZHubs(): ArrayList<ZHubModel> = buildZHubs()

        // The history screens pass this id to the per-property sensor history
        fun getSelectedHub(context: Context): PropertyModel = getCurrentProperty(context)

        /**
         * Returns the current PropertyModel, the same as getCurrentProperty.
         */
        fun selectedHub(context: Context): PropertyModel = getCurrentProperty(context)

        /**
         * Stores the reservId read back from the GuestReservation table as the guest's current
         * reservation, through storeReservation.
         */
        fun saveReservId(reservId: String, context: Context) = storeReservation(reservId, context)

        /**
         * True when the host AlertHistory table holds no smoke alert; it reads no hub data.
         */
        fun isHubListEmpty(): Boolean = getSmokeAlertList().isEmpty()

        /**
         * Every host gas alert, the same list as loadGasAlertHistory.
         */
        fun getAlertHistory3(): ArrayList<PropertyAlertHistoryModel> = loadGasAlertHistory()

        /**
         * Every host alert outside the gas and smoke types, the same list as loadActivityAlerts.
         */
        fun getPropertyAlerts(): ArrayList<PropertyAlertHistoryModel> = loadActivityAlerts()

        /** Subscription chosen for the hub being registered, and its package code **/
        fun setSessionKey(subsId: String) {
            // The subsId is kept in currentUserId, the same field getCurrentUserId returns.
            currentUserId = subsId
        }

        /**
         * The public var currentUserId already compiles to a JVM getter named getCurrentUserId, so
         * this function needs another JVM name.
         */
        @JvmName("currentUserIdOf")
        fun getCurrentUserId(): String = currentUserId

        /**
         * Keeps the prodCode in packageType through setBuffer.
         */
        fun setCurrentToken(prodCode: String) = setBuffer(prodCode)

        /**
         * Stores the flag in the private stateFlag field.
         */
        fun setSessionFlag(flag: Boolean) {
            stateFlag = flag
        }

        /**
         * Stores the flag in the public loaded2 field.
         */
        fun setLoaded(loaded: Boolean) {
            loaded2 = loaded
        }
    }
}
