package app.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteException

import app.ui.util.AppPreferences

import com.evsato.premo.sdk.api.model.device.DeviceModel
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
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

/**
 * Process-wide cache held in the companion: some data lives in in-memory lists, the rest in SQLite
 * tables reached through dbHelper. Every database method returns early, or returns an empty
 * default, until initialize has run.
 */
class CacheStore {

    companion object {

        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"
        var loaded2 = false
        private var dbHelper: PremoDatabaseHelper? = null

        var currentUserId = ""
        var currentHubId = ""

        var selectedValue: String? = null
        var savedValue: String? = null

        private var users = arrayListOf<UserModel>()
        private var properties = arrayListOf<PropertyModel>()
        private var localInfos = arrayListOf<PropertyLocalInformationModel>()
        private var alertHistory = arrayListOf<PropertyAlertHistoryModel>()
        private var alertHistories = arrayListOf<PropertyAlertHistoryModel>()
        private var alertHistoryBackup = arrayListOf<PropertyAlertHistoryModel>()
        private var cleaningHistories = arrayListOf<CleaningHistoryModel>()
        private var cleaningTypes = arrayListOf<CleaningTypeModel>()
        private var dashboards = arrayListOf<PropertyDashboardModel>()
        private var guestReservations = arrayListOf<GuestReservationModel>()

        private var weatherInfo: WeatherInfoModel? = null

        private fun loadZHubByUserId(userId: String): ZHubModel {
            var zHubModel = ZHubModel()
            if (dbHelper == null) return zHubModel
            val db = dbHelper!!.readableDatabase

            try {
                val cursor = db.rawQuery("SELECT * FROM ZHub WHERE userId = ?", arrayOf(userId))
                // Only the first matching row is read. With no row, no helper or an
                // SQLiteException, the caller gets a fresh ZHubModel.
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
                // The database is closed after each use. The helper opens it again on the next
                // readable or writable call.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get zHub with userId - error : ${e.message}"
            }
            return zHubModel
        }

        private fun removeAllProperties() {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // Every Property row is deleted, not only those for one user.
                db.execSQL("DELETE FROM Property")
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "clear all property list - error : ${e.message}"
            }
        }

