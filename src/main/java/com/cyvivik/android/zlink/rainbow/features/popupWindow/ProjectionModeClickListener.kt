/*
 * Click listener created per option with a fixed index. A click on index 4 dismisses the pop, and
 * every other index is passed to setProjectionMode.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import android.view.View

/**
 * Index 0 to 3 chooses that projection mode; 4 is the confirm button, which closes the pop.
 */
class ProjectionModeClickListener(private val pop: ProjectionSelectPop, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (index == 4) {
            pop.dismiss()
        } else {
            pop.setProjectionMode(index)
        }
    }
}
