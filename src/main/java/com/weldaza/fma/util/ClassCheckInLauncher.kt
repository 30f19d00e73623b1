package com.weldaza.fma.util

import android.content.Context
import android.content.Intent
import com.weldaza.fma.feature.navigation.BottomNavigationActivity

/** Opens a class's screen, where the client checks in, through the app's class link. */
object ClassCheckInLauncher {
    fun launch(context: Context, classInstanceId: Int, siteId: Int) {
        context.startActivity(
            Intent(context, BottomNavigationActivity::class.java)
                .putExtra(DeepLinkExtras.DEEP_LINK, "fma://class?classId=$classInstanceId&siteId=$siteId")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
