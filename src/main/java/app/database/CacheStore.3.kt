package app.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import app.data.type.EventType
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guest.GuestDashboardModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

// Local SQLite cache for guests, hosts, devices, subscriptions and alert
// history, with helpers that build dashboard models.
class CacheStore {

    /**
     * State kept here is shared by every CacheStore instance and lasts as long as the process.
     */
    companion object {

        private const val TAG = "PremoBuff"

        private var properties = ArrayList<PropertyModel>()

        private var localInfos = ArrayList<PropertyLocalInformationModel>()

        private var alertHistories = ArrayList<PropertyAlertHistoryModel>()

        private var alertHistoryBackup = ArrayList<PropertyAlertHistoryModel>()

        private var cleaningTypes = ArrayList<CleaningTypeModel>()

        /**
         * Returns a dashboard with empty lists instead of nulls, so callers can add alerts and
         * devices without null checks.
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
         * Starts with an empty reservation, empty lists and an empty ZHubModel in place of nulls.
         * Callers read propId only from this model.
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

        @SuppressLint("Recycle")
        private fun loadActivityAlerts(): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            // With no helper there is no database, so the caller gets an empty list, not an error.
            if (getDbHelper() == null) {
                return alertList
            }

            val helper = getDbHelper()!!
            val database = helper.readableDatabase

            try {
                // Gas and smoke emergencies are left out here; loadGuestGasAlerts reads gas
                // emergencies from GuestAlertHistory instead. On an SQLiteException partway
                // through, the rows already read are still returned.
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

                        alertList.add(obj)
                    } while (cursor.moveToNext())
                }

                // The database is closed on success and on SQLiteException alike. Each call opens
                // its own database from the helper.
                database.close()
            } catch (e: SQLiteException) {
                database.close()
                val message = "get activity alert history list - error : " + e.message
            }

            return alertList
        }

        /**
         * Fills only the fields that are null and keeps any existing data. The same instance is
         * changed and returned, so the caller's reference sees the defaults.
         */
        private fun fillPropertyDashboard(propId: String, data: PropertyDashboardModel): PropertyDashboardModel {

            data.propId = propId
            if (data.alertList == null) {
                data.alertList = ArrayList<PropertyAlertHistoryModel>()
            }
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
         * Same null-filling as fillPropertyDashboard, but a guest dashboard has only alert and
         * device lists.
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

        private fun saveZHub(data: ZHubModel?) {

            if (getDbHelper() == null) {
                return
            }

            // A null hub leaves the existing ZHub row for that property as it is.
            if (data == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                // Delete then insert keeps at most one ZHub row per propId. Every value is bound
                // through a string template, so a null field is stored as the text "null".
                database.execSQL("DELETE FROM ZHub WHERE propId = ?", arrayOf<Any>("${data.propId}"))
                // Statements run one at a time, not in a transaction. An SQLiteException after the
                // delete leaves the old row already removed.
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
         * Sets userId on the given model and returns that same instance, not a copy.
         */
        private fun applyGuestUserId(userId: String, data: GuestReservationModel): GuestReservationModel {
            data.userId = userId

            return data
        }

        private fun loadGuestDevices(reservId: String): ArrayList<DeviceModel> {

            val deviceList = ArrayList<DeviceModel>()

            if (getDbHelper() == null) {
                return deviceList
            }

            val helper = getDbHelper()!!
            val database = helper.readableDatabase

            try {
                // The key column holds the reservId that saveGuestDevices stored with each device.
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
                        // Numbers are written as text by saveGuestDevices. getInt depends on
                        // SQLite converting numeric text back to an integer.
                        val multiLinkType = cursor.getInt(cursor.getColumnIndex("multiLinkType"))
                        val batteryStatus = cursor.getInt(cursor.getColumnIndex("batteryStatus"))
                        val tamperStatus = cursor.getInt(cursor.getColumnIndex("tamperStatus"))
                        val statusValue1 = cursor.getInt(cursor.getColumnIndex("statusValue1"))
                        val statusValue2 = cursor.getInt(cursor.getColumnIndex("statusValue2"))
                        val statusValue3 = cursor.getInt(cursor.getColumnIndex("statusValue3"))
                        val statusValue4 = cursor.getInt(cursor.getColumnIndex("statusValue4"))
                        val note = cursor.getString(cursor.getColumnIndex("note"))
                        val productImageUrl = cursor.getString(cursor.getColumnIndex("productImageUrl"))
                        // saveGuestDevices stores this flag as the text "true" or "false".
                        // parseBoolean gives true only for "true" in any letter case, so null or
                        // any other text reads as false.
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

        @SuppressLint("Recycle")
        private fun updateSubscription(data: SubscriptionModel) {

            if (getDbHelper() == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                val query = "SELECT * FROM Subscription WHERE zHubId = ?"
                val cursor = database.rawQuery(query, arrayOf("${data.zHubId}"))
                // This only updates a row that already exists for this zHubId. When none is found,
                // nothing is written, so a subscription never enters the table through this
                // method.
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

        private fun saveGuestDevices(reservId: String, data: ArrayList<DeviceModel>) {

            if (getDbHelper() == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                for (device in data) {
                    // The delete is by device id, not by reservId. Devices of this reservation
                    // that are missing from data keep their old rows, and a device saved under a
                    // new reservId is moved to it. An empty list changes nothing.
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

        @SuppressLint("Recycle")
        private fun loadGuestGasAlerts(): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            if (getDbHelper() == null) {
                return alertList
            }

            val helper = getDbHelper()!!
            val database = helper.readableDatabase

            try {
                // Only gas emergencies are returned. Smoke emergencies and every other type in
                // GuestAlertHistory are skipped.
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

        @SuppressLint("Recycle")
        private fun loadHostAlerts(propId: String): ArrayList<PropertyAlertHistoryModel> {

            val alertList = ArrayList<PropertyAlertHistoryModel>()

            if (getDbHelper() == null) {
                return alertList
            }

            val helper = getDbHelper()!!
            val database = helper.readableDatabase

            try {
                // Every returned row has this propId, so propId2 always equals the argument.
                val query = "SELECT * FROM AlertHistory WHERE propId = ?"
                val cursor = database.rawQuery(query, arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val seq = cursor.getLong(cursor.getColumnIndex("seq"))
                        val type = cursor.getInt(cursor.getColumnIndex("alertType"))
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

        private fun saveHostAlerts(propId: String, data: ArrayList<PropertyAlertHistoryModel>) {

            if (getDbHelper() == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                // Replaces this property's alerts with data. An empty list just removes them.
                database.execSQL("DELETE FROM AlertHistory WHERE propId = ?", arrayOf<Any>(propId))
                for (alert in data) {
                    // Each row is stored under the alert's own propId, not the argument. The
                    // delete above only clears rows for the argument, so alerts whose propId
                    // differs land under another property and stay there.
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

        private fun loadGuestLocalInfo(reservId: String): ArrayList<PropertyLocalInformationModel> {

            val localInfoList = ArrayList<PropertyLocalInformationModel>()

            if (getDbHelper() == null) {
                return localInfoList
            }

            val helper = getDbHelper()!!
            val database = helper.readableDatabase

            try {
                // key holds the reservId passed to saveGuestLocalInfo. Rows for other reservations
                // are not returned.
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

        private fun saveAllAlerts(data: ArrayList<PropertyAlertHistoryModel>) {

            if (getDbHelper() == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                // This clears the whole table, alerts for every property included. An empty list
                // leaves AlertHistory empty.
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

        private fun saveGuestLocalInfo(reservId: String, data: ArrayList<PropertyLocalInformationModel>) {

            if (getDbHelper() == null) {
                return
            }

            val helper = getDbHelper()!!
            val database = helper.writableDatabase
            try {
                // Replaces every local-info row keyed by this reservId. An empty list clears them.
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
    }
}
