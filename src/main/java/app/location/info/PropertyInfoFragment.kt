/*
 * Shows an address and Wi-Fi form for the property held in CacheStore, fills it from that cached
 * record, and sends an update through the injected PropertyViewModel when the user saves.
 * onViewCreated wires the back and save buttons, attaches focus highlighting to every card,
 * registers the result observers and then fills the fields. Saving sets savePending and calls
 * submitUpdate, which shows progress and posts the form values. The updatePropertyResult observer
 * hides progress on every emission. Only when savePending is set and the code matches SUCCESS does
 * it ask the hosting PropertyInfoActivity to show its success message and clear the flag.
 */
package app.location.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.R
import com.evsato.premo.manage.propertyinfo.PropertyInfoActivity
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateBodyModel
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

class PropertyInfoFragment : BaseFragment() {
    private val TAG: String = "PropertyInfoFragment"

    private val viewModel: PropertyViewModel by inject()

    private val pageCode: Int = 1

    /**
     * Ties a success result to a save press. An update result that arrives while this is false,
     * such as a value the LiveData replays to a newly registered observer, does not show the
     * success message.
     */
    private var savePending: Boolean = false

    /**
     * Pairs each address card with its input, its label and a prompt string. The !! calls throw if
     * an id is missing from fragment_property_info, so this may run only once the view exists.
     */
    private fun bindAddressFields() {
        view?.findViewById<NeumorphCardView>(ViewIds.card_country)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_country)!!, view?.findViewById<TextView>(ViewIds.tv_country)!!, getString(R.string.your_country) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_city)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_city)!!, view?.findViewById<TextView>(ViewIds.tv_city)!!, getString(R.string.your_city) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_street)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_street)!!, view?.findViewById<TextView>(ViewIds.tv_street)!!, getString(R.string.street_apartment_number) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_zip_code)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_zip_code)!!, view?.findViewById<TextView>(ViewIds.tv_zip_code)!!, getString(R.string.zip_code) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_property_other_info)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_property_other_info)!!, view?.findViewById<TextView>(ViewIds.tv_property_other_info)!!, getString(R.string.other_info) )
        }
    }

    /**
     * Does the same pairing for the Wi-Fi cards. The last card reuses the other_info prompt from
     * the address section.
     */
    private fun bindWifiFields() {
        view?.findViewById<NeumorphCardView>(ViewIds.card_network_name)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_network_name)!!, view?.findViewById<TextView>(ViewIds.tv_network_name)!!, getString(R.string.what_is_your_network_name) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_wifi_password)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_wifi_password)!!, view?.findViewById<TextView>(ViewIds.tv_wifi_password)!!, getString(R.string.enter_your_wifi_password) )
        }
        view?.findViewById<NeumorphCardView>(ViewIds.card_wifi_other_info)!!.also {
            bindFocusHighlight( it, view?.findViewById<EditText>(ViewIds.edit_wifi_other_info)!!, view?.findViewById<TextView>(ViewIds.tv_wifi_other_info)!!, getString(R.string.other_info) )
        }
    }

    private fun setupButtons() {
        requireView().findViewById<TextView>(ViewIds.tv_back).also {
            it.setOneClickListener {
                requireActivity().onBackPressed()
            }
        }
        requireView().findViewById<NeumorphButton>(ViewIds.btn_save_info).also {
            it.setOneClickListener {
                // The flag is set before the request goes out, so the observer can treat the next
                // successful result as the answer to this press.
                savePending = true
                submitUpdate()
            }
        }
    }

    private fun observeUpdates() {
        // ### PROPERTY - UPDATE #########################################################################################
        viewModel.updatePropertyResult
            .observe(viewLifecycleOwner, Observer {
                // A null emission skips the success check but still reaches hideProgress below.
                it?.run {
                    // The result code is compared to the raw value of ResultCode.SUCCESS. Any
                    // other code leaves savePending set.
                    if (savePending && result.code == ResultCode.SUCCESS.value) {
                        (activity as PropertyInfoActivity).showSaveSuccess()

                        savePending = false
                    }
                }

                // Runs for every emission, successful or not, so the progress shown by
                // submitUpdate is always dismissed once a result arrives.
                hideProgress()
            })
        viewModel.responseFailedResult
            .observe(viewLifecycleOwner, Observer {
                // Failures need no handling here
            })
        viewModel.responseFailedResult
            .observe(requireActivity(), Observer {
                // Failures need no handling here
            })
    }

    private fun populateFields() {
        // When the cached property has an empty id, no field is touched and the inputs keep their
        // layout defaults.
        val loadProperty: PropertyModel = CacheStore.getCurrentProperty( requireContext() )

        if (loadProperty.id.isNotEmpty()) {
            requireView().findViewById<EditText>( ViewIds.edit_country ).setText( loadProperty.countryName )
            requireView().findViewById<EditText>( ViewIds.edit_city ).setText( loadProperty.cityName )
            requireView().findViewById<EditText>( ViewIds.edit_street ).setText( loadProperty.addr1 )
            requireView().findViewById<EditText>( ViewIds.edit_zip_code ).setText( loadProperty.zipCode )
            requireView().findViewById<EditText>( ViewIds.edit_property_other_info ).setText( loadProperty.addrOther )

            requireView().findViewById<EditText>( ViewIds.edit_network_name ).setText( loadProperty.wifiSsid )
            requireView().findViewById<EditText>( ViewIds.edit_wifi_password ).setText( loadProperty.wifiPassword )
            requireView().findViewById<EditText>( ViewIds.edit_wifi_other_info ).setText( loadProperty.wifiOtherInfo )
        }
    }

    private fun submitUpdate() {
        showProgress( requireActivity() )

        // The id is read from the cache again at submit time rather than kept from populateFields.
        val propertyId = CacheStore.getCurrentProperty(requireContext()).id

        // Only the other-info and Wi-Fi inputs are copied into the body. The country, city, street
        // and zip inputs are not read here.
        val requestBody = PropertyUpdateBodyModel().apply {
            addrOther = requireView().findViewById<EditText>( ViewIds.edit_property_other_info ).text.toString()
            wifiSsid = requireView().findViewById<EditText>( ViewIds.edit_network_name ).text.toString()
            wifiPass = requireView().findViewById<EditText>( ViewIds.edit_wifi_password ).text.toString()
            wifiOtherInfo = requireView().findViewById<EditText>( ViewIds.edit_wifi_other_info ).text.toString()
        }

        // ### Update Property ###########################################################################################
        viewModel.updatePropertyRecord(propertyId, requestBody )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_property_info, container, false)
    }

    /**
     * The order matters. Views must exist before the binders run, viewLifecycleOwner is usable in
     * observeUpdates only after onCreateView has returned a view, and the fields are filled last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated( view, savedInstanceState )

        setupButtons()

        bindAddressFields()
        bindWifiFields()

        observeUpdates()

        populateFields()
    }

    companion object {
        /**
         * Lets Java callers use PropertyInfoFragment.newInstance(). No arguments bundle is set, so
         * the fragment takes all of its data from CacheStore.
         */
        @JvmStatic
        fun newInstance(): PropertyInfoFragment {
            return PropertyInfoFragment()
        }
    }
}
