/*
 * Shows a bottom sheet for picking a navigation app from three choices. Each choice's row is
 * hidden while the view is built if the PackageManager cannot find that app's package. Tapping a
 * visible row passes "Google", "Naver" or "Kakao" to the callback set with setOnSelectListener and
 * then closes the sheet.
 */
package app.dialog

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evsato.premo.R

class MapAppDialog : BottomSheetDialogFragment(), View.OnClickListener {

  /**
   * Must be set through setOnSelectListener before any row is tapped, or onClick throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var listener: MapAppListener

  interface MapAppListener {
      fun onSelected(content: String)
  }

  fun setOnSelectListener(listener: (String) -> Unit) {
      this.listener = MapAppListenerAdapter(listener)
  }

  private class MapAppListenerAdapter(val callback: (String) -> Unit) : MapAppListener {
      override fun onSelected(content: String) {
          callback(content)
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // setStyle has to run before the dialog is created, so calling it in onCreate is what
      // applies the custom bottom sheet theme.
      setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
      val view = inflater.inflate(R.layout.dialog_map, container, false)
      val btnGoogle = view.findViewById<ConstraintLayout>(R.id.google_bg)
      // All three rows share this fragment as their click listener, and onClick tells them apart
      // by view id.
      btnGoogle.setOnClickListener(this)
      val btnNaver = view.findViewById<ConstraintLayout>(R.id.naver_bg)
      btnNaver.setOnClickListener(this)
      val btnKakao = view.findViewById<ConstraintLayout>(R.id.kakao_bg)
      btnKakao.setOnClickListener(this)
      // Hide the options whose map app is not installed
      if (!isPackageInstalled("com.google.android.apps.maps")) btnGoogle.visibility = View.GONE
      if (!isPackageInstalled("com.nhn.android.nmap")) btnNaver.visibility = View.GONE
      if (!isPackageInstalled("net.daum.android.map")) btnKakao.visibility = View.GONE
      return view
  }

  private fun isPackageInstalled(packagename: String): Boolean {
      // The `!!` throws if the fragment has no context; this method is only called from
      // onCreateView, while the fragment is attached.
      val pm = context!!.packageManager
      return try {
          // Characters at or below the space code are trimmed from both ends first, and a missing
          // package makes getPackageInfo throw NameNotFoundException, which is turned into false.
          pm.getPackageInfo(packagename.trim { it <= ' ' }, PackageManager.GET_META_DATA).applicationInfo
          true
      } catch (e: PackageManager.NameNotFoundException) {
          false
      }
  }

  override fun onClick(view: View?) {
      // A null view or any other id matches no branch, so nothing is reported and the sheet stays
      // open.
      when {
          view?.id == R.id.google_bg -> {
              listener.onSelected("Google")
              dismiss()
          }
          view?.id == R.id.naver_bg -> {
              listener.onSelected("Naver")
              dismiss()
          }
          view?.id == R.id.kakao_bg -> {
              listener.onSelected("Kakao")
              dismiss()
          }
      }
  }

  override fun onDestroyView() {
      super.onDestroyView()
  }

  companion object {
      fun newInstance(): MapAppDialog = MapAppDialog()
  }
}
