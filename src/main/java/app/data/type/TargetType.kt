/*
 * Target kinds with no stored codes, identified only by name and order.
 */
package app.data.type

enum class TargetType{
    USER, PROPERTY, ZHUB, DEVICE
}
