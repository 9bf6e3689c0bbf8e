/*
 * Shows the house rules of the reservation held in CacheStore. Once the view exists, the current
 * reservation is read, and its host photo, smoking and party permissions and three free-text rules
 * are written into the inflated layout. Binding goes through requireView, so it can only run after
 * onCreateView has returned the layout.
 */
package app.guest.property

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HouseRulesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
class HouseRulesFragment : BaseFragment() {
    /**
     * Fills every rule view from one reservation. Glide loads the host image asynchronously with a
     * circular crop and shows ic_person while loading and on error, while the text fields are set
     * at once.
     */
    private fun bindRules(data : GuestReservationModel) {

        Glide.with(this).load(data.hostImageUrl).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person).into(requireView().findViewById<ImageView>(ViewIds.Iv_host_house_rule))


        // Only the value 1 counts as allowed, so 0 or any other number, such as 2, selects the
        // not-allowed message.
        requireView().findViewById<TextView>(ViewIds.tv_smoking_msg).text =
            if ( data.ruleAllowSmoking == 1)
                requireActivity().getString(R.string.house_rules_smoking_msg_allow)
            else requireActivity().getString(R.string.house_rules_smoking_msg_not_allow)

        // ruleAllowParty follows the same rule: it must equal exactly 1 for the allow message.
        requireView().findViewById<TextView>(ViewIds.tv_party_msg).text =
            if ( data.ruleAllowParty == 1)
                requireActivity().getString(R.string.house_rules_parties_msg_allow)
            else requireActivity().getString(R.string.house_rules_parties_msg_not_allow)

        // Null, empty or whitespace-only text such as "  " shows a dash instead, and the same rule
        // repeats for garbage and checkout below.
        if (data.ruleLimitArea.isNullOrBlank()) requireView().findViewById<TextView>(ViewIds.tv_area).text = "-"
        else requireView().findViewById<TextView>(ViewIds.tv_area).text = data.ruleLimitArea
        if (data.ruleGarbage.isNullOrBlank()) requireView().findViewById<TextView>(ViewIds.tv_garbage).text = "-"
        else requireView().findViewById<TextView>(ViewIds.tv_garbage).text = data.ruleGarbage
        if (data.ruleCheckOutArrange.isNullOrBlank()) requireView().findViewById<TextView>(ViewIds.tv_checkout).text = "-"
        else requireView().findViewById<TextView>(ViewIds.tv_checkout).text = data.ruleCheckOutArrange

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_guest_house_rules, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so the layout from onCreateView exists, because requireView throws
        // before that.
        loadHouseRules()
    }

    /**
     * Reads whatever reservation CacheStore holds at call time, so calling it again redraws the
     * rules. It needs the fragment attached, since requireContext throws otherwise.
     */
    fun loadHouseRules() {
        this@HouseRulesFragment.bindRules(
            CacheStore.getCurrentReservation(
                requireContext()
            )
        )
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            HouseRulesFragment().apply {}
    }

}
