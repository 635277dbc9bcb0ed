/*
 * Edits the text of a numeric keypad display, with each button's listener built with a fixed key
 * code that chooses what to append or delete.
 */
package com.evvavel.rds

import android.view.View
import android.widget.TextView

class KeypadClickListener(val display: TextView, val key: Int) : View.OnClickListener {
    override fun onClick(view: View?) {

        // Key codes are not the digits they produce: 0 gives "0", 1 gives ".", 2 deletes, and 3 to
        // 10 give "1" to "8", so key 5 appends "3" and any other code appends "9".
        when (key){
            0 -> { display.text = display.text.toString().plus("0")}
            1 -> { display.text = display.text.toString().plus(".")}
            2 -> {
                // On an empty display the delete key does nothing, which avoids a negative
                // substring end.
                if (display.length() > 0){
                    display.text = display.text.toString().substring(0, display.length() -1)}
            }
            3 -> { display.text = display.text.toString().plus("1")}
            4 -> { display.text = display.text.toString().plus("2")}
            5 -> { display.text = display.text.toString().plus("3")}
            6 -> { display.text = display.text.toString().plus("4")}
            7 -> { display.text = display.text.toString().plus("5")}
            8 -> { display.text = display.text.toString().plus("6")}
            9 -> { display.text = display.text.toString().plus("7")}
            10 -> { display.text = display.text.toString().plus("8")}
            else -> { display.text = display.text.toString().plus("9")}

        }
    }

}
