/*
 * The auth screen and the helpers its pieces call. AuthScreen holds the shared state (mode: login,
 * register, forgot, reset or otp; the form fields; err, info, busy; the pending profile; the code's
 * state, shake and resend countdown) and lays out each mode from the small pieces (SignInClick,
 * SignUpSubmitClick, RecoverySendCodeClick, Otp*, Resend/RecoverCodeAction …). authScreenRun is the one
 * runner every auth action goes through; submitCode checks an e-mail code (sign-up or password
 * reset); normPhone checks and normalises an Egyptian mobile number.
 */
package com.norvenor.seunative

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Runs one auth action: ignored while another is busy; otherwise clears err and info, sets busy,
 * runs [block] in [scope] and shows its failure in [error] (an ApiError's own message, anything else
 * as a connection failure). busy is cleared however the block ends.
 */
fun authScreenRun(
    scope: CoroutineScope,
    error: MutableState<String>,
    info: MutableState<String>,
    busy: MutableState<Boolean>,
    block: suspend () -> Unit,
) {
    if (busy.value) return
    error.value = ""
    info.value = ""
    busy.value = true
    scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiError) {
            error.value = friendly(e)
        } catch (e: Exception) {
            error.value = "تعذر الاتصال بالخادم"
        } finally {
            busy.value = false
        }
    }
}

/**
 * Checks the e-mail code through [authScreenRun]. [full], when given, is the code just completed in
 * the code field and replaces [code] first. Mode "reset": the new password (8 characters at least,
 * as for sign-up) must equal its confirmation; then the recovery code is verified, the password set
 * and a toast shown. Any other mode ("otp"): the sign-up code is verified and the pending profile,
 * if any, saved. Then onDone. A failure shows in err, marks the code ("error" in otpState) and
 * shakes it.
 */
fun submitCode(
    scope: CoroutineScope,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    err: MutableState<String>,
    info: MutableState<String>,
    onDone: () -> Unit,
    mode: MutableState<String>,
    email: MutableState<String>,
    otpState: MutableState<String>,
    shakeKey: MutableIntState,
    authCtx: Context,
    pending: MutableState<JSONObject?>,
    pw: MutableState<String>,
    pw2: MutableState<String>,
    full: String? = null,
) {
    if (full != null) code.value = full
    authScreenRun(scope, err, info, busy) {
        try {
            if (code.value.isBlank()) throw ApiError("اكتب الرمز")
            if (mode.value == "reset") {
                // Checked before the code is used, so a rejected password leaves the code valid.
                if (pw.value.length < 8) throw ApiError("كلمة المرور 8 أحرف على الأقل")
                if (pw.value != pw2.value) throw ApiError("كلمتا المرور غير متطابقتين")
                io(SubmitRecoveryOtpAction(email, code))
                io(SetPasswordAction(pw))
                // Posted to the main thread, whichever thread this coroutine resumed on.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(authCtx, tr("تم تغيير كلمة المرور"), Toast.LENGTH_SHORT).show()
                }
            } else {
                io(SubmitSignupOtpAction(email, code))
                pending.value?.let { io(SignUpInsertProfile(it)); pending.value = null }
            }
            otpState.value = "ok"
            onDone()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            otpState.value = "error"
            shakeKey.intValue++
            throw e
        }
    }
}

/**
 * An Egyptian mobile number in its 11-digit form (01 then 0, 1, 2 or 5, then 8 digits), or null.
 * Spaces and dashes are ignored, Arabic-Indic digits read as digits, and a +20, 0020 or 20 country
 * prefix is accepted: "+20 100-123-4567" gives "01001234567".
 */
fun normPhone(raw: String): String? {
    var d = raw.map { c ->
        when (c) {
            in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
            in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
            else -> c
        }
    }.joinToString("").filter { !it.isWhitespace() && it != '-' }
    val rest = when {
        d.startsWith("+20") -> d.removePrefix("+20")
        d.startsWith("0020") -> d.removePrefix("0020")
        d.startsWith("20") && d.length == 12 -> d.removePrefix("20")
        else -> null
    }
    if (rest != null) d = if (rest.startsWith("0")) rest else "0$rest"
    return d.takeIf { Regex("^01[0125][0-9]{8}$").matches(it) }
}

