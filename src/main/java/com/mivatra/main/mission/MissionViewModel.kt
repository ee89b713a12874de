/*
 * Drives a mission screen. UI actions arrive through a shared flow that is collected from init. A
 * refresh runs two repository requests one after the other and merges their results into a single
 * UI state flow. One-off load outcomes go out through a channel. Each request sets its own finish
 * flag and error code in the state, and the final Loaded, Empty or Failed outcome is decided once
 * both flags are true. An OAuth2 header obtained at construction is passed to the second request,
 * and the last outcome that is not Loading is kept so a recreated screen can ask for it again.
 */
package com.mivatra.main.mission

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivatra.main.network.ApiResult
import com.mivatra.main.util.ApiEndpoints
import jp.co.valvilio.api.rae.engine.model.TokenResult
import repository.MissionRepository
import jp.co.valvilio.sdtd.user.auth.AuthResponse
import jp.co.valvilio.sdtd.user.util.LoginHelper
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MissionViewModel() : ViewModel() {

    /**
     * Actions from sendEvent. With no replay or buffer, emit suspends until the collector started
     * in init has taken the action.
     */
    private val _events = MutableSharedFlow<MissionAction>()
    val events = _events.asSharedFlow()

    /**
     * A rendezvous channel, so each outcome reaches one collector and a send waits in its
     * coroutine until the screen receives it.
     */
    private val _effects = Channel<MissionEvent>()
    val effects = _effects.receiveAsFlow()

    /**
     * Holds both requests' results, finish flags and error codes. oldMissionItemList and
     * oldMissions keep the lists from before the latest refresh.
     */
    private val _state = MutableStateFlow(MissionUiState())
    val state = _state.asStateFlow()

    /**
     * Empty until the auth callback succeeds, and empty again after an auth error. fetchMissions
     * gets whatever value this holds when a load reaches that request.
     */
    private var authHeader: String = ""

    var timestamp:Long = 0
    var isInitialized = false

    private val repository = MissionRepository()

    /**
     * Kept so loadMissions can ignore a refresh while the previous load is still running.
     */
    private var loadJob: Job? = null

    /**
     * Stores every outcome except Loading in lastOutcome just before sending it; resendOutcome
     * replays that value.
     */
    private fun sendEffect(builder: () -> MissionEvent) {
        viewModelScope.launch { _effects.send(builder().also { if (it != MissionLoadEvent.Loading) lastOutcome = it }) }
    }

    init {
        viewModelScope.launch {
            events.collect { event -> onEvent(event) }
        }

        // The token request runs once per view model. On success the header is written inside
        // viewModelScope.
        LoginHelper.authRequest(ApiEndpoints.getClientId(), object : LoginHelper.AuthCallback<AuthResponse<TokenResult>> {
            override fun onAuthSuccess(result: AuthResponse<TokenResult>) {
                viewModelScope.launch {
                    authHeader = "OAuth2 " + result.token
                }
            }

            override fun onAuthError(exception: Exception) {
                authHeader = ""
            }

        })
    }

    private fun onEvent(event: MissionAction) {
        when (event) {
            is RefreshAction -> loadMissions()
        }
    }

    private fun loadMissions() {
        // A refresh that arrives while a load is active is dropped, not queued.
        if (loadJob?.isActive == true) return
        // Loading goes out before the job starts and is never kept as lastOutcome.
        sendEffect { MissionLoadEvent.Loading }

        loadJob = viewModelScope.launch {
            // Keep the current lists and reset both request flags and error codes before reloading
            _state.value = _state.value.copy(
                oldMissionItemList = _state.value.missionListItem,
                oldMissions = _state.value.missions,
                missionRequestFinish = false,
                missionInfoRequestFinish = false,
                missionErrorCode = 0,
                missionItemsErrorCode = 0
            )

            // The list request runs first. The missions request below starts only after it
            // returns, because both run in the same coroutine.
            when (val result = repository.fetchMissionList()) {
                is ApiResult.OnSuccess -> {

                    if (result.response.inService) {
                        // An empty item list keeps the previous banner and inService values.
                        if (result.response.items.isEmpty()) {
                            _state.value = _state.value.copy(
                                missionListItem = result.response.items,
                                missionInfoRequestFinish = true,
                                missionItemsErrorCode = 0
                            )
                        } else {
                            _state.value = _state.value.copy(
                                inService = result.response.inService,
                                banner = result.response.overview,
                                missionListItem = result.response.items,
                                missionInfoRequestFinish = true,
                                missionItemsErrorCode = 0
                            )
                        }
                        if (_state.value.missionItemsErrorCode == 0 && _state.value.missionErrorCode == 0 ) {
                            if(_state.value.missionRequestFinish && _state.value.missionInfoRequestFinish) {
                                if(_state.value.missions.isEmpty() || _state.value.missionListItem.isEmpty()) {
                                    sendEffect { MissionLoadEvent.Empty }
                                } else {
                                    sendEffect { MissionLoadEvent.Loaded }
                                }
                            }
                        } else {
                            sendEffect { MissionLoadEvent.Failed }
                        }


                    } else {
                        // When the service is off, the list side is marked finished with code 400
                        // and no outcome is sent here. Whatever the missions request then returns,
                        // its branch sends Failed, because this code is nonzero.
                        _state.value = _state.value.copy(
                            inService = result.response.inService,
                            missionInfoRequestFinish = true,
                            missionItemsErrorCode = 400
                        )
                    }

                }

                is ApiResult.OnError -> {
                    // The request's own error code is stored. The missions flag is still false
                    // from the reset at this point, so the nonzero code is left for the missions
                    // request to turn into Failed.
                    _state.value = _state.value.copy(
                        missionInfoRequestFinish = true,
                        missionItemsErrorCode = result.errorCode
                    )

                    if(_state.value.missionRequestFinish && _state.value.missionInfoRequestFinish) {
                        sendEffect { MissionLoadEvent.Failed }
                    }
                }
            }

            // Runs with the header as it stands now, which is empty if authentication has not yet
            // succeeded.
            when (val result = repository.fetchMissions(authHeader)) {
                is ApiResult.OnSuccess -> {
                    // Only the exact status string "Success" counts. Any other status is stored as
                    // error 500.
                    if (result.response.status == "Success") {
                        _state.value = _state.value.copy(
                            missions = result.response.missions,
                            missionRequestFinish = true,
                            missionErrorCode = 0
                        )
                        if (_state.value.missionRequestFinish && _state.value.missionInfoRequestFinish) {
                            // A nonzero code from either request makes the whole load Failed, even
                            // when this request succeeded.
                            if (_state.value.missionItemsErrorCode != 0|| _state.value.missionErrorCode != 0 ) {
                                sendEffect { MissionLoadEvent.Failed }
                            } else {
                                // Empty when either list is empty. For example, three missions
                                // with no list items still gives Empty.
                                if(_state.value.missions.isEmpty() || _state.value.missionListItem.isEmpty()) {
                                    sendEffect { MissionLoadEvent.Empty }
                                } else {
                                    sendEffect { MissionLoadEvent.Loaded }

                                }
                            }
                        }
                    } else {
                        _state.value = _state.value.copy(
                            missionRequestFinish = true,
                            missionErrorCode = 500
                        )
                        if (_state.value.missionRequestFinish && _state.value.missionInfoRequestFinish) {
                            sendEffect { MissionLoadEvent.Failed }
                        }
                    }

                }

                is ApiResult.OnError -> {
                    _state.value = _state.value.copy(
                        missionRequestFinish = true,
                        missionErrorCode = result.errorCode
                    )
                    if (_state.value.missionRequestFinish && _state.value.missionInfoRequestFinish) {
                        sendEffect { MissionLoadEvent.Failed }
                    }
                }
            }
        }

    }

    /**
     * Emits from a new coroutine, so the caller never suspends.
     */
    fun sendEvent(event: MissionAction) {
        viewModelScope.launch { _events.emit(event) }
    }

    /**
     * Outcome of the last load, sent again for a recreated screen (e.g. after rotation), whose new
     * views show the kept state without loading again.
     */
    private var lastOutcome: MissionEvent? = null

    /**
     * Does nothing before the first outcome that is not Loading. After that it sends the same
     * outcome again through the effect channel.
     */
    fun resendOutcome() {
        lastOutcome?.let { outcome -> sendEffect { outcome } }
    }
}
