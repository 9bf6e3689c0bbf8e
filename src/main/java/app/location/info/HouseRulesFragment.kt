package app.location.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import app.core.BaseFragment
import app.database.CacheStore
import app.data.type.AllowState
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.R
import com.evsato.premo.manage.propertyinfo.PropertyInfoActivity
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateBodyModel
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

/**
 * Screen for editing a property's house rules. The switches and three text fields are filled from
 * the cached current property and sent together as one update request.
 */
class HouseRulesFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): HouseRulesFragment {
            return HouseRulesFragment()
        }
    }



    // view model
    private val viewModel: PropertyViewModel by inject()



    // member variable
    // 흡연 허용 / 금지 구분 값
    private var allowSmoking = 0
    // 파티(모임) 허용 / 금지 구분 값
    private var allowParty = 0
    // 저장 요청 유무 체크 값
    private var savePending = false



    /**
     * 버튼 클릭 이벤트 등록 및 타이틀 바 입력 값 처리
     */
    private fun setupListeners() {

        // 흡연 허용 / 금지 버튼 이벤트 등록
        this.requireView().findViewById<Switch>(R.id.switch_smoking).setOnCheckedChangeListener { _, state ->

            // 흡연 허용 / 금지 안내 메시지 처리
            if (state) this.requireView().findViewById<TextView>(R.id.tv_smoking_msg).text = getString(R.string.house_rules_smoking_msg_allow)
            else this.requireView().findViewById<TextView>(R.id.tv_smoking_msg).text = getString(R.string.house_rules_smoking_msg_not_allow)

            // 흡연 허용 / 금지 값 처리
            allowSmoking = if (state) AllowState.ALLOW.value else AllowState.NOT_ALLOW.value

        }

        // 파티(모임) 허용 / 금지 버튼 이벤트 등록
        this.requireView().findViewById<Switch>(R.id.switch_party).setOnCheckedChangeListener { _, state ->

            // 파티(모임) 허용 / 금지 안내 메시지 처리
            if (state) this.requireView().findViewById<TextView>(R.id.tv_party_msg).text = getString(R.string.house_rules_parties_msg_allow)
            else this.requireView().findViewById<TextView>(R.id.tv_party_msg).text = getString(R.string.house_rules_parties_msg_not_allow)

            // 파티(모임) 허용 / 금지 값 처리
            allowParty = if (state) AllowState.ALLOW.value else AllowState.NOT_ALLOW.value

        }

        // 장소 이용 시 유의사항 타이틀 바 입력 값 처리
        bindFocusHighlight(
            this.requireView().findViewById<NeumorphCardView>(R.id.layout_edit_off_limit_other_info),
            this.requireView().findViewById<EditText>(R.id.edit_off_limit_other_info),
            this.requireView().findViewById<TextView>(R.id.tv_off_limit_other_info_hint),
            getString(R.string.other_info)
        )

        // 쓰레기 배출 요령 타이틀 바 입력 값 처리
        bindFocusHighlight(
            this.requireView().findViewById<NeumorphCardView>(R.id.layout_edit_garbage_other_info),
            this.requireView().findViewById<EditText>(R.id.edit_garbage_other_info),
            this.requireView().findViewById<TextView>(R.id.tv_garbage_other_info_hint),
            getString(R.string.other_info)
        )

        // 체크아웃 안내 타이틀 바 입력 값 처리
        bindFocusHighlight(
            this.requireView().findViewById<NeumorphCardView>(R.id.layout_edit_checkout_other_info),
            this.requireView().findViewById<EditText>(R.id.edit_checkout_other_info),
            this.requireView().findViewById<TextView>(R.id.tv_checkout_other_info_hint),
            getString(R.string.other_info)
        )

        // 닫기 버튼 이벤트 등록
        this.requireView().findViewById<TextView>(R.id.tv_back).setOneClickListener { this.requireActivity().onBackPressed() }

        // 저장 버튼 이벤트 등록
        this.requireView().findViewById<NeumorphButton>(R.id.btn_save_info).setOneClickListener {

            // Set before the request so the result observer shows the success message only for a
            // save started here, not for any other result value.
            savePending = true

            saveRules()

        }

    }

    /**
     * [PropertyViewModel.updatePropertyResult] 옵저버 등록
     */
    private fun observeUpdateResult() {

        // 숙소 업데이트 처리 결과 확인
        viewModel.updatePropertyResult.observe(viewLifecycleOwner, Observer {

            // 저장 처리 결과 확인
            if (it != null && it.result.code == ResultCode.SUCCESS.value && savePending) {

                (this.activity as? PropertyInfoActivity)?.showSaveSuccess()

                // Cleared after one success so a later emission, such as LiveData redelivering its
                // last value to a new observer, does not show the message again.
                savePending = false

            }

            // Runs on every emission, including null and failure results, so the progress shown in
            // saveRules is always dismissed.
            hideProgress()

        })

    }

    /**
     * 기존 설정 값 처리
     */
    private fun populateRules() {

        // 현재 설정된 숙소 모델 확인
        val currentProperty = CacheStore.getCurrentProperty(requireContext())

        // An empty id means no current property is cached, so the controls keep their layout
        // defaults. Setting isChecked fires the listeners from setupListeners only when the state
        // actually changes.
        if (currentProperty.id.isNotEmpty()) {

            // 흡연 허용 / 금지 값 표시 및 변수 처리
            this.requireView().findViewById<Switch>(R.id.switch_smoking).isChecked = currentProperty.ruleAllowSmoking == 1

            // 파티(모임) 허용 / 금지 값 표시 및 변수 처리
            this.requireView().findViewById<Switch>(R.id.switch_party).isChecked = currentProperty.ruleAllowParty == 1

            // 장소 이용 시 유의사항 정보 처리
            this.requireView().findViewById<EditText>(R.id.edit_off_limit_other_info).setText(currentProperty.ruleLimitArea)

            // 쓰레기 배출 요령 정보 처리
            this.requireView().findViewById<EditText>(R.id.edit_garbage_other_info).setText(currentProperty.ruleGarbage)

            // 체크아웃 안내 정보 처리
            this.requireView().findViewById<EditText>(R.id.edit_checkout_other_info).setText(currentProperty.ruleCheckOutArrange)

        }

    }

    /**
     * 숙소 업데이트 요청
     */
    private fun saveRules() {

        // Shown before the request starts. The updatePropertyResult observer hides it.
        showProgress(this.requireActivity())

        // 현재 설정된 숙소 아이디 값
        val id = CacheStore.getCurrentProperty(requireContext()).id

        // 숙소 업데이트를 위한 바디 모델 생성
        val body = PropertyUpdateBodyModel()

        // 업데이트 요청에 필요한 값 처리
        body.ruleAllowSmoking = allowSmoking
        // These values come from the switch listeners, not from reading the switches here. They
        // only follow the switches if the listeners were attached before the switches were
        // changed.
        body.ruleAllowParty = allowParty
        // Text is read at save time, and an empty field is sent as an empty string.
        body.ruleLimitArea = this.requireView().findViewById<EditText>(R.id.edit_off_limit_other_info).text.toString()
        body.ruleGarbage = this.requireView().findViewById<EditText>(R.id.edit_garbage_other_info).text.toString()
        body.ruleCheckOutArrange = this.requireView().findViewById<EditText>(R.id.edit_checkout_other_info).text.toString()

        // 업데이트 요청
        viewModel.updatePropertyRecord(id, body)

    }



    /*
     * Overrides
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_house_rules, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before populateRules so that setting the switches there updates allowSmoking,
        // allowParty and the message labels.
        setupListeners()

        // Registered before any save can be requested so that the first update result is not
        // missed.
        observeUpdateResult()

        populateRules()

    }

}
