package com.norvenor.seunative

import android.graphics.Bitmap

/** صورة بصيغة base64 مع صورة مصغّرة للعرض. */
class AiImg(val b64: String, val thumb: Bitmap)
