package com.norvenor.seunative

/** إجراءات ملف الجهة والأعداد المعروضة فيه (وسائط / ملفّات). */
class ContactActions(
    val mediaCount: Int,
    val docCount: Int,
    val blocked: Boolean,
    val onMedia: () -> Unit,
    val onDocs: () -> Unit,
    val onBlock: () -> Unit,
    val onReport: () -> Unit,
)
