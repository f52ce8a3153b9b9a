// Stand-in for the billing SDK's advertising ID provider: answers with the device's ID.
package com.qonversion.android.sdk.internal

import android.content.Context
import android.provider.Settings

object AdvertisingProvider {
    fun interface Callback {
        fun onSuccess(id: String?)
    }

    fun a(context: Context, callback: Callback?) =
        callback?.onSuccess(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
}
