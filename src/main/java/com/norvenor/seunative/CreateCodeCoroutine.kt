/*
 * Suspending step that runs CreateItemCodeCall through io and stores the result in code after
 * trimming whitespace and then quotes. Any exception instead sets err to a fixed message and
 * leaves code unchanged.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CreateCodeCoroutine(private val itemId: MutableState<String>,
	private val code: MutableState<String>,
	private val err: MutableState<String>) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		try {
			val o = io(CreateItemCodeCall(itemId))
			// Strip whitespace and surrounding quotes from the RPC result
			code.value = o.trim().trim('"')
		} catch (e: Exception) {
			err.value = "تعذر إنشاء الكود"
		}
	}
}
