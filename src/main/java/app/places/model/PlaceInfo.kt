/*
 * Gson-mapped model of a single place-details reply. The top-level object holds attribution
 * strings, a status string and one PlaceResult, which nests opening hours with weekly periods and
 * a list of photos. Each field's @SerializedName gives the JSON key it is read from and written
 * to. All nested types are Kotlin inner classes, so each instance carries a reference to its
 * enclosing object, and building one in code needs that outer instance, as in result.Photo().
 * Getters hand back the stored objects and lists themselves, so changes made through them alter
 * this model.
 */
package app.places.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class PlaceInfo {

    /**
     * Attribution strings that come with the reply; an empty list when built by the constructor.
     */
    @SerializedName("html_attributions")
    private var htmlAttributions: ArrayList<String> = ArrayList()
    /**
     * Declared val with no setter, so callers change the details only through the object that
     * getResult returns. The default is created as an inner instance of this PlaceInfo.
     */
    @SerializedName("result")
    private val result: PlaceResult = PlaceResult()
    /**
     * Status text of the reply; empty until set or filled from JSON.
     */
    @SerializedName("status")
    private var status = ""

    /**
     * Returns the list itself, not a copy, so adding to it changes this object.
     */
    fun getHtmlAttributions(): ArrayList<String> {
        return htmlAttributions
    }

    fun setHtmlAttributions(htmlAttributionsModels: ArrayList<String>) {
        this.htmlAttributions = htmlAttributionsModels
    }

    fun getResult(): PlaceResult {
        return result
    }

    fun getStatus(): String {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    /**
     * Char values are turned into strings with toString before joining, so a status of OK prints
     * as status='OK' inside PlaceInfo{...}.
     */
    override fun toString(): String {
        return "PlaceInfo{" +
                "htmlAttributions=" + htmlAttributions +
                ", result=" + result +
                ", status='" + status + '\''.toString() +
                '}'.toString()
    }

    /**
     * Details of one place. Its nested OpeningHours and Photo types are inner classes bound to a
     * PlaceResult instance.
     */
    inner class PlaceResult {
        /**
         * Nullable and unset by default, so callers must check for null before reading hours.
         */
        @SerializedName("opening_hours")
        private var openingHours: OpeningHours? = null

        /**
         * Nullable list with a getter but no setter; it stays null unless filled by
         * deserialization.
         */
        @SerializedName("photos")
        private var photos: ArrayList<Photo>? = null

        @SerializedName("formatted_address")
        private var formattedAddress = ""

        @SerializedName("name")
        private var name = ""

        /**
         * Identifier string of the place, read from the place_id key.
         */
        @SerializedName("place_id")
        private var placeId = ""

        fun getFormattedAddress(): String {
            return formattedAddress
        }

        fun setFormattedAddress(formattedAddress: String) {
            this.formattedAddress = formattedAddress
        }

        fun getName(): String {
            return name
        }

        fun setName(name: String) {
            this.name = name
        }

        fun getOpeningHours(): OpeningHours? {
            return openingHours
        }

        fun setOpeningHours(openingHours: OpeningHours?) {
            this.openingHours = openingHours
        }

        fun getPhotos(): ArrayList<Photo>? {
            return photos
        }

        fun getPlaceId(): String {
            return placeId
        }

        fun setPlaceId(placeId: String) {
            this.placeId = placeId
        }

        /**
         * A null openingHours or photos prints as null; otherwise that object's own toString
         * output is nested in.
         */
        override fun toString(): String {
            return "Result(" +
                    "formattedAddress='" + formattedAddress + '\''.toString() +
                    ", name='" + name + '\''.toString() +
                    ", placeId= '" + placeId + '\''.toString() +
                    ", openingHours=" + openingHours +
                    ", photos=" + photos +
                    ')'.toString()
        }

        /**
         * Hours section of a place: an open-now flag, a list of open and close periods, and a list
         * of weekday text lines.
         */
        inner class OpeningHours {
            @SerializedName("open_now")
            private var openNow: Boolean = false

            /**
             * Each Period pairs one opening DayTime with one closing DayTime.
             */
            @SerializedName("periods")
            private var periods: ArrayList<Period> = ArrayList()

            @SerializedName("weekday_text")
            private var weekdayText: ArrayList<String> = ArrayList()

            fun isOpenNow(): Boolean {
                return openNow
            }

            fun setOpenNow(openNow: Boolean) {
                this.openNow = openNow
            }

            fun getPeriods(): ArrayList<Period> {
                return periods
            }

            fun setPeriods(periods: ArrayList<Period>) {
                this.periods = periods
            }

            fun getWeekdayText(): ArrayList<String> {
                return weekdayText
            }

            fun setWeekdayText(weekdayText: ArrayList<String>) {
                this.weekdayText = weekdayText
            }

            override fun toString(): String {
                return "OpeningHoursModel(" +
                        "openNow=" + openNow +
                        ", periods=" + periods +
                        ", weekdayText=" + weekdayText +
                        ')'.toString()
            }

            /**
             * One opening span. Both ends start as fresh DayTime instances created with this
             * Period as their outer object, so getOpen and getClose do not return null for a
             * Period built in code.
             */
            inner class Period {
                @SerializedName("close")
                private var close: DayTime = DayTime()

                @SerializedName("open")
                private var open: DayTime = DayTime()

                fun getClose(): DayTime {
                    return close
                }

                fun setClose(close: DayTime) {
                    this.close = close
                }

                fun getOpen(): DayTime {
                    return open
                }

                fun setOpen(open: DayTime) {
                    this.open = open
                }

                override fun toString(): String {
                    return "PeriodModel(" +
                            "close=" + close +
                            ", open=" + open +
                            ')'.toString()
                }

                /**
                 * Day and time integers for one end of a period. Both are 0 when constructed in
                 * code, and the setters apply no range checks.
                 */
                inner class DayTime {
                    @SerializedName("day")
                    private var day: Int = 0

                    @SerializedName("time")
                    private var time: Int = 0

                    fun getDay(): Int {
                        return day
                    }

                    fun setDay(day: Int) {
                        this.day = day
                    }

                    fun getTime(): Int {
                        return time
                    }

                    fun setTime(time: Int) {
                        this.time = time
                    }

                    /**
                     * With both ends at zero, a Period prints
                     * PeriodModel(close=CloseOpenModel(day=0, time=0), open=CloseOpenModel(day=0,
                     * time=0)).
                     */
                    override fun toString(): String {
                        return "CloseOpenModel(" +
                                "day=" + day +
                                ", time=" + time +
                                ')'.toString()
                    }
                }
            }
        }

        /**
         * Metadata for one photo of the place: pixel height and width, attribution strings and a
         * reference string, each read from its JSON key.
         */
        inner class Photo {
            @SerializedName("height")
            private var height: Int = 0

            @SerializedName("width")
            private var width: Int = 0

            @SerializedName("html_attributions")
            private var htmlAttributions: ArrayList<String> = ArrayList()

            /**
             * Reference string for the photo; empty when constructed in code.
             */
            @SerializedName("photo_reference")
            private var photoReference = ""

            fun getHeight(): Int {
                return height
            }

            fun setHeight(height: Int) {
                this.height = height
            }

            /**
             * Returns the stored list, so edits through it change this Photo.
             */
            fun getHtmlAttributions(): ArrayList<String> {
                return htmlAttributions
            }

            fun setHtmlAttributions(htmlAttributionsModels: ArrayList<String>) {
                this.htmlAttributions = htmlAttributionsModels
            }

            fun getPhotoReference(): String {
                return photoReference
            }

            fun setPhotoReference(photoReference: String) {
                this.photoReference = photoReference
            }

            fun getWidth(): Int {
                return width
            }

            fun setWidth(width: Int) {
                this.width = width
            }

            override fun toString(): String {
                return "PhotosModel{" +
                        "height=" + height +
                        ", htmlAttributions=" + htmlAttributions +
                        ", photoReference='" + photoReference + '\''.toString() +
                        ", width=" + width +
                        '}'.toString()
            }
        }
    }
}
