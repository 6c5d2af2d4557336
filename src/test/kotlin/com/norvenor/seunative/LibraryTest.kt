/*
 * The library (tab 3): browse and search, the filter chips, an item's page with related items,
 * download, access codes and share; the staff upload form with its one-use access code; then the
 * rules these rest on: the query libraryQuery builds, the redeem limits and who may upload.
 */
package com.norvenor.seunative

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Files "on the device" for the picker: name, type and size come from the uri. */
class PickedFiles : ContentProvider() {
    /**
     * Returning true lets the provider come up when Robolectric registers it.
     */
    override fun onCreate() = true
    /**
     * The type comes from the uri's mime parameter, so each test picks the type the app sees.
     */
    override fun getType(uri: Uri) = uri.getQueryParameter("mime")
    /**
     * Returns one row, whatever columns or selection are asked for. The name is the last path
     * segment and the size comes from the size parameter; !! fails if that parameter is missing.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .apply { addRow(arrayOf(uri.lastPathSegment, uri.getQueryParameter("size")!!.toLong())) }
    /**
     * Nothing is written through this provider: insert returns null, and delete and update report
     * zero rows.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@Config(qualifiers = "h2000dp")  // tall enough that the whole list and the item page are composed
class LibraryTest : AppTest() {
    /**
     * "%PDF-1.4 lecture" is 16 ASCII bytes, stored as a PDF and later compared with what storage
     * holds.
     */
    private val pdf = "%PDF-1.4 lecture".toByteArray()
    /**
     * A getter, so each use fetches the Application object.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Extra columns come as pairs, and insert's row is returned so that tests can read its id.
     */
    private fun item(title: String, vararg kv: Pair<String, Any>): JSONObject =
        server.db.insert("library_items", JSONObject().put("title", title).apply { kv.forEach { put(it.first, it.second) } })

    /**
     * Opens the library tab and waits until the loading text is gone.
     */
    private fun openLibrary() { launch(); click("المكتبة"); compose.waitUntil(8_000) { !shown("جارٍ التحميل") } }
    private fun gone(t: String) = compose.waitUntil(8_000) { !shown(t) }
    /**
     * The library tab's label stands for the bars, and its absence means that the item page has
     * hidden them.
     */
    private fun barsShown() = compose.onAllNodesWithText("المكتبة").fetchSemanticsNodes().isNotEmpty()

    /** Opens a chip's (or drop card's) menu and picks [value] in it. */
    private fun choose(label: String, value: String) {
        // The options come with the form's lookup; a menu opened before it is opened again.
        for (i in 1..4) { click(compose.onAllNodesWithText(label)[0]); if (runCatching { waitText(value, 4_000) }.isSuccess) break }
        // onLast picks the menu's copy when the same text also shows behind it. With
        // choose("الكل", "الكل"), the first node opens the chip and the last node is the option.
        click(compose.onAllNodesWithText(value).onLast())
    }