/** The sign-in, sign-up, e-mail code and password reset screen; [onLoggedIn] runs once signed in. */
@Composable
fun AuthScreen(onLoggedIn: () -> Unit) {
    val mode = remember { mutableStateOf("login") }  // login | register | forgot | reset | otp
    val email = remember { mutableStateOf("") }
    val pw = remember { mutableStateOf("") }
    val pw2 = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val resendIn = remember { mutableIntStateOf(0) }
    val err = remember { mutableStateOf("") }
    val info = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // The sign-up profile waiting for the e-mail code; saved by submitCode once the code is right.
    val pending = remember { mutableStateOf<JSONObject?>(null) }
    val fn = remember { mutableStateOf("") }
    val un = remember { mutableStateOf("") }
    val col = remember { mutableStateOf("") }
    val maj = remember { mutableStateOf("") }
    val ph = remember { mutableStateOf("") }
    val age = remember { mutableStateOf("") }
    val otpState = remember { mutableStateOf("") }  // "" | error | ok
    val shakeKey = remember { mutableIntStateOf(0) }
    val shakeX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val authCtx = LocalContext.current

    // One second a step down to 0; the resend action is offered at 0.
    LaunchedEffect(resendIn.intValue) {
        if (resendIn.intValue > 0) { delay(1000); resendIn.intValue-- }
    }
    LaunchedEffect(shakeKey.intValue) {
        if (shakeKey.intValue > 0) {
            shakeX.snapTo(0f)
            shakeX.animateTo(0f, keyframes {
                durationMillis = 400
                -16f at 50; 16f at 120; -10f at 190; 10f at 260; -4f at 330
            })
        }
    }

    val emailKb = KeyboardOptions(keyboardType = KeyboardType.Email)
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        BrandLogo(72)
        Text(FULL_NAME, color = Navy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        when (mode.value) {
            "register" -> {
                AuthTitle("حساب جديد")
                Field(fn.value, SignUpFullNameChange(fn), "الاسم الكامل", tag = "auth_full_name")
                Field(un.value, SignUpUsernameChange(un), "اسم المستخدم", tag = "auth_username")
                Field(email.value, SignUpEmailChange(email), "البريد الإلكتروني", tag = "auth_email", keyboard = emailKb)
                Field(pw.value, SignUpPasswordChange(pw), "كلمة المرور", tag = "auth_password", password = true)
                Field(col.value, SignUpCollegeChange(col), "الكلية", tag = "auth_college")
                Field(maj.value, SignUpMajorChange(maj), "التخصص", tag = "auth_major")
                Field(ph.value, SignUpPhoneChange(ph), "رقم الموبايل", tag = "auth_phone",
                    keyboard = KeyboardOptions(keyboardType = KeyboardType.Phone))
                Field(age.value, SignUpAgeChange(age), "العمر", tag = "auth_age",
                    keyboard = KeyboardOptions(keyboardType = KeyboardType.Number))
                AuthMessages(err.value, info.value)
                PrimaryButton("إنشاء حساب", enabled = !busy.value, onClick = SignUpSubmitClick(
                    onLoggedIn, fn, un, col, maj, ph, pw, age, email, err, mode, pending, code, resendIn, scope, info, busy,
                ))
                AuthLink("رجوع لتسجيل الدخول", SignUpBackToLogin(mode, err))
            }
            "forgot" -> {
                AuthTitle("استعادة كلمة المرور")
                AuthHint("اكتب بريدك وسنرسل لك رمزًا لتعيين كلمة مرور جديدة")
                Field(email.value, RecoveryEmailChange(email), "البريد الإلكتروني", tag = "auth_email", keyboard = emailKb)
                AuthMessages(err.value, info.value)
                PrimaryButton("إرسال الرمز", enabled = !busy.value,
                    onClick = RecoverySendCodeClick(email, mode, pw, pw2, code, resendIn, scope, err, info, busy))
                AuthLink("رجوع لتسجيل الدخول", RecoveryBackToLogin(mode, err))
            }
            "reset" -> {
                AuthTitle("تعيين كلمة مرور جديدة")
                AuthHint(tr("أرسلنا رمزًا إلى") + " " + email.value.trim())
                AuthCodeField(code, otpState, shakeX, ResetCodeEnteredHandler(code, otpState), IgnoreOtpComplete)
                Field(pw.value, PasswordChangedHandler(pw), "كلمة المرور", tag = "auth_password", password = true)
                Field(pw2.value, PasswordConfirmChangedHandler(pw2), "تأكيد كلمة المرور", tag = "auth_password2", password = true)
                AuthMessages(err.value, info.value)
                PrimaryButton("تغيير كلمة المرور", enabled = !busy.value, onClick = ResetPasswordSubmit(
                    scope, code, busy, err, info, onLoggedIn, mode, email, otpState, shakeKey, authCtx, pending, pw, pw2,
                ))
                AuthResend(resendIn.intValue, busy.value, RecoverCodeAction(email, info, resendIn, scope, err, busy))
                AuthLink("رجوع لتسجيل الدخول", RecoveryBackToLogin(mode, err))
            }
            "otp" -> {
                AuthTitle("تأكيد البريد الإلكتروني")
                AuthHint(tr("أرسلنا رمزًا إلى") + " " + email.value.trim())
                AuthCodeField(code, otpState, shakeX, OtpEnteredHandler(code, otpState), OtpCompleteHandler(
                    scope, code, busy, err, info, onLoggedIn, mode, email, otpState, shakeKey, authCtx, pending, pw, pw2,
                ))
                AuthMessages(err.value, info.value)
                PrimaryButton("تأكيد", enabled = !busy.value, onClick = OtpCompleteAction(
                    scope, code, busy, err, info, onLoggedIn, mode, email, otpState, shakeKey, authCtx, pending, pw, pw2,
                ))
                AuthResend(resendIn.intValue, busy.value, ResendCodeAction(email, info, resendIn, scope, err, busy))
                AuthLink("تعديل بيانات التسجيل", RegisterResetAction(mode, code, err))
                AuthLink("رجوع لتسجيل الدخول", SignUpBackToLogin(mode, err))
            }
            else -> {
                AuthTitle("مرحبًا بك")
                Field(email.value, EmailChange(email), "البريد الإلكتروني", tag = "auth_email", keyboard = emailKb)
                Field(pw.value, PasswordChange(pw), "كلمة المرور", tag = "auth_password", password = true)
                AuthLink("نسيت كلمة المرور؟", ForgotClick(mode, err))
                AuthMessages(err.value, info.value)
                // PrimaryButton's look, with AuthButtonLabel's spinner while busy.
                Button(
                    onClick = SignInClick(onLoggedIn, email, pw, mode, code, resendIn, info, scope, err, busy),
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Red, disabledContainerColor = Red.copy(alpha = .55f), disabledContentColor = Color.White,
                    ),
                ) { AuthButtonLabel(busy)(this) }
                AuthLink("إنشاء حساب", AuthModeSwitchAction(mode, err))
            }
        }
    }
}

