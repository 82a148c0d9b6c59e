/*
 * Runs a phone quick login by upstream SMS on a background thread. It asks the server for an SMS
 * code, sends that code by SMS, waits, then polls the server until it reports a result or a time
 * window ends. All state is static and shared: the running flag makes startQuickLogin ignore calls
 * while a login is in progress. The SMS-sent receiver clears that flag on a send error, which
 * stops polling. applyConfig and applyPhoneLoginSwitch take server settings for the timings and
 * the phoneLoginEnabled flag. On success the login data goes into GlobalVars and the login history
 * and the callback gets the server response; otherwise the callback gets an error code.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.b;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.OperatorSmsCtrl;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.LoginRecordDao;
import cn.uc.gamesdk.lib.db.dao.GameAccountDao;
import cn.uc.gamesdk.lib.model.AccountInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.request.RequestParams;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneQuickLogin {
   public final static String TAG = "PhoneQuickLoginCtrl";
   
   //循环请求时间段
   private static int aggLoopMs = 20000;
   //循环请求时间间隔
   private static int delayPerLoopMs = 3000;
   //发送短信和开始循环请求相隔时间
   private static int delayBeforeLoopMs = 2000;
   
   /**
    * Shared by the login thread, the SMS-sent receiver and the polling loop: set when a login
    * starts, cleared in the thread's finally block or by the receiver on a send error, and read on
    * every pass of the polling loop.
    */
   private static boolean running = false;
   
   //手机快速登录开关   ,初始化为true
   public static boolean phoneLoginEnabled = true;
   
   /**
    * Handles the sent-status broadcast of the upstream SMS. Success needs no action because
    * polling already follows. Any of the four listed send errors clears running, so
    * pollLoginStatus leaves its loop at the next check and startQuickLogin reports failure with
    * code -1. Other result codes have no effect.
    */
   private static BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         int resultCode = this.getResultCode();
         switch(resultCode) {
         case Activity.RESULT_OK:
            //发送成功后由进入主循环请求check结果，此处不做处理
            break;
         case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            //通用错误
         case SmsManager.RESULT_ERROR_RADIO_OFF:
            //关闭无线电（飞行模式）
         case SmsManager.RESULT_ERROR_NULL_PDU:
            //没有PDU
         case SmsManager.RESULT_ERROR_NO_SERVICE:
            //无服务
            running = false;
            break;
         }
         // The receiver unregisters itself after its first result, so sendUpSmsCode registers it
         // again for each login.
         GlobalVars.context.unregisterReceiver(this);
      }
   };
   
   /**
    * Does nothing while a login is running; otherwise runs the whole flow on a thread named
    * quickLogin, and the callback is invoked on that thread.
    */
   public static void startQuickLogin(final UniversalCallback<ApiResponse> callback) {
      
      if (!running) {
         running = true;
         new Thread(new Runnable() {
            @Override
            public void run() {
               try {
                  // A failed code request throws PhoneLoginException, so nothing is sent or polled
                  // and the catch below reports the server code.
                  UpSmsCodeInfo codeInfo = requestUpSmsCode();
                  boolean isSucc = true;
                  // sendUpSmsCode returns false only when info is null or has no code;
                  // pollLoginStatus checks the same condition and then returns false without any
                  // request.
                  isSucc &= sendUpSmsCode(codeInfo);
                  // Waits delayBeforeLoopMs (2000 ms by default) between sending the SMS and the
                  // first status request.
                  Thread.sleep(delayBeforeLoopMs);
                  isSucc &= pollLoginStatus(codeInfo, callback);
                  // False when polling timed out, was stopped by a send error, or got a success
                  // response missing required fields; a successful poll has already invoked the
                  // callback itself.
                  if(!isSucc) {
                     // 登录失败
                     callback.callback(-1 , null);
                  }
               }
              catch(PhoneLoginException e) {
                  ApiResponse resp = ApiResponse.fromError(e.getErrorCode(),
                        e.getMessage());
                  // Error codes from either server call end up here; the code is passed both as
                  // the callback code and inside the built response.
                  callback.callback(e.getErrorCode(), resp);
               }
               catch (InterruptedException i) {
                  // An interrupted sleep ends the attempt without any callback; running is still
                  // reset in finally.
                  i.printStackTrace();
               }
               finally {
                  // Cleared even if the callback or a request throws an unchecked exception.
                  running = false;
               }
            }
         }, "quickLogin").start();
      }
   }
   
   /**
    * 应用获取到的参数
    */
   public static void applyConfig(JSONObject json) {
      if (json != null) {
         // Server values are in seconds and replace a timing only when positive; a missing key
         // reads as 0 and keeps the current value, so aggLoop 30 gives 30000 ms. With the defaults
         // 20000 and 3000, polls start at about 0, 3, 6 … 18 s, roughly seven requests, fewer if
         // requests are slow.
         if (json.optInt("aggLoop") > 0) {
            // 转为毫秒
            aggLoopMs = json.optInt("aggLoop") * 1000;
         }
         if (json.optInt("delayPerLoop") > 0) {
            // 转为毫秒
            delayPerLoopMs = json.optInt("delayPerLoop") * 1000;
         }
         if (json.optInt("delayBeforeLoop") > 0) {
            // 转为毫秒
            delayBeforeLoopMs = json.optInt("delayBeforeLoop") * 1000;
         }
      }
   }

   /**
    * 保存账号到历史
    * 
    * @param account
    *           用户名(手机号码)
    */
   private static boolean saveAccountHistory(String account, String ticket,
         int channelId) {
      // Records the account as the last used one with login type channelId, stores the ticket in
      // the saved record's password field, and deletes the game-account entry for
      // GlobalVars.ucAccount. pollLoginStatus calls this before assigning the new account to
      // GlobalVars.ucAccount, so the deleted entry belongs to the account held before this login.
      boolean returnValue = true;
      Logger.log("PhoneQuickLoginCtrl", "saveAccountHistory", "更新登录历史");

      // ----update login history begin
      AppState.setLoginType(channelId);
      AppState.setLastAccount(account);
      AccountInfo accountInfo = new AccountInfo();
      accountInfo.setAccount(account);
      accountInfo.setPassword(ticket);
      accountInfo.setType(0);
      accountInfo.setLastLoginTime(System.currentTimeMillis());
      LoginRecordDao restoreAccount = AccountCache.getLoginRecordDao();
      // 删除 ucid_game 表中当前账号的记录
     
      GameAccountDao userAcc = AccountCache.getGameAccountDao();
      // The non-short-circuit & runs both calls even when the first fails.
      returnValue = restoreAccount.save(accountInfo)
            & userAcc.deleteByAccount(GlobalVars.ucAccount);
      // ----update login history end

      return returnValue ? true : false;
   }
   
   /**
    * 应用手机登录开关
    */
   public static void applyPhoneLoginSwitch(JSONObject json) {
      if (json != null) {
         // Only a value of 1 enables phone login; a missing key reads as 0 and disables it, while
         // a null object leaves the flag unchanged.
         phoneLoginEnabled = json.optInt("phoneLoginSwitch") == 1 ? true
               : false;
      }
   }
   

   /**
    * 发送上行短信
    * 
    * @param info
    */
   private static boolean sendUpSmsCode(UpSmsCodeInfo info) throws PhoneLoginException {
      // The receiver is registered before the SMS is handed off so its sent-status broadcast can
      // reach it; this happens even when there is no code to send.
      GlobalVars.context.registerReceiver(smsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
      boolean isSucc = false;
      if(info != null && StringUtils.isNotEmpty(info.getUpSmsCode())) {
         OperatorSmsCtrl.sendUpSms(info);
         // True only means the SMS was passed to OperatorSmsCtrl; send errors surface later
         // through smsSentReceiver.
         isSucc = true;
      }
      return isSucc;
   }

   
   /**
    * 开始轮询查询登录验证结果
    * @param info
    */
   private static boolean pollLoginStatus(UpSmsCodeInfo info, UniversalCallback<ApiResponse> callback)
         throws PhoneLoginException, InterruptedException {
      boolean isSucc = false;
      // Without a code or an identifier no request is made and false is returned.
      if(info != null && StringUtils.isNotEmpty(info.getUpSmsCode())
            && StringUtils.isNotEmpty(info.getUniqueIdentifier())) {
         long startTs = System.currentTimeMillis();
         // Stops when the receiver clears running or aggLoopMs has passed since polling began;
         // time is checked before each request, so the last one may start just under the limit.
         while (running && System.currentTimeMillis() - startTs < aggLoopMs) {
            // 轮询查询结果
            UpSmsLoginRequest ucGamePayReq = new UpSmsLoginRequest();
            ucGamePayReq.upSmsCode = info.getUpSmsCode();
            ucGamePayReq.uniqueIdentifier = info.getUniqueIdentifier();
            // Each pass builds a fresh request from the same code and identifier, and the stats
            // event is reported for every poll whatever its result.
            ApiResponse resp = ApiClient.request("ucid.user.upSmsCodeLogin",
                  ucGamePayReq, "core_4.0.6");
            StatsReporter.report("st_login_upsms_getStatus_e");
            // A null response is treated like a pending result: the loop sleeps and tries again.
            if (resp != null) {
               if(resp.isSuccess()) {
                  // 登录成功保存信息
                  JSONObject data = resp.getData();
                  try {
                     // getString and getInt throw JSONException if gameName, sid or timeout is
                     // missing; they are read first so nothing is set and the login is reported
                     // as failed.
                     String gameName = data.getString("gameName");
                     String sid = data.getString("sid");
                     int timeout = data.getInt("timeout");
                     // ucid, nickName and serviceTicket are read with opt methods, so when missing
                     // they become 0 or an empty string instead of failing the login.
                     GlobalVars.ucid = data.optInt("ucid");
                     GlobalVars.gameName = gameName;
                     GlobalVars.nickname = data.optString("nickName");
                     GlobalVars.st = data.optString("serviceTicket");
                     //sid存内存
                     AccountUtil.startSidRefresh(sid, timeout);

                     // 存账号信息
                     String ticket = data.optString("ticket");
                     String account = data.optString("mobile");

                     // 设置登录成功
                     GlobalVars.loginSucceeded = true;
                     GlobalVars.isGuest = false;

                     // 保存当前用户信息
                     LoginVo loginVo = new LoginVo();
                     loginVo.setAccount(account);
                     // Account type 3 matches the channel id passed to saveAccountHistory below.
                     loginVo.setAccountType(3);
                     loginVo.setTicket(ticket);
                     loginVo.setRememberPwd(true);
                     loginVo.setAutoLogin(true);
                     loginVo.setCaptcha(null);
                     loginVo.setFromCaptcha(false);
                     loginVo.setSecurityType(0);
                     GlobalVars.curLoginVo = loginVo;

                     // 保存登录历史
                     saveAccountHistory(account, ticket, 3);

                     //手机快速登录认为是一个新账号
                     GlobalVars.ucAccount = account;

                     // 保存账号到账号列表
                     AccountUtil.handleLoginResult(loginVo, resp);
                  } catch (JSONException e) {
                     e.printStackTrace();
                     break;
                  }
                  // 登录返回
                  isSucc = true;
                  // Only this path sets isSucc, so startQuickLogin does not also send its -1
                  // failure callback.
                  callback.callback(resp.getCode(), resp);
                  break;
               } else {
                  // Codes 999, 10 and 176 end polling at once by throwing, and startQuickLogin
                  // reports them with the server message; any other failure code keeps polling
                  // until the window ends.
                  switch(resp.getCode()) {
                  case 999:
                     throw new PhoneLoginException(999, resp.getMessage());
                  case 10:
                  case 176:
                     throw new PhoneLoginException(resp.getCode(), resp.getMessage());
                  default:
                     break;
                  }
               }
            }
            // The delay follows every pass that does not end the loop, including null responses
            // and retried failure codes.
            Thread.sleep(delayPerLoopMs);
         }
      }
      return isSucc;
   }

   /**
    * 获取上行短信信息
    * 
    * @throws PhoneLoginException
    *            catch里面的可以根据errorCode添加更多分支来处理
    */
   private static UpSmsCodeInfo requestUpSmsCode() throws PhoneLoginException {
      // Asks the server for the SMS code with an empty parameter object; the stats event below is
      // reported whether or not the call succeeds.
      ApiResponse result = ApiClient.request("auth.captcha.getUpSmsCode",
            new RequestParams() {
               @Override
               public JSONObject toJson() {
                  return new JSONObject();
               }
            }, "core_4.0.6");
      StatsReporter.report("st_login_upsms_getCode_e");
      if (result != null && result.isSuccess()) {
         JSONObject jsonObj = result.getData();
         return new UpSmsCodeInfo(jsonObj);
      } else {
         // A null response becomes code -1 with no message; otherwise the server's own code and
         // message are kept.
         throw result == null ? new PhoneLoginException(-1, null)
               : new PhoneLoginException(result.getCode(), result.getMessage());
      }
   }
}
