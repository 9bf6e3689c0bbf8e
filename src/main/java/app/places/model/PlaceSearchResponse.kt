/*
 * Gson-mapped model of a place search reply: a status, attribution strings and a list of Place
 * results, each Place nesting geometry, opening state, photos and a plus code. Fields with
 * @SerializedName are bound to that JSON key. The rest (rating, reference, scope, types, location,
 * viewport, lat, lng, height, width) are bound by their own field names. Every nested type is a
 * Kotlin inner class, so each object holds its enclosing instance, and default children are
 * created against it, as with Location2() inside Geometry. Getters return the stored objects and
 * lists, not copies.
 */
package app.places.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class PlaceSearchResponse {

    /**
     * Attribution strings for the whole reply; an empty list when built by the constructor.
     */
    @SerializedName("html_attributions")
    private var htmlAttributions: ArrayList<String> = ArrayList()
    /**
     * Declared val without a setter: the list object is replaced only by deserialization, and code
     * adds or removes entries through getResults.
     */
    @SerializedName("results")
    private val results: ArrayList<Place> = ArrayList()
    /**
     * Status text of the search; empty until set or read from JSON.
     */
    @SerializedName("status")
    private var status = ""

    fun getHtmlAttributions(): ArrayList<String> {
        return htmlAttributions
    }

    fun setHtmlAttributions(htmlAttributionsModels: ArrayList<String>) {
        this.htmlAttributions = htmlAttributionsModels
    }

    /**
     * Returns the list itself, so results added or removed through it change this response.
     */
    fun getResults(): ArrayList<Place> {
        return results
    }

    fun getStatus(): String {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    /**
     * Char delimiters are joined via toString. With two results, the middle part reads
     * result=[Result{...}, Result{...}], because the list prints each element's own toString
     * output.
     */
    override fun toString(): String {
        return "PlaceInfo{" +
                "htmlAttributions=" + htmlAttributions +
                ", result=" + results +
                ", status='" + status + '\''.toString() +
                '}'.toString()
    }

    /**
     * One search hit. Every field has a non-null default, so a Place built in code has empty
     * strings, zero numbers and fresh nested objects rather than nulls.
     */
    inner class Place {
        @SerializedName("business_status")
        private var businessStatus = ""

        /**
         * Position data; the default is a Geometry created with this Place as its outer instance.
         */
        @SerializedName("geometry")
        private var geometry: Geometry = Geometry()

        @SerializedName("icon")
        private var icon = ""

        @SerializedName("name")
        private var name = ""

        /**
         * Only the open-now flag is modelled here, unlike the fuller hours type in PlaceInfo.
         */
        @SerializedName("opening_hours")
        private var openingHours: PlaceOpeningHours = PlaceOpeningHours()

        /**
         * A val with no setter, so the list object is fixed and its contents change only through
         * getPhotos.
         */
        @SerializedName("photos")
        private val photos: ArrayList<PlacePhoto> = ArrayList()

        @SerializedName("place_id")
        private var placeId = ""

        @SerializedName("plus_code")
        private var plusCode: PlusCode = PlusCode()

        /**
         * Typed as String rather than a number, so callers that need arithmetic must parse it and
         * handle the empty default.
         */
        @SerializedName("price_level")
        private var priceLevel = ""

        private var rating = 0F

        /**
         * Mapped by field name, as are scope and types below.
         */
        private var reference = ""

        private var scope = ""

        /**
         * Mutable list of type strings; the setter replaces the whole list rather than merging
         * into it.
         */
        private var types: ArrayList<String> = ArrayList()

        /**
         * Count of user ratings; an Int that starts at 0.
         */
        @SerializedName("user_ratings_total")
        private var userRatingsTotal = 0

        /**
         * Short address text, read from the vicinity key.
         */
        @SerializedName("vicinity")
        private var vicinity = ""

        fun getBusinessStatus(): String {
            return businessStatus
        }

        fun setBusinessStatus(businessStatus: String) {
            this.businessStatus = businessStatus
        }

        fun getGeometry(): Geometry {
            return geometry
        }

        fun setGeometry(geometry: Geometry) {
            this.geometry = geometry
        }

        fun getIcon(): String {
            return icon
        }

        fun setIcon(icon: String) {
            this.icon = icon
        }

        fun getName(): String {
            return name
        }

        fun setName(name: String) {
            this.name = name
        }

        fun getOpeningHours(): PlaceOpeningHours {
            return openingHours
        }

        fun setOpeningHours(openingHours: PlaceOpeningHours) {
            this.openingHours = openingHours
        }

        /**
         * Returns the live list, so callers adding photos through it change this Place.
         */
        fun getPhotos(): ArrayList<PlacePhoto> {
            return photos
        }

        fun getPlaceId(): String {
            return placeId
        }

        fun setPlaceId(placeId: String) {
            this.placeId = placeId
        }

        /**
         * Returns the stored PlusCode, so calls to its setters change this Place directly.
         */
        fun getPlusCode(): PlusCode {
            return plusCode
        }

        fun setPlusCode(plusCode: PlusCode) {
            this.plusCode = plusCode
        }

        fun getPriceLevel(): String {
            return priceLevel
        }

        fun setPriceLevel(priceLevel: String) {
            this.priceLevel = priceLevel
        }

        fun getRating(): Float {
            return rating
        }

        fun setRating(rating: Float) {
            this.rating = rating
        }

        fun getReference(): String {
            return reference
        }

        fun setReference(reference: String) {
            this.reference = reference
        }

        fun getScope(): String {
            return scope
        }

        fun setScope(scope: String) {
            this.scope = scope
        }

        fun getTypes(): ArrayList<String> {
            return types
        }

        fun setTypes(types: ArrayList<String>) {
            this.types = types
        }

        fun getUserRatingsTotal(): Int {
            return userRatingsTotal
        }

        fun setUserRatingsTotal(userRatingsTotal: Int) {
            this.userRatingsTotal = userRatingsTotal
        }

        fun getVicinity(): String {
            return vicinity
        }

        fun setVicinity(vicinity: String) {
            this.vicinity = vicinity
        }

        /**
         * Fields are joined in declaration order, with string values wrapped in single quotes, so
         * a name of Cafe prints as name='Cafe'. Nested objects contribute their own toString
         * output.
         */
        override fun toString(): String {
            return "Result{" +
                    "businessStatus='" + businessStatus + '\''.toString() +
                    ", geometry=" + geometry +
                    ", icon='" + icon + '\''.toString() +
                    ", name='" + name + '\''.toString() +
                    ", openingHours=" + openingHours +
                    ", photos=" + photos +
                    ", placeId='" + placeId + '\''.toString() +
                    ", plusCode=" + plusCode +
                    ", priceLevel='" + priceLevel + '\''.toString() +
                    ", rating=" + rating +
                    ", reference='" + reference + '\''.toString() +
                    ", scope='" + scope + '\''.toString() +
                    ", types=" + types +
                    ", userRatingsTotal=" + userRatingsTotal +
                    ", vicinity='" + vicinity + '\''.toString() +
                    '}'.toString()
        }

        inner class Geometry {
            private var location: Location2 = Location2()
            private var viewport: Viewport = Viewport()
            fun getLocation(): Location2 {
                return location
            }

            fun setLocation(location: Location2) {
                this.location = location
            }

            fun getViewport(): Viewport {
                return viewport
            }

            fun setViewport(viewport: Viewport) {
                this.viewport = viewport
            }

            /**
             * Viewport defines no toString, so the viewport part of this string is the default
             * class-name-and-hash form.
             */
            override fun toString(): String {
                return "GeometryModel{" +
                        "location=" + location +
                        ", viewport=" + viewport +
                        '}'.toString()
            }

            /**
             * Latitude and longitude as doubles, both 0.0 when built in code.
             */
            inner class Location2 {
                private var lat = 0.0
                private var lng = 0.0
                fun getLat(): Double {
                    return lat
                }

                fun setLat(lat: Double) {
                    this.lat = lat
                }

                fun getLng(): Double {
                    return lng
                }

                fun setLng(lng: Double) {
                    this.lng = lng
                }

                /**
                 * A location at lat 1.5 and lng 2.0 prints LocationModel{lat=1.5, lng=2.0}.
                 */
                override fun toString(): String {
                    return "LocationModel{" +
                            "lat=" + lat +
                            ", lng=" + lng +
                            '}'.toString()
                }
            }

            /**
             * A box given by two corners, each its own inner type with lat and lng. Both corners
             * start at 0.0, 0.0 when built in code.
             */
            inner class Viewport {
                private var northeast: Northeast = Northeast()
                private var southwest: Southwest = Southwest()
                fun getNortheast(): Northeast {
                    return northeast
                }

                fun setNortheast(northeast: Northeast) {
                    this.northeast = northeast
                }

                fun getSouthwest(): Southwest {
                    return southwest
                }

                fun setSouthwest(southwest: Southwest) {
                    this.southwest = southwest
                }

                /**
                 * Same shape as Location2 and Southwest, but a separate type, so values cannot be
                 * assigned across them without copying lat and lng.
                 */
                inner class Northeast {
                    private var lat = 0.0
                    private var lng = 0.0
                    fun getLat(): Double {
                        return lat
                    }

                    fun setLat(lat: Double) {
                        this.lat = lat
                    }

                    fun getLng(): Double {
                        return lng
                    }

                    fun setLng(lng: Double) {
                        this.lng = lng
                    }

                    override fun toString(): String {
                        return "NortheastModel{" +
                                "lat=" + lat +
                                ", lng=" + lng +
                                '}'.toString()
                    }
                }

                inner class Southwest {
                    private var lat = 0.0
                    private var lng = 0.0
                    fun getLat(): Double {
                        return lat
                    }

                    fun setLat(lat: Double) {
                        this.lat = lat
                    }

                    fun getLng(): Double {
                        return lng
                    }

                    fun setLng(lng: Double) {
                        this.lng = lng
                    }

                    override fun toString(): String {
                        return "SouthwestModel{" +
                                "lat=" + lat +
                                ", lng=" + lng +
                                '}'.toString()
                    }
                }
            }
        }

        /**
         * Holds only the open_now flag, which is false when built in code.
         */
        inner class PlaceOpeningHours {
            @SerializedName("open_now")
            private var openNow: Boolean = false

            fun isOpenNow(): Boolean {
                return openNow
            }

            fun setOpenNow(openNow: Boolean) {
                this.openNow = openNow
            }

            override fun toString(): String {
                return "OpeningHoursModel{" +
                        "openNow=" + openNow +
                        '}'.toString()
            }
        }

        inner class PlacePhoto {
            private var height = 0

            @SerializedName("html_attributions")
            private var htmlAttributions: ArrayList<String> = ArrayList()

            @SerializedName("photo_reference")
            private var photoReference = ""

            private var width = 0

            fun getHeight(): Int {
                return height
            }

            fun setHeight(height: Int) {
                this.height = height
            }

            /**
             * Returns the stored list, so edits through it change this photo.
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

        /**
         * Two plus-code strings, compound and global, each read from its snake_case JSON key and
         * empty by default.
         */
        inner class PlusCode {
            @SerializedName("compound_code")
            private var compoundCode = ""

            @SerializedName("global_code")
            private var globalCode = ""

            fun getCompoundCode(): String {
                return compoundCode
            }

            fun setCompoundCode(compoundCode: String) {
                this.compoundCode = compoundCode
            }

            fun getGlobalCode(): String {
                return globalCode
            }

            fun setGlobalCode(globalCode: String) {
                this.globalCode = globalCode
            }

            /**
             * Both codes are quoted, giving PlusCodeModel{compoundCode='...', globalCode='...'}.
             */
            override fun toString(): String {
                return "PlusCodeModel{" +
                        "compoundCode='" + compoundCode + '\''.toString() +
                        ", globalCode='" + globalCode + '\''.toString() +
                        '}'.toString()
            }
        }
    }
}
