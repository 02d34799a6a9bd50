/*
 * Holds a screen's state, one-off effects and incoming intents for an MVI-style view model.
 * Intents from sendUiIntent queue in a channel and reach the subclass's onIntent, which changes
 * state with sendUiState and emits effects with sendUiEffect. Views subscribe through onState and
 * onEffect, which collect only while the lifecycle is at least STARTED, or RESUMED for mapped
 * effects.
 */
package top.elvimex.utils.lifecycle.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

abstract class BaseMVIModel<UiIntent : IUiIntent, UiState : IUiState, UiEffect : IUiEffect> :
    BaseModel() {

    /**
     * Read only when the state flow is first touched, so the lazy delegate lets a subclass set it
     * after this base constructor runs.
     */
    protected abstract val initUiState: UiState

    private val _uiStateFlow: MutableStateFlow<UiState> by lazy { MutableStateFlow(initUiState) }
    val uiStateFlow: StateFlow<UiState> by lazy { _uiStateFlow }
    val currentUiState: UiState get() = _uiStateFlow.value

    /**
     * With no replay and no buffer, an effect emitted while no view collects is lost.
     */
    internal val _effectFlow: MutableSharedFlow<UiEffect> by lazy { MutableSharedFlow<UiEffect>() }
    val uiEffectFlow: SharedFlow<UiEffect> by lazy { _effectFlow.asSharedFlow() }

    /**
     * update retries on concurrent change, so the reducer may run more than once.
     */
    fun sendUiState(reducer: UiState.() -> UiState) = _uiStateFlow.update { it.reducer() }

    /**
     * A null result from builder emits nothing.
     */
    fun sendUiEffect(builder: suspend () -> UiEffect?): Job = viewModelScope.launch {
        builder()?.run { _effectFlow.emit(this) }
    }

    suspend fun sendUiEffect(effect: UiEffect) = _effectFlow.emit(effect)

    private val _uiIntentFlow: Channel<UiIntent> by lazy {
        Channel(Channel.UNLIMITED)
    }

    init {
        // Intents are queued and handed to onIntent one by one
        viewModelScope.launch {
            // onIntent is not suspending and runs inside this collector, so each intent finishes
            // before the next is taken.
            _uiIntentFlow.consumeAsFlow().collect { onIntent(it) }
        }
    }

    fun onState(
        viewLifecycleOwner: LifecycleOwner,
        block: (UiState) -> Unit,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // On each restart the StateFlow delivers its current value at once.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiStateFlow.collect {
                    block.invoke(it)
                }
            }
        }
    }

    fun <R> onState(
        viewLifecycleOwner: LifecycleOwner,
        map: suspend (UiState) -> R,
        isRepeat: Boolean = false, //是否需要重复
        block: (R) -> Unit
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                var flow = uiStateFlow.map(map)
                // For example, mapping states to count, count 1 then count 1 with a new name calls
                // block once.
                if (!isRepeat) flow = flow.distinctUntilChanged()
                flow.collect {
                    block.invoke(it)
                }
            }
        }
    }

    fun onEffect(
        viewLifecycleOwner: LifecycleOwner,
        block: (UiEffect) -> Unit,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiEffectFlow.collect {
                    block.invoke(it)
                }
            }
        }
    }

    fun <R> onEffect(
        viewLifecycleOwner: LifecycleOwner,
        map: suspend (UiEffect) -> R,
        isRepeat: Boolean = true,
        block: (R) -> Unit
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Effects emitted while only STARTED are missed here.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                var flow = uiEffectFlow.map(map)
                if (!isRepeat) flow = flow.distinctUntilChanged()
                flow.collect {
                    block.invoke(it)
                }
            }
        }
    }

    protected abstract fun onIntent(intent: UiIntent)

    fun sendUiIntent(uiIntent: UiIntent) {
        // send never suspends on an UNLIMITED channel.
        viewModelScope.launch { _uiIntentFlow.send(uiIntent) }
    }
}
