/*
 * A draw callback that paints nothing and leaves the canvas untouched.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.drawscope.DrawScope

private object ChatBackdropDraw : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {}
}
