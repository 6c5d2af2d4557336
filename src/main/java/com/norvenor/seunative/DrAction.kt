/*
 * Private data class holding a label, a prompt and an Int art value.
 */
package com.norvenor.seunative

private data class DrAction(val label: String, val prompt: String, val art: Int)
