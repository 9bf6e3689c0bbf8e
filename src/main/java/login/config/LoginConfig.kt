/*
 * Request codes used to tag sign-in activity launches and to match their results.
 */
package login.config

object LoginConfig {
    const val REQUEST_CODE = 200
    const val GOOGLE_REQUEST_CODE = 200

}
