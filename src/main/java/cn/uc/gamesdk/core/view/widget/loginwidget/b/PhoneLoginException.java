/*
 * Checked exception that carries a numeric error code with its message, thrown when the quick SMS
 * login's server calls fail.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.b;

public class PhoneLoginException extends Exception {

   private static final long serialVersionUID = 2950418776755406546L;

   private int errorCode = 0;
   
   public PhoneLoginException(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
   }

   public int getErrorCode() {
      return errorCode;
   }
}
