package app.core.main.config.payment

/**
 * The card and bank payment apps that the cleaning payment page may hand over to: the URL scheme
 * each app answers to, and its store package for when the app is not installed. The code names
 * them only through these accessors and holds none of their values, so each gives an empty
 * string: no scheme matches it, and the payment page hands over to none of these apps.
 */
object CleaningProducts {
    fun firstAppScheme(): String = ""
    fun secondAppScheme(): String = ""
    fun thirdAppScheme(): String = ""
    fun fourthAppScheme(): String = ""
    fun fifthAppScheme(): String = ""

    fun firstAppPackage(): String = ""
    fun secondAppPackage(): String = ""
    fun thirdAppPackage(): String = ""
    fun fourthAppPackage(): String = ""
    fun fifthAppPackage(): String = ""
}
