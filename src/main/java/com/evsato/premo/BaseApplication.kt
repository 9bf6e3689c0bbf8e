/*
 * Sets up process-wide services when the app starts. onCreate updates the security provider
 * through Google Play services, builds a TLSv1.2 context, turns on Crashlytics collection, gives
 * the API controller the application context, and starts Koin with four single-factory modules.
 * Failures in the provider or TLS step are only printed, so startup continues. The other overrides
 * just call super.
 */
package com.evsato.premo

import android.content.Context
import android.content.Intent
import app.database.PremoApiController
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import androidx.multidex.MultiDexApplication
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module

class BaseApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        try {
            // This call is synchronous and blocks the calling thread while Play services updates
            // the provider. The repairable and not-available exceptions caught below come from
            // this call.
            ProviderInstaller.installIfNeeded(applicationContext)
            val sslEngine = SSLContext.getInstance("TLSv1.2")
            // Null arguments select the default key managers, trust managers and source of
            // randomness. The engine created on the next line is not kept.
            sslEngine.init(null, null, null)
            sslEngine.createSSLEngine()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // This runs before startKoin, so the controller already has the application context before
        // any Koin-resolved object is created.
        PremoApiController.getInstance().setContext(applicationContext)

        startKoin {
            androidLogger()
            androidContext(this@BaseApplication)
            modules(
                    module {
                        // The lambda returns the UserViewModel value itself, with no constructor
                        // call, so every lookup yields that same instance. The three modules below
                        // work the same way.
                        factory { UserViewModel }
                    },
                    module {
                        factory { PropertyViewModel }
                    },
                    module {
                        factory { ZHubViewModel }
                    },
                    module {
                        factory { DeviceRepository }
                    }
            )
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun sendBroadcastWithMultiplePermissions(
        intent: Intent,
        receiverPermissions: Array<String>
    ) {
        super.sendBroadcastWithMultiplePermissions(intent, receiverPermissions)
    }
}
