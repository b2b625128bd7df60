/*
 * Keeps one static slot for each kind of dialog and sends all showing through it. Each show method
 * dismisses and clears the instance already in its slot before it creates and shows a new one, so
 * at most one dialog of each kind is tracked, while dialogs of different kinds can be open at the
 * same time. The text helpers build their strings from resources and pass them to showDialog,
 * which creates a DefaultCommonDialog.
 */
package com.fentaro.blescaleintegral.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.TimePickerListener;

public class DialogManager {

    /**
     * A slot holds only the latest dialog of its kind. A dialog that closes itself stays
     * referenced here until the next show or dismiss call for that kind.
     */
    private static DefaultCommonDialog commonDlg = null;
    private static PasswordDialog pwDlg = null;
    private static ProgressDialog pDlg = null;
    private static TimePickerDialog timeDlg = null;


    private static JoinTutorialDialog joinTutorialDialog = null;

    public static void showJoinTutorail(Activity activity) {
        if(joinTutorialDialog != null) {
            joinTutorialDialog.dismiss() ;
            joinTutorialDialog = null;
        }

        joinTutorialDialog = new JoinTutorialDialog(activity);
        joinTutorialDialog.show();
    }

    public static void showPWDialog(Activity activity, String profieID, DialogBtnClickListener dialogBtnClickListener) {
        if (activity == null) {
            return;
        }
        // Any exception from creating or showing the dialog is printed and then swallowed, so the
        // caller keeps running.
        try {
            if (pwDlg != null) {
                pwDlg.dismiss();
                pwDlg = null;
            }

            pwDlg = new PasswordDialog(activity, profieID, dialogBtnClickListener);
            pwDlg.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showTimePicker(Activity activity, TimePickerListener dialogBtnClickListener) {
        if (activity == null) {
            return;
        }
        try {
            if (timeDlg != null) {
                timeDlg.dismiss();
                timeDlg = null;
            }

            timeDlg = new TimePickerDialog(activity, dialogBtnClickListener);
            timeDlg.show();

        } catch (Exception ignored) {

        }
    }


    public static void showProgress(Activity activity, String message) {

        if (activity == null) {
            return;
        }

        try {
            // Any earlier progress dialog is cleared first, so two progress dialogs never overlap.
            hideProgress();

            pDlg = new ProgressDialog(activity, 4);
            // A null or empty message falls back to the default_loading string.
            if (message != null && message.length() > 0) {
                pDlg.setMessage(message);
            } else {
                pDlg.setMessage(activity.getString(R.string.default_loading));
            }

            pDlg.show();
        } catch (Exception e) {
        }
    }

    public static boolean isShowingProgress() {
        // Returns false when no progress dialog was created or after hideProgress cleared the
        // slot. It also returns false when the dialog was dismissed some other way but the slot
        // still holds it.
        return pDlg != null && pDlg.isShowing();
    }

    public static void hideProgress() {
        if (pDlg != null) {
            pDlg.dismiss();
            pDlg = null;
        }
    }

    public static void showDialog(Activity activity, String title, String message, String positive, String negative, DialogBtnClickListener dialogBtnClickListener) {
        // Replacing the current common dialog dismisses it, which calls the old listener's
        // OnCancel before the new dialog appears.
        dismissDialog();

        commonDlg = new DefaultCommonDialog(activity, title, message, positive, negative, dialogBtnClickListener);
        commonDlg.show();
    }

    public static void showFildIDDialog(Activity activity, DialogBtnClickListener dialogBtnClickListener) {
        // The null negative label makes DefaultCommonDialog show only a full-width confirm button.
        showDialog(activity, activity.getString(R.string.find_id_title),
                activity.getString(R.string.find_id_message),
                activity.getString(R.string.confirm), null, dialogBtnClickListener);
    }

    public static void showTempPWDialog(Activity activity, DialogBtnClickListener dialogBtnClickListener) {
        String message = activity.getString(R.string.temporary_password_message);

        showDialog(activity, activity.getString(R.string.temporary_password_title),
                message,
                activity.getString(R.string.confirm), null, dialogBtnClickListener);
    }


    public static void showDataSaveDialog(Activity activity, int cnt, String profileID, DialogBtnClickListener dialogBtnClickListener) {
        // The count leads the message and the profile ID sits between the two resource fragments.
        // For example, cnt 3 and ID "P01" give "3" + message1 + "P01" + message2.
        String message = cnt + activity.getString(R.string.save_data_message1)
                + profileID + activity.getString(R.string.save_data_message2);

        showDialog(activity, activity.getString(R.string.save_data_title),
                message,
                activity.getString(R.string.save), activity.getString(R.string.cancel), dialogBtnClickListener);
    }

    public static void showDataDeleteDialog(Activity activity, int cnt, DialogBtnClickListener dialogBtnClickListener) {
        String message = cnt + activity.getString(R.string.delete_data_message);

        showDialog(activity, activity.getString(R.string.delete_data_title),
                message,
                activity.getString(R.string.delete),
                activity.getString(R.string.cancel),
                dialogBtnClickListener);
    }


    public static void dismissDialog() {
        // Clearing the slot after dismissing keeps a second call from dismissing the same dialog
        // again.
        if (commonDlg != null) {
            commonDlg.dismiss();
            commonDlg = null;
        }
    }
}
