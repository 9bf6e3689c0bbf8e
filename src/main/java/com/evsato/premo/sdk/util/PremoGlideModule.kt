/*
 * Configures Glide for the app in two ways: it sets an LRU bitmap pool sized to ten screens of
 * pixels, and it routes URL image loading through an OkHttp client with fixed timeouts and TLS
 * rules. Because of the @GlideModule annotation, Glide calls applyOptions and then
 * registerComponents itself during initialization. OkHttpFactory builds a new client on each call.
 */
package com.evsato.premo.sdk.util

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import okhttp3.ConnectionSpec
import okhttp3.TlsVersion
import okhttp3.OkHttpClient
import okhttp3.CipherSuite

import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
class PremoGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // The calculator sizes the pool from the device's screen dimensions times ten, and the
        // result is passed to LruBitmapPool as its maximum size in bytes.
        val calculator = MemorySizeCalculator.Builder(context).setBitmapPoolScreens(10f).build()
        val cacheSize = calculator.bitmapPoolSize
        builder.setBitmapPool(LruBitmapPool(cacheSize.toLong()))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace drops Glide's default GlideUrl loaders, so http and https image fetches go
        // through the client built below.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(OkHttpFactory.createClient()))
    }

    object OkHttpFactory {
        fun createClient(): OkHttpClient {
            // OkHttp tries these specs in list order. It uses the TLS 1.2 spec limited to the
            // listed suites first, then MODERN_TLS. CLEARTEXT is what permits plain http URLs.
            val specs: List<ConnectionSpec> = listOf(
                    ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA, CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                            .build(), ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT
            )
            // A connection may take up to one minute. Each read waits at most 30 seconds and each
            // write at most 25 seconds.
            return OkHttpClient()
                    .newBuilder().connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .connectionSpecs(specs)
                    .build()
        }
    }
}
