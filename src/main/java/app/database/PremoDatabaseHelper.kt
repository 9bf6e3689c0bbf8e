/*
 * Declares the on-device SQLite schema as string constants and builds the tables through
 * SQLiteOpenHelper. Other code uses the public table and column names in the companion object to
 * write queries and read cursors, while the private CREATE statements stay inside this class. The
 * framework calls onCreate when the file is new and onUpgrade when the stored version is below the
 * compiled one. onUpgrade drops its listed tables and then calls onCreate, which drops and
 * recreates each of the sixteen tables in turn. No table declares a foreign key, so the statements
 * can run in any order.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the "PremoDB" file at schema version 10. Every table is rebuilt empty on any version
 * change, so nothing stored here survives an upgrade.
 */
class PremoDatabaseHelper(context: Context?) : SQLiteOpenHelper(context, databaseName, null,
    databaseVersion) {

    /**
     * Every name here is a compile-time constant, so changing a column string renames it both in
     * the CREATE text and in every query built from the constant. An existing file keeps the old
     * column until the version is raised and the tables are rebuilt, so a rename without a version
     * bump makes queries name a column the file does not have.
     */
    companion object {
        /**
         * This file name is handed to SQLiteOpenHelper, which opens the file lazily on the first
         * getReadableDatabase or getWritableDatabase call. Changing the name makes the app start a
         * new empty database, and nothing in this class deletes the file under the old name.
         */
        private const val databaseName = "PremoDB"
        /**
         * Raising this number is what triggers onUpgrade and so wipes all cached rows. Lowering it
         * below the version stored in the file reaches SQLiteOpenHelper's default onDowngrade,
         * which throws, since this class does not override it.
         */
        private const val databaseVersion = 10

        // User table
        const val userTableName = "User"
        /**
         * The User key is a TEXT id, so it is not an alias for rowid. Like any non-INTEGER PRIMARY
         * KEY in SQLite, it still accepts NULL because NOT NULL is not declared.
         */
        const val userRowIdColumn = "id"
        const val accountColumn = "account"
        /**
         * This constant is declared in the User block, but only the Property CREATE statement uses
         * it; the User table's CREATE text has no countryCode column.
         */
        const val countryCodeColumn = "countryCode"
        const val userNameColumn = "name"
        const val userImageUrlColumn = "imageURL"
        /**
         * hasSubscription and the two flags that follow it are declared TEXT, so SQLite gives them
         * TEXT affinity. An integer 1 bound to one of them is stored as the text '1', and
         * comparing it with the integer 1 in SQL does not match.
         */
        const val hasSubscriptionColumn = "hasSubscription"
        const val pushGuestColumn = "pushGuest"
        const val hasAirBnBAccessTokenColumn = "hasAirBnBAccessToken"
        /**
         * lastUserType is the only INTEGER column in User. With INTEGER affinity, a value bound as
         * the string "2" is stored as the integer 2.
         */
        const val lastUserTypeColumn = "lastUserType"
        /**
         * This statement spells the table name as the literal User rather than using
         * userTableName. onCreate drops the table through the constant, so the two strings must
         * stay equal or the drop would miss the table this statement creates.
         */
        private const val private_createUserTableSql = "CREATE TABLE IF NOT EXISTS User($userRowIdColumn " +
                        "TEXT PRIMARY KEY, " +
                        "$accountColumn TEXT, " +
                        "$userNameColumn TEXT, " +
                        "$userImageUrlColumn TEXT, " +
                        "$lastUserTypeColumn INTEGER, " +
                        "$hasSubscriptionColumn TEXT, " +
                        "$pushGuestColumn TEXT, " +
                        "$hasAirBnBAccessTokenColumn TEXT);"

        // Property table
        const val propertyTableName = "Property"
        /**
         * Property ids are TEXT keys, so "7" and "07" are two distinct rows.
         */
        const val propertyIdColumn = "id"
        const val propertyTypeColumn = "type"
        /**
         * userId ties a property to a user only by value. No foreign key is declared, so deleting
         * a User row leaves its properties in place.
         */
        const val propertyUserIdColumn = "userId"
        const val propertyNameColumn = "name"
        const val timeZoneColumn = "timeZone"
        /**
         * secureMode and status are INTEGER columns, and type is INTEGER as well; the remaining
         * Property columns are TEXT except the two allow-rules.
         */
        const val secureModeColumn = "secureMode"
        const val statusColumn = "status"
        /**
         * The coordinate is held as one TEXT value here, unlike WeatherInfo, which keeps lat and
         * lon as two REAL-affinity columns.
         */
        const val gpsCoordinateColumn = "gpsCoordinate"
        const val zipCodeColumn = "zipCode"
        const val wifiSsidColumn = "wifiSsid"
        const val wifiPasswordColumn = "wifiPassword"
        const val wifiOtherInfoColumn = "wifiOtherInfo"
        const val countryNameColumn = "countryName"
        const val cityNameColumn = "cityName"
        const val imageUrlColumn = "imageUrl"
        const val addr1Column = "addr1"
        const val addr2Column = "addr2"
        const val addrOtherColumn = "addrOther"
        /**
         * The two allow-rules are INTEGER, while limitArea, garbage and the checkout arrangement
         * are TEXT. GuestReservation reuses all five names with the same declared types.
         */
        const val propertyRuleAllowSmokingColumn = "ruleAllowSmoking"
        const val propertyRuleAllowPartyColumn = "ruleAllowParty"
        const val propertyRuleLimitAreaColumn = "ruleLimitArea"
        const val propertyRuleGarbageColumn = "ruleGarbage"
        const val ruleCheckOutArrangeColumn = "ruleCheckOutArrange"
        /**
         * This table also holds countryCodeColumn from the User block. Its column order differs
         * from the order of the constants, which matters only to code that reads a cursor by
         * position rather than by name.
         */
        private const val private_createPropertyTableSql = "CREATE TABLE IF NOT EXISTS $propertyTableName(" +
                        "$propertyIdColumn TEXT PRIMARY KEY, " +
                        "$propertyTypeColumn INTEGER, " +
                        "$propertyUserIdColumn TEXT, " +
                        "$propertyNameColumn TEXT, " +
                        "$countryCodeColumn TEXT, " +
                        "$timeZoneColumn TEXT, " +
                        "$secureModeColumn INTEGER, " +
                        "$statusColumn INTEGER, " +
                        "$gpsCoordinateColumn TEXT, " +
                        "$zipCodeColumn TEXT, " +
                        "$wifiSsidColumn TEXT, " +
                        "$wifiPasswordColumn TEXT, " +
                        "$wifiOtherInfoColumn TEXT, " +
                        "$imageUrlColumn TEXT, " +
                        "$countryNameColumn TEXT, " +
                        "$cityNameColumn TEXT, " +
                        "$addr1Column TEXT, " +
                        "$addr2Column TEXT, " +
                        "$addrOtherColumn TEXT, " +
                        "$propertyRuleAllowSmokingColumn INTEGER, " +
                        "$propertyRuleAllowPartyColumn INTEGER, " +
                        "$propertyRuleLimitAreaColumn TEXT, " +
                        "$propertyRuleGarbageColumn TEXT, " +
                        "$ruleCheckOutArrangeColumn TEXT);"

        // LocalInfo table
        const val localInfoTableName = "LocalInfo"
        /**
         * LocalInfo and GuestLocalInfo use the same column strings, googlePlaceId, name, otherInfo
         * and key, but each has its own set of constants.
         */
        const val localInfoGooglePlaceIdColumn = "googlePlaceId"
        const val localInfoNameColumn = "name"
        const val localInfoOtherInfoColumn = "otherInfo"
        const val localInfoKeyColumn = "key"
        /**
         * No PRIMARY KEY is declared, so rows are told apart only by rowid. Inserting the same
         * place id and key twice leaves two rows here, whereas GuestLocalInfo would reject the
         * second one as a conflict.
         */
        private const val private_createLocalInfoTableSql = "CREATE TABLE IF NOT EXISTS $localInfoTableName(" +
                "$localInfoGooglePlaceIdColumn TEXT, " +
                "$localInfoNameColumn TEXT, " +
                "$localInfoOtherInfoColumn TEXT, " +
                "$localInfoKeyColumn TEXT );"

        // Guest Local Info table
        const val guestLocalInfoTableName = "GuestLocalInfo"
        /**
         * These guest constants hold the same strings as the LocalInfo ones, and the CREATE text
         * below is built from the LocalInfo constants. Changing one set without the other would
         * make queries name columns this table lacks.
         */
        const val guestLocalInfoGooglePlaceIdColumn = "googlePlaceId"
        const val guestLocalInfoNameColumn = "name"
        const val guestLocalInfoOtherInfoColumn = "otherInfo"
        const val guestLocalInfoKeyColumn = "key"
        /**
         * The composite key gives one row per place per key. Writing place P with key k twice
         * conflicts on the second write, while P with keys k1 and k2 gives two rows.
         */
        private const val private_createGuestLocalInfoTableSql = "CREATE TABLE IF NOT EXISTS $guestLocalInfoTableName(" +
                "$localInfoGooglePlaceIdColumn TEXT, " +
                "$localInfoNameColumn TEXT, " +
                "$localInfoOtherInfoColumn TEXT, " +
                "$localInfoKeyColumn TEXT, " +
                "PRIMARY KEY ($localInfoGooglePlaceIdColumn, $localInfoKeyColumn));"

        // Guest dashboard
        const val guestDashboardTableName = "GuestDashboard"
        /**
         * reservId is reused through aliases by Guest, Reservation and GuestReservation, so
         * renaming it here renames that column in four tables.
         */
        const val reservIdColumn = "reservId"
        /**
         * checkIn and checkOut are declared LONG. SQLite has no LONG type and gives such columns
         * NUMERIC affinity, so whole-number values are kept as integers, and the numeric text
         * "100" is stored as 100.
         */
        const val checkInColumn = "checkIn"
        const val checkOutColumn = "checkOut"
        /**
         * The dashboard holds one row per reservation id and only its check-in and check-out
         * values.
         */
        private const val private_createGuestDashboardTableSql = "CREATE TABLE IF NOT EXISTS $guestDashboardTableName(" +
                "$reservIdColumn TEXT PRIMARY KEY, " +
                "$checkInColumn LONG, " +
                "$checkOutColumn LONG" +
                ");"

        // Weather info
        const val weatherInfoTableName = "WeatherInfo"
        /**
         * lat and lon are declared DOUBLE, which SQLite maps to REAL affinity. An integer 35 bound
         * here is stored as 35.0.
         */
        const val latitudeColumn = "lat"
        const val longitudeColumn = "lon"
        const val temperatureColumn = "temp"
        const val descriptionColumn = "description"
        /**
         * The key is the exact (lat, lon) pair, so 35.0/139.0 and 35.0001/139.0 are separate rows.
         * A lookup only finds a row when it passes the same doubles that were stored.
         */
        private const val private_createWeatherInfoTableSql = "CREATE TABLE IF NOT EXISTS $weatherInfoTableName(" +
                "$latitudeColumn DOUBLE, " +
                "$longitudeColumn DOUBLE, " +
                "$temperatureColumn DOUBLE, " +
                "$descriptionColumn TEXT, " +
                "PRIMARY KEY ($latitudeColumn, " +
                "$longitudeColumn));"

        // ZHub table
        const val zHubTableName = "ZHub"
        /**
         * The ZHub strings id, type, modelName, status and name also appear in other tables. Each
         * table keeps its own constant, so renaming one of them affects only that table.
         */
        const val zHubIdColumn = "id"
        const val zHubTypeColumn = "type"
        const val zHubModelNameColumn = "modelName"
        const val serialNoColumn = "serialNo"
        const val zHubStatusColumn = "status"
        const val zHubNameColumn = "name"
        /**
         * userIdColumn is aliased by Device, DeviceStatus, Guest and GuestReservation, and
         * GuestDeviceStatus is built from the DeviceStatus alias. Renaming it therefore changes
         * the column in six tables, while Property's userId is a separate literal and would not
         * follow.
         */
        const val userIdColumn = "userId"
        const val zHubPropIdColumn = "propId"
        const val zHubProductImageUrlColumn = "productImageUrl"
        /**
         * The table holds one row per hub id. propId ties a hub to a Property only by value.
         */
        private const val private_createZHubTableSql = "CREATE TABLE IF NOT EXISTS $zHubTableName(" +
                "$zHubIdColumn TEXT PRIMARY KEY, " +
                "$zHubTypeColumn INTEGER, " +
                "$zHubModelNameColumn TEXT, " +
                "$serialNoColumn TEXT, " +
                "$zHubStatusColumn INTEGER, " +
                "$zHubNameColumn TEXT, " +
                "$userIdColumn TEXT, " +
                "$zHubPropIdColumn TEXT, " +
                "$zHubProductImageUrlColumn TEXT);"

        // Subscription table
        const val subscriptionTableName = "Subscription"
        const val subsIdColumn = "subsId"
        const val prodCodeColumn = "prodCode"
        const val subsNameColumn = "subsName"
        /**
         * Device and DeviceStatus use the same zHubId string, each through its own literal
         * constant.
         */
        const val subscriptionZHubIdColumn = "zHubId"
        const val expireTimeColumn = "expireTime"
        const val subscriptionStatusColumn = "status"
        /**
         * The composite key lets the same subsId appear once for each hub. expireTime is TEXT, so
         * ordering by it compares strings: "100" sorts before "99".
         */
        private const val private_createSubscriptionTableSql = "CREATE TABLE IF NOT EXISTS $subscriptionTableName(" +
                "$subsIdColumn TEXT, " +
                "$prodCodeColumn TEXT, " +
                "$subsNameColumn TEXT, " +
                "$subscriptionZHubIdColumn TEXT, " +
                "$expireTimeColumn TEXT, " +
                "$subscriptionStatusColumn INTEGER, " +
                "PRIMARY KEY ($subsIdColumn, " +
                "$subscriptionZHubIdColumn));"

        // Device table
        const val deviceTableName = "Device"
        const val deviceIdColumn = "id"
        const val deviceTypeColumn = "type"
        const val deviceModelNameColumn = "modelName"
        const val deviceNameColumn = "name"
        /**
         * deviceUserIdColumn aliases the ZHub userId constant rather than repeating the string.
         */
        const val deviceUserIdColumn = userIdColumn
        const val deviceZHubIdColumn = "zHubId"
        /**
         * multiLinkType, the battery and tamper statuses, and the four numbered status values are
         * all INTEGER columns.
         */
        const val multiLinkTypeColumn = "multiLinkType"
        const val batteryStatusColumn = "batteryStatus"
        const val tamperStatusColumn = "tamperStatus"
        const val statusValue1Column = "statusValue1"
        const val statusValue2Column = "statusValue2"
        const val statusValue3Column = "statusValue3"
        const val statusValue4Column = "statusValue4"
        const val noteColumn = "note"
        const val deviceProductImageUrlColumn = "productImageUrl"
        const val supportMasterPinColumn = "supportMasterPin"
        /**
         * DeviceStatus and GuestDeviceStatus repeat these columns but put an extra key column
         * after name.
         */
        private const val private_createDeviceTableSql = "CREATE TABLE IF NOT EXISTS $deviceTableName(" +
                "$deviceIdColumn TEXT PRIMARY KEY, " +
                "$deviceTypeColumn INTEGER, " +
                "$deviceModelNameColumn TEXT, " +
                "$deviceNameColumn TEXT, " +
                "$deviceUserIdColumn TEXT, " +
                "$deviceZHubIdColumn TEXT, " +
                "$multiLinkTypeColumn INTEGER, " +
                "$batteryStatusColumn INTEGER, " +
                "$tamperStatusColumn INTEGER, " +
                "$statusValue1Column INTEGER, " +
                "$statusValue2Column INTEGER, " +
                "$statusValue3Column INTEGER, " +
                "$statusValue4Column INTEGER, " +
                "$noteColumn TEXT, " +
                "$deviceProductImageUrlColumn TEXT, " +
                "$supportMasterPinColumn TEXT);"

        // DeviceStatus table
        const val deviceStatusTableName = "DeviceStatus"
        /**
         * DeviceStatus has the same column strings as Device plus key. Apart from userId, each
         * constant is its own literal, so a Device rename does not carry over to this table.
         */
        const val deviceStatusIdColumn = "id"
        const val statusKeyColumn = "key"
        const val deviceStatusTypeColumn = "type"
        const val deviceStatusModelNameColumn = "modelName"
        const val deviceStatusNameColumn = "name"
        const val deviceStatusUserIdColumn = userIdColumn
        const val deviceStatusZHubIdColumn = "zHubId"
        const val deviceStatusMultiLinkTypeColumn = "multiLinkType"
        const val deviceStatusBatteryStatusColumn = "batteryStatus"
        const val deviceStatusTamperStatusColumn = "tamperStatus"
        const val deviceStatusValue1Column = "statusValue1"
        const val deviceStatusValue2Column = "statusValue2"
        const val deviceStatusValue3Column = "statusValue3"
        const val deviceStatusValue4Column = "statusValue4"
        const val deviceStatusNoteColumn = "note"
        const val deviceStatusProductImageUrlColumn = "productImageUrl"
        const val deviceStatusSupportMasterPinColumn = "supportMasterPin"
        /**
         * key sits between name and userId here, so from userId onward the position of every
         * column is one higher than in Device when a cursor is read by index.
         */
        private const val private_createDeviceStatusTableSql = "CREATE TABLE IF NOT EXISTS $deviceStatusTableName(" +
                "$deviceStatusIdColumn TEXT PRIMARY KEY, " +
                "$deviceStatusTypeColumn INTEGER, " +
                "$deviceStatusModelNameColumn TEXT, " +
                "$deviceStatusNameColumn TEXT, " +
                "$statusKeyColumn TEXT, " +
                "$deviceStatusUserIdColumn TEXT, " +
                "$deviceStatusZHubIdColumn TEXT, " +
                "$deviceStatusMultiLinkTypeColumn INTEGER, " +
                "$deviceStatusBatteryStatusColumn INTEGER, " +
                "$deviceStatusTamperStatusColumn INTEGER, " +
                "$deviceStatusValue1Column INTEGER, " +
                "$deviceStatusValue2Column INTEGER, " +
                "$deviceStatusValue3Column INTEGER, " +
                "$deviceStatusValue4Column INTEGER, " +
                "$deviceStatusNoteColumn TEXT, " +
                "$deviceStatusProductImageUrlColumn TEXT, " +
                "$deviceStatusSupportMasterPinColumn TEXT);"

        // Guest DeviceStatus table
        const val guestDeviceStatusTableName = "GuestDeviceStatus"
        /**
         * These constants are literals equal to the DeviceStatus ones, but the CREATE text below
         * is built from the DeviceStatus constants. The two sets must agree for queries against
         * this table to find their columns.
         */
        const val guestDeviceStatusIdColumn = "id"
        const val guestDeviceStatusTypeColumn = "type"
        const val guestDeviceStatusModelNameColumn = "modelName"
        const val guestDeviceStatusNameColumn = "name"
        const val guestDeviceStatusKeyColumn = "key"
        const val guestDeviceStatusUserIdColumn = "userId"
        const val guestDeviceStatusZHubIdColumn = "zHubId"
        const val guestDeviceStatusMultiLinkTypeColumn = "multiLinkType"
        const val guestDeviceStatusBatteryStatusColumn = "batteryStatus"
        const val guestDeviceStatusTamperStatusColumn = "tamperStatus"
        const val guestDeviceStatusValue1Column = "statusValue1"
        const val guestDeviceStatusValue2Column = "statusValue2"
        const val guestDeviceStatusValue3Column = "statusValue3"
        const val guestDeviceStatusValue4Column = "statusValue4"
        const val guestDeviceStatusNoteColumn = "note"
        const val guestDeviceStatusProductImageUrlColumn = "productImageUrl"
        const val guestDeviceStatusSupportMasterPinColumn = "supportMasterPin"
        /**
         * The table has the same shape as DeviceStatus, keyed on id alone, so it holds one row per
         * device id.
         */
        private const val private_createGuestDeviceStatusTableSql = "CREATE TABLE IF NOT EXISTS $guestDeviceStatusTableName(" +
                "$deviceStatusIdColumn TEXT PRIMARY KEY, " +
                "$deviceStatusTypeColumn INTEGER, " +
                "$deviceStatusModelNameColumn TEXT, " +
                "$deviceStatusNameColumn TEXT, " +
                "$statusKeyColumn TEXT, " +
                "$deviceStatusUserIdColumn TEXT, " +
                "$deviceStatusZHubIdColumn TEXT, " +
                "$deviceStatusMultiLinkTypeColumn INTEGER, " +
                "$deviceStatusBatteryStatusColumn INTEGER, " +
                "$deviceStatusTamperStatusColumn INTEGER, " +
                "$deviceStatusValue1Column INTEGER, " +
                "$deviceStatusValue2Column INTEGER, " +
                "$deviceStatusValue3Column INTEGER, " +
                "$deviceStatusValue4Column INTEGER, " +
                "$deviceStatusNoteColumn TEXT, " +
                "$deviceStatusProductImageUrlColumn TEXT, " +
                "$deviceStatusSupportMasterPinColumn TEXT);"

        // AlertHistory table
        const val alertHistoryTableName = "AlertHistory"
        const val alertSeqColumn = "seq"
        const val alertTypeColumn = "alertType"
        const val alertPropertyIdColumn = "propId"
        /**
         * createTime is declared LONG and so gets NUMERIC affinity, like the seq column above it.
         */
        const val alertCreateTimeColumn = "createTime"
        const val alertTitleColumn = "alertTitle"
        const val alertMessageColumn = "alertMessage"
        /**
         * The composite key lets a sequence number recur under different properties: seq 5 for
         * property A and seq 5 for property B are two rows, while a second seq 5 for A conflicts.
         */
        private const val private_createAlertHistoryTableSql = "CREATE TABLE IF NOT EXISTS $alertHistoryTableName(" +
                "$alertSeqColumn LONG, " +
                "$alertTypeColumn INTEGER, " +
                "$alertPropertyIdColumn TEXT, " +
                "$alertCreateTimeColumn LONG, " +
                "$alertTitleColumn TEXT, " +
                "$alertMessageColumn TEXT, " +
                "PRIMARY KEY ($alertSeqColumn, $alertPropertyIdColumn));"

        // Guest AlertHistory table
        const val guestAlertHistoryTableName = "GuestAlertHistory"
        const val guestAlertSeqColumn = "seq"
        const val guestAlertTypeColumn = "alertType"
        /**
         * Guest alerts carry both a reservation id and a property id, but only the reservation id
         * is part of the key.
         */
        const val guestAlertReservIdColumn = "reservId"
        const val guestAlertPropertyIdColumn = "propId"
        const val guestAlertCreateTimeColumn = "createTime"
        const val guestAlertTitleColumn = "alertTitle"
        const val guestAlertMessageColumn = "alertMessage"
        /**
         * This statement uses alertSeqColumn from AlertHistory, which is the same string as
         * guestAlertSeqColumn. The key is (seq, reservId), so seq 5 under two reservations gives
         * two rows.
         */
        private const val private_createGuestAlertHistoryTableSql = "CREATE TABLE IF NOT EXISTS $guestAlertHistoryTableName(" +
                "$alertSeqColumn LONG, " +
                "$guestAlertTypeColumn INTEGER, " +
                "$guestAlertReservIdColumn TEXT, " +
                "$guestAlertPropertyIdColumn TEXT, " +
                "$guestAlertCreateTimeColumn LONG, " +
                "$guestAlertTitleColumn TEXT, " +
                "$guestAlertMessageColumn TEXT, " +
                "PRIMARY KEY ($alertSeqColumn, $guestAlertReservIdColumn));"

        // Guest table
        const val guestTableName = "Guest"
        /**
         * Most Guest names alias the ZHub and dashboard constants, so renaming those changes this
         * table too.
         */
        const val guestUserIdColumn = userIdColumn
        const val guestReservIdColumn = reservIdColumn
        const val guestPropIdColumn = "propId"
        const val guestCheckInColumn = checkInColumn
        const val guestCheckOutColumn = checkOutColumn
        const val guestActivationCodeColumn = "activationCode"
        const val guestPinCodeColumn = "pinCode"
        /**
         * The key is userId alone, so the table holds at most one row per user. A second
         * reservation for the same user conflicts with the first row instead of adding one, unlike
         * GuestReservation.
         */
        private const val private_createGuestTableSql = "CREATE TABLE IF NOT EXISTS $guestTableName(" +
                "$guestUserIdColumn TEXT PRIMARY KEY, " +
                "$guestReservIdColumn TEXT, " +
                "$guestPropIdColumn TEXT, " +
                "$guestCheckInColumn LONG, " +
                "$guestCheckOutColumn LONG, " +
                "$guestActivationCodeColumn TEXT, " +
                "$guestPinCodeColumn TEXT);"

        // Reservation table
        const val reservationTableName = "Reservation"
        const val reservationReservIdColumn = reservIdColumn
        const val reservationPropIdColumn = "propId"
        /**
         * Reservation's checkIn and checkOut are literals that match the dashboard strings but are
         * not aliased to them, so a dashboard rename would not reach this table.
         */
        const val reservationCheckInColumn = "checkIn"
        const val reservationCheckOutColumn = "checkOut"
        const val guestFirstNameColumn = "guestFirstName"
        const val guestLastNameColumn = "guestLastName"
        const val guestPhoneNoColumn = "guestPhoneNo"
        const val guestEmailColumn = "guestEmail"
        const val guestImageColumn = "guestImage"
        const val reservationPinCodeColumn = "pinCode"
        const val reservationActivationCodeColumn = "activationCode"
        /**
         * The adult, child and infant counts are INTEGER and can be summed or compared in SQL.
         */
        const val guestAdultsColumn = "guestAdults"
        const val guestChildrensColumn = "guestChildrens"
        const val guestInfantsColumn = "guestInfants"
        /**
         * payoutAmountFormatted and currentGuest are TEXT, so SQL ordering on them compares
         * strings rather than amounts.
         */
        const val payoutAmountFormattedColumn = "payoutAmountFormatted"
        const val currentGuestColumn = "currentGuest"
        /**
         * The table holds one row per reservation id. It carries the guest's contact fields and
         * both pin and activation codes alongside the stay times.
         */
        private const val private_createReservationTableSql = "CREATE TABLE IF NOT EXISTS $reservationTableName(" +
                "$reservationReservIdColumn TEXT PRIMARY KEY, " +
                "$reservationPropIdColumn TEXT, " +
                "$reservationCheckInColumn LONG, " +
                "$reservationCheckOutColumn LONG, " +
                "$guestFirstNameColumn TEXT, " +
                "$guestLastNameColumn TEXT, " +
                "$guestPhoneNoColumn TEXT, " +
                "$guestEmailColumn TEXT, " +
                "$guestImageColumn TEXT, " +
                "$reservationPinCodeColumn TEXT, " +
                "$reservationActivationCodeColumn TEXT, " +
                "$guestAdultsColumn INTEGER, " +
                "$guestChildrensColumn INTEGER, " +
                "$guestInfantsColumn INTEGER, " +
                "$payoutAmountFormattedColumn TEXT, " +
                "$currentGuestColumn TEXT);"

        // Guest Reservation table
        const val guestReservationTableName = "GuestReservation"
        const val guestReservationUserIdColumn = userIdColumn
        const val guestReservationIdColumn = reservIdColumn
        const val propNameColumn = "propName"
        const val guestReservationCheckInColumn = checkInColumn
        const val guestReservationCheckOutColumn = checkOutColumn
        /**
         * This column is spelled in lowercase, unlike pinCode in Guest and Reservation. Code
         * reading this table needs this constant.
         */
        const val guestPinCodeGuestColumn = "pincode"
        /**
         * From here, most names alias the Property constants, so renaming one of those renames the
         * column here as well.
         */
        const val guestSecureModeColumn = secureModeColumn
        const val guestReservationStatusColumn = statusColumn
        const val guestGpsCoordinateColumn = gpsCoordinateColumn
        const val guestZipCodeColumn = zipCodeColumn
        const val guestWifiSsidColumn = wifiSsidColumn
        const val guestWifiPasswordColumn = wifiPasswordColumn
        const val guestWifiOtherInfoColumn = wifiOtherInfoColumn
        const val guestImageUrlColumn = imageUrlColumn
        /**
         * The host name and image columns exist only in this table.
         */
        const val hostNameColumn = "hostName"
        const val hostImageUrlColumn = "hostImageURL"
        const val guestAddrOtherColumn = addrOtherColumn
        const val guestRuleAllowSmokingColumn = propertyRuleAllowSmokingColumn
        const val guestRuleAllowPartyColumn = propertyRuleAllowPartyColumn
        const val guestRuleLimitAreaColumn = propertyRuleLimitAreaColumn
        const val guestRuleGarbageColumn = propertyRuleGarbageColumn
        const val guestRuleCheckOutArrangeColumn = ruleCheckOutArrangeColumn
        /**
         * Keyed by reservId, so a guest's several stays are all kept.
         */
        private const val private_createGuestReservationTableSql = "CREATE TABLE IF NOT EXISTS $guestReservationTableName(" +
                "$guestReservationUserIdColumn TEXT, " +
                "$guestReservationIdColumn TEXT PRIMARY KEY, " +
                "$propNameColumn TEXT, " +
                "$guestReservationCheckInColumn LONG, " +
                "$guestReservationCheckOutColumn LONG, " +
                "$guestPinCodeGuestColumn TEXT, " +
                "$guestSecureModeColumn INTEGER, " +
                "$guestReservationStatusColumn INTEGER, " +
                "$guestGpsCoordinateColumn TEXT, " +
                "$guestZipCodeColumn TEXT, " +
                "$guestWifiSsidColumn TEXT, " +
                "$guestWifiPasswordColumn TEXT, " +
                "$guestWifiOtherInfoColumn TEXT, " +
                "$guestImageUrlColumn TEXT, " +
                "$hostNameColumn TEXT, " +
                "$hostImageUrlColumn TEXT, " +
                "$guestAddrOtherColumn TEXT, " +
                "$guestRuleAllowSmokingColumn INTEGER, " +
                "$guestRuleAllowPartyColumn INTEGER, " +
                "$guestRuleLimitAreaColumn TEXT, " +
                "$guestRuleGarbageColumn TEXT, " +
                "$guestRuleCheckOutArrangeColumn TEXT);"
    }


    /**
     * SQLiteOpenHelper runs this inside the transaction it opens for a version change. If any
     * statement throws, every drop and create is rolled back, the stored version stays unchanged,
     * and the next open runs the whole sequence again.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Weather Info
        db.execSQL("DROP TABLE IF EXISTS $weatherInfoTableName")
        // Without the preceding DROP, CREATE TABLE IF NOT EXISTS would keep an older WeatherInfo
        // table with its old columns and skip the new definition. The same drop-then-create
        // pairing holds for every block below.
        db.execSQL(private_createWeatherInfoTableSql)

        // Alert History
        db.execSQL("DROP TABLE IF EXISTS $alertHistoryTableName")
        db.execSQL(private_createAlertHistoryTableSql)

        // Guest Alert History
        db.execSQL("DROP TABLE IF EXISTS $guestAlertHistoryTableName")
        db.execSQL(private_createGuestAlertHistoryTableSql)

        // Reservation table
        db.execSQL("DROP TABLE IF EXISTS $reservationTableName")
        // Reservation is rebuilt independently of Guest and GuestReservation; none of the three
        // declares a reference to the others, so the order of these blocks can change freely.
        db.execSQL(private_createReservationTableSql)

        // Device table
        db.execSQL("DROP TABLE IF EXISTS $deviceTableName")
        db.execSQL(private_createDeviceTableSql)

        // DeviceStatus table
        db.execSQL("DROP TABLE IF EXISTS $deviceStatusTableName")
        db.execSQL(private_createDeviceStatusTableSql)

        // Guest DeviceStatus table
        db.execSQL("DROP TABLE IF EXISTS $guestDeviceStatusTableName")
        db.execSQL(private_createGuestDeviceStatusTableSql)

        // ZHub table
        db.execSQL("DROP TABLE IF EXISTS $zHubTableName")
        db.execSQL(private_createZHubTableSql)

        // Subscription table
        db.execSQL("DROP TABLE IF EXISTS $subscriptionTableName")
        db.execSQL(private_createSubscriptionTableSql)

        // Property table
        db.execSQL("DROP TABLE IF EXISTS $propertyTableName")
        db.execSQL(private_createPropertyTableSql)

        // LocalInfo table
        db.execSQL("DROP TABLE IF EXISTS $localInfoTableName")
        db.execSQL(private_createLocalInfoTableSql)

        // Guest LocalInfo table
        db.execSQL("DROP TABLE IF EXISTS $guestLocalInfoTableName")
        // GuestLocalInfo is rebuilt separately from LocalInfo, so clearing one table leaves the
        // other's rows untouched until the next version change.
        db.execSQL(private_createGuestLocalInfoTableSql)

        // Guest dashboard
        db.execSQL("DROP TABLE IF EXISTS $guestDashboardTableName")
        db.execSQL(private_createGuestDashboardTableSql)

        // User table
        db.execSQL("DROP TABLE IF EXISTS $userTableName")
        // User is created near the end, which is fine because no table declares a foreign key to
        // it.
        db.execSQL(private_createUserTableSql)

        // Guest table
        db.execSQL("DROP TABLE IF EXISTS $guestTableName")
        db.execSQL(private_createGuestTableSql)

        // Guest Reservation table
        db.execSQL("DROP TABLE IF EXISTS $guestReservationTableName")
        // GuestReservation is the last table built. A table added to the schema needs its own
        // drop-and-create pair here, or a new install would not have it.
        db.execSQL(private_createGuestReservationTableSql)
    }

    /**
     * oldVersion and newVersion are not read, so moving from 9 to 10 and from 1 to 10 take the
     * same path: every listed table and all of its rows are dropped, then the tables are rebuilt
     * empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Weather Info
        db.execSQL("DROP TABLE IF EXISTS $weatherInfoTableName")

        // Alert History
        db.execSQL("DROP TABLE IF EXISTS $alertHistoryTableName")

        // Guest Alert History
        db.execSQL("DROP TABLE IF EXISTS $guestAlertHistoryTableName")

        // Reservation table
        db.execSQL("DROP TABLE IF EXISTS $reservationTableName")

        // Device table
        db.execSQL("DROP TABLE IF EXISTS $deviceTableName")

        // DeviceStatus table
        db.execSQL("DROP TABLE IF EXISTS $deviceStatusTableName")

        // Guest DeviceStatus table
        db.execSQL("DROP TABLE IF EXISTS $guestDeviceStatusTableName")

        // ZHub table
        db.execSQL("DROP TABLE IF EXISTS $zHubTableName")

        // Subscription table
        db.execSQL("DROP TABLE IF EXISTS $subscriptionTableName")

        // Property table
        db.execSQL("DROP TABLE IF EXISTS $propertyTableName")

        // LocalInfo table
        db.execSQL("DROP TABLE IF EXISTS $localInfoTableName")

        // Guest LocalInfo table
        db.execSQL("DROP TABLE IF EXISTS $guestLocalInfoTableName")

        // Guest dashboard
        db.execSQL("DROP TABLE IF EXISTS $guestDashboardTableName")

        // User table
        db.execSQL("DROP TABLE IF EXISTS $userTableName")

        // Guest table
        db.execSQL("DROP TABLE IF EXISTS $guestTableName")

        // Guest Reservation table
        db.execSQL("DROP TABLE IF EXISTS $guestReservationTableName")

        // onCreate drops each table again before creating it, so a table listed in onCreate but
        // not above is still rebuilt on upgrade.
        onCreate(db)
    }
}
