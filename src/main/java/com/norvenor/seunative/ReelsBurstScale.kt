/*
 * Scales a graphics layer equally on both axes by the burst scale state, read when the layer block
 * runs.
 */
package com.norvenor.seunative

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ReelsBurstScale(private val burstScale: State<Float>) : (GraphicsLayerScope) -> Unit {
    override operator fun invoke(layer: GraphicsLayerScope) { layer.scaleX = burstScale.value; layer.scaleY = burstScale.value }
}
