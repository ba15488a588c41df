/*
 * Runs one biometric authentication and reports the outcome to DXFrameController under a callback
 * id taken from the launching intent, then finishes. The prompt uses the main-thread executor, and
 * each callback posts its work to the main looper, so the failure counter and the result handling
 * run in order on one thread. A single failed scan only increments the counter. An error or a
 * success reports once and closes the activity. The counter separates a lockout that happens after
 * failed scans here from a lockout that was already in effect.
 */
package com.lanrilix.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanrilix.dxplatform.DXFrameController;

import java.util.concurrent.Executor;

public class BiometricPromptAct extends FragmentActivity {
    /**
     * Stays -1 when the intent has no "callbackID" extra; only positive ids get a report, but the
     * activity finishes either way.
     */
    int callbackID = -1;
    int nFailedCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackID = getIntent().getIntExtra("callbackID", -1);

        Executor executor = ContextCompat.getMainExecutor(this);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode,
                                              @NonNull final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackID > 0) {
                            String strError = "";
                            if (BiometricPrompt.ERROR_USER_CANCELED == errorCode ||
                                    BiometricPrompt.ERROR_NEGATIVE_BUTTON == errorCode) {
                                strError = "usercancel"; //사용자가 인증대화상자 취소한경우호출(Using biometrics is canceled)
                            } else if (BiometricPrompt.ERROR_LOCKOUT == errorCode) {
                                // If two scans failed before ERROR_LOCKOUT, nFailedCnt is 2 and
                                // the string stays empty; "lockout" is sent only when no scan
                                // failed in this session. Error codes other than cancel and
                                // lockout also send an empty string.
                                if (nFailedCnt == 0) {
                                    strError = "lockout"; //사용자시도차단(Lockout due to failure)
                                }
                            }
                            // Every error reports false, even with an empty reason, so the caller
                            // always gets one result per prompt.
                            DXFrameController.GetInstance().CallBiometricResult(callbackID, false, strError);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackID > 0) {
                            DXFrameController.GetInstance().CallBiometricResult(callbackID, true, "");
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Increments on the main thread, in post order, so a later error runnable
                        // sees every failure counted before it.
                        nFailedCnt++;
                    }
                });
            }
        });

        // Resets the counter just before authenticate, so only failures from this prompt count.
        nFailedCnt = 0;
        // Negative button text is required when device-credential fallback is not allowed, or
        // build() throws; tapping it arrives as ERROR_NEGATIVE_BUTTON and is reported as
        // "usercancel".
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Login with Biometric")
                .setNegativeButtonText("Cancel")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }
}
