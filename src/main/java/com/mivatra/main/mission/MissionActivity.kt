/*
 * Runs the mission screen. The screen asks the view model for a refresh and shows whichever
 * one-shot load effect comes back as one of four layouts: list, offline, empty or error. onStop
 * saves a timestamp in the view model. onCreate and onResume read that timestamp, together with
 * isInitialized, to decide whether to load, reload after a long absence, or do nothing. Every
 * refresh first checks for a validated network. Without one, the request is skipped and the
 * offline layout is shown.
 */
package com.mivatra.main.mission

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatra.databinding.ActivityMissionBinding
import com.mivatra.main.display.DialogLoading
import com.mivatra.main.mission.adapter.RVMissionMainAdapter
import com.mivatra.main.util.AnalyticsUtil
import com.mivatra.main.value.TrackActionType
import kotlinx.coroutines.launch

class MissionActivity : AppCompatActivity() {

    private lateinit var viewModel: MissionViewModel
    private val binding: ActivityMissionBinding by lazy { ActivityMissionBinding.inflate(layoutInflater) }
    private lateinit var mainAdapter: RVMissionMainAdapter

    /**
     * Pins fontScale to 1 so the system font-size setting never enlarges this screen's text.
     * applyOverrideConfiguration only works before resources are first read, so this is the place
     * to call it.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        if (newBase == null) {
            return
        }
        val overrideConfiguration = newBase.resources.configuration
        overrideConfiguration.fontScale = 1f
        applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        AnalyticsUtil.getInstance().trackOpen(this, TrackActionType.ToMission.contentType)
        AnalyticsUtil.getInstance().resetActionType()

        viewModel = ViewModelProvider(this)[MissionViewModel::class.java]
        // A zero timestamp means onStop has not run since the last onResume cleared it, so the
        // first onResume should load. A nonzero value means a stopped activity left this view
        // model behind, so resendOutcome is called instead of a fresh load.
        if (viewModel.timestamp == 0L) {
            viewModel.isInitialized = true
        } else {
            viewModel.resendOutcome()
        }
        mainAdapter = RVMissionMainAdapter(this)
        binding.missionList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.missionList.adapter = mainAdapter
        // This only sets the starting layout. The first onResume checks the network again before
        // requesting data.
        if (!isNetworkConnected()) {
            binding.missionList.visibility = View.GONE
            binding.offlineLayout.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
            binding.errorLayout.visibility = View.GONE
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtil.getInstance().releaseContext(this)
        // The first resume loads once and then clears the flag. A later resume reloads only after
        // at least ten whole minutes stopped, counted with integer division. For example, 599,999
        // ms / 60,000 = 9 means no reload, and 600,000 ms gives 10, so it reloads.
        if (viewModel.isInitialized) {
            loadOrShowOffline()
            viewModel.isInitialized = false
        } else if (viewModel.timestamp != 0L) {
            val now = System.currentTimeMillis()
            if ((now - viewModel.timestamp) / 60_000 >= 10) {
                loadOrShowOffline()
            }
            // The timestamp is cleared on every resume, so a resume with no stop before it never
            // triggers a reload.
            viewModel.timestamp = 0L
        } else {
            viewModel.timestamp = 0L
        }
    }

    override fun onStop() {
        super.onStop()
        // Recorded on each stop and read by the next onResume, or by onCreate if the activity is
        // recreated.
        viewModel.timestamp = System.currentTimeMillis()
    }

    private fun initView() {
        lifecycleScope.launch {
            // Collection stays active from CREATED until destroy, so effects sent while the
            // activity is stopped still update the views.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.effects.collect {
                    when (it) {
                        MissionLoadEvent.Loading -> {
                            DialogLoading.showLoading(supportFragmentManager)
                        }

                        MissionLoadEvent.Loaded -> {
                            binding.missionList.let {
                                // detach and reattach the adapter so recycled views are rebuilt
                                it.adapter = null
                                it.recycledViewPool.clear()
                                it.adapter = mainAdapter
                                it.setItemViewCacheSize(50)
                            }
                            DialogLoading.dismissCurrent()
                            binding.emptyLayout.visibility = View.GONE
                            binding.errorLayout.visibility = View.GONE
                            binding.offlineLayout.visibility = View.GONE
                            binding.missionList.visibility = View.VISIBLE
                            // The state is read when Loaded arrives, so the view model must update
                            // its state before it sends Loaded.
                            val state = viewModel.state.value
                            mainAdapter.updateData(state.missionListItem, state.missions, state.banner)
                            mainAdapter.notifyDataSetChanged()
                        }

                        MissionLoadEvent.Failed -> {
                            DialogLoading.dismissCurrent()
                            // Any HTTP status from 400 to 599 on either request shows the error
                            // layout. Any other code, including the default 0 when no HTTP error
                            // was recorded, shows the offline layout. For example, 503 shows the
                            // error layout and 0 shows the offline one.
                            if (viewModel.state.value.missionErrorCode in (400..599)
                                || viewModel.state.value.missionItemsErrorCode in (400..599)
                            ) {
                                binding.missionList.visibility = View.GONE
                                binding.offlineLayout.visibility = View.GONE
                                binding.emptyLayout.visibility = View.GONE
                                binding.errorLayout.visibility = View.VISIBLE
                            } else {
                                binding.missionList.visibility = View.GONE
                                binding.offlineLayout.visibility = View.VISIBLE
                                binding.emptyLayout.visibility = View.GONE
                                binding.errorLayout.visibility = View.GONE
                            }

                        }

                        MissionLoadEvent.Empty -> {
                            DialogLoading.dismissCurrent()
                            binding.missionList.visibility = View.GONE
                            binding.offlineLayout.visibility = View.GONE
                            binding.emptyLayout.visibility = View.VISIBLE
                            binding.errorLayout.visibility = View.GONE
                        }
                    }
                }
            }
        }
        binding.headerBinding.backButton.setOnClickListener(::onBackClick)
        // Tapping the title works as a manual retry through onRetryClick.
        binding.titleView.setOnClickListener(::onRetryClick)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onRetryClick(v: View) {
        if (isNetworkConnected()) {
            viewModel.sendEvent(RefreshAction)
        } else {
            binding.missionList.visibility = View.GONE
            binding.offlineLayout.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
            binding.errorLayout.visibility = View.GONE
        }
    }

    /**
     * The network counts as connected only if the active network has the VALIDATED capability. A
     * null network or missing capabilities returns false.
     */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
    }

    /**
     * Used only by onResume. It sends RefreshAction when connected and otherwise shows only the
     * offline layout, the same as onRetryClick.
     */
    private fun loadOrShowOffline() {
        if (isNetworkConnected()) {
            viewModel.sendEvent(RefreshAction)
        } else {
            binding.missionList.visibility = View.GONE
            binding.offlineLayout.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
            binding.errorLayout.visibility = View.GONE
        }
    }
}
