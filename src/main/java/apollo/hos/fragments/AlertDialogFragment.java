/*
 * Shows a non-cancelable alert drawn over other apps, plays a sound chosen by the alert motive,
 * and for a movement alert lets the user pick the driver or the co-driver. The caller sets the
 * fields through the setters before the fragment creates its dialog, because onCreateDialog reads
 * them once in ShowSystemAlert. The OK button stops any sound and, for a movement alert, stores
 * the chosen driver in AlarmService.lockedDriver. A positive expirationTime also closes the dialog
 * on a timer.
 */
package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apollo.hos.R;

import modelClasses.Driver;

import services.AlarmService;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class AlertDialogFragment extends DialogFragment
{

	private final static String TAG = AlertDialogFragment.class.getSimpleName();
	@Nullable
	private View view = null;
	private AlertDialog alertDialog;
	/**
	 * Compared with ordinals of Core.SystemAlertMotive, so it must be passed as one of those
	 * ordinals.
	 */
	private int action;
	private String subject;
	private String body;
	private Driver driver;
	private Driver coDriver;
	private RadioButton rdDriver;
	private RadioButton rdCoDriver;

	// Seconds after which the alert closes itself; 0 or less keeps it open
	private int expirationTime;

	@SuppressLint("SetTextI18n")
	private AlertDialog ShowSystemAlert()
	{
		try
		{
			Context context = MyApplication.GetAppContext();

			// Sound depends on the motive. RESERVED and EXEMPTION_DRIVER beep, and
			// UNIDENTIFIED_MOVEMENT and MOVEMENT call Utils.PlaySound, each only when
			// Utils.CanPlaySound allows it; other motives are silent.
			if (action == Core.SystemAlertMotive.RESERVED.ordinal() && Utils.CanPlaySound())
			{
				Utils.PlayBeep();
			}
			else if (action == Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal() && Utils.CanPlaySound())
			{
				Utils.PlayBeep();
			}
			else if (action == Core.SystemAlertMotive.UNIDENTIFIED_MOVEMENT.ordinal() && Utils.CanPlaySound())
			{
				Utils.PlaySound();
			}
			else if (action == Core.SystemAlertMotive.MOVEMENT.ordinal())
			{
				if (Utils.CanPlaySound())
					Utils.PlaySound();

				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.custom_select_driver, null, false);
				view.setPadding(32, 10, 32, 10);

				rdDriver = view.findViewById(R.id.rdDriver);
				rdCoDriver = view.findViewById(R.id.rdCoDriver);
				rdDriver.setText(driver.getFirstName() + " " + driver.getLastName());

				// The co-driver button is hidden when there is no co-driver.
				if (coDriver != null)
				{
					rdCoDriver.setVisibility(View.VISIBLE);
					rdCoDriver.setText(coDriver.getFirstName() + " " + coDriver.getLastName());
				}
				else
				{
					rdCoDriver.setVisibility(View.GONE);
				}
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			alertDialogBuilder.setView(view)
					.setCancelable(false)
                    .setTitle(subject)
                    .setMessage(body)
                    .setPositiveButton(getString(R.string.ok), (di, i) ->
					{
						try
						{
							Utils.StopSound();
							di.dismiss();

							// Any state other than rdDriver being checked records coDriver, which
							// is null when none was set.
							if (action == Core.SystemAlertMotive.MOVEMENT.ordinal())
							{
								if (rdDriver.isChecked())
									AlarmService.lockedDriver = driver;
								else
									AlarmService.lockedDriver = coDriver;
							}
						}
						catch (Exception e)
						{
							Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowSystemAlert.setPositiveButton: ", e.getMessage());
						}
					});

			alertDialog = alertDialogBuilder.create();

			if (alertDialog.getWindow() != null)
			{
				// Below API 26 the window uses TYPE_SYSTEM_ALERT; from 26 on it uses
				// TYPE_APPLICATION_OVERLAY, so either way the alert can show above other apps.
				if (Build.VERSION.SDK_INT < 26)
				{
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				else
				{
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				}
			}

			alertDialog.show();

			// The timer runs on the creating thread's looper. For example, expirationTime 30 stops
			// the sound and closes the dialog after 30000 ms, unless the user has already
			// dismissed it.
			if (expirationTime > 0)
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Utils.StopSound();

							if (alertDialog.isShowing())
							{
								alertDialog.dismiss();
							}
						}
						catch (Exception ignored)
						{
						}
					}
				}, expirationTime * 1000);
			}
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowSystemAlert: ", e.getMessage());
		}
		return alertDialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		return ShowSystemAlert();
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setCoDriver(Driver coDriver)
	{
		this.coDriver = coDriver;
	}

	public void setDriver(Driver driver)
	{
		this.driver = driver;
	}

	public void setExpirationTime(int expirationTime)
	{
		this.expirationTime = expirationTime;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}
}
