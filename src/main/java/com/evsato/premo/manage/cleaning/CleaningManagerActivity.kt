/*
 * Shows a paged list of cleaning appointments for the property held in CacheStore, filtered by one
 * of three status tabs, and lets the user cancel, book or refresh. A tab click, onResume or a
 * swipe refresh goes through reloadWithStatus, which clears the adapter and requests the first
 * page from PropertyViewModel at offset 0. The scroll listener then requests later pages by
 * raising pageOffset. Results come back through LiveData observers that are attached in onResume
 * and removed in onPause. isLoading, isEndReached, pageOffset and statusFilter are the paging
 * state shared by the listeners and observers, and isLoading decides both whether a new request
 * may start and whether a history result is accepted.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.OrderStatus
import app.data.viewmodel.device.PropertyViewModel
import app.cleaning.CleaningHistoryAdapter
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton
import java.util.Locale

class CleaningManagerActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Resolved lazily through Koin on first use; observeViewModel reads its LiveData results.
     */
    private val viewModel: PropertyViewModel by inject()

    private lateinit var adapter: CleaningHistoryAdapter
    /**
     * True from the moment a page is requested until a history result or a failure arrives; the
     * scroll listener sends nothing while it is set, and the history observer ignores results
     * while it is clear.
     */
    private var isLoading = false
    /**
     * While set, the scroll listener stops fetching and the observer drops incoming rows, so every
     * reload path clears it first.
     */
    private var isEndReached = false
    /**
     * Offset of the last requested page: 0 for the first page, then 10, 20 and so on, lowered by
     * one for each cancelled row.
     */
    private var pageOffset: Int = 0
    /**
     * Read from CacheStore in setupViews and used with !! by every fetch, so setupViews must run
     * before onResume's first reload; onCreate runs it first.
     */
    private var propertyId: String? = null
    /**
     * Semicolon-joined OrderStatus values passed unchanged to the fetch call; the upcoming tab
     * joins two statuses, the other tabs use one.
     */
    private var statusFilter: String = ""

    private val logTag = "CleaningManagerActivity"

    override fun onPause() {
        unobserveViewModel()
        super.onPause()
    }

    /**
     * Observers are attached before reloadWithStatus sets isLoading, and isEndReached is cleared
     * so the first page's rows are added; onResume also follows onCreate, so this performs the
     * initial load.
     */
    override fun onResume() {
        isEndReached = false
        observeViewModel()
        reloadWithStatus(statusFilter)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning_manager)

        // Starts on the upcoming tab, using the same filter that the upcoming tab's click sets.
        statusFilter = "${OrderStatus.CLEANING.value};${OrderStatus.PAID.value}"

        setupViews()
    }

    private fun setupViews() {
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeLayout.setOnRefreshListener(this)

        // Subtitle
        findViewById<TextView>(R.id.tv_subtitle).text = String.format(
            Locale.getDefault(),
            getString(R.string.cleaning_manager_subtitle),
            CacheStore.getCurrentProperty(this).name
        )

        // Taken from the same cached property that names the subtitle above.
        propertyId = CacheStore.getCurrentProperty(this).id

        adapter = CleaningHistoryAdapter(supportFragmentManager, object : CleaningHistoryAdapter.CleaningActionListener {
            override fun onMessage(msg: String) {
                // The text from the adapter is placed into the cancel-failure string.
                showCancelFailToast(msg)
            }
            override fun onCancel(cleanId: String) {
                // The cancelled row is removed at once. The backend's list is one row shorter now,
                // so the next page starts one row earlier.
                adapter.removeItemById(cleanId)
                // Example: with offsets 0 and 10 loaded (20 rows), one cancel sets the offset to
                // 9, so the next scroll requests offset 19, which is the row that was at position
                // 20 before the cancel.
                pageOffset -= 1
                showCancelSuccessToast()
            }
        })
        findViewById<RecyclerView>(R.id.list_cleaning_appointment).adapter = adapter

        // if view was clicked
        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }

        findViewById<NeumorphButton>(R.id.btn_book_new).setOneClickListener {
            SelectDayActivity.start(this)
        }

        // Each of the three tab listeners highlights its own tab, dims the other two, resets
        // isEndReached and reloads with that tab's filter.
        findViewById<TextView>(R.id.upcoming_category).setOneClickListener {
            findViewById<TextView>(R.id.upcoming_category).setBackgroundResource(R.drawable.btn_primary_choice)
            findViewById<TextView>(R.id.completed_category).setBackgroundResource(R.drawable.btn_primary_not_choice)
            findViewById<TextView>(R.id.canceled_category).setBackgroundResource(R.drawable.btn_primary_not_choice)

            findViewById<TextView>(R.id.upcoming_category).setElevation(15f)
            findViewById<TextView>(R.id.completed_category).setElevation(0f)
            findViewById<TextView>(R.id.canceled_category).setElevation(0f)

            findViewById<TextView>(R.id.upcoming_category).setAlpha(1F)
            findViewById<TextView>(R.id.completed_category).setAlpha(0.5F)
            findViewById<TextView>(R.id.canceled_category).setAlpha(0.5F)

            // Without this reset, the new tab's first page would be dropped if the previous tab
            // had reached its end.
            isEndReached = false

            statusFilter = "${OrderStatus.CLEANING.value};${OrderStatus.PAID.value}"
            reloadWithStatus(statusFilter)

        }

        findViewById<TextView>(R.id.completed_category).setOneClickListener {
            findViewById<TextView>(R.id.upcoming_category).setBackgroundResource(R.drawable.btn_primary_not_choice)
            findViewById<TextView>(R.id.completed_category).setBackgroundResource(R.drawable.btn_primary_choice)
            findViewById<TextView>(R.id.canceled_category).setBackgroundResource(R.drawable.btn_primary_not_choice)


            findViewById<TextView>(R.id.completed_category).setElevation(15f)
            findViewById<TextView>(R.id.upcoming_category).setElevation(0f)
            findViewById<TextView>(R.id.canceled_category).setElevation(0f)

            findViewById<TextView>(R.id.completed_category).setAlpha(1F)
            findViewById<TextView>(R.id.upcoming_category).setAlpha(0.5F)
            findViewById<TextView>(R.id.canceled_category).setAlpha(0.5F)

            isEndReached = false

            // The completed tab filters on a single status.
            statusFilter = "${OrderStatus.CLEANING_COMPLETE.value}"
            reloadWithStatus(statusFilter)

        }

        findViewById<TextView>(R.id.canceled_category).setOneClickListener {
            findViewById<TextView>(R.id.upcoming_category).setBackgroundResource(R.drawable.btn_primary_not_choice)
            findViewById<TextView>(R.id.completed_category).setBackgroundResource(R.drawable.btn_primary_not_choice)
            findViewById<TextView>(R.id.canceled_category).setBackgroundResource(R.drawable.btn_primary_choice)

            findViewById<TextView>(R.id.canceled_category).setElevation(15f)
            findViewById<TextView>(R.id.completed_category).setElevation(0f)
            findViewById<TextView>(R.id.upcoming_category).setElevation(0f)

            findViewById<TextView>(R.id.canceled_category).setAlpha(1F)
            findViewById<TextView>(R.id.completed_category).setAlpha(0.5F)
            findViewById<TextView>(R.id.upcoming_category).setAlpha(0.5F)

            isEndReached = false

            // The canceled tab lists REFUNDED orders.
            statusFilter = "${OrderStatus.REFUNDED.value}"
            reloadWithStatus(statusFilter)

        }

        findViewById<RecyclerView>(R.id.list_cleaning_appointment)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The cast throws unless the list's layout manager is a LinearLayoutManager.
                    val lastVisibleItemPosition: Int = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val itemTotalCount = recyclerView.adapter?.itemCount

                    // load the next page once the last item is visible, unless a page is still loading or none is left
                    if (!isLoading && !isEndReached && itemTotalCount != null && lastVisibleItemPosition + 1 == itemTotalCount) {
                        isLoading = true
                        // The offset is raised before the request, so with 10 rows per page the
                        // second request asks for offset 10 and the third for 20.
                        pageOffset += NUMBER_OF_PAGE_IN_QUERY
                        viewModel.fetchCleaningServiceHistory(
                            propertyId!!,
                            statusFilter,
                            pageOffset.toString(),
                            NUMBER_OF_PAGE_IN_QUERY.toString(),
                            "false"
                        )
                    }
                }
            })
    }

    // load first page
    private fun fetchFirstPage(propertyId: String, status: String) {
        // Loading page
        isLoading = true
        // The progress dialog is dismissed by whichever observer fires next, history or failure.
        showProgress(this)
        // Resets the offset so the next scroll continues from 10.
        pageOffset = 0
        viewModel.fetchCleaningServiceHistory(
            propertyId,
            status,
            0.toString(),
            NUMBER_OF_PAGE_IN_QUERY.toString(),
            "false"
        )
    }

    private fun reloadWithStatus(status: String) {
        // clear existing list
        adapter.clear()
        fetchFirstPage(propertyId!!, status)
    }

    override fun onRefresh() {
        val handler = Handler(Looper.getMainLooper())
        // Hides the spinner and reloads the current filter after a 1000 ms delay on the main
        // thread.
        handler.postDelayed(
            {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                pageOffset = 0
                isEndReached = false
                reloadWithStatus(statusFilter)
            }, 1000
        )
    }

    private fun unobserveViewModel() {
        // Only observers registered with this activity as owner are removed.
        viewModel.cleaningHistoryResult.removeObservers(this)
        viewModel.responseFailedResult.removeObservers(this)
    }

    private fun observeViewModel() {
        viewModel.cleaningHistoryResult.observe(
            this,
            Observer { response ->
                if (response != null && isLoading) {
                    if (response.payload.isNullOrEmpty() == false) {
                        findViewById<RecyclerView>(R.id.list_cleaning_appointment)
                            .visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.no_appointment_img)
                            .visibility = View.GONE
                        findViewById<TextView>(R.id.tv_subtitle).text =
                            String.format(
                                Locale.getDefault(),
                                getString(R.string.cleaning_manager_subtitle),
                                CacheStore.getCurrentProperty(this)?.name
                            )

                        // Once the end has been reached, a late page still updates the views but
                        // adds no rows.
                        if (isEndReached == false) {
                            adapter.addItems(response.payload!!)
                        }

                        // a page shorter than the page size means there is nothing more to load
                        isEndReached = response.payload!!.size < NUMBER_OF_PAGE_IN_QUERY
                    } else if (adapter.itemCount == 0) {
                        findViewById<RecyclerView>(R.id.list_cleaning_appointment)
                            .visibility = View.GONE
                        findViewById<ImageView>(R.id.no_appointment_img)
                            .visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_subtitle).text =
                            String.format(
                                Locale.getDefault(),
                                getString(R.string.cleaning_manager_no_appointment_subtitle),
                                CacheStore.getCurrentProperty(this).name
                            )
                    }
                    // Cleared after every accepted result, so the next scroll to the bottom may
                    // fetch again.
                    isLoading = false
                }
                // Runs for every emission, including ones skipped above.
                dismissDialog()
            }
        )

        viewModel.responseFailedResult.observe(
            this,
            Observer { responseFailResult ->
                val failureMessage = "Observe userViewModel.responseFailedModel:: " +
                        "${responseFailResult.apiType} " +
                        "${responseFailResult.statusCode} " +
                        "${responseFailResult.message}"
                Log.e(logTag, failureMessage)
                // Releases the loading flag so that later scrolls and reloads can send requests
                // again.
                isLoading = false
                dismissDialog()
            }
        )

    }

    private fun showCancelFailToast(msg: String) {
        // The failure text is placed into the localized cancel-failure string.
        val message: String = String.format(Locale.getDefault(), getString(R.string.toast_cancel_fail), msg)
        showMessage(R.drawable.ic_fail_gray, message)
    }

    private fun showCancelSuccessToast() {
        val message: String = getString(R.string.toast_cancel_success)
        showMessage(R.drawable.ic_success, message)
    }

    companion object {
        /**
         * Rows per request and also the threshold for detecting the end: a page with fewer rows
         * ends paging.
         */
        private const val NUMBER_OF_PAGE_IN_QUERY = 10

        /**
         * Starts this screen with an explicit intent and no extras; the property comes from
         * CacheStore instead.
         */
        fun start(context: Context) {
            val starter = Intent(context, CleaningManagerActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onBackPressed() {
        // When nothing lies below this activity in its task, back opens MainActivity on the manage
        // tab instead of closing the task.
        if (isTaskRoot) {
            MainActivity.startWithTab(this, getString(R.string.manage))
            return
        }
        super.onBackPressed()
    }


}
