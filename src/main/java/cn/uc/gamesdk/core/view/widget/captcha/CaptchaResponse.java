/*
 * Holds a captcha result code and its image, which is either given directly or built by
 * Base64-decoding a string into a BitmapDrawable with the global context's resources.
 */
package cn.uc.gamesdk.core.view.widget.captcha;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.base64.Base64;
import cn.uc.gamesdk.lib.util.base64.Base64DecoderException;

import java.io.ByteArrayInputStream;

public class CaptchaResponse {
	private static final String TAG="CaptchaReponse";
	
	private int code=-1;
	private Drawable image=null;

	public CaptchaResponse(int code, Drawable image) {
		this.code = code;
		this.image = image;
	}
	
	public CaptchaResponse(int code, String bitmapStr) {
		this.code = code;
		// If decoding or building fails, the error is logged, code is kept and image stays null,
		// so callers must check getImage.
		try {
			image = new BitmapDrawable(
					GlobalVars.context.getResources(),
					new ByteArrayInputStream(
							Base64.decode(bitmapStr)));
		}catch(Base64DecoderException e){
			Logger.error(TAG,
					"getCaptcha", "io", "Base64DecoderException", e,63, "core_4.0.6");
		}
		catch (Exception e) {
			Logger.error(TAG,
					"getCaptcha", "io", "未知异常", e, 63, "core_4.0.6");
		}
	}

	public int getCode() {
		return code;
	}

	public Drawable getImage() {
		return image;
	}

}
