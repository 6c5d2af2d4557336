/*
 * Supplies the shared look of the Compose screens: brand colors and text constants, light and dark
 * Material 3 color schemes, language-dependent typography, small reusable widgets (loading and
 * empty placeholders, error line, avatar, card, button, text field, segmented selector) and a
 * relative-time formatter. SeuTheme should wrap any screen using these widgets, because several
 * read MaterialTheme.colorScheme for surface, error and onSurface colors. Others use the brand
 * constants directly, so those parts keep the same colors in dark mode. Avatar reads
 * LocalFixtureImages, so a provider of that composition local can replace network images with
 * bundled bitmaps keyed by URL.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.time.OffsetDateTime

// ألوان الهوية البصرية
val Red = Color(0xFFC8182B)
/**
 * Navy is the default text color of the light scheme, the avatar fallback background and the
 * selected segment fill.
 */
val Navy = Color(0xFF14213D)
val Gold = Color(0xFFD4A82B)
/**
 * Bg is used only as the light scheme's background; the dark scheme sets its own.
 */
val Bg = Color(0xFFF3F5FA)
val Orange = Color(0xFFF58A1F) // لون إطار الحقل عند التركيز

// ثوابت نصية مشتركة بين الشاشات
const val FULL_NAME = "Saxony University Egypt"
const val FOOT = "تم تصميم التطبيق بواسطة Sample Dev"

/**
 * Containers are the brand colors at low alpha so tinted areas stay pale, and onBackground and
 * onSurface are Navy, so default text in light mode is navy rather than black.
 */
private val Light = lightColorScheme(
    primary = Red, primaryContainer = Red.copy(alpha = .09f),
    secondary = Navy, secondaryContainer = Navy.copy(alpha = .08f),
    tertiary = Gold,
    background = Bg, onBackground = Navy,
    surface = Color.White, onSurface = Navy,
    surfaceVariant = Color(0xFFE8ECF4),
)
/**
 * Only the primary, secondary, tertiary, background and surface colors are overridden here; the
 * on-colors keep the Material dark defaults.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFFFF6B7A), secondary = Color(0xFF9DB4FF), tertiary = Gold,
    background = Color(0xFF0F1424), surface = Color(0xFF151B30),
)

/** عائلة خطوط Plex. */
val PlexFamily = FontFamily(
    Font(R.font.plex_400), Font(R.font.plex_500, FontWeight.Medium),
    Font(R.font.plex_600, FontWeight.SemiBold), Font(R.font.plex_700, FontWeight.Bold),
    Font(R.font.plex_700, FontWeight.ExtraBold),
)

/** صور محلية حسب الرابط، تُقدَّم في Avatar على التحميل من الشبكة. */
val LocalFixtureImages = staticCompositionLocalOf<Map<String, ImageBitmap>> { emptyMap() }

/**
 * Picks the dark scheme when the system is in dark mode and the light one otherwise. The font
 * families and typography are rebuilt on every recomposition from the current AppLang value.
 */
@Composable
fun SeuTheme(content: @Composable () -> Unit) {
    // الخط حسب لغة الواجهة: Cairo للعربية، وPlex لغيرها.
    val cairo = FontFamily(
        Font(R.font.cairo_400), Font(R.font.cairo_700, FontWeight.Bold),
    )
    val plex = FontFamily(
        Font(R.font.plex_400), Font(R.font.plex_500, FontWeight.Medium),
        Font(R.font.plex_600, FontWeight.SemiBold), Font(R.font.plex_700, FontWeight.Bold),
    )
    val inter = FontFamily(
        Font(R.font.inter_400), Font(R.font.inter_500, FontWeight.Medium),
        Font(R.font.inter_600, FontWeight.SemiBold), Font(R.font.inter_700, FontWeight.Bold),
    )
    // Any value other than "ar", including an empty or unknown code, falls through to Plex.
    val family = when (AppLang.current) { "ar" -> cairo; else -> plex }
    // نُصغّر الأحجام الافتراضية.
    val base = Typography()
    // Only the styles listed here get the chosen family; display, headline and titleSmall keep the
    // Typography() defaults. Body sizes drop to 14, 13 and 11 sp, and titleLarge becomes 21 sp
    // bold.
    val typo = Typography(
        bodyLarge = base.bodyLarge.copy(fontFamily = family, fontSize = 14.sp),
        bodyMedium = base.bodyMedium.copy(fontFamily = family, fontSize = 13.sp),
        bodySmall = base.bodySmall.copy(fontFamily = family, fontSize = 11.sp),
        titleLarge = base.titleLarge.copy(fontFamily = family, fontSize = 21.sp, fontWeight = FontWeight.Bold),
        titleMedium = base.titleMedium.copy(fontFamily = family),
        labelLarge = base.labelLarge.copy(fontFamily = family),
        labelMedium = base.labelMedium.copy(fontFamily = family),
        labelSmall = base.labelSmall.copy(fontFamily = family),
    )
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) Dark else Light, typography = typo, content = content)
}

