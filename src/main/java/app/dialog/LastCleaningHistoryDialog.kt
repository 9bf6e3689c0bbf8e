/*
 * Shows a dialog that summarizes one cleaning job and can share a PNG capture of it. newInstance
 * packs five strings into the fragment arguments. onCreate copies them into fields and measures
 * the screen. onCreateDialog inflates the layout, fills the text views (including an address
 * reverse-geocoded from the current property's coordinates) and requests storage permissions.
 * onStart then sets the window to 90% of the screen height. The share button writes a capture of
 * screenView to app-specific storage and offers it through a chooser before the dialog closes.
 */
package app.dialog

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.core.BaseDialogFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import com.evsato.premo.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/** 마지막 작업 상세 히스토리 다이얼로그 */
class LastCleaningHistoryDialog : BaseDialogFragment() {

    /**
     * Argument keys shared by newInstance and onCreate; a value stored under one key is only found
     * if both sides use the same constant.
     */
    companion object {
        /** 저장소 권한 요청 코드 */
        private const val STORAGE_PERMISSION_REQUEST_CODE = 9999

        /** 전달할 청소 시간 argument 키 */
        private const val ARG_CLEAN_TIME = "CLEANTIME"

        /** 전달할 가격 argument 키 */
        private const val ARG_PRICE = "PRICE"

        /** 전달할 아파트 크기 argument 키 */
        private const val ARG_APT_SIZE = "APRTSIZE"

        /** 전달할 방 개수 argument 키 */
        private const val ARG_ROOM_NUM = "ROOmNUM"

        /** 전달할 청소 시간 설명 문자열 argument 키 */
        private const val ARG_CLEAN_TIME_INFO = "CLEANTIMEINFO"

        /**
         * Use this to create the dialog so onCreate can find all five values; any key left out
         * reads back as an empty string.
         */
        fun newInstance(
            cleanTime: String,
            price: String,
            aptSize: String,
            roomNum: String,
            cleanTimeInfo: String
        ): LastCleaningHistoryDialog {
            val args: Bundle = Bundle()
            args.putString(ARG_CLEAN_TIME, cleanTime)
            args.putString(ARG_PRICE, price)
            args.putString(ARG_APT_SIZE, aptSize)
            args.putString(ARG_ROOM_NUM, roomNum)
            args.putString(ARG_CLEAN_TIME_INFO, cleanTimeInfo)
            val fragment: LastCleaningHistoryDialog = LastCleaningHistoryDialog()
            // Attaching the values as fragment arguments keeps them across fragment recreation,
            // unlike plain constructor parameters.
            fragment.arguments = args
            return fragment
        }
    }

    private var fragmentTag = "LastCleaningHistoryDialogFragment"

    /**
     * 从经纬度获得地址信息
     */
    private fun getAddress(lat: Double, lng: Double): String {
        // 执行geocoding
        val geoCoder = try {
            // Asks for at most one result; an IOException becomes null, so the caller gets an
            // empty string instead of an error.
            Geocoder(requireContext()).getFromLocation(lat, lng, 1)
        } catch (e: IOException) {
            null
        }

        // With maxResults 1 the list holds at most one address. A null or empty result gives
        // an empty string.
        return geoCoder?.firstOrNull()?.getAddressLine(0) ?: ""
    }

    /** 显示屏尺寸 */
    private val screenSize = Point()

    // 截屏用的视图
    private lateinit var screenView: View

    /** 청소 시간 정보 */
    private var cleanTime: String = ""

    /** 가격 정보 */
    private var price: String = ""

    /** 아파트 평수 정보 */
    private var aprtSize: String = ""

    /** 방 개수 정보 */
    private var roomNum: String = ""

    /** 清洁时间详情 */
    private var cleanTimeInfo: String = ""

