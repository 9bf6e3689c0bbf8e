package com.evsato.premo.sdk.util

import android.content.Context

import c.c.a.d_2
import c.c.a.p.c_2
import c.c.a.t.p.a0.k_2
import c.c.a.t.p.b0.l
import c.c.a.t.q.g_2

import i.d0
import i.i_2

import java.io.InputStream
import java.util.concurrent.TimeUnit

@c_2
class PremoGlideModule : c.c.a.v.a_2() {
    override fun a(context: Context, builder: d_2) {
        super.a(context, builder)
        val calculator = l.a_2(context).d(10f).a()
        val cacheSize = calculator.b()
        builder.e(k_2(cacheSize))
    }

    override fun b(context: Context, glide: c.c.a.c_2, registry: c.c.a.l) {
        registry.y(g_2::class.java, InputStream::class.java, c.c.a.s.b.c_2.a_2(OkHttpFactory.createClient()))
    }

    object OkHttpFactory {
        fun createClient(): d0 {
            val specs: List<i.l> = listOf(
                    i.l.a_2(i.l.e)
                            .p(i.k0.TLS_1_0)
                            .e(i_2.Y0, i_2.c1, i_2.j0, i_2.A0, i_2.z0, i_2.J0, i_2.K0,
                                    i_2.x0, i_2.H0, i_2.H, i_2.G, i_2.L)
                            .c(), i.l.d, i.l.f
            )
            return d0()
                    .b0().k(1, TimeUnit.MINUTES)
                    .j0(30, TimeUnit.SECONDS)
                    .R0(25, TimeUnit.SECONDS)
                    .n(specs)
                    .f()
        }
    }
}
