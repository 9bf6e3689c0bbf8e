package app.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.UserModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

/**
 * Keeps in-memory lists in the companion object and reads and writes SQLite tables through
 * dbHelper. Every member is private to the companion.
 */
class CacheStore {

    /**
     * Companion state lives for the whole process and is shared by every caller, not held per
     * instance.
     */
    companion object {
        private var weatherInfo: WeatherInfoModel? = null
        private var currentId: String? = null
        private var currentHubId: String = ""

        /**
         * These lists exist only in memory and are never written to the database here, so they
         * start empty on each process start.
         */
        private var users: ArrayList<UserModel> = arrayListOf()
        private var localInfos: ArrayList<PropertyLocalInformationModel> = arrayListOf()
        private var alertHistories: ArrayList<PropertyAlertHistoryModel> = arrayListOf()
        private var alertHistoryBackup: ArrayList<PropertyAlertHistoryModel> = arrayListOf()
        private var cleaningTypes: ArrayList<CleaningTypeModel> = arrayListOf()
        private var guestReservations: ArrayList<GuestReservationModel> = arrayListOf()

        /** ZHUB LIST **/
        private fun saveZHubForProp(propId: String, data: ZHubModel?) {
            // Does nothing when there is no helper or no data, and the caller gets no signal
            // either way.
            if (dbHelper == null || data == null) return

            // Reading the property once into a local gives the rest of the method a single
            // non-null reference.
            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                // Works as an upsert keyed on id. An existing row is updated in place, otherwise a
                // new row is inserted.
                val dataCursor = db.rawQuery("SELECT * FROM ZHub WHERE id = ?", arrayOf("${data.id}"))

                if (dataCursor.count > 0) {
                    val updateQuery = "UPDATE ZHub SET type = ?, modelName = ?, serialNo = ?," +
                            " status = ?, name = ?, userId = ?," +
                            " propId = ?, productImageUrl = ? WHERE id = ?;"
                    // Argument order must match the placeholders, with id last for the WHERE
                    // clause. propId comes from the parameter, not from data.propId, so the hub is
                    // attached to the given property.
                    db.execSQL(
                        updateQuery,
                        arrayOf(
                            "${data.type}", "${data.modelName}", "${data.serialNo}",
                            "${data.status}", "${data.name}", "${data.userId}",
                            propId, "${data.productImageUrl}", "${data.id}"
                        )
                    )
                } else {
                    // Each value is passed through a string template, so a null field is stored as
                    // the text "null".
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

                // The database is closed on success and on SQLiteException. The error is not
                // rethrown, so a failed write looks the same as a successful one to the caller.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "set zHub with propId - error : " + e.message
            }
        }

        private fun saveAllZHubs(data: ArrayList<ZHubModel>?) {
            if (dbHelper == null || data == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                // This is a full replace. Rows missing from data are dropped, and an empty list
                // leaves the table empty. No transaction is opened, so an SQLiteException partway
                // through leaves only the rows inserted before it.
                db.execSQL("DELETE FROM ZHub")

                for (index in 0 until data.size) {
                    val zhub = data[index]

                    val query =
                        "INSERT INTO ZHub (id, type, modelName, serialNo, status, name, userId, propId, productImageUrl) VALUES " +
                                "(?,?,?,?,?,?,?,?,?);"
                    // Unlike saveZHubForProp, propId is taken from each model.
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

        private fun getAllZHubs(): ArrayList<ZHubModel> {
            val zhubs: ArrayList<ZHubModel> = arrayListOf()

            // Having no helper gives the same empty list as an empty table.
            if (dbHelper == null) return zhubs

            val helper = dbHelper!!
            val db = helper.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub", null)

                // When the table is empty, moveToFirst returns false and no rows are added.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        // type and status were written as text. getInt relies on SQLite converting
                        // that text back to a number.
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
         * Always returns a model, never null. When nothing matches or on error, the model is a
         * fresh blank ZHubModel.
         */
        private fun findZHubByPropId(propId: String): ZHubModel {
            var zHub = ZHubModel()

            if (dbHelper == null) return zHub

            val helper = dbHelper!!
            val db = helper.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub WHERE propId = ?", arrayOf(propId))

                // When several hubs share propId, only the first row the query returns is used.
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
                    // A null id was stored as the text "null", so both SQL NULL and that text are
                    // read back as an empty id.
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
         * Removes only the hub row. Its devices stay until removeDevicesForZHub is called with the
         * same id.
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
            if (dbHelper == null || data == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
                // Replaces only this hub's devices. Rows under other hubs are untouched, and an
                // empty list just clears this hub.
                db.execSQL("DELETE FROM Device WHERE zHubId = ?", arrayOf(hubId))

                for (index in 0 until data.size) {
                    val device = data[index]

                    val query =
                        "INSERT INTO Device (id, type, modelName, name, userId, zHubId, multiLinkType, " +
                                "batteryStatus, tamperStatus, statusValue1, statusValue2, statusValue3, statusValue4, " +
                                "note, productImageUrl, supportMasterPin) VALUES " +
                                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);"
                    // zHubId comes from the hubId parameter, so every inserted device belongs to
                    // that hub whatever the model holds.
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
                // Deleting by id and then inserting lets a device already stored under another hub
                // move to hubId. No transaction wraps the two statements, so an SQLiteException on
                // the insert leaves the device deleted.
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
            cleaningHistory.clear()
        }


        /** CLEANING TYPE DATA LIST **/
        private fun clearAlertHistoryBackup() {
            cleaningTypes.clear()
        }


        /** GUEST RESERVATION **/
        private fun getAllGuestReservations(): ArrayList<GuestReservationModel> {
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
                        // checkIn and checkOut are read as 64-bit values. getInt here would
                        // truncate them.
                        val checkIn = cursor.getLong(cursor.getColumnIndex("checkIn"))
                        val checkOut = cursor.getLong(cursor.getColumnIndex("checkOut"))
                        // The column name is "pincode", lower case, while the model field is
                        // pinCode.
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
                        val hostImageUrl = cursor.getString(cursor.getColumnIndex("hostImageURL"))
                        val addr = cursor.getString(cursor.getColumnIndex("addrOther"))
                        // Smoking and party rules are integer flags. The other rule fields are
                        // free text.
                        val rule1 = cursor.getInt(cursor.getColumnIndex("ruleAllowSmoking"))
                        val rule2 = cursor.getInt(cursor.getColumnIndex("ruleAllowParty"))
                        val rule3 = cursor.getString(cursor.getColumnIndex("ruleLimitArea"))
                        val rule4 = cursor.getString(cursor.getColumnIndex("ruleGarbage"))
                        val rule5 = cursor.getString(cursor.getColumnIndex("ruleCheckOutArrange"))

                        val guestReservation = GuestReservationModel()
                        guestReservation.userId = userId
                        // The template write path turns null into the text "null". These fields
                        // map both that text and SQL NULL to an empty string. Fields without this
                        // check, such as propName and zipCode, keep whatever text was stored.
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

            // Returns an empty list when there is no helper, the table is empty, or the query
            // fails.
            return guestReservations

        }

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
         * The three guest tables are cleared together so the dashboard, its alert history and
         * device statuses stay consistent. A failure stops at the first statement that throws, and
         * earlier deletes remain.
         */
        private fun clearGuestDashboard() {
            if (dbHelper == null) return

            val helper = dbHelper!!
            val db = helper.writableDatabase

            try {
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
         * Clears every host-side table, including ZHub and Device, in the order listed. Each
         * DELETE commits on its own, so an error stops partway with the earlier tables already
         * empty.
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
    }
}
