/*
 * Keeps one popup ad and runs its countdown on the main looper. setAd publishes the image and
 * either the countdown state or the close button. startCountDown posts a tick a second later, and
 * each tick lowers secondsLeft and publishes the new text until zero, when it publishes the finish
 * event. pauseCountDown removes the pending tick, so a later start resumes from the seconds left;
 * onCleared does the same.
 */
package com.torlanix.popupad

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The popup ad on screen: its image and link, and the countdown that closes it (or the close button). */
class PopupAdViewModel : ViewModel() {

    sealed class Event {
        object ShowCloseButton : Event()
        object ShowCountDown : Event()
        class UpdateTimer(val text: String) : Event()
        object CountDownTimerFinish : Event()
        /** Text sizes in dp. */
        class SetCountDownTextSize(val timerTextSize: Float, val labelTextSize: Float) : Event()
    }

    private var ad: PopupAdWrapper? = null
    private var secondsLeft = 0
    private var counting = false
    /**
     * Posting to the main looper runs tick on the main thread, where LiveData's value setter must
     * be called.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Example: from 3 seconds, the ticks publish "2", then "1", then the finish event, and
            // timerEvents keeps "1".
            secondsLeft--
            if (secondsLeft <= 0) {
                counting = false
                countDownFinishEvents.value = Event.CountDownTimerFinish
            } else {
                timerEvents.value = Event.UpdateTimer(secondsLeft.toString())
                handler.postDelayed(this, 1000)
            }
        }
    }

    val imageUrl = MutableLiveData<String?>()
    val closeButtonEvents = MutableLiveData<Event.ShowCloseButton>()
    val countDownEvents = MutableLiveData<Event.ShowCountDown>()
    val timerEvents = MutableLiveData<Event.UpdateTimer>()
    val countDownFinishEvents = MutableLiveData<Event.CountDownTimerFinish>()
    val textSizeEvents = MutableLiveData<Event.SetCountDownTextSize>()

    val linkUrl: String? get() = ad?.getLinkUrl()
    val itemName: String? get() = ad?.getName()
    val adCategory: String? get() = ad?.getCategory()
    /** Height over width of the ad image. */
    val imageRatio: Float get() = ad?.getImageRatio() ?: 1f

    /** Shows [wrapper]: with a countdown when it has one, else with a close button. A second call keeps the first ad. */
    fun setAd(wrapper: PopupAdWrapper) {
        if (ad != null) return
        ad = wrapper
        imageUrl.value = wrapper.getImageUrl()
        secondsLeft = wrapper.getCountDownSeconds()
        if (secondsLeft > 0) {
            textSizeEvents.value = Event.SetCountDownTextSize(16f, 12f)
            // The first text shows the full count, such as "5", before any tick has run.
            timerEvents.value = Event.UpdateTimer(secondsLeft.toString())
            countDownEvents.value = Event.ShowCountDown
        } else {
            closeButtonEvents.value = Event.ShowCloseButton
        }
    }

    fun startCountDown() {
        // counting stops a second call from posting a second tick, which would lower the count
        // twice a second. With no seconds left, nothing is posted.
        if (counting || secondsLeft <= 0) return
        counting = true
        handler.postDelayed(tick, 1000)
    }

    fun pauseCountDown() {
        counting = false
        handler.removeCallbacks(tick)
    }

    override fun onCleared() = pauseCountDown()
}
