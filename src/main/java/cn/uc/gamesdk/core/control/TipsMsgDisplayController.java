/*
 * Inherits all behaviour from MessageDisplayCtrl, adding only a private log tag.
 */
package cn.uc.gamesdk.core.control;

public class TipsMsgDisplayController extends MessageDisplayCtrl {

    private static final String TAG = "TipsMsgDisplayCtrl";
}
