/*
 * Counts down each second to a roadbook's opening, writing the time left onto a button, then calls
 * the detail screen's onOpenTimerFinished when the count ends.
 */
package com.evvavel.rds

import android.os.CountDownTimer
import android.widget.Button

internal class OpenCountDownTimer(millisInFuture: Long, private val btn: Button, private val roadbookDetail: RoadbookDetail) : CountDownTimer(millisInFuture, 1000) {
    override fun onFinish() {
        roadbookDetail.onOpenTimerFinished()
    }

    override fun onTick(millisUntilFinished: Long) {
        val days = (millisUntilFinished / 86400000).toInt()
        val seconds = (millisUntilFinished / 1000 % 60).toInt()
        val minutes = (millisUntilFinished / 60000  % 60).toInt()
        // Total hours, not the hour of the day: 1 day 12 h 5 min 7 s left gives days 1 and hours
        // 36, shown as 36:05:07.
        val hours = days * 24 + (millisUntilFinished / 3600000 % 24).toInt()

        // From 48 hours left, only whole days show, rounded down.
        val textToShow = if (days >= 2) {
            String.format("${roadbookDetail.getString(R.string.open_in)} %1d ${roadbookDetail.getString(R.string.days)}", days)
        } else {
            String.format("${roadbookDetail.getString(R.string.open_in)} %02d:%02d:%02d", hours, minutes, seconds)
        }

        btn.text = textToShow
    }
}
