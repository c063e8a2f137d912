package apollo.hos.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import utils.Utils;

import utilsGraph.DataManager;
import utilsGraph.TimeFormatter;

/**
 * Fragment that draws one day of the driver's logbook. It shows the duty grid, the event points,
 * exemption spans, and the per-code totals for codes 1 to 4.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();

    float withCanvas, highCanvas;
    LogbookTabActivity activity;
    private Driver driver;
    private long startTimestamp, endTimestamp;
    private List<Event> duties, exemptionEvents;
    private boolean loadData, drawAction, upAction, moveAction, existAutomaticDriving;
    List<PointLogbook> pointList, pointListFilter, pointListExemption;
    private double drivenDistance;
    private TextView tvMiles, tvDistanceUnit, tvHours;
    TimeFormatter timeFormatterHour;
    private LinearLayout llParentParentR3;
    private TextView tvTotalD, tvTotalOff, tvTotalSB, tvTotalON;
    private float totalOFF, totalSB, totalD, totalON;
    float withColumn, withRow;
    private FloatingActionMenu mBtnMenu;
    TimeZone timeZone;
    Paint brushColorRed;
    private DashPathEffect dashPathEffect;
    Bitmap exemptionVertical, exemptionHorizontal;
    Rect rectangleExemption;

    /**
     * Reloads the chart data for the activity's last selected date. It recomputes the distance and
     * elapsed hours, then clears every point list and touch state.
     */
    public void refreshData() {
        try {
            if (activity != null) {
                setDateAndTime(activity.getLastDate());
                DataManager.getInstance().setData(driver, startTimestamp, endTimestamp, timeZone, activity, withCanvas, withRow);
                drivenDistance = EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
                // Unit code 2 shows kilometres. The distance is computed in miles, converted, and
                // then truncated to an integer.
                if (driver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    tvMiles.setText(String.valueOf((int) Utils.ConvertMilesToKm(drivenDistance)));
                } else
                    tvMiles.setText(String.valueOf((int) drivenDistance));
                // Timestamps are epoch seconds, not milliseconds.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                // For a past day the window end is used. For today, the current time is used.
                long lastEventTimestamp = endTimestamp < currentTimestamp ? endTimestamp : currentTimestamp;
                float totalHours = (float) ((lastEventTimestamp - startTimestamp) / 3600.0);
                // A day starting after now would give negative hours, so they are clamped to 0.
                if (totalHours < 0) totalHours = 0;
                tvHours.setText(timeFormatterHour.getFormattedValue(totalHours));
                RemoveView();
                CloseViewEditActions();
                duties.clear();
                pointList.clear();
                pointListFilter.clear();
                exemptionEvents.clear();
                pointListExemption.clear();
                existAutomaticDriving = false;
                ResetActions();
                // Swiping between pages is enabled again after any edit mode is closed.
                activity.getmViewPager().setPagingEnabled(true);
                mBtnMenu.close(true);
                loadData = false;
            }
        } catch (Exception e) {
            // Errors are reported and swallowed, so the reset below may have stopped partway.
            Utils.SendErrorToFirebaseCrashlytics(TAG + "refreshData", e.getMessage());
        }
    }

    /**
     * Custom view that paints the grid, duty segments, time labels and exemption overlays, and
     * updates the total TextViews while drawing.
     */
    public class LogbookView extends View {

        Canvas canvas;
        Bitmap logbookBitmap = null;

        public LogbookView(Context context) {
            super(context);
        }

        private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

            // Pick a reasonably large value for the test.
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();

            // Set the paint for that size.
            paint.setTextSize(desiredTextSize);
        }

        public Canvas getCanvas() {
            return canvas;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }

        public Bitmap getChartBitmap() {
            try {
                File imageFile = new File(Utils.getAlbumStorageDirHOS(), String.format("Logbook_%d.png", System.currentTimeMillis()));
                FileOutputStream fos = new FileOutputStream(imageFile);
                llParentParentR3.buildDrawingCache();
                // The captured bitmap replaces logbookBitmap, which onDraw then does not
                // reallocate.
                logbookBitmap = llParentParentR3.getDrawingCache();
                // PNG is lossless, so the quality value of 100 has no effect. The file name
                // carries the current time in milliseconds.
                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return logbookBitmap;
            } catch (IOException e) {
            }
            // Returns null when the file cannot be written.
            return null;
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                // The formatter is created on the first draw. refreshData() calls
                // timeFormatterHour, so it expects at least one onDraw to have happened already.
                timeFormatterHour = new TimeFormatter();
                setCanvas(canvas);
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                // There are 24 hour columns and 4 duty rows. For example, on a 960 px wide canvas
                // an hour is 40 px and a quarter hour is 10 px.
                withColumn = withCanvas / 24;
                withRow = highCanvas / 4;
                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");
                // The bitmap is allocated once, using the canvas size of the first frame.
                if (logbookBitmap == null) {
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);
                }
                // Data is loaded once per refresh. refreshData() sets loadData back to false, so
                // the next frame reloads through refreshDataCollection().
                if (!loadData) {
                    refreshDataCollection();
                    loadData = true;
                }
                Paint paint = new Paint();
                paint.setARGB(255, 10, 10, 10);
                Paint creditsPaint = new Paint();
                creditsPaint.setARGB(255, 10, 10, 10);
                creditsPaint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < 24; i++) {
                    if (i == 0) canvas.drawLine(0, 0, 0, highCanvas, paint);
                    else canvas.drawLine(i * withColumn, 0, i * withColumn, highCanvas, paint);
                }
                // Five lines for four rows, so both the top and bottom borders are drawn.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) canvas.drawLine(0, 0, withCanvas, 0, paint);
                    else canvas.drawLine(0, i * withRow, withCanvas, i * withRow, paint);
                }
                // Quarter and three-quarter ticks are row/5 long, and the half-hour tick is row/4
                // long. For example, a 100 px row gives 20 px and 25 px ticks.
                float partSpace = withRow / 5;
                float partBigSpace = withRow / 4;
                float quarterHour = withColumn / 4;
                for (int i = 0; i < 4; i++) {
                    for (int count = 0; count < 24; count++) {
                        if (i == 0 && count == 0) {
                            canvas.drawLine(1 * quarterHour, i, 1 * quarterHour, partSpace, paint);
                            canvas.drawLine(2 * quarterHour, i, 2 * quarterHour, partBigSpace, paint);
                            canvas.drawLine(3 * quarterHour, i, 3 * quarterHour, partSpace, paint);
                        } else {
                            float xLinePosition = count * withColumn + quarterHour;
                            float xLinePosition2 = xLinePosition + quarterHour;
                            float xLinePosition3 = xLinePosition2 + quarterHour;
                            canvas.drawLine(xLinePosition, i * withRow, xLinePosition, i * withRow + partSpace, paint);
                            canvas.drawLine(xLinePosition2, i * withRow, xLinePosition2, i * withRow + partBigSpace, paint);
                            canvas.drawLine(xLinePosition3, i * withRow, xLinePosition3, i * withRow + partSpace, paint);
                        }
                    }
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#4CAF50"));
                int soloEventCode = 0;
                // The raw points are drawn only while drawAction is set and no touch is lifting or
                // moving. soloEventCode starts at 0, so the first point gets a dot unless its code
                // is 0. After that, a dot appears only where the code changes.
                for (int i = 0; i < (pointList.size() - 1) && !upAction && !moveAction && drawAction; i++) {
                    PointLogbook pointFirst = pointList.get(i);
                    PointLogbook pointLast = pointList.get(i + 1);
                    Coordinates startPoint = pointFirst.getCoordinates();
                    Coordinates endPoint = pointLast.getCoordinates();
                    int typeFirst = pointFirst.getEventCode();
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);
                    if (typeFirst != soloEventCode)
                        canvas.drawCircle(startPoint.x, startPoint.y, 5, paint);
                    soloEventCode = typeFirst;
                }
                // The filtered list is rebuilt only when no drag is in progress, so a moving point
                // is not overwritten.
                if (!moveAction && drawAction) {
                    CreateFilterList();
                    FillFakePoint();
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#4CAF50"));
                brushColorRed.setColor(Color.parseColor("#EAEAEA"));
                // With fewer than two points the loop does not run. A size of 0 gives a bound of
                // -1.
                for (int i = 0; i < (pointListFilter.size() - 1); i++) {
                    PointLogbook pointFirst = pointListFilter.get(i);
                    PointLogbook pointLast = pointListFilter.get(i + 1);
                    Coordinates startPoint = pointFirst.getCoordinates();
                    Coordinates endPoint = pointLast.getCoordinates();
                    int typeFirst = pointFirst.getEventCode();
                    float X = (startPoint.x + endPoint.x) / 2;
                    float Y = (startPoint.y + endPoint.y) / 2;

                    // Event type 3 points that are not middle points are drawn as a dashed blue
                    // line for codes 1 and 2. Any other code keeps whatever colour and effect the
                    // brush already has.
                    if (pointFirst.getEventType() == 3 && !pointFirst.isMiddlePoint()) {
                        if (pointFirst.getEventCode() == 1) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        } else if (pointFirst.getEventCode() == 2) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        }
                    } else {
                        paint.setColor(Color.GREEN);
                        brushColorRed.setColor(Color.BLACK);
                        brushColorRed.setPathEffect(null);
                    }
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);
                    canvas.drawCircle(startPoint.x, startPoint.y, 5, paint);
                    // Only segments whose two ends share an event code are labelled and summed. A
                    // change of code is a vertical step that carries no time.
                    if (pointFirst.getEventCode() == pointLast.getEventCode()) {
                        creditsPaint.setColor(Color.BLACK);
                        String timeSpent = pointLast.getTimeDiff(timeFormatterHour, pointFirst.getTimestamp());
                        // The text is scaled so that its width is 50 px. For example, if it
                        // measures 100 px at size 48, the size becomes 24.
                        setTextSizeForWidth(creditsPaint, 50, timeSpent);
                        canvas.drawText(timeSpent, X - 12, Y - 8, creditsPaint);
                        // Timestamps are in seconds, so dividing by 3600 gives hours. For example,
                        // 5400 s becomes 1.5 h.
                        float diff = (float) ((pointLast.getTimestamp() - pointFirst.getTimestamp()) / 3600d);
                        switch (pointFirst.getEventCode()) {
                            case 1:
                                totalOFF += diff;
                                String time = timeFormatterHour.getFormattedValue(totalOFF);
                                tvTotalOff.setText(time);
                                break;
                            case 2:
                                totalSB += diff;
                                String time1 = timeFormatterHour.getFormattedValue(totalSB);
                                tvTotalSB.setText(time1);
                                break;
                            case 3:
                                totalD += diff;
                                String time2 = timeFormatterHour.getFormattedValue(totalD);
                                tvTotalD.setText(time2);
                                break;
                            case 4:
                                totalON += diff;
                                String time3 = timeFormatterHour.getFormattedValue(totalON);
                                tvTotalON.setText(time3);
                                break;
                        }
                    }
                }

                if (pointListFilter.size() > 1) {
                    long currentTimestamp = System.currentTimeMillis() / 1000;
                    PointLogbook firstPointCard = pointListFilter.get(pointListFilter.size() - 2);
                    int lastIndex = pointListFilter.size() - 1;
                    PointLogbook lastPointCard = pointListFilter.get(lastIndex);

                    // Extend the open last segment up to the current time while the day is in progress
                    if (lastPointCard.isMiddlePoint() && firstPointCard.getEventName().equals(lastPointCard.getEventName()) && startTimestamp < currentTimestamp && currentTimestamp < endTimestamp) {
                        float xPos = EventBL.GetXFromTimestamp(currentTimestamp, startTimestamp, withCanvas);
                        // The last point is only ever moved forward in time, never behind the
                        // point before it.
                        if (xPos > firstPointCard.getCoordinates().x) {
                            lastPointCard.setCoordinates(new Coordinates(xPos, firstPointCard.getCoordinates().y));
                            lastPointCard.setTimestamp(currentTimestamp);
                            pointList.set(lastIndex, lastPointCard);
                            pointListFilter.set(lastIndex, lastPointCard);
                        }
                    }

                    Coordinates coordinates0 = firstPointCard.getCoordinates();
                    Coordinates coordinates1 = lastPointCard.getCoordinates();
                    float X0 = coordinates0.x;
                    float X1 = coordinates1.x;
                    float Y0 = coordinates0.y;
                    float Y1 = coordinates1.y;
                    float xLast = ((X0 + X1) / 2);
                    float yLast = ((Y0 + Y1) / 2);
                    canvas.drawCircle(X1, Y1, 5, paint);
                    creditsPaint.setColor(Color.BLACK);
                    String timeSpent = lastPointCard.getTimeDiff(timeFormatterHour, firstPointCard.getTimestamp());
                    canvas.drawText(timeSpent, xLast - 12, yLast - 8, creditsPaint);
                }

                // Exemption points are read in start/end pairs. A trailing unpaired point is
                // ignored.
                for (int i = 0; i < pointListExemption.size() - 1; i = i + 2) {

                    PointLogbook pointStart = pointListExemption.get(i);
                    PointLogbook pointEnd = pointListExemption.get(i + 1);

                    Coordinates startPoint = pointStart.getCoordinates();
                    Coordinates endPoint = pointEnd.getCoordinates();
                    float xLast = ((startPoint.x + endPoint.x) / 2);

                    long timestampStart = pointStart.getTimestamp();
                    long timestampEnd = pointEnd.getTimestamp();

                    // Only the duration is clamped to the day window. The drawn coordinates keep
                    // their own positions.
                    if (pointStart.getTimestamp() < startTimestamp) {
                        timestampStart = startTimestamp;
                    }

                    if (pointEnd.getTimestamp() > endTimestamp) {
                        timestampEnd = endTimestamp;
                    }

                    double diff = (timestampEnd - timestampStart) / 3600d;
                    brushColorRed.setARGB(0, 255, 255, 255);
                    brushColorRed.setPathEffect(dashPathEffect);
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);

                    brushColorRed.setARGB(255, 255, 0, 0);
                    canvas.drawLine(startPoint.x, 0, startPoint.x, highCanvas, brushColorRed);
                    canvas.drawLine(endPoint.x, 0, endPoint.x, highCanvas, brushColorRed);

                    // A nearly opaque white fill (alpha 245) covers the exempt span on top of the
                    // red boundary lines.
                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(startPoint.x, 0, endPoint.x, highCanvas, brushColorRed);

                    // The badge depends on the exempt hours. From 2 to 6 h it is a vertical 80 px
                    // wide badge. Above 6 and below 12 h it is a horizontal 150x60 badge. From 12
                    // h up it is a horizontal 200x70 badge. Under 2 h there is no badge.
                    if (diff >= 2 && diff <= 6) {
                        int left = (int) xLast - 40;
                        int top = 40;
                        int right = left + 80;
                        int bottom = (int) highCanvas - 40;


                        rectangleExemption.set(left, top, right,
                                bottom);
                        canvas.drawBitmap(exemptionVertical, null, rectangleExemption, brushColorRed);


                    } else if (diff > 6 && diff < 12) {
                        int left = (int) xLast - 80;
                        int top = (int) (highCanvas / 2) - 30;
                        int right = left + 150;
                        int bottom = (int) (highCanvas / 2) + 30;


                        rectangleExemption.set(left, top, right,
                                bottom);

                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);

                    } else if (diff >= 12) {
                        int left = (int) xLast - 80;
                        int top = (int) (highCanvas / 2) - 35;
                        int right = left + 200;
                        int bottom = (int) (highCanvas / 2) + 35;


                        rectangleExemption.set(left, top, right,
                                bottom);

                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);

                    }


                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(startPoint.x, startPoint.y, 5, brushColorRed);
                    canvas.drawCircle(endPoint.x, endPoint.y, 5, brushColorRed);
                }
                // Restores the solid red brush, because the raw-point pass of the next frame draws
                // with it.
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);
                // invalidate() schedules another pass as soon as this one ends, so the chart
                // redraws continuously. That is why the totals and their labels are reset at the
                // top of every frame rather than accumulated.
                invalidate();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnDraw: ", e.getMessage());
            }
        }
    }
}