/* ---------- مكوّنات مشتركة ---------- */

@Composable fun Loading() {
    // Fills the width and centers the spinner with 32dp of padding, so it can sit inline in a list
    // or column.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Red)
    }
}

@Composable fun Empty(text: String) {
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        // The placeholder text uses onSurface at 60% opacity, so it follows the theme and reads as
        // secondary.
        Text(text, color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f))
    }
}

@Composable fun ErrorLine(msg: String) {
    // Blank or whitespace-only messages render nothing and take no space, so callers can always
    // pass their error string, even when it is empty.
    if (!msg.isBlank())
        Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(vertical = 4.dp))
}

/**
 * صورة عضو دائرية: صورة محلية إن وُجدت، وإلا من الرابط،
 * وإلا أول حرف من الاسم على خلفية Navy.
 */
@Composable fun Avatar(url: String?, name: String, size: Int = 40) {
    // The fixture lookup runs first, so a provided bitmap wins even when the URL could be loaded
    // from the network.
    val fixture = LocalFixtureImages.current[url]
    when {
        fixture != null -> Image(
            bitmap = fixture,
            contentDescription = name,
            modifier = Modifier.size(size.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // A null, empty or whitespace-only URL skips network loading and drops to the
        // initial-letter fallback.
        !url.isNullOrBlank() -> AsyncImage(
            model = url,
            contentDescription = name,
            modifier = Modifier.size(size.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        else -> Box(
            modifier = Modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(Navy),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first character after trimming, with a question mark when the name is
            // blank. For example, "  ab" shows "a". Font size is size/2.4, so the default 40 gives
            // about 16.7 sp.
            Text(
                name.trim().take(1).ifBlank { "؟" },
                color = Color.White,
                fontSize = (size / 2.4).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** بطاقة بلون السطح وحواف مستديرة. */
@Composable fun SectionCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The fill-width and the 12dp/6dp outer padding are chained after the caller's modifier, so
    // they always apply in addition to whatever the caller passes.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        // إطار خفيف شبه شفاف يُبرز حدود البطاقة.
        border = BorderStroke(.5.dp, Color(0x14000000)),
    ) {
        // Content runs in ColumnScope inside 14dp of inner padding, stacked from the top and
        // aligned to the start edge.
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { content() }
    }
}

/** زر أساسي بلون العلامة وحواف مستديرة. */
@Composable fun PrimaryButton(text: String, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The full width and fixed 50dp height come after the caller's modifier, so the button always
    // spans its parent at that height.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Red,
            disabledContainerColor = Red.copy(alpha = .55f),
            // يبقى النص أبيض عند التعطيل.
            disabledContentColor = Color.White,
        ),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

/** حقل إدخال موحّد: حواف مستديرة، وتسمية داخل الإطار أو فوقه. */
@Composable fun Field(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    tag: String = "",
    password: Boolean = false,
    insideLabel: Boolean = true,
    leading: ImageVector? = null,
    keyboard: KeyboardOptions = KeyboardOptions.Default,
    single: Boolean = true,
) {
    // Controls whether a password is shown in clear text. It is remembered per field instance and
    // starts hidden.
    var show by remember { mutableStateOf(false) }
    Column(modifier) {
        // تسمية فوق الحقل عند عدم وضعها داخله.
        if (!insideLabel) Text(
            label,
            color = Navy.copy(alpha = .7f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(
                start = 2.dp,
                top = 6.dp,
            ),
        )
        // The label appears either inside the outline (insideLabel) or as the bold text above it,
        // never both.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            label = if (insideLabel) ({ Text(label) }) else null,
            singleLine = single,
            // الحد الأدنى للارتفاع 56dp.
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(vertical = 4.dp)
                .let {
                    // A test tag is attached only when a non-empty tag is given, so untagged
                    // fields add nothing to the modifier chain.
                    if (tag.isNotEmpty()) it.testTag(tag) else it
                },
            leadingIcon = leading?.let { { Icon(it, null, Modifier.size(24.dp), tint = Color(0xFF6B7488)) } },
            trailingIcon = if (password) ({
                // Tapping flips show, which swaps the eye icon and switches the visual
                // transformation: input is masked only while password is true and show is false.
                IconButton(onClick = {
                    show = !show
                }) { Icon(if (show) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null) }
            }) else null,
            visualTransformation = if (password && !show) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = keyboard,
            textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedBorderColor = Color(0xFFE0E5F0),
                focusedBorderColor = Orange,
                unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                focusedContainerColor = MaterialTheme.colorScheme.surface,
            ),
        )
    }
}

/**
 * مفتاح اختيار مقسّم (Segmented control) بزوايا مستديرة:
 * أزرار متساوية العرض، والمختار منها بلون Navy.
 */
@Composable fun Segmented(
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clipped, surface-colored row with 4dp padding forms the track; the selected segment sits
    // inside it with slightly smaller 11dp corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(4.dp),
    ) {
        // Each pair is key to label. The key is compared with selected and passed to onSelect. If
        // no key matches, nothing is highlighted; if keys repeat, every matching segment is
        // highlighted.
        options.forEach { (k, label) ->
            val isSel = k == selected
            // weight(1f) gives every option an equal share of the row width, whatever its label
            // length.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(11.dp))
                    .background(if (isSel) Navy else Color.Transparent)
                    .clickable { onSelect(k) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The selected label is bold white on Navy; the others are normal weight in Navy
                // at 70% opacity.
                Text(
                    label,
                    fontSize = 13.sp,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                    color = if (isSel) Color.White else Navy.copy(alpha = .7f),
                )
            }
        }
    }
}

/** "منذ X" تنسيق وقت نسبي عربي من طابع ISO. */
fun timeAgo(iso: String): String = try {
    // The string must carry a zone offset; parsing fails otherwise, and the catch returns an empty
    // string.
    val ms = OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    // Whole minutes are taken by integer division. A timestamp in the future gives a negative
    // value, which falls into the "now" branch.
    val m = (System.currentTimeMillis() - ms) / 60000
    // Branches check from the smallest unit up. For example, 90 minutes gives 90/60 = 1 hour, and
    // 3000 minutes gives 3000/1440 = 2 days.
    when { m < 1 -> "الآن"; m < 60 -> "منذ $m د"; m < 1440 -> "منذ ${m / 60} س"; else -> "منذ ${m / 1440} يوم" }
} catch (e: Exception) {
    ""
}

/** شعار الجامعة من drawable/logo بإطار دائري. */
@Composable fun BrandLogo(size: Int = 40) {
    // Draws the bundled logo drawable clipped to a circle; size is in dp.
    Image(
        painter = painterResource(R.drawable.logo),
        contentDescription = "شعار الجامعة",
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape),
    )
}

/** The university's name as a bold navy title; a null modifier or align leaves the defaults. */
@Composable fun BrandTitle(brand: String, modifier: Modifier? = null, size: Float = 18f, align: TextAlign? = null) {
    Text(brand, modifier ?: Modifier, color = Navy, fontSize = size.sp, fontWeight = FontWeight.Bold, textAlign = align)
}
