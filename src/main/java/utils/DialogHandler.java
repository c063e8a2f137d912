package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apollo.hos.R;

/**
 * Message dialogs. The first listener is the positive answer, the second the negative one; a null
 * listener only closes the dialog.
 */
public class DialogHandler {

    private static final String TAG = "DialogHandler";

    /**
     * With twoChoices the dialog asks yes or no; otherwise it only has OK.
     */
    public static void showMessage(Context context, String title, String message, boolean twoChoices,
                                   DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        if (twoChoices) {
            showMessage(context, title, message, context.getString(R.string.yes), context.getString(R.string.no), positive, negative);
        } else {
            showMessage(context, title, message, context.getString(R.string.ok), null, positive, null);
        }
    }

    /**
     * A null negativeText shows only the positive button.
     */
    public static void showMessage(Context context, String title, String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveText, positive != null ? positive : (dialog, which) -> dialog.dismiss());
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negative != null ? negative : (dialog, which) -> dialog.dismiss());
            }
            builder.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".showMessage: ", ex.getMessage());
        }
    }
}