        private fun removeSubscription(id: String) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // Every subscription row for this hub id is removed.
                db.execSQL("DELETE FROM Subscription WHERE zHubId = ?", arrayOf<Any>(id))
                db.close()
            } catch (e: SQLiteException) {
                val message = "remove zhub subscription with zhubId - error : ${e.message}"
            }
        }

        @SuppressLint("Recycle")
        private fun saveReservations(propId: String, data: ArrayList<PropertyReservationModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // The old rows for propId are deleted first, so the new list replaces the
                // property's whole set. An empty list just clears it. Each statement runs on its
                // own, so a failure partway leaves the delete and any rows inserted before it.
                db.execSQL("DELETE FROM Reservation WHERE propId = ?", arrayOf<Any>(propId))
                // String templates turn a null field into the text "null", which is what gets
                // stored.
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

        fun isPropertyAlertListEmpty(): Boolean {
            return loadActivityAlerts().isEmpty()
        }

        fun getCurrentProperty(context: Context): PropertyModel {
            val message = "PROPERTY::currentProperty::${property().size}"
            val propKey = AppPreferences.getInstance(context).currentPropertyId
            var currentProperty = PropertyModel()
            currentProperty = getProperty(propKey)

            // Location info comes from the local table by id, not from the cached property.
            currentProperty.locationInfoList = loadAllPropLocalInfos(propKey)

            // If the stored id matches no property, the first cached property becomes the fallback
            // and its location info is loaded for its own id. With no cached properties, the
            // unmatched model is returned.
            if (currentProperty.id.isEmpty() && property().size > 0) {
                currentProperty = property()[0]
                currentProperty.locationInfoList = loadAllPropLocalInfos(property()[0].id)
            }

            return currentProperty
        }

        fun isHubAlertListEmpty(): Boolean {
            return getGuestActivityAlertList().isEmpty()
        }

        fun setAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
            setAllAlertHistory(alertList)
            val message = "setAlertList -> ${alertHistory.size} ${alertHistories.size} ${
                alertHistoryBackup.size
            }"
        }

        fun setCurrentProperty(propId: String, context: Context) {
            val message = "PROPERTY::currentPropertySet::${property().size}"
            val preferences = AppPreferences.getInstance(context)
            // This stores the id of the model getProperty returns, not the propId passed in.
            preferences.currentPropertyId = getProperty(propId)!!.id
        }

        fun isGuestAlertListEmpty(): Boolean {
            return loadGasAlertHistory().isEmpty()
        }

        val currentUser: UserModel?
            get() {
                // The first user is treated as current. The result is null when there are none.
                val model = if (getAllUsers().size > 0) getAllUsers()[0] else null
                val message = "currentUser -> $model"
                return model
            }

        fun isAlertListEmpty(): Boolean {
            return getGuestSmokeAlertList().isEmpty()
        }

        fun setCleaningHistoryList(cleaningHistoryList: ArrayList<CleaningHistoryModel>?) {
            // A null list leaves the cache as it was.
            if (cleaningHistoryList == null) return
            // The same list instance is cleared and refilled, so lists already handed out by
            // getCleaningHistories see the new contents.
            cleaningHistories.clear()
            cleaningHistories.addAll(cleaningHistoryList)
            val message = "cleaningHistoryList -> ${cleaningHistoryList.size}"
            cleaningHistoryList.forEach {
                val detail = "cleaningHistoryList(Detail) -> ${it.cleaningTime}"
            }
        }

        fun isGuestGasAlertListEmpty(): Boolean {
            return loadGuestGasAlerts().isEmpty()
        }

        fun setCleaningTypeList(cleaningTypeList: ArrayList<CleaningTypeModel>?) {
            if (cleaningTypeList == null) return
            // The same list instance is cleared and refilled, so lists already handed out by
            // getCleaningTypes see the new contents.
            cleaningTypes.clear()
            cleaningTypes.addAll(cleaningTypeList)
            val message = "cleaningTypeList -> ${cleaningTypeList.size}"
            cleaningTypeList.forEach {
                val detail = "cleaningTypeList(Detail) -> ${it.cleanType}"
            }
        }

        @SuppressLint("Recycle")
        fun setDeviceList(propId: String, data: ArrayList<DeviceModel>) {
            if (dbHelper == null) return
            val db = dbHelper!!.writableDatabase
            try {
                // The key column holds propId, so a call replaces every device row stored for that
                // property.
                db.execSQL("DELETE FROM DeviceStatus WHERE key = ?", arrayOf<Any>(propId))
                // String templates turn a null field into the text "null", which is what gets
                // stored.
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

        fun isSmokeAlertListEmpty(): Boolean {
            return loadSmokeAlerts().isEmpty()
        }

        fun setCurrentGuest(guestModel: GuestModel) {
            // Guests are matched by userId. Only the first match is updated, and it keeps its
            // position, so currentGuest stays the same unless the match was already first.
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
            // A new guest goes to index 0, which makes it currentGuest.
            guests.add(0, guestModel)
            val message = "setCurrentGuest(Add) -> $guestModel"
        }

        fun containsProperty(property: PropertyModel): Boolean {
            // Properties are compared by id only. Other fields may differ.
            for (model in properties) {
                if (property.id == model.id) return true
            }
            return false
        }

        fun setCurrentUser(userModel: UserModel) {
            // Users are matched by id. A match is updated in place and keeps its position. Only
            // the fields listed below are copied.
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
            // A new user goes to the front of users.
            users.add(0, userModel)
            val message = "setCurrentUser(Add) -> $userModel"
        }

        fun getSubAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return getGuestActivityAlertList()
        }

        fun hasSubscription(zHubId: String): Boolean {
            // With no subscriptions the answer is false, whatever the hub.
            if (subscriptions.size <= 0) return false
            for (model in subscriptions) {
                if (model.zHubId == zHubId) return true
            }
            return false
        }

        fun setGuestAlertList(alertList: ArrayList<PropertyAlertHistoryModel>) {
            setAllGuestAlertHistory(alertList)
            val message = "setGuestAlertList -> ${alertHistory.size} ${alertHistories.size} ${
                alertHistoryBackup.size
            }"
        }

        fun hasZHubs(): Boolean {
            return loadAllZHubs().size > 0
        }

        fun getLastAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastActivityAlert()
        }

        fun setGuestModel(guestModel: GuestModel) {
            // Same matching as setCurrentGuest: the first guest with the same userId is updated in
            // place, otherwise the new one is put first.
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

        fun setGuestModelList(GuestModels: ArrayList<GuestModel>) {
            // Contents are replaced in the given order. The first element becomes currentGuest,
            // and an empty list makes it null.
            guests.clear()
            guests.addAll(GuestModels)
            val message = "guestModelList -> ${guests.size} ${guests.firstOrNull()}"
        }

        fun getCleaningHistories(): ArrayList<CleaningHistoryModel> {
            return cleaningHistories
        }

        fun getNextAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGasAlert()
        }

        // opens the database only once
        fun initialize(context: Context) {
            // Only the first call sets appContext and the helper. Later calls are ignored, even
            // with a different context.
            if (dbHelper == null) {
                appContext = context
                dbHelper = PremoDatabaseHelper(context)
            }
        }

        fun getCleaningTypes(): ArrayList<CleaningTypeModel> {
            return cleaningTypes
        }

        fun setPropertyLocationInfo(
            propId: String,
            locationInfoList: ArrayList<PropertyLocalInformationModel>
        ) {
            savePropLocalInfos(propId, locationInfoList)
        }

        val currentGuest: GuestModel?
            get() {
                // Index 0 of guests is the current guest. The result is null when the list is
                // empty.
                val model = if (guests.size > 0) guests[0] else null
                val message = "currentGuest -> $model"
                return model
            }

        fun getPreviousAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGuestActivityAlert()
        }

        fun getPropertyLocationInfo(propId: String): ArrayList<PropertyLocalInformationModel>? {
            // This reads the in-memory property list, not the database. Null means no cached
            // property has this id.
            for (model in properties) {
                if (model.id == propId) {
                    val message = "PROPERTY::getPropertyLocationInfo -> $model"
                    return model.locationInfoList
                }
            }
            return null
        }

        fun getAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGuestGasAlert()
        }

        fun setUserModel(userModel: UserModel) {
            val message = "setUserModel::userModel:$userModel"
            saveUser(userModel)
        }

        fun setUserModelList(userModels: ArrayList<UserModel>) {
            val message = "setUserModelList::userModels:${userModels.size} ${userModels.firstOrNull()}"
            saveAllUsers(userModels)
        }

        fun getPendingAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastGuestSmokeAlert()
        }

        fun setAllDevices(id: String, data: ArrayList<DeviceModel>) {
            saveDeviceList(id, data)
        }

        fun getZHubByUserId(userId: String): ZHubModel {
            // With no stored hub, the device and subscription lookups still run, keyed by the
            // default model's id.
            val zHubModel = loadZHubByUserId(userId)
            zHubModel.deviceList = getAllDevicesByHub(zHubModel.id)
            zHubModel.subscription = getSubscription(zHubModel.id)
            return zHubModel
        }

        fun getFirstAlertHistory(): PropertyAlertHistoryModel? {
            return loadLastSmokeAlert()
        }

        fun getSmokeAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return loadSmokeAlerts()
        }

        fun getSecondaryAlertList(): ArrayList<PropertyAlertHistoryModel> {
            return loadGasAlertHistory()
        }

        fun getGuestAlertHistories(): ArrayList<PropertyAlertHistoryModel> {
            return loadGuestGasAlerts()
        }
    }
}
