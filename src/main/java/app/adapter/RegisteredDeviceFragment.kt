/*
 * Builds the registered-hub screen for the current property from CacheStore and shows it through
 * RegisteredDeviceAdapter, or shows a start-hardware panel when no hub qualifies. loadHubs turns
 * each hub of the property into a WeatherGroup that holds one WeatherCondition per DeviceType,
 * each filled with WeatherRecords copied from cached sensors. buildSensorGroups then puts those
 * conditions in a fixed order. refreshView rebuilds the data and a new adapter from scratch, and
 * it runs from onViewCreated and from handleCallType. A callback must be set before refreshView
 * runs to reach the adapter.
 */
package app.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseFragment
import app.data.model.hub.WeatherCondition
import app.data.model.hub.WeatherGroup
import app.data.model.hub.WeatherRecord
import app.database.CacheStore
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import com.evsato.premo.R
import com.evsato.premo.startregister.HardwareTimeActivity

class RegisteredDeviceFragment : BaseFragment() {

    private val logTag = "RegisteredDeviceFragment"
    private lateinit var adapter: RegisteredDeviceAdapter
    private var hubs: ArrayList<WeatherGroup> = ArrayList()
    private var callback: HubEventListener? = null

    /**
     * Copies every cached sensor of the raw type on the hub with this id into a WeatherRecord. The
     * mapping is city=id, region=name, country=modelName, rank=batteryStatus, id=type and
     * active=supportMasterPin. The result is empty when no hub matches.
     */
    private fun getSensorsOfType(hubId:String,
                                 sensorType:Int): ArrayList<WeatherRecord> {

        var mutableSensorSet = ArrayList<WeatherRecord>()


        for (hub in CacheStore.loadZHubs()) {

            if (hub.id.equals(hubId)) {
                // A null deviceList is replaced on the cached hub object, so the loop below always
                // has a list to walk.
                if(hub.deviceList == null){
                    hub.deviceList = ArrayList()
                }
                for (sensor in hub.deviceList!!) {
                    if (sensor.type == sensorType) {

                        var sensorData = WeatherRecord()
                        sensorData.city = sensor.id
                        sensorData.region = sensor.name
                        sensorData.country = sensor.modelName
                        sensorData.rank = sensor.batteryStatus
                        sensorData.id = sensor.type
                        sensorData.active = sensor.supportMasterPin
                        mutableSensorSet.add(sensorData)
                    }
                }
            }
        }

        return mutableSensorSet
    }

    /**
     * Returns the first condition with the given type, or null.
     */
    private fun findSensorGroup(typeReg: DeviceType,sensorList: ArrayList<WeatherCondition>): WeatherCondition? {

        for (condition in sensorList){
            if(condition.type == typeReg){
                return condition
            }
        }

        return null
    }

    /**
     * Emits groups in the fixed order door lock, environment, door, gas, smoke, motion, and drops
     * types outside these six. For example, [MOTION_SENSOR, DOOR_LOCK] becomes [DOOR_LOCK,
     * MOTION_SENSOR].
     */
    private fun buildSensorGroups(sensorList:ArrayList<WeatherCondition>):ArrayList<WeatherCondition>{

        var sensorGroups = ArrayList<WeatherCondition>()

        findSensorGroup(DeviceType.DOOR_LOCK,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }

        findSensorGroup(DeviceType.ENVIRONMENT_SENSOR,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }

        findSensorGroup(DeviceType.DOOR_SENSOR,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }

        findSensorGroup(DeviceType.GAS_SENSOR,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }

        findSensorGroup(DeviceType.SMOKE_SENSOR,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }

        findSensorGroup(DeviceType.MOTION_SENSOR,sensorList)?.let { sensorGroup ->

            sensorGroups.add(sensorGroup)
        }


        return sensorGroups
    }

