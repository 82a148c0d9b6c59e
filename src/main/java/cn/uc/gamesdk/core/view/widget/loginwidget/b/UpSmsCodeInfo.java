/*
 * Holds the server's reply for an upstream SMS login: the up-SMS code to send, the identifier used
 * when polling for the result, and one number per carrier keyed by the ISP_ constants.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.b;

import java.util.HashMap;

import org.json.JSONObject;

public class UpSmsCodeInfo {
   //上行短信内容
   private final String upSmsCodeKey = "upSmsCode";
   //服务器端标志验证结果的ID
   private final String uniqueIdentifierKey = "uniqueIdentifier";
   private final String cmccIspKey = "cmccIsp";
   private final String unicomIspKey = "unicomIsp";
   private final String telecomIspKey = "telecomIsp";
   private String upSmsCode = "";
   private String uniqueIdentifier = "";
   private HashMap<Integer, String> ispNumbers = null;
   
   public static final int ISP_CMCC = 0;
   public static final int ISP_UNICOM = 1;
   public static final int ISP_TELECOM = 2;
   
   /**
    * Missing keys read as empty strings through optString, so the getters do not return null; with
    * a null json all fields stay empty and the map has no entries.
    */
   public UpSmsCodeInfo(JSONObject json) {
      super();
      ispNumbers = new HashMap<Integer, String>();
      if(null != json) {
         upSmsCode = json.optString(upSmsCodeKey);
         uniqueIdentifier = json.optString(uniqueIdentifierKey);
         String cmcc = json.optString(cmccIspKey);
         ispNumbers.put(ISP_CMCC, cmcc);
         String unicom = json.optString(unicomIspKey);
         ispNumbers.put(ISP_UNICOM, unicom);
         String telecom = json.optString(telecomIspKey);
         ispNumbers.put(ISP_TELECOM, telecom);
      }
   }
   public String getUpSmsCode() {
      return upSmsCode;
   }
   
   /**
    * Types other than the three ISP_ constants, or any type after a null json, give an empty
    * string.
    */
   public String getIspNumber(int type) {
      if(ispNumbers.containsKey(type)) {
         return ispNumbers.get(type);
      } else {
         return "";
      }
   }
   public String getUniqueIdentifier() {
      return uniqueIdentifier;
   }
}
