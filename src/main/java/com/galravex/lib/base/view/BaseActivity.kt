/*
 * A base activity whose onCreate passes the activity to GMToastUtils.init after the platform's own
 * setup, for every subclass.
 */
package com.galravex.lib.base.view

import android.app.Activity
import android.os.Bundle
import com.galravex.lib.util.GMToastUtils

open class BaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GMToastUtils.init(this)
    }
}
