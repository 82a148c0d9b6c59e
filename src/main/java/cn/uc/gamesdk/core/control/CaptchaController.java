/*
 * Fetches captcha images from the server and lets the captcha dialog be refreshed or cleared.
 * captchaWidget and captchaCallback are static state assigned by other code; every method here
 * reads or clears them. getCaptcha posts auth.captcha.getCaptcha with the user name and the
 * dialog's type, then turns the returned "img" string into a BitmapDrawable. refreshCaptcha either
 * fetches on a new thread and hands the image to the caller's callback, or delegates to the
 * dialog. clearCaptcha notifies the pending callback and drops both references.
 */
package cn.uc.gamesdk.core.control;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import cn.uc.gamesdk.core.view.widget.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.base64.Base64DecoderException;
import cn.uc.gamesdk.lib.util.codec.Md5Util;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public class CaptchaController {
    private static final String TAG = "CaptchaCtrl";

    /**
     * While this is null, getCaptcha returns null and refreshCaptcha does nothing.
     */
    public static CaptchaDialog captchaWidget = null;
    public static UniversalCallback<Object> captchaCallback = null;

    /**
     * Synchronized so concurrent refreshes send their captcha requests one at a time; the result
     * is null when there is no dialog, the request fails or decoding fails.
     */
    public static synchronized Drawable getCaptcha(String userName) {
        Drawable d = null;
        Logger.debug(TAG, "getCaptcha", "get Captcha");
        if (captchaWidget != null) {
            // The action type is the enum name in lower case, e.g. Login gives "login" and
            // SmsCodeLogin gives "smscodelogin"; sizeType is always null here.
            d = fetchCaptchaImage(userName, captchaWidget.getType().name().toLowerCase(), null);
        }
        return d;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static Drawable fetchCaptchaImage(String userName, String actionType, String sizeType) {
        JSONObject jSON = new JSONObject();
        try {
            jSON.put("userName", userName);
            jSON.put("actionType", actionType);
            // sizeType is optional and omitted from the request body when null or empty.
            if (StringUtils.isNotEmpty(sizeType)) {
                jSON.put("sizeType", sizeType);
            }
        } catch (Exception e) {
            // A failed put is only logged; the request still goes out with whatever fields were
            // set.
            Logger.error(TAG, "toJsonObject", "", e);
        }

        // Blocking network call; refreshCaptcha runs it on a worker thread through getCaptcha.
        ApiResponse response = ApiClient.request(null, "auth.captcha.getCaptcha", jSON.toString(), "core_4.0.6");
        Drawable d = null;
        if (response.isSuccess()) {
            JSONObject json = response.getJsonData();
            String imgStr = json.optString("img");
            try {
                // The decoded bytes are wrapped in a stream for the drawable; any decoding or
                // bitmap failure is reported and leaves d null.
                d = new BitmapDrawable(GlobalVars.context.getResources(), new ByteArrayInputStream(
                        Md5Util.decode(imgStr)));
            } catch (Base64DecoderException e) {
                Logger.reportError(TAG, "getCaptcha", "io", "Base64DecoderException", e, 63, "core_4.0.6");
            } catch (Exception e) {
                Logger.reportError(TAG, "getCaptcha", "io", "未知异常", e, 63, "core_4.0.6");
            }
        }
        return d;
    }

    public static void clearCaptcha() {
        if (captchaCallback != null) {
            // The pending callback gets -2 with no data, then both references are cleared, so
            // later getCaptcha and refreshCaptcha calls do nothing until they are set again.
            captchaCallback.callback(-2, null);
            captchaCallback = null;
            captchaWidget = null;
        }
    }

    public static void refreshCaptcha(final String userName, final UniversalCallback<Drawable> callback) {
        Logger.debug(TAG, "refreshCaptcha", "refresh captcha");
        if (captchaWidget != null) {
            // When the dialog reports it is refreshing, the image is fetched here in the
            // background; otherwise the dialog is told to refresh itself.
            if (captchaWidget.isRefreshing()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Drawable d = getCaptcha(userName);
                        // Reads the shared field once, so the null check and getType use the same
                        // reference even if clearCaptcha clears the field meanwhile.
                        CaptchaDialog widget = captchaWidget;
                        if (d != null && widget != null) {
                            CaptchaType type = widget.getType();
                            switch (type) {
                                case Reg:
                                    Logger.stat("reg_captcha_refresh_success", "", "");
                                    break;
                                case Login:
                                    Logger.stat("login_captcha_refresh_success", "", "");
                                    break;
                                case SmsCodeLogin:
                                    Logger.stat("smscode_login_captcha_refresh_success", "", "");
                                    break;
                                case SendSmsCode:
                                    Logger.stat("send_smscode_captcha_refresh_success", "", "");
                                    break;
                                case TicketLogin:
                                    Logger.stat("ticket_login_captcha_refresh_success", "", "");
                                    break;
                            }
                        }
                        // The callback always gets -2, on this worker thread, with a null drawable
                        // when fetching failed; the per-type stat above is recorded only on
                        // success.
                        callback.callback(-2, d);
                    }
                }).start();
            } else {
                captchaWidget.refreshCaptcha();
            }
        }

    }
}
