package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the MRGS SDK's support dialog: a plain dialog with the category and text it was
 * given; closing it tells the listener. Without an activity or a token it reports an error.
 */
public class MRGSMyComSupportDialog {
    public interface MyComListener {
        boolean onMyComSupportError(Exception error);

        void onMyComSupportClose();
    }

    private final Activity mActivity;
    private final String mToken;
    private MyComListener mListener;
    private String mCategory;
    private String mText;

    public MRGSMyComSupportDialog(Activity activity, String token, boolean debug) {
        mActivity = activity;
        mToken = token;
    }

    public void setListener(MyComListener listener) { mListener = listener; }
    public void setFullscreen(boolean fullscreen) { }
    public void setCategory(String category) { mCategory = category; }
    public void setText(String text) { mText = text; }

    public void show() {
        if (mActivity == null || mToken == null || mToken.isEmpty()) {
            if (mListener != null) {
                mListener.onMyComSupportError(new Exception(mActivity == null ? "No activity" : "No user token"));
            }
            return;
        }
        MRGSMyComSupport.readAnswers();
        new AlertDialog.Builder(mActivity)
                .setTitle(mCategory != null ? mCategory : "Support")
                .setMessage(mText != null ? mText : "")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onMyComSupportClose();
                        }
                    }
                })
                .show();
    }
}
