/*
 * Test helper: starts the backend stand-in (stubs/standin) at the address the app's setting names,
 * one fresh instance for each test, so Sb talks to it exactly as it would in the start.
 */
package com.norvenor.seunative

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import standin.StandIn
import standin.install

object TestBackend {
    fun start(): StandIn {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val port = Uri.parse(ctx.getString(R.string.sb_url)).port
        return StandIn(port, ctx.getString(R.string.sb_key)).install().start()
    }
}
