package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteException
import app.ui.util.AppPreferences

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guest.GuestDashboardModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

class CacheStore {
    companion object {
        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var currentUserId: String = ""
        private var currentHubId: String = ""

        private var cleaningTypes: ArrayList<CleaningTypeModel> = ArrayList()
        private var hubCache: ArrayList<ZHubModel> = ArrayList()
        private var alertHistories: ArrayList<PropertyAlertHistoryModel> = ArrayList()
        private var guestAlertHistories: ArrayList<PropertyAlertHistoryModel> = ArrayList()
        private var activityAlerts: ArrayList<PropertyAlertHistoryModel> = ArrayList()
        private var localInfos: ArrayList<PropertyLocalInformationModel> = ArrayList()
        private var weatherInfo: WeatherInfoModel? = null

        /**
         * Returns a blank SubscriptionModel when no row matches the hub or the query throws
         * SQLiteException, so callers never get null.
         */
        fun loadSubscription(hubId: String): SubscriptionModel {
            var data = SubscriptionModel()
            val dbHelper = getDbHelper()!!
            val mDb = dbHelper.readableDatabase
            try {
                val sql = "SELECT * FROM Subscription WHERE zHubId = ?"
                val c = mDb!!.rawQuery(sql, arrayOf(hubId))
                // Only the first matching row is read. saveSubscription deletes before inserting,
                // so a hub normally has at most one row.
                if (c != null && c.moveToFirst()) {
                    val subsId = c.getString(c.getColumnIndex("subsId"))
                    val prodCode = c.getString(c.getColumnIndex("prodCode"))
                    val subsName = c.getString(c.getColumnIndex("subsName"))
                    val zHubId = c.getString(c.getColumnIndex("zHubId"))
                    val expireTime = c.getLong(c.getColumnIndex("expireTime"))
                    val status = c.getInt(c.getColumnIndex("status"))
                    val sd = SubscriptionModel()
                    // The writers bind every value with toString(), so a null subsId is stored as
                    // the text "null". Both SQL NULL and that text are read back as "".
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

        fun saveSubscription(hubId: String, data: SubscriptionModel) {
            if (getDbHelper() == null) return
            val dbHelper = getDbHelper()!!
            val mDb = dbHelper.writableDatabase
            try {
                // Replaces the hub's row by deleting it first and then inserting. The two
                // statements are not wrapped together, so if the insert throws, the delete has
                // already been applied and the hub is left with no row.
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

        fun getCurrentReservation(context: Context): GuestReservationModel {
            val currentReservationId = AppPreferences.getInstance(context).guestCurrentReservationId
            var currentReservation = getGuestReservation(currentReservationId)
            currentReservation.localInfoList = loadGuestLocalInfo(currentReservationId)
            // If the stored id finds no reservation (empty reservId), the first cached reservation
            // is used instead, with local info reloaded for its own id. If there are no cached
            // reservations, the empty result from the stored id is returned.
            if (currentReservation.reservId.isNullOrEmpty()) {
                if (getAllGuestReservations().size > 0) {
                    currentReservation = getAllGuestReservations()[0]
                    currentReservation.localInfoList = loadGuestLocalInfo(getAllGuestReservations()[0].reservId!!)
                }
            }
            return currentReservation
        }

        fun saveSubscriptionList(data: ArrayList<SubscriptionModel>) {
            if (getDbHelper() == null) return
            val dbHelper = getDbHelper()!!
            val mDb = dbHelper.writableDatabase
            try {
                // Clears subscriptions for every hub, not only those in the list. An empty list
                // leaves the table empty.
                var sql = "DELETE FROM Subscription"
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

        fun storeReservation(reservId: String, context: Context) {
            // Stores "" when the lookup yields a null or empty reservId, so a later
            // getCurrentReservation falls back to the first cached reservation.
            val reservId1: String = getGuestReservation(reservId)!!.reservId.takeIf { !it.isNullOrEmpty() } ?: ""
            AppPreferences.getInstance(context).guestCurrentReservationId = reservId1
        }

        fun updateZHub(data: ZHubModel) {
            if (getDbHelper() == null) return
            val dbHelper = getDbHelper()!!
            val mDb = dbHelper.writableDatabase
            try {
                var sql = "SELECT * FROM ZHub WHERE id = ?"
                // The UPDATE below runs whenever the cursor is non-null, whatever it contains. An
                // UPDATE matching no id changes nothing, so this method never adds a hub row.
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
         * Each field is read through its own loadGuestDashboard call. An unknown reservId gives
         * whatever that call returns for a missing row.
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

        @SuppressLint("Recycle")
        fun updateHubDevices(data: ArrayList<DeviceModel>?) {
            // A null list or a missing db helper makes this a no-op. Devices are matched by id, so
            // ids not already in Device are skipped rather than inserted.
            if (getDbHelper() != null && data != null) {
                val dbHelper = getDbHelper()!!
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
                    }
                    mDb.close()
                } catch (ex: SQLiteException) {
                    mDb.close()
                    val message = "update zhub device with zhubId - error : " + ex.message
                }
            }
        }

        fun getAlertHistory2(): ArrayList<PropertyAlertHistoryModel> = loadActivityAlerts()

        fun saveDashboard(reservId: String, data: GuestDashboardModel?){
            data?.let {
                // The dashboard row is written before the alerts and devices. fillGuestDashboard
                // must return non-null alertList and deviceStatusList, or the !! calls below throw
                // after the dashboard row is already saved.
                val entity = fillGuestDashboard(reservId, data)
                saveGuestDashboard(reservId, entity)
                setGuestAlertHistoryByReservation(reservId, entity.alertList!!)
                saveGuestDevices(reservId, entity.deviceStatusList!!)
            }
        }

        /**
         * Update-only, like updateHubDevices. A device whose id is not yet in Device is not
         * inserted.
         */
        fun updateDevice(data: DeviceModel) {
            if (getDbHelper() == null) return
            val dbHelper = getDbHelper()!!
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
         * Does nothing when data is null or the cached reservation list is null.
         */
        fun updateReservationCache(userId: String, data: GuestReservationModel?) {
            if (data != null) {
                if (getGuestReservations() != null) {
                    val fillData = applyGuestUserId(userId, data)
                    var checkExisted = false
                    for (m in getGuestReservations()!!) {
                        // Entries are matched on userId, not reservId, so a user keeps a single
                        // cached reservation. The first match is overwritten field by field, and
                        // the loop then stops.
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

                    // A user with no cached entry gets the passed-in object appended as is.
                    if (!checkExisted) {
                        getGuestReservations()!!.add(data)
                    }
                }
            }
        }

        fun saveZHub2(data: ZHubModel) {
            val context = getAppContext()!!
            // propId is taken from the current property before anything is written, so a current
            // property must exist. Otherwise the !! throws and nothing is saved.
            data.propId = getCurrentProperty(context)!!.id
            // Order: hub row, then its devices, then its subscription. Each step opens and closes
            // its own database handle.
            updateZHub(data)
            updateHubDevices(data.deviceList)
            updateSubscription(data.subscription)
        }

        fun updateHubDevice(id: String, data: DeviceModel) { saveDevice(id, data) }

        /**
         * Returns an empty PropertyModel when there is no db helper, no matching row, or a
         * SQLiteException.
         */
        fun loadProperty(propId: String): PropertyModel {
            var data = PropertyModel()
            if (getDbHelper() == null) return data
            val dbHelper = getDbHelper()!!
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
                    // Only ids, addresses, GPS, Wi-Fi and rule text fields are mapped from NULL or
                    // the text "null" to "". name, countryCode, timeZone, zipCode, imageUrl,
                    // countryName and cityName are passed through as stored.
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

        fun refreshHub(data: ZHubModel) {
            val context = getAppContext()!!
            val prop = getCurrentProperty(context)!!
            // The hub inherits the current property's id before saveZHub writes it. With no
            // current property, the !! above throws first.
            data.propId = prop.id

            saveZHub(data)
            loadHubDevices(data.id)
            loadSubscription(data.id)
        }
    }
}
