/*
 * Shows, updates and dismisses the app's loading dialog, and shows a one-button error dialog. On
 * every call, Utils.isWithoutDonutsConfig chooses between two kinds: a platform AlertDialog with
 * the custom_loading layout, or an AppCompat one with dialog_vs_loading and the CustomAlertDialog
 * style. The current loading dialog and its message view are kept in static fields. So
 * ShowLoadingDialog must run before UpdateLoadingDialogMessage or HideLoadingDialog can act, and
 * the flag must read the same for show and hide.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

/**
 * Contiene funciones útiles para las ventanas de diálogo que usa el app.
 */
public class AlertDialogsUtils {

    /* VARIABLES */
    private static AlertDialog loadingDialog;
    /**
     * Message view of whichever loading dialog was inflated last. Both branches write this one
     * field, so it belongs to the newest dialog, whatever its kind.
     */
    private static MaterialTextView mtvMessage;
    private static androidx.appcompat.app.AlertDialog appCompatLoadingDialog;
    /** Destruye una ventana de diálogo. */
    private static void DismissAlertDialog(AlertDialog dialog) {
        // Any exception from dismissing is caught and reported with the method name and its
        // message, rather than reaching the caller.
        try	{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlertDialogsUtils.DismissAlertDialog", ex.getMessage());
        }
    }

    private static void DismissAppCompatAlertDialog(androidx.appcompat.app.AlertDialog dialog) {
        try	{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlertDialogsUtils.DismissAppCompatAlertDialog", ex.getMessage());
        }
    }

    /** Esconde ventana de diálogo de carga. */
    public static void HideLoadingDialog(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException. Dismissing is
        // skipped once the activity is finishing or destroyed.
        Activity activity = (Activity)context;
        if(!activity.isFinishing() && !activity.isDestroyed()) {
            // Only the field that matches the current flag is dismissed, so a dialog shown under
            // the other setting stays open.
            if (!Utils.isWithoutDonutsConfig()) {
                DismissAlertDialog(loadingDialog);
            } else {
                DismissAppCompatAlertDialog(appCompatLoadingDialog);
            }
        }
    }

    /**
     * Inflates a fresh layout and builds a new dialog on every call. isCancelable decides whether
     * the back key may cancel it.
     */
    public static void ShowLoadingDialog(Context context, String msg, boolean isCancelable) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog;


        if (!Utils.isWithoutDonutsConfig()) {
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.custom_loading,null,false);
            mtvMessage = (MaterialTextView) view.findViewById(R.id.mtvMessage);
            mtvMessage.setText(msg);
            //Creación de diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view)
                    .setCancelable(isCancelable);
            // Overwrites the stored reference, so a loading dialog still showing from an earlier
            // call can no longer be reached by HideLoadingDialog. Hide it before showing again.
            loadingDialog = builder.create();
            dialog = loadingDialog;
        } else {
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.dialog_vs_loading,null,false);
            mtvMessage = (MaterialTextView) view.findViewById(R.id.mtvMessage);
            mtvMessage.setText(msg);
            //Creación de diálogo
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomAlertDialog);
            builder.setView(view)
                    .setCancelable(isCancelable);
            appCompatLoadingDialog = builder.create();
            dialog = appCompatLoadingDialog;
        }

        dialog.show();
    }
    /**
     * Changes the text only while the loading dialog of the current kind is showing. Otherwise the
     * call does nothing.
     */
    public static void UpdateLoadingDialogMessage(String msg){
        if (!Utils.isWithoutDonutsConfig()) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                if(mtvMessage == null) {
                    return;
                }
                mtvMessage.setText(msg);
            }
        } else {
            if(appCompatLoadingDialog != null && appCompatLoadingDialog.isShowing()) {
                if(mtvMessage == null) {
                    return;
                }
                mtvMessage.setText(msg);
            }
        }


    }
    /** Muestra una ventana con un mensaje de error de aplicación. */
    public static void showAlertDialogAppError(Context context, String msg) {
        Dialog dialog;
        // setCancelable(false) stops the back key from closing this dialog, so OK is the way out.
        // The title is the app_name string.
        if (!Utils.isWithoutDonutsConfig()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK",(dialog1, id) -> {
                        dialog1.dismiss();
                    });
            // The error dialog is kept apart from the loading-dialog fields, so HideLoadingDialog
            // does not close it.
            dialog = builder.create();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.CustomAlertDialog);
            builder.setTitle(context.getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK",(dialog1, id) -> {
                        dialog1.dismiss();
                    });
            dialog = builder.create();

        }

        dialog.show();

    }


}