    /**
     * Replaces the hub list and creates a new adapter on every call, so an earlier adapter and its
     * callback are dropped.
     */
    private fun refreshView(){

        hubs = loadHubs()

        // With no hubs, the start-hardware panel is shown in place of the list.
        if(hubs.size == 0){

            view?.findViewById<ConstraintLayout>(R.id.start_hardware_bg)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.list_registered_device)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_start_hardware)?.apply {
                highlightWordBlue(
                    this,
                    getString(R.string.start_hardware_setup_dodger)
                )
            }
        }else{

            view?.findViewById<ConstraintLayout>(R.id.start_hardware_bg)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.list_registered_device)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_start_hardware)?.apply {
                highlightWordBlue(
                    this,
                    getString(R.string.start_hardware_setup_dodger)
                )
            }
        }

        view?.findViewById<RecyclerView>(R.id.list_registered_device)
            ?.apply {

                // childFragmentManager hosts the row dialogs, and the z_wave_hub string becomes
                // the adapter's device value.
                this@RegisteredDeviceFragment.adapter = RegisteredDeviceAdapter(childFragmentManager, getString(R.string.z_wave_hub))
                this@RegisteredDeviceFragment.adapter.addItems(hubs)
                this@RegisteredDeviceFragment.adapter.setCallback(callback)
                setAdapter(this@RegisteredDeviceFragment.adapter)
            }

        // Needs the view to exist, as it does when called from onViewCreated.
        view?.findViewById<ConstraintLayout>(R.id.start_hardware_bg)!!.apply {
            this.setOneClickListener {
                HardwareTimeActivity.Launcher.launch(requireContext())
            }
        }


    }

    /**
     * Returns one WeatherGroup per hub of the current property with a non-empty id, where name is
     * the hub id and description is the hub name. Any exception, such as requireContext failing
     * while detached, is printed, and the hubs built before it are returned.
     */
    private fun loadHubs(): ArrayList<WeatherGroup> {

        var mutableHubList = ArrayList<WeatherGroup>()

        try {
            val prop = CacheStore.getCurrentProperty(requireContext())
            val propId = prop.id



            mutableHubList.clear()

            for (hub in CacheStore.loadZHubs()) {

                if (hub.propId == propId) {
                    if(hub.id.length == 0){
                        continue
                    }
                    val hubData = WeatherGroup()
                    hubData.name = hub.id
                    hubData.description = hub.name

                    val sensorList = ArrayList<WeatherCondition>()

                    // A hub with no devices in CacheStore gets an empty deviceList on its cached
                    // object.
                    if(CacheStore.getDevicesByHub(hub.id).size == 0){
                        hub.deviceList = ArrayList()
                    }

                        for (sensor in CacheStore.getDevicesByHub(hub.id)) {

                            sensor.let {

                                val hubId = hub.id
                                val sensorId = sensor.id
                                val sensorType = sensor.type
                                // Groups are keyed by DeviceType rather than the raw type, so raw
                                // types that map to the same DeviceType share one group.
                                val sensorTypeReg = toDeviceKind(sensor.type)

                                // The first sensor of a kind creates the group, pre-filled with
                                // every sensor of its raw type. Later sensors go through
                                // addDeviceToGroup, which skips ids already present. For example,
                                // with door sensors A and B of one type, A's group already holds A
                                // and B, so B adds nothing.
                                if (!hasSensorGroup(sensorTypeReg, sensorList)) {

                                    val weatherCondition = WeatherCondition()
                                    weatherCondition.name = hub.id
                                    weatherCondition.type = sensorTypeReg
                                    weatherCondition.description = getSensorTypeName(sensorType)
                                    weatherCondition.items =
                                        getSensorsOfType(hubData.name, sensorType)
                                    sensorList.add(weatherCondition)
                                } else {
                                    addDeviceToGroup(sensorList, sensorTypeReg, hubId, sensorId)
                                }

                            }
                        }
                    // Groups whose DeviceType is outside the six ordered kinds do not reach the
                    // adapter.
                    hubData.items = buildSensorGroups(sensorList)
                    mutableHubList.add(hubData)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mutableHubList
    }

    /**
     * Appends a record for sensorId to every group of sensorTypeReg that does not already hold one.
     * Only city, region and country are set.
     */
    private fun addDeviceToGroup(
        sensorList: ArrayList<WeatherCondition>,
        sensorTypeReg: DeviceType,
        hubId: String,
        sensorId: String
    ){

        for (condition in sensorList) {
            if (sensorTypeReg == condition.type) {
                for (hub in CacheStore.loadZHubs()) {

                    if (hub.id.equals(hubId)) {
                        if(hub.deviceList == null){
                            hub.deviceList = ArrayList()
                        }
                        for (sensor in hub.deviceList!!) {
                           if(sensor.id == sensorId && condition.items.none { it.city == sensorId }){
                               var record = WeatherRecord()
                               record.city = sensor.id
                               record.region = sensor.name
                               record.country = sensor.modelName
                               condition.items.add(record)
                           }
                        }
                    }
                }
            }
        }

    }

    /**
     * True when any condition in the list already has the given type.
     */
    private fun hasSensorGroup(
       deviceTypeReg: DeviceType,
        sensorList: ArrayList<WeatherCondition>
    ): Boolean {

        for (condition in sensorList){
            if(condition.type == deviceTypeReg){
                return true
            }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_registered_device, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshView()

    }


    override fun onDestroyView() {
        super.onDestroyView()


    }

    /**
     * Hides the progress indicator for every flag, but reloads the hubs only for rename success,
     * remove success and UPDATE.
     */
    fun handleCallType(callType: HubEventFlag) {

        hideProgress()

        when (callType) {

            HubEventFlag.DEVICE_RENAME_SUCCESS,
            HubEventFlag.DEVICE_REMOVE_SUCCESS,
            HubEventFlag.UPDATE -> {
                refreshView()
            }
            else -> {

            }
        }
    }

    /**
     * Read only when refreshView next builds an adapter, so it should be set before the view is
     * created or before the next refresh.
     */
    fun setCallback(callback: HubEventListener?) {
        this.callback = callback
    }

    companion object {

        /**
         * Takes no arguments, and all data comes from CacheStore when the view is created.
         */
        @JvmStatic
        fun newInstance() = RegisteredDeviceFragment()
    }
}
