package com.weldaza.fma

import com.weldaza.fma.di.appModules
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import metrics.MetricsTracker
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get

/**
 * The app's Application: starts Koin with [appModules] and is reachable from code that has no
 * Context through [instance] / [getInstance].
 */
class Application : android.app.Application() {

    /** The signed-in session (its site); the payment flows read the site id from it. It follows the selected gym. */
    val session = Session()

    override fun onCreate() {
        super.onCreate()
        MetricsTracker.startTracking(System.currentTimeMillis(), MetricsName.APP_LAUNCH)
        current = this
        // A process holds one Koin; an Application created again in the same process (as each
        // Robolectric test does) replaces the previous graph.
        stopKoin()
        startKoin {
            androidContext(this@Application)
            modules(appModules)
        }
        // The session's site and location are the selected gym's; a gym not to be had keeps the last ones.
        MainScope().launch {
            get<GetSelectedGymId>(GetSelectedGymId::class.java)().filter { it != -1L }.collectLatest { gymId ->
                runCatching { get<GetGymInfo>(GetGymInfo::class.java).fetchGymInfo(gymId) }.onSuccess {
                    session.siteId = it.siteId.toString()
                    session.locationId = it.locationId.toString()
                }
            }
        }
    }

    companion object {
        private lateinit var current: Application

        @JvmStatic
        fun instance(): Application = current

        @JvmStatic
        fun getInstance(): Application = current
    }
}
