package app.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.UserModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.weather.WeatherModel

import java.util.ArrayList

/**
 * All members live in the companion object, so every CacheStore instance shares the same cached
 * lists and the same database access.
 */
class CacheStore {
    companion object {

        private const val TAG = "PremoBuff"
        private const val DB_ERROR = "DB Error"

        private var weatherInfo: WeatherInfoModel? = null
        private var users = ArrayList<UserModel>()
        private var localInfoList = ArrayList<PropertyLocalInformationModel>()
        private var alertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var propertyAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var tempAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningTypes = ArrayList<CleaningTypeModel>()


        fun saveProperty(propId: String, data: PropertyModel) {

            // With no helper available, nothing is written and the call returns silently.
            val mDbHelper = getDbHelper() ?: return

            with (mDbHelper.writableDatabase) {
                try {
                    // Unique ID를 가진 채 Save를 하면 기존 데이터가 삭제되도록 한다
                    execSQL("DELETE FROM Property WHERE id = ?", arrayOf<Any?>(propId))
                    // Every value goes in through a string template, so a null field is stored as
                    // the text "null" and a Boolean as "true" or "false". The loaders undo this
                    // for selected columns only.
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

        fun saveUser(data: UserModel) {
            val mDbHelper = getDbHelper() ?: return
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

        fun getGuestGasAlertList(): ArrayList<PropertyAlertHistoryModel> {
            // The returned list comes straight from loadGuestGasAlerts, with no copy made here.
            return loadGuestGasAlerts()
        }

        fun saveAllProperties(data: ArrayList<PropertyModel>) {

            val mDbHelper = getDbHelper() ?: return
            with (mDbHelper.writableDatabase) {

                try {
                    // This replaces the whole table with the given list. An empty list leaves the
                    // Property table empty.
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

        fun saveAllUsers(data: ArrayList<UserModel>) {

            val mDbHelper = getDbHelper() ?: return
            with (mDbHelper.writableDatabase) {

                try {
                    // This replaces the whole User table with the given list. An empty list leaves
                    // it empty.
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

        fun addProperty(data: PropertyModel) {

            // reads the stored property list before the new one is added
            loadAllProperties()

            // The helper is fetched after loadAllProperties has run. If no helper is available,
            // that read happened but nothing is written.
            val mDbHelper = getDbHelper() ?: return

            with (mDbHelper.writableDatabase) {
                try {
                    // As in saveProperty, the delete keeps a single row per id. Here the id comes
                    // from the model itself, not from a separate argument.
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

        fun updateSubscriptionList(data: ArrayList<SubscriptionModel>) {
            // This passes the list straight to saveSubscriptionList, so an update is a plain save.
            saveSubscriptionList(data)
        }


        @SuppressLint("Recycle")
        fun loadAllProperties(): ArrayList<PropertyModel> {

            val data = ArrayList<PropertyModel>()
            // Returns an empty list, never null, when no helper is available, the table is empty,
            // or a SQLiteException occurs.
            val mDbHelper = getDbHelper() ?: return data

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM Property"
                    val cursorData = rawQuery(query, null)

                    if (null != cursorData && cursorData.moveToFirst()) {
                        do {

                            val item = PropertyModel()
                            // The text "null" is turned back into "" because the save methods
                            // write a null field as "null". A value that really was "null" also
                            // comes back as "". Columns without this mapping, such as name or
                            // countryCode, return the literal "null".
                            item.id = cursorData.getString(cursorData.getColumnIndex("id")).run { if (this == null || this == "null") "" else this }
                            // Integer fields were written as text, e.g. type 2 is stored as "2"
                            // and read back as 2. A stored "null" is not a number and reads back
                            // as 0.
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

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return data
        }

        fun loadAllUsers(): ArrayList<UserModel> {

            val data = ArrayList<UserModel>()
            val mDbHelper = getDbHelper() ?: return data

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
                            // Booleans were stored as text. Only "true" (any case) reads back as
                            // true; "false", "null" or anything else gives false.
                            item.hasSubscription = cursorData.getString(cursorData.getColumnIndex("hasSubscription")).toBoolean()
                            item.pushGuest = cursorData.getString(cursorData.getColumnIndex("pushGuest")).toBoolean()
                            item.hasAirBnBAccessToken = cursorData.getString(cursorData.getColumnIndex("hasAirBnBAccessToken")).toBoolean()

                            data.add(item)
                        } while (cursorData.moveToNext())
                    }
                    // This closes the database after the cursor has been fully read. Moving it
                    // before the loop would cut off the rows still to be read.
                    close()

                } catch (e: SQLiteException) {
                    close()
                }
            }

            return data
        }

        @SuppressLint("Recycle")
        fun loadAllAlertHistory(): ArrayList<PropertyAlertHistoryModel> {

            val data = ArrayList<PropertyAlertHistoryModel>()
            val mDbHelper = getDbHelper() ?: return data

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM AlertHistory"
                    val cursorData = rawQuery(query, null)

                    if (null != cursorData && cursorData.moveToFirst()) {
                        do {

                            val item = PropertyAlertHistoryModel()
                            // seq and createTime are read as Long, so values beyond the Int range
                            // survive the round trip.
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

        fun loadAllPropertiesWithLocalInfo(): ArrayList<PropertyModel> {

            val data = ArrayList<PropertyModel>()
            // Each property is read again from the Property table, and its locationInfoList is
            // filled by id. The result is therefore only as fresh as the last save.
            for (item in loadAllProperties()) {
                item.locationInfoList = getLocalInfoList(item.id)
                data.add(item)
            }
            return data
        }

        @SuppressLint("Recycle")
        fun loadWeatherInfo(): WeatherModel? {

            var weather: WeatherModel? = null

            // Returns null when no helper is available, the WeatherInfo table is empty, or a
            // SQLiteException occurs.
            val mDbHelper = getDbHelper() ?: return weather

            with (mDbHelper.readableDatabase) {

                try {

                    val query = "SELECT * FROM WeatherInfo"
                    val cursorData = rawQuery(query, null)

                    // only the first stored row is used
                    if (null != cursorData && cursorData.moveToFirst()) {

                        // lat, lon and temp are read as Double. A missing value in a row reads
                        // back as 0.0, not null.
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
    }
}
