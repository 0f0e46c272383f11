package com.dorderio.app.fragments.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.app.model.Media
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** The images picked so far in a media picker, to be added together. */
data class MediaPickerState(val items: List<Media> = emptyList()) {
    /** How many images are picked. */
    val count: Int get() = items.size
}

/** What the user does in a media picker. */
sealed class MediaPickerAction {
    /** Adds the picked images. */
    object AddImages : MediaPickerAction()
}

/** What a media picker's view model asks its screen to do once. */
sealed class MediaPickerEffect {
    /** Hands [images] to the screen that opened the picker. */
    data class SendImages(val images: List<Media>) : MediaPickerEffect()
}

/** Keeps a media picker's picked images across its pages and hands them on when they are added. */
@HiltViewModel
class MediaPickerViewModel @Inject constructor() : ViewModel() {
    private val mutableState = MutableStateFlow(MediaPickerState())
    private val effectChannel = Channel<MediaPickerEffect>(Channel.BUFFERED)

    /** The picked images. */
    val state: StateFlow<MediaPickerState> get() = mutableState

    /** The one-time effects, each seen once. */
    val effects: Flow<MediaPickerEffect> = effectChannel.receiveAsFlow()

    fun send(action: MediaPickerAction) {
        when (action) {
            MediaPickerAction.AddImages -> viewModelScope.launch {
                effectChannel.send(MediaPickerEffect.SendImages(mutableState.value.items))
            }
        }
    }
}