    /** The next activity the app started (a link opened, a share sheet). */
    private fun started(): Intent {
        var i: Intent? = null
        compose.waitUntil(8_000) {
            // Drains the started activities, skips file-picking GET_CONTENT requests and keeps the
            // first other one, or null while there is none yet.
            i = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action != Intent.ACTION_GET_CONTENT }
            i != null
        }
        return i!!
    }

    /** Picks a file through the pick box, which shows [box]: its prompt, or the file picked before. */
    private fun pickDoc(name: String, mime: String, bytes: ByteArray, size: Long = bytes.size.toLong(), box: String = "اختر ملف PDF أو فيديو") {
        // Registers PickedFiles under the authority "picked" so that the uri below resolves to it.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        val uri = Uri.parse("content://picked/$name?mime=$mime&size=$size")
        // These are the bytes the app reads when it opens the uri, whatever size the uri reports.
        shadowOf(ctx.contentResolver).registerInputStream(uri, bytes.inputStream())
        click(box)
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        // peek reads the pending picker request without taking it off the queue.
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        // Answers that request with the uri, as if the user had picked the file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    private fun uploadForm() {
        // The form is open once the field tagged with the title label is present.
        click("رفع ملف للمكتبة"); waitTag("عنوان الملف")
    }

    // ---- browsing, downloads and access codes ----

    @Test fun browsesAndSearchesByLecturerOrSubjectAndShowsTheEmptyState() {
        signedIn("sara@seu.test")
        item("Week 1", "lecturer" to "Hany", "subject" to "Anatomy")
        item("Week 2", "lecturer" to "Mona", "subject" to "Physics")
        openLibrary()
        waitText("Week 1"); waitText("Week 2")
        // "hany" finds the lecturer Hany despite the case difference; "physics" below finds the
        // subject Physics.
        type("lib_search", "hany")
        gone("Week 2"); assertTrue(shown("Week 1"))
        clear("lib_search"); type("lib_search", "physics")
        gone("Week 1"); assertTrue(shown("Week 2"))
        clear("lib_search"); type("lib_search", "zzz")
        // A search with no match shows the empty text.
        waitText("لا توجد ملفات")
    }

    @Test fun filtersByCollegeYearTermAndSubjectAndResets() {
        signedIn("sara@seu.test")
        item("Anat", "college" to "Medicine", "academic_year" to "Year 1", "semester" to "Term 1", "subject" to "Anatomy")
        item("Phys", "college" to "Engineering", "academic_year" to "Year 2", "semester" to "Term 2", "subject" to "Physics")
        item("Bio", "college" to "Medicine", "academic_year" to "Year 2", "semester" to "Term 1", "subject" to "Biology")
        openLibrary(); waitText("Phys")
        // The college filter Medicine leaves Anat and Bio; adding Year 2 then leaves only Bio.
        choose("الكلية", "Medicine"); gone("Phys"); assertTrue(shown("Anat") && shown("Bio"))
        choose("سنة", "Year 2"); gone("Anat"); assertTrue(shown("Bio"))
        // "الكل" clears the filters, so every item returns.
        choose("الكل", "الكل"); waitText("Phys"); waitText("Anat")
        choose("مادة", "Physics"); gone("Bio"); assertTrue(shown("Phys"))
        // Adding Term 2 keeps Phys, which matches both filters.
        choose("فصل", "Term 2"); assertTrue(shown("Phys"))
        choose("الكل", "الكل"); waitText("Bio")
    }

    @Test fun opensAnItemWithItsRelatedItemsAndBackBringsTheBarsBack() {
        signedIn("sara@seu.test")
        item("Week 1", "lecturer" to "Hany", "subject" to "Anatomy")
        item("Week 2", "lecturer" to "Hany", "subject" to "Anatomy", "allow_download" to true)
        item("Atlas", "lecturer" to "Mona", "subject" to "Anatomy", "allow_download" to true)
        openLibrary()
        click("مُشاهَدة")
        // The item page lists more by the same lecturer and more in the same subject.
        waitText("المزيد من د. Hany"); waitText("المزيد في مادة Anatomy")
        assertTrue(shown("Week 2") && shown("Atlas") && shown("فتح الملف"))
        assertFalse(barsShown())
        // Opening a related item replaces the page. The Hany section goes because Atlas is Mona's.
        click("Atlas"); gone("المزيد من د. Hany")
        back()
        // Back returns to the list, with the code panel and the bars shown again.
        waitText("لديك كود وصول؟"); assertTrue(barsShown())
    }

    @Test fun downloadsAFileThatAllowsItAndOffersNoDownloadOtherwise() {
        signedIn("sara@seu.test")
        server.storage.put("library", "u/notes.pdf", pdf, "application/pdf")
        item("Notes", "file_path" to "u/notes.pdf", "allow_download" to true)
        // Closed has a file but no allow_download, so only Notes shows a download box.
        item("Closed", "file_path" to "u/closed.pdf")
        openLibrary(); waitText("Closed")
        click(compose.onNodeWithContentDescription("تحميل"))  // one download box: Closed has none
        val url = started().data.toString()
        // The download opens a signed URL for the library object, with download= at the end.
        assertTrue(url.contains("/object/sign/library/u/notes.pdf") && url.endsWith("download="))
        click("مُشاهَدة"); waitText("فتح الملف")
        // The opened page offers opening the file but no "تحميل".
        assertFalse(shown("تحميل"))
    }

    @Test fun redeemsAnAccessCodeThatOpensALockedItemAndAWrongCodeGetsItsMessage() {
        signedIn("sara@seu.test")
        val x = item("Secret Exam", "visibility" to "code")
        // A single-use, active code tied to the item: max_uses 1 with uses_count 0.
        server.db.insert("access_codes", JSONObject().put("code", "ABCD2345").put("kind", "item")
            .put("item_id", x.getString("id")).put("max_uses", 1).put("uses_count", 0).put("active", true))
        openLibrary()
        waitText("Secret Exam")  // listed in the code panel only
        // The locked item is listed but has no view button until it is unlocked.
        assertFalse(shown("مُشاهَدة"))
        type("lib_code", "WRONG"); click("تفعيل")
        waitText("الكود غير صحيح أو منتهي أو مستخدم")
        // The lower-case code is accepted, so codes are matched regardless of case.
        clear("lib_code"); type("lib_code", "abcd2345"); click("تفعيل")
        waitText("تم فتح المادة")
        // After redeeming, the item opens and its page marks it as locked by a code.
        click("مُشاهَدة"); waitText("فتح الملف"); waitText("مقفول بكود")
    }

    @Test fun sharesAnItemsTitle() {
        signedIn("sara@seu.test")
        item("Week 1", "lecturer" to "Hany")
        openLibrary()
        click("مُشاهَدة"); click("مشاركة")
        // The share goes out as a chooser whose EXTRA_INTENT holds the send intent; the text sent
        // is the title.
        val sent = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Week 1", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    // ---- the upload form ----

    @Test fun theOwnerUploadsAPdfThatAppearsInTheLibrary() {
        // The owner role may upload.
        val uid = signedIn("owner@seu.test") { put("role", "owner") }
        item("Old", "college" to "Medicine", "subject" to "Anatomy")
        openLibrary(); uploadForm()
        type("عنوان الملف", "Heart"); type("اسم المحاضر", "Hany")
        // Each drop card is found by its label, including the trailing colon.
        choose("الكلية:", "Medicine"); choose("الفرقة:", "Year 1"); choose("الفصل:", "Term 2"); choose("المادة:", "Anatomy")
        pickDoc("heart.pdf", "application/pdf", pdf)
        click("رفع الملف")
        // Two rows in all: Old and the upload.
        compose.waitUntil(8_000) { server.db.rows("library_items").size == 2 }
        // The form closes onto the reloaded list, where the new title appears.
        waitText("لديك كود وصول؟"); waitText("Heart")  // the form closed onto the reloaded list
        val row = server.db.rows("library_items").single { it.optString("title") == "Heart" }
        assertEquals(listOf("Hany", "Medicine", "Year 1", "Term 2", "Anatomy", "students", uid),
            listOf("lecturer", "college", "academic_year", "semester", "subject", "visibility", "uploader").map { row.optString(it) })
        // file_path is <uid>/…-heart.pdf, and storage must hold the picked bytes under it.
        assertTrue(row.getString("file_path").startsWith("$uid/") && row.getString("file_path").endsWith("-heart.pdf"))
        assertArrayEquals(pdf, server.storage.bytes("library", row.getString("file_path")))
    }

    @Test fun anUploadForCodeAccessShowsItsOneUseCodeThatOpensTheFileForAStudent() {
        signedIn("owner@seu.test") { put("role", "owner") }
        openLibrary(); uploadForm()
        type("عنوان الملف", "Paid Notes"); type("اسم المحاضر", "Hany")
        // "مدفوع" makes the item need an access code, so the upload also writes one code.
        click("مدفوع")
        pickDoc("paid.pdf", "application/pdf", pdf)
        click("رفع الملف")
        compose.waitUntil(8_000) { server.db.rows("access_codes").isNotEmpty() }
        val code = server.db.rows("access_codes").single().getString("code")
        // The new code is shown to the uploader.
        waitText(code)
        Sb.signOut()
        // A student then signs in and redeems the code that was shown.
        signedIn("sara@seu.test")
        openLibrary()
        type("lib_code", code); click("تفعيل")
        waitText("تم فتح المادة")
        click("مُشاهَدة"); click("فتح الملف")
        // Opening the unlocked file starts an activity on a signed library URL.
        assertTrue(started().data.toString().contains("/object/sign/library/"))
    }

    @Test fun aMissingTitleOrFileATooLargeFileOrAWrongTypeGetsItsMessage() {
        signedIn("owner@seu.test") { put("role", "owner") }
        openLibrary(); uploadForm()
        type("عنوان الملف", "Big"); type("اسم المحاضر", "Hany")
        // Title and lecturer are filled, but no file is picked yet.
        click("رفع الملف"); waitText("العنوان واسم المحاضر والملف مطلوبة")  // no file
        // The provider reports 60 × 1024 × 1024 = 62,914,560 bytes, which is over the 50 MB limit,
        // while the bytes actually read are only 16.
        pickDoc("big.pdf", "application/pdf", pdf, size = 60L * 1024 * 1024)
        click("رفع الملف"); waitText("الحد الأقصى للملف 50MB")
        // The pick box now shows big.pdf, the file picked before, and text/plain is refused.
        pickDoc("notes.txt", "text/plain", pdf, box = "big.pdf")
        click("رفع الملف"); waitText("نوع الملف غير مسموح")
        // With a file but no title, the required-fields message returns.
        clear("عنوان الملف"); click("رفع الملف"); waitText("العنوان واسم المحاضر والملف مطلوبة")
        assertTrue(server.db.rows("library_items").isEmpty())
    }

    @Test fun aStudentSeesNoUploadButton() {
        signedIn("sara@seu.test")
        openLibrary(); waitText("لديك كود وصول؟")
        // A student gets no upload button.
        assertFalse(shown("رفع ملف للمكتبة"))
    }

    // ---- the rules ----

    @Test fun theQueryCleansTheSearchTextAndFiltersTheSubjectColumn() {
        // PostgREST's or=(...) filter uses commas and parentheses. These and the star do not
        // survive, so " a,(b)* " becomes a%20b in every ilike. year filters academic_year, and
        // LibFilters' type filters the subject column.
        assertEquals("select=*&order=created_at.desc&limit=100" +
            "&or=(title.ilike.*a%20b*,lecturer.ilike.*a%20b*,subject.ilike.*a%20b*,department.ilike.*a%20b*,college.ilike.*a%20b*)" +
            "&academic_year=ilike.*Year%201*&subject=ilike.*Physics*",
            libraryQuery(" a,(b)* ", LibFilters(year = "Year 1", type = "Physics")))
    }

    @Test fun aUsedCodeIsRefusedAndRepeatedFailuresWaitAnHour() {
        signedIn("sara@seu.test")
        // The code has already reached max_uses.
        server.db.insert("access_codes", JSONObject().put("code", "USED1234").put("kind", "item")
            .put("max_uses", 1).put("uses_count", 1).put("active", true))
        openLibrary()
        type("lib_code", "USED1234")
        // Each tap must add one redeem_failures row: when n is 0 the test waits for 1, and so on
        // up to 5.
        repeat(5) { n -> click("تفعيل"); compose.waitUntil(8_000) { server.db.rows("redeem_failures").size == n + 1 } }
        // The fifth refusal may still be on its way back to the screen (a tap meanwhile is ignored): tap again then.
        for (i in 1..3) { click("تفعيل"); if (runCatching { waitText("محاولات كثيرة، حاول بعد ساعة", 4_000) }.isSuccess) break }
        // The wait message must end up on screen.
        waitText("محاولات كثيرة، حاول بعد ساعة")
    }

    @Test fun anAdminUploadsOnlyWithTheUploadPermission() {
        val uid = signedIn("admin@seu.test") { put("role", "admin") }
        openLibrary(); waitText("لديك كود وصول؟")
        // The admin role alone shows no upload button.
        assertFalse(shown("رفع ملف للمكتبة"))
        server.db.insert("admin_permissions", JSONObject().put("user_id", uid).put("can_upload", true))
        // A can_upload permission row makes the button appear once the library is reopened.
        openLibrary(); waitText("رفع ملف للمكتبة")
    }
}
