package app.core.main.config.payment

/**
 * The card and bank payment apps that the cleaning payment page may hand over to: the URL scheme
 * each app answers to, and its store package for when the app is not installed.
 */
object CleaningProducts {
    private val apps = listOf(
        "ispmobile" to "kvp.jjy.MispAndroid320",
        "kftc-bankpay" to "com.kftc.bankpay.android",
        "kb-acp" to "com.kbcard.cxh.appcard",
        "shinhan-sr-ansimclick" to "com.shcard.smartpay",
        "hdcardappcardansimclick" to "com.hyundaicard.appcard"
    )

    fun firstAppScheme(): String = apps[0].first
    fun secondAppScheme(): String = apps[1].first
    fun thirdAppScheme(): String = apps[2].first
    fun fourthAppScheme(): String = apps[3].first
    fun fifthAppScheme(): String = apps[4].first

    fun firstAppPackage(): String = apps[0].second
    fun secondAppPackage(): String = apps[1].second
    fun thirdAppPackage(): String = apps[2].second
    fun fourthAppPackage(): String = apps[3].second
    fun fifthAppPackage(): String = apps[4].second
}
