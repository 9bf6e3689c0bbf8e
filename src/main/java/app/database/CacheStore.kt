package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteException

import app.data.type.EventType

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
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

// Shared static cache state of the app, with private SQLite query helpers
// for guest, device and alert data.
class CacheStore {
    /**
     * All state lives in the companion object, so it is shared by every caller in the process
     * rather than held per instance.
     */
    companion object {

        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var isLoaded = false
        private var weatherInfo: WeatherInfoModel? = null
        var selectedPropId: String? = null

        var currentId: String? = null
        private var stateFlag = false

        /**
         * Stays null until a helper is assigned. While it is null, every query helper below
         * returns an empty list or a default model without touching SQLite.
         */
        private var dbHelper: PremoDatabaseHelper? = null
        private var appContext: Context? = null

        var currentUserId: String = ""
        var currentHubId: String = ""

        private var users = ArrayList<UserModel>()
        private var subscriptions = ArrayList<SubscriptionModel>()
        private var properties = ArrayList<PropertyModel>()
        private var localInfos = ArrayList<PropertyLocalInformationModel>()
        private var hubCache = ArrayList<ZHubModel>()
        private var alertHistory = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistories = ArrayList<PropertyAlertHistoryModel>()
        private var alertHistoryBackup = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningHistories = ArrayList<CleaningHistoryModel>()
        private var cleaningTypes = ArrayList<CleaningTypeModel>()
        private var dashboards = ArrayList<PropertyDashboardModel>()

        private var guestDashboards = ArrayList<GuestDashboardModel>()
        private var guestReservations = ArrayList<GuestReservationModel>()
        private var guests = ArrayList<GuestModel>()

        private var currentGuestReservations = ArrayList<GuestReservationModel>()

        @SuppressLint("Recycle")
        private fun queryCurrentGuestReservation(propId: String): PropertyReservationModel {
            var data = PropertyReservationModel()
            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                val curTime = System.currentTimeMillis() / 1000
                // The flag is compared as text, so only rows storing exactly 'true' match. A row
                // storing 1 or 'TRUE' is skipped.
                val statement = "SELECT * FROM Reservation WHERE propId = ? AND currentGuest = 'true'"
                val cursor = db.rawQuery(statement, arrayOf(propId))
                // Only the first matching row is read. If several reservations carry the flag, the
                // rest are ignored.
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

                    val guestAdults = cursor.getInt(cursor.getColumnIndex("guestAdults"))
                    val guestChildrens = cursor.getInt(cursor.getColumnIndex("guestChildrens"))
                    val guestInfants = cursor.getInt(cursor.getColumnIndex("guestInfants"))

                    val payoutAmountFormatted = cursor.getString(cursor.getColumnIndex("payoutAmountFormatted"))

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
                // The database is closed on the success path and after a SQLiteException alike.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "get current guest reservation with propId - error : ${e.message}"
            }

            return data
        }

        /**
         * Reads every DeviceStatus row whose key column equals propId. No rows or a
         * SQLiteException leaves the list empty.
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

                    // moveToFirst already placed the cursor on row one. Each pass reads the
                    // current row before advancing, and the loop ends once moveToNext reports no
                    // further row.
                    while (true) {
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
                        val supportMasterPinStr = cursor.getString(cursor.getColumnIndex("supportMasterPin"))
                        // parseBoolean gives true only for "true" in any letter case. A null
                        // column or any other text yields false.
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
                        deviceModel.isSupportMasterPin = supportMasterPin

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

        @SuppressLint("Recycle")
        private fun loadGasAlertHistory(): ArrayList<PropertyAlertHistoryModel> {
            val data = ArrayList<PropertyAlertHistoryModel>()

            if (dbHelper == null) {
                return data
            }

            val db = dbHelper!!.readableDatabase

            try {
                // The alert type is spliced into the SQL from an enum constant, so the query needs
                // no bind arguments.
                val statement = "SELECT * FROM AlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value}"
                val cursor = db.rawQuery(statement, null)
                if (cursor != null && cursor.moveToFirst()) {

                    while (true) {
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

        @SuppressLint("Recycle")
        private fun loadLastGuestActivityAlert(): PropertyAlertHistoryModel {
            val alert = PropertyAlertHistoryModel()

            if (dbHelper == null) {
                return alert
            }

            val db = dbHelper!!.readableDatabase

            try {
                // Sorting by createTime descending with LIMIT 1 keeps only the newest row. When
                // two rows share the top createTime, SQLite does not define which one is returned.
                val statement =
                    "SELECT * FROM GuestAlertHistory WHERE alertType != ${EventType.GAS_DETECTED_EMERGENCY.value}" +
                            " AND alertType != ${EventType.SMOKE_DETECTED_EMERGENCY.value}" +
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
                val msg = "get last guest activity alert history - error : ${e.message}"
            }

            return alert
        }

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

        @SuppressLint("Recycle")
        private fun loadLastGasAlert(): PropertyAlertHistoryModel {
            val alert = PropertyAlertHistoryModel()

            if (dbHelper == null) {
                return alert
            }

            val db = dbHelper!!.readableDatabase

            try {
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
         * Replaces the stored dashboard for a reservation with the given checkIn and checkOut
         * values.
         */
        private fun saveGuestDashboard(reservId: String, data: GuestDashboardModel) {
            if (dbHelper == null) {
                return
            }

            val db = dbHelper!!.writableDatabase

            try {
                // Deleting before inserting keeps writes through this method from stacking rows
                // for the same reservId. This relies on data.reservId matching the reservId
                // argument.
                db.execSQL("DELETE FROM GuestDashboard WHERE reservId = ?", arrayOf<Any>(reservId))

                val query = "INSERT INTO GuestDashboard " +
                        "(reservId, checkIn, checkOut) " +
                        "VALUES " +
                        "(?,?,?);"
                // The row is keyed by data.reservId, while the delete above used the reservId
                // argument. String templates turn every value into text, so a null data.reservId
                // is stored as "null" and checkIn 1700 is passed as "1700".
                db.execSQL(query, arrayOf<Any>("${data.reservId}", "${data.checkIn}", "${data.checkOut}"))

                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val msg = "set guest dashboard with reservId - error : ${e.message}"
            }
        }

        /**
         * Returns the first GuestDashboard row for reservId. With no helper, no row or a
         * SQLiteException, it returns a default GuestDashboardModel.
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
                if (cursor != null && cursor.moveToFirst()) {

                    val rid = cursor.getString(cursor.getColumnIndex("reservId"))
                    val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                    val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))

                    // A fresh model is filled in and swapped in whole, so the caller sees either a
                    // complete row or the untouched default.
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
    }
}