@Composable
private fun AuthTitle(text: String) {
    Text(text, color = Navy, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
}

@Composable
private fun AuthHint(text: String) {
    Text(text, color = Navy.copy(alpha = .7f), fontSize = 13.sp, textAlign = TextAlign.Center)
}

/** The error line, then the info line; each only when it has text. */
@Composable
private fun AuthMessages(err: String, info: String) {
    ErrorLine(err)
    if (info.isNotBlank()) Text(info, color = Navy, fontSize = 13.sp, modifier = Modifier.padding(vertical = 4.dp))
}

@Composable
private fun AuthLink(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, color = Navy, fontSize = 14.sp) }
}

/** The resend action: waiting "إعادة الإرسال بعد N ث" while counting down, then "إعادة إرسال الرمز". */
@Composable
private fun AuthResend(resendIn: Int, busy: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = resendIn == 0 && !busy) {
        Text(if (resendIn > 0) tr("إعادة الإرسال بعد") + " $resendIn " + tr("ث") else "إعادة إرسال الرمز", fontSize = 14.sp)
    }
}

/**
 * The code field ("الرمز"): digits only, at most 6. Every edit goes to [onEntered]; a sixth digit
 * also goes to [onComplete]. It shakes with shakeX and is outlined in red while otpState is "error".
 */
@Composable
private fun AuthCodeField(
    code: MutableState<String>,
    otpState: MutableState<String>,
    shakeX: Animatable<Float, AnimationVector1D>,
    onEntered: (String) -> Unit,
    onComplete: (String) -> Unit,
) {
    val marked = if (otpState.value == "error") Modifier.border(1.5.dp, Red, RoundedCornerShape(16.dp)) else Modifier
    Field(
        code.value,
        { v -> val d = v.filter(Char::isDigit).take(6); onEntered(d); if (d.length == 6) onComplete(d) },
        "الرمز",
        modifier = Modifier.offset(OtpShakeOffset(shakeX)).then(marked),
        tag = "auth_code",
        keyboard = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