    /**
     * 请求存储权限
     */
    private fun requestStoragePermissions() {
        // Both permissions go out under one request code, and their order here fixes the order of
        // grantResults in onRequestPermissionsResult: index 0 is write, index 1 is read.
        val supportedPermissions: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // Android 6.0 以上才需要运行时权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 9999表示请求码
            requestPermissions(supportedPermissions, STORAGE_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Screen shot之后分享事件
     */
    private fun saveScreenshotAndShare(context: Context) {
        // Any Throwable from capture, file writing, URI creation or the chooser ends in the toast
        // below instead of propagating out of the click handler.
        try {
            // The fixed file name means each share overwrites the previous screenshot in the app's
            // external pictures directory.
            val appSpecificExternalDir: File =
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot.png")

            // 从视图缓存生成位图
            screenView.isDrawingCacheEnabled = true
            // The drawing cache is switched on only for this read and switched off on the next
            // line.
            val bitmap: Bitmap = Bitmap.createBitmap(screenView.drawingCache)
            screenView.isDrawingCacheEnabled = false

            // 在存储临时文件
            val fos: FileOutputStream = FileOutputStream(appSpecificExternalDir)
            // The finally block closes the stream even if compress throws; that exception then
            // reaches the outer catch.
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

                // 临时file write信息
                fos.flush()
            } finally {
                fos.close()
            }

            // The authority string must match a FileProvider the app registers, otherwise
            // getUriForFile throws and the toast is shown.
            val fileUri: Uri = FileProvider.getUriForFile(requireContext(), "androidx.multidex", appSpecificExternalDir)

            // 分享图片的 Intent
            val shareIntent: Intent = Intent(Intent.ACTION_SEND)

            shareIntent.type = "image/*"

            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)

            // These grant flags let the app chosen in the chooser open the content URI without
            // holding storage permissions itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            shareIntent.data = fileUri

            // 显示list 分享内容, 客户选择
            context.startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_share_invoice)))
        } catch (e: Throwable) {
            // 无法完成截屏消息
            Toast.makeText(context, "Couldn't save screenshot cause message : " + e.cause + " " + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 创建对话框并填入清洁记录
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = requireActivity().layoutInflater;
        val view: View = inflater.inflate(R.layout.dialog_last_cleaning_history, null);
        // With cancel disabled, Back does not close the dialog; only tv_close or the share button
        // dismiss it.
        isCancelable = false
        builder.setView(view)

        val dialog = builder.create()

        // 背景透明
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        // screenView must be set before the share listener can run; assigning it here, before the
        // listeners, guarantees that.
        screenView = view.findViewById<View>(R.id.screen_view)

        // Runs on every dialog creation, and nothing below waits for the user's answer.
        requestStoragePermissions()

        // cleanTime 以 " | " 分隔
        val cleanTimeArray = cleanTime.split(" | ")

        // The split uses the exact " | " separator, spaces included: "10:00 | 12:00" gives
        // timeFrom "10:00" and timeTo "12:00".
        val timeFrom = cleanTimeArray[0]
        val timeTo = cleanTimeArray[1]

        // 가격 정보 설정
        val priceTv: TextView = view.findViewById(ViewIds.tv_won)
        priceTv.text = price

        val addressTv: TextView = view.findViewById(ViewIds.tv_property_location)

        // 현재 작업 기록에서 위치 기반 주소 설정
        addressTv.text = getAddress(
            CacheStore.getCurrentProperty(requireContext()).latitude,
            CacheStore.getCurrentProperty(requireContext()).longitude
        )
        val areaTv: TextView = view.findViewById(ViewIds.tv_apartment_size)
        areaTv.text = aprtSize

        val roomNumTv: TextView = view.findViewById(ViewIds.tv_apartment_roomsize)
        roomNumTv.text = roomNum

        val timeTv: TextView = view.findViewById(ViewIds.tv_apartment_cleaning_time)
        // Both halves of the split time are passed into the two_string_dot string resource,
        // formatted with the device's default locale.
        timeTv.text = String.format(Locale.getDefault(), requireContext().getString(R.string.two_string_dot), timeFrom, timeTo)

        val dateTv: TextView = view.findViewById(ViewIds.tv_apartment_hour)
        dateTv.text = cleanTimeInfo

        // screen shot分享和取消按钮
        // 確認
        view.findViewById<TextView>(ViewIds.tv_close).setOneClickListener {
            dismiss()
        }
        // 共享
        view.findViewById<TextView>(ViewIds.btn_share).setOneClickListener {
            // 공유하기 버튼클릭시 screen shot
            saveScreenshotAndShare(requireContext())

            // saveScreenshotAndShare runs synchronously, so the file is written and the chooser
            // started before this dismiss.
            dismiss()
        }

        return dialog

    }

    /**
     * 读取参数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments is null or a key is missing, the field keeps or receives "", so
        // onCreateDialog always gets non-null strings.
        arguments?.let {
            cleanTime = requireArguments().getString(ARG_CLEAN_TIME) ?: ""
            price = requireArguments().getString(ARG_PRICE) ?: ""
            aprtSize = requireArguments().getString(ARG_APT_SIZE) ?: ""
            roomNum = requireArguments().getString(ARG_ROOM_NUM) ?: ""
            cleanTimeInfo = requireArguments().getString(ARG_CLEAN_TIME_INFO) ?: ""
        }
        // 화면 크기 가져오기
        val display = (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // onCreate runs before onStart, so screenSize is filled before onStart reads its height.
        display.getSize(screenSize)
    }

    /**
     * 권한 요청 결과 처리
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Goes ahead only for the code used in requestStoragePermissions, and only when both
        // listed permissions are granted.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            requireContext()
            "size : ${grantResults.size}"
        }
    }

    /**
     * 프래그먼트시작시
     */
    override fun onStart() {
        super.onStart()

        val dialogWindowParams = dialog?.window?.attributes
        // 高度为屏幕的 90%
        val height = (0.9 * screenSize.y).toInt()

        dialogWindowParams?.height = height

        // Writing the params back to the window is what makes it apply the new height.
        dialog?.window?.attributes = dialogWindowParams as WindowManager.LayoutParams

        // Combined with isCancelable = false, touches outside the dialog do not close it either.
        dialog!!.setCanceledOnTouchOutside(false)
    }
}
