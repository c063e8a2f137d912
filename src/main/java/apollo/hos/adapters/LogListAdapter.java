/*
 * Fills ListView rows from a driver's log events, showing status, start, end and elapsed times,
 * location, odometer, driven distance, certification and remark, plus edit, annotate, remove and
 * assign buttons. A row's end time and driven distance come from the following event: the next
 * list entry, or EventBL.GetAfter for the last row. The preceding event, found the same way, is
 * passed with the next one to canRemoveEvent. Times are formatted in the driver's time zone, and
 * distances are converted to kilometres when the driver's unit code is 2. Button taps go to the
 * observer from setObserver, with remove and assign first confirmed in dialogs.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.google.gson.Gson;

import interfaces.IDelegateLogListOnclick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventType;

import utils.MySingleton;
import utils.Utils;

public class LogListAdapter extends BaseAdapter {
	/**
	 * Events in display order, where adjacent entries are treated as consecutive, so the next
	 * entry supplies a row's end time.
	 */
	private List<Event> duties;
	private Context context;
	private Driver driver;
	private DriverAcum driverAcum;
	private IDelegateLogListOnclick observer;
	/**
	 * Uses a 12-hour clock with an AM/PM marker and a zone name, in the US locale so the output
	 * does not depend on device language.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);	
	
	public LogListAdapter(Context context,  List<Event> duties, Driver driver) {
		super();
		this.context = context;
		this.duties = duties;
		this.driver = driver;
		// Without a driver, the formatter keeps the default time zone and driverAcum stays null.
		if(this.driver!=null){
			dateFormat.setTimeZone(TimeZone.getTimeZone(this.driver.TimeZone()));	
			driverAcum = DriverAcumBL.GetDriverAcum(this.driver.getHosDriverId());
		}
	}
	
	@Override
	public int getCount() {
		return duties.size();
	}

	@Override
	public Object getItem(int position) {
		return duties.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just row positions, so they are not stable when the list changes.
		return position;		
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row keeps its old text, colours and visibility, which is why every view state
		// below is set again explicitly.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_log, parent, false);
		}
		
		TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		TextView tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
		TextView tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
		TextView tvTimeElapsed = (TextView) view.findViewById(R.id.tvTimeElapsed);
		TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		TextView tvOdometer = (TextView) view.findViewById(R.id.tvOdometer);
		TextView tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		TextView tvDrivenLabel = view.findViewById(R.id.textView6);
		TextView tvDrivenMiles = view.findViewById(R.id.tvDrivenMiles);
		TextView tvCertified = view.findViewById(R.id.tvCertified);
		ImageButton ivEditLog = (ImageButton) view.findViewById(R.id.ivEditLog);
		ImageButton ivAddAnnotation = (ImageButton) view.findViewById(R.id.ivAddAnnotation);
		ImageButton ivRemoveLog = (ImageButton) view.findViewById(R.id.ivRemoveLog);
		ImageButton ivAssignLog = (ImageButton) view.findViewById(R.id.ivAssignLog);
		View llBackgroundStatus = (LinearLayout)view.findViewById(R.id.llBackgroundStatus);
		ImageView ivErrorSystem = (ImageView)view.findViewById(R.id.ivErrorSystem);

		// The assign button starts hidden and is shown only for automatic driving events that have
		// a co-driver.
		ivAssignLog.setVisibility(View.INVISIBLE);

		if(this.driver != null)
		{
			String stMiles = "";
			// Unit code 2 selects kilometres, and any other value selects miles.
			if(this.driver.getDistanceUnitCode() == 2) {
				stMiles = this.context.getString(R.string.kilometers);
				stMiles = context.getString(R.string.driven_distance,stMiles);
			}
			else{
				stMiles = this.context.getString(R.string.miles);
				stMiles = context.getString(R.string.driven_distance,stMiles);
			}
			tvDrivenLabel.setText(stMiles);
		}
		
		Event duty = duties.get(position);
		if(duty!=null)
		{
			String status = EventBL.GetNewDutyStatus(duty);
			// Timestamps are in seconds while Date expects milliseconds, so 1000 seconds becomes
			// 1,000,000 ms.
			String startTime = dateFormat.format(new Date(duty.getTimestamp() * 1000L));
			String endTime = "";
			String elapsedTime = "";
			ivRemoveLog.setVisibility(View.VISIBLE);
			ivEditLog.setVisibility(View.VISIBLE);
			ivAddAnnotation.setVisibility(View.VISIBLE);
			llBackgroundStatus.setVisibility(View.VISIBLE);
			tvDrivenLabel.setVisibility(View.VISIBLE);
			tvDrivenMiles.setVisibility(View.VISIBLE);
			Event before = null;
			// The first row has no earlier list entry, so the preceding event is loaded from
			// storage.
			if(position == 0){
				before = EventBL.GetBefore(duty.getHosDriverId(), duty.getTimestamp());
			}else{
				before = duties.get(position - 1);
			}
			Event next = null;
			// The last row asks storage for the following event. If there is none, the end and
			// elapsed times stay empty and the driven distance is hidden.
			if(position < duties.size() - 1){
				next = duties.get(position + 1);
			}else{
				next = EventBL.GetAfter(duty.getHosDriverId(), duty.getTimestamp());
			}
			if (next != null) {
				int human = 0;
				double driverMiles = 0.0D;
 				endTime = dateFormat.format(new Date(next.getTimestamp() * 1000L));
				elapsedTime = Utils.FormatDateToString(duty.getTimestamp(), next.getTimestamp(), "h ", "m");
				// Driven distance is shown only for statuses D, PU and YM, and only when the next
				// event records more than zero driven miles; the value itself is read from the
				// next event.
				if("D".equals(status) || "PU".equals(status) || "YM".equals(status)) {
					human = 1;
				}
				if(human == 1 && next.getDrivenMiles()>0)
				{
					String stMiles = "";
					driverMiles = next.getDrivenMiles();
					if(driver!=null && driver.getDistanceUnitCode() == 2) {
						driverMiles = Utils.ConvertMilesToKm(driverMiles);
						stMiles = this.context.getString(R.string.kilometers);
						stMiles = context.getString(R.string.driven_distance,stMiles);
					}
					else{
						stMiles = this.context.getString(R.string.miles);
						stMiles = context.getString(R.string.driven_distance,stMiles);
					}

					tvDrivenLabel.setText(stMiles);
					tvDrivenLabel.setVisibility(View.VISIBLE);
					// Casting to int truncates the fraction, so 12.9 is shown as 12.
					tvDrivenMiles.setText(String.valueOf((long)(int)driverMiles));
					tvDrivenMiles.setVisibility(View.VISIBLE);
				}else
				{
					tvDrivenLabel.setVisibility(View.GONE);
					tvDrivenMiles.setVisibility(View.GONE);
				}
			}
			else
			{
				tvDrivenLabel.setVisibility(View.GONE);
				tvDrivenMiles.setVisibility(View.GONE);
			}
			tvStatus.setText(status);
			tvStartTime.setText(startTime);		
			tvEndTime.setText(endTime);
			tvTimeElapsed.setText(elapsedTime);		
			tvLocation.setText(duty.getLocation());
			String stOdometer = "0";
			// The default colour is reset because the row may be recycled from a manual-odometer
			// row that was painted blue.
			tvOdometer.setTextColor(ContextCompat.getColor(context, android.R.color.primary_text_dark));

			if (duty.getVehicleMiles() > 0){
				double vehicleMiles = duty.getVehicleMiles();
				// AdditionalData is JSON parsed with Gson, and isManualOdometer equal to 1 paints
				// the odometer blue. getAdditionalData must not be null here because isEmpty is
				// called on it.
				if(!duty.getAdditionalData().isEmpty()) {
					EventAdditionalData json = null;
					Gson gson = new Gson();
					json = gson.fromJson(duty.getAdditionalData(), EventAdditionalData.class);
					if(json != null && json.getIsManualOdometer() == 1){
						tvOdometer.setTextColor(ContextCompat.getColor(context, R.color.statusBlueColor));
					}else{
						tvOdometer.setTextColor(ContextCompat.getColor(context, android.R.color.primary_text_dark));
					}
				}
				if(driver != null && driver.getDistanceUnitCode() == 2) {
					vehicleMiles = Utils.ConvertMilesToKm(vehicleMiles);
				}
				// String.valueOf on a double keeps the decimals, so 1234.5 is shown as 1234.5; a
				// reading of zero or less leaves the text as 0.
				stOdometer = String.valueOf(vehicleMiles);

			}
			
			tvOdometer.setText(stOdometer);
			
			// In flavors that allow all permissions, the assign button is hidden again when
			// isDriverLoggedInThisELD returns 0 for the co-driver.
			if(EventBL.isEventDrivingAutomatic(duty) && duty.getHosCoDriverId()>0)  {
				ivAssignLog.setVisibility(View.VISIBLE);
				if(utils.Utils.isFlavorAllowToUseAllPermission()) {
					int nActiveElds = DriverBL.isDriverLoggedInThisELD(duty.getHosCoDriverId(), -1);
					if(nActiveElds == 0) ivAssignLog.setVisibility(View.INVISIBLE);
				}
			}
			
			if(EventBL.isEventBeforeExemptionMode(duty)) {
				ivRemoveLog.setVisibility(View.INVISIBLE);
			}
			// Each of these checks can hide the remove button, and neither one shows it again.
			if(!EventBL.canRemoveEvent(before, duty, next)) ivRemoveLog.setVisibility(View.INVISIBLE);
	
			//hide if it is CLEAR event
			if(duty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && duty.getEventCode() == 0) {
				// A clear event gets a -CLR suffix, its end time is set equal to its start time,
				// and its edit, annotate and remove buttons are all hidden.
				status+="-CLR";
				tvStatus.setText(status);
				tvEndTime.setText(startTime);
				ivEditLog.setVisibility(View.INVISIBLE);
				ivAddAnnotation.setVisibility(View.INVISIBLE);
				ivRemoveLog.setVisibility(View.INVISIBLE);
			}

			// The error icon is shown only for automatic driving events whose ClientData1 is 1.
			int nVisibility = (EventBL.isEventDrivingAutomatic(duty) && duty.getClientData1() == 1) ? View.VISIBLE : View.GONE;
			ivErrorSystem.setVisibility(nVisibility);
			
			int nColor;
			// Duty status codes 1 to 4 each get their own strip colour, and any other code keeps
			// the background already on the view.
			if(duty.getEventType() == EventType.DUTY_STATUS.ordinal()) {				
				int eventCode = duty.getEventCode();
				switch(eventCode) {
				case 1:
					nColor = Color.rgb(141, 191, 225);
					llBackgroundStatus.setBackgroundColor(nColor);
					break;
				case 2:
					nColor = Color.rgb(29, 119, 191);
					llBackgroundStatus.setBackgroundColor(nColor);
					break;
				case 3:
					nColor = Color.rgb(251, 177, 47);
					llBackgroundStatus.setBackgroundColor(nColor);
					break;
				case 4:
					nColor = Color.rgb(244, 218, 154);
					llBackgroundStatus.setBackgroundColor(nColor);
					break;
				}
			}else if(duty.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
				nColor = Color.rgb(214, 209, 164);
				llBackgroundStatus.setBackgroundColor(nColor);	
			}else if(duty.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {				
				nColor = Color.rgb(94, 180, 191);
				llBackgroundStatus.setBackgroundColor(nColor);				
			}else {
				// Other event types hide the status strip entirely; it was made visible earlier so
				// that a recycled row can show it again.
				llBackgroundStatus.setVisibility(View.GONE);
			}	
			
			// The handlers capture the final position, so the observer receives the row's index in
			// duties as it was at bind time.
			ivEditLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(observer!=null) {
						observer.eventOnClickEditLog(position);
					}
				}
			});
			
			ivAssignLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The co-driver is looked up when the button is tapped, not when the row is
					// bound.
					final Driver coDriver = DriverBL.GetCoDriver(duty);

					if(observer!=null) {
						final String firstName = coDriver.getFirstName();
						final String lastName =  coDriver.getLastName();

						LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						View customView = inflater.inflate(R.layout.custom_remark, null, false);
						final EditText etTextAreaReason = (EditText)customView.findViewById(R.id.etReasonTextArea);

						// In night mode the text area background is set to 0, which is fully
						// transparent.
						if(MySingleton.getInstance().isNightModeEnabled()) {
							etTextAreaReason.setBackgroundColor(0);
						}
						etTextAreaReason.setText(duty.getRemark());
						etTextAreaReason.setSelection(etTextAreaReason.getText().length());

						String title = "";
						// The title uses the last and then the first name when a first name is
						// present; otherwise it falls back to a generic title.
						if(firstName!=null && firstName.length()>0) {
							title = String.format(context.getString(R.string.title_assing_log), lastName, firstName);
						}else {
							title = String.format(context.getString(R.string.title_assing_log_2));
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(title);

						String message = context.getString(R.string.text_assign_log_content);
						builder.setMessage(message);
						builder.setCancelable(false);
						builder.setView(customView);

						final DialogInterface.OnClickListener onAssignOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								String customReason = etTextAreaReason.getText().toString().trim();
								// The trimmed reason must be 4 to 60 characters inclusive. For
								// example, "abc" shows the validation error and the dialog stays
								// open.
								if(customReason.length() >= 4 && customReason.length() <= 60)
								{
									observer.eventOnAssignClick(position, duty, coDriver, customReason);
									dialog.dismiss();
								}else {
									etTextAreaReason.setError(context.getString(R.string.remark_validation));
								}
							}
						};
						builder.setPositiveButton(context.getString(R.string.ok), onAssignOk);

						builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						// show() must run before getButton, because the dialog's buttons exist
						// only once the dialog has been created.
						final AlertDialog assignDialog = builder.show();
						// The OK button keeps the dialog open until the reason is valid.
						assignDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onAssignOk.onClick(assignDialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				}
			});
			
			ivRemoveLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(observer!=null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.delete_log));
						
						String message = context.getString(R.string.delete_log_content);
						builder.setMessage(message);
						builder.setCancelable(false);
						
						// Deletion is reported by position only; updating the list and stored data
						// is left to the observer.
						builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								observer.eventOnRemoveClick(position);
							}
						});
						
						builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						
						builder.show();
					}
				}
			});
			
			ivAddAnnotation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(observer!=null) {
						observer.eventOnClickAddAnnotation(position);
					}
				}
			});

			// An event counts as certified when its verified time is greater than zero.
			tvCertified.setText(duty.getVerifiedTime()>0 ? "Yes" : "No");
			tvRemark.setText(duty.getRemark());
		}
		
		return view;
	}
	
	/**
	 * This replaces the list but does not call notifyDataSetChanged, so the caller must do that to
	 * redraw the rows.
	 */
	public void setDuties(List<Event> duties) {
		this.duties = duties;
	}
	
	/**
	 * Without an observer, the edit, annotate and remove taps do nothing, and the assign tap never
	 * opens its dialog.
	 */
	public void setObserver(IDelegateLogListOnclick observer) {
		this.observer = observer;
	}	
}
