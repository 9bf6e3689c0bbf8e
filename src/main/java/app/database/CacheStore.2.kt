package app.database

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import app.data.type.EventType
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

// SQLite reads and writes for guest, smoke, gas and local-information alert and reservation records.
class CacheStore {
    /**
     * These lists sit in the companion object, so every CacheStore instance shares the same ones.
     */
    companion object {
        private var localInfoList = ArrayList<PropertyLocalInformationModel>()
        private var alertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var guestAlertHistoryList = ArrayList<PropertyAlertHistoryModel>()
        private var cleaningTypeList = ArrayList<CleaningTypeModel>()

        @SuppressLint("Recycle")
        private fun getLastGuestGasAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (getDbHelper() == null) return model
            val db = getDbHelper()!!.readableDatabase
            try {
                // The alert type is a constant from EventType, not caller input. DESC with LIMIT 1
                // keeps only the latest createTime. If two rows share that time, SQLite may return
                // either one.
                val cursor = db.rawQuery("SELECT * FROM GuestAlertHistory WHERE alertType = ${EventType.GAS_DETECTED_EMERGENCY.value} ORDER BY createTime DESC LIMIT 1", null)
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex gives -1 for a column the table lacks, so these names must
                    // match the GuestAlertHistory schema.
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
        @SuppressLint("Recycle")
        private fun getLastGuestSmokeAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (getDbHelper() == null) return model
            val db = getDbHelper()!!.readableDatabase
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
        @SuppressLint("Recycle")
        private fun getSmokeAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
            try {
                val cursor = db.rawQuery("SELECT * FROM AlertHistory WHERE alertType = ${EventType.SMOKE_DETECTED_EMERGENCY.value}", null)
                // moveToFirst is false for an empty result, so no rows gives an empty list rather
                // than one blank model.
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
                // If an SQLiteException hits partway through the loop, the rows already added stay
                // in the returned list.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get smoke alert history list - error : ${e.message}"
            }
            return list
        }
        @SuppressLint("Recycle")
        private fun getGuestActivityAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
            try {
                // In SQL, `!=` against NULL is never true, so rows whose alertType is NULL are
                // left out along with gas and smoke.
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
        @SuppressLint("Recycle")
        private fun getLastSmokeAlert(): PropertyAlertHistoryModel {
            val model = PropertyAlertHistoryModel()
            if (getDbHelper() == null) return model
            val db = getDbHelper()!!.readableDatabase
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
        @SuppressLint("Recycle")
        private fun getGuestSmokeAlertList(): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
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
        @SuppressLint("Recycle")
        private fun getGuestAlertHistoryByReservation(reservId: String): ArrayList<PropertyAlertHistoryModel> {
            val list = arrayListOf<PropertyAlertHistoryModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
            try {
                // reservId is bound as a parameter, so its text is never parsed as SQL.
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
         * Local-information entries stored for a property. The property id is kept in the column
         * named key, which is what setLocalInfoList writes.
         */
        private fun getLocalInfoList(propId: String): ArrayList<PropertyLocalInformationModel> {
            val list = arrayListOf<PropertyLocalInformationModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
            try {
                // No matching rows returns an empty list.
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
            } catch (e: SQLiteException) {
                db.close()
                val message = "get host localInfo list with key - error : ${e.message}"
            }
            return list
        }
        /**
         * Replaces every alert row for this reservation with the given list. An empty list just
         * clears that reservation's rows.
         */
        private fun setGuestAlertHistoryByReservation(reservId: String, data: ArrayList<PropertyAlertHistoryModel>) {
            if (getDbHelper() == null) return
            val db = getDbHelper()!!.writableDatabase
            try {
                // Deleting first stops a repeated call from stacking duplicate rows. Rows under
                // other reservations are untouched.
                db.execSQL("DELETE FROM GuestAlertHistory WHERE reservId = ?", arrayOf(reservId))
                // Each statement commits on its own. An SQLiteException partway leaves the old
                // rows deleted and only the earlier inserts in place.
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
         * Replaces all LocalInfo rows for propId with the given list. An empty list clears them.
         */
        private fun setLocalInfoList(propId: String, data: ArrayList<PropertyLocalInformationModel>) {
            if (getDbHelper() == null) return
            val db = getDbHelper()!!.writableDatabase
            try {
                // The delete runs before the inserts so a repeated save does not duplicate
                // entries. Statements commit one by one, so a failure midway keeps only the rows
                // inserted before it.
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
         * Wipes the whole GuestAlertHistory table, including rows saved per reservation, then
         * inserts the given list.
         */
        private fun setAllGuestAlertHistory(data: ArrayList<PropertyAlertHistoryModel>) {
            if (getDbHelper() == null) return
            val db = getDbHelper()!!.writableDatabase
            try {
                db.execSQL("DELETE FROM GuestAlertHistory")
                for (model in data) {
                    // reservId is not written here, so these rows take the column's default. A
                    // reservId lookup only finds them if that default equals the id being
                    // searched.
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
        @SuppressLint("Recycle")
        private fun getNextGuestReservations(propId: String): ArrayList<PropertyReservationModel> {
            val list = arrayListOf<PropertyReservationModel>()
            if (getDbHelper() == null) return list
            val db = getDbHelper()!!.readableDatabase
            try {
                val now = System.currentTimeMillis() / 1000
                // currentGuest is compared as the string 'false'. A row storing 0 or any other
                // spelling is not returned.
                val cursor = db.rawQuery("SELECT * FROM Reservation WHERE propId = ? AND currentGuest = 'false'", arrayOf(propId))
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val reservId = cursor.getString(cursor.getColumnIndex("reservId"))
                        // This shadows the parameter. Because of the WHERE clause it holds the
                        // same text.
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
                        // getInt on a NULL column gives 0, so a missing guest count reads as zero.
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
                // An empty result or a failed read yields an empty list. A failure midway keeps
                // the reservations read so far.
                db.close()
            } catch (e: SQLiteException) {
                db.close()
                val message = "get next guest reservation list with propId - error : ${e.message}"
            }
            return list
        }
    }
}
