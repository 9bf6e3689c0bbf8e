/*
 * Forwards each string event, null included, to PropertyViewModel.stringResult.
 */
package app.data.viewmodel.device

import io.reactivex.functions.Consumer

internal object StringEventSubscriber: Consumer<String?> {
    override fun accept(result: String?) {
        PropertyViewModel.stringResult.postValue(result)
    }
}
