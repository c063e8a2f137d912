package utilsGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.MyApplication;

/**
 * Draws one day of a driver's logbook: the duty-status grid (OFF, SB, D, ON by 24 hours) and the
 * line of the day's duty statuses, on the canvas of the chart it hands out. It also gives the
 * day's driven miles and elapsed hours.
 */
public class LogbookChart {
    private static final int WIDTH = 500;
    private static final int HEIGHT = 300;
    private static final String[] ROWS = {"OFF", "SB", "D", "ON"};

    private final long startTimestamp;
    private final long endTimestamp;
    private final long[] times;
    private final int[] rows;
    private final LineChart graph;
    private final double drivenMiles;
    private final String hours;
    private final DataManager dataManager;

    public LogbookChart(Driver driver, Date date) {
        this(null, driver, date);
    }

    /**
     * The given chart only lends its context; the day is drawn on a new chart of its own.
     */
    public LogbookChart(LineChart chart, Driver driver, Date date) {
        Context context = chart != null ? chart.getContext() : MyApplication.GetAppContext();
        TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());

        // The day runs from midnight to midnight in the driver's time zone; timestamps in seconds.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTimestamp = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DATE, 1);
        endTimestamp = calendar.getTimeInMillis() / 1000;

        DataManager.getInstance().setData(driver, startTimestamp, endTimestamp, timeZone, context, WIDTH, HEIGHT / 4f);
        dataManager = DataManager.getInstance();

        // The status in effect at midnight opens the line; each event of the day starts a new
        // segment. The line ends at the day end, or now for the current day.
        List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp - 1);
        Event before = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        times = new long[events.size() + 1];
        rows = new int[events.size() + 1];
        times[0] = startTimestamp;
        rows[0] = before == null ? 0 : rowOf(before);
        for (int i = 0; i < events.size(); i++) {
            times[i + 1] = events.get(i).getTimestamp();
            rows[i + 1] = rowOf(events.get(i));
        }

        drivenMiles = EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
        long lastTimestamp = Math.min(endTimestamp, System.currentTimeMillis() / 1000);
        hours = new TimeFormatter().getFormattedValue((float) Math.max(0, (lastTimestamp - startTimestamp) / 3600.0));

        graph = new LineChart(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawDay(canvas, getWidth(), getHeight(), lastTimestamp);
            }
        };
        // Gives the chart a size when it is drawn without a parent, as for the PDF.
        graph.layout(0, 0, WIDTH, HEIGHT);
    }

    /**
     * PS is drawn on the OFF row, every ON status (waiting, yard move) on the ON row.
     */
    private static int rowOf(Event event) {
        String status = EventBL.GetNewDutyStatus(event);
        if ("SB".equals(status)) return 1;
        if ("D".equals(status)) return 2;
        if (status.startsWith("ON")) return 3;
        return 0;
    }

    private void drawDay(Canvas canvas, int width, int height, long lastTimestamp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float left = width * 0.06f;
        float right = width - 2;
        float rowHeight = (height - 2) / 4f;
        float hourWidth = (right - left) / 24f;

        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setTextSize(rowHeight / 3);
        for (int r = 0; r < 4; r++)
            canvas.drawText(ROWS[r], 2, r * rowHeight + rowHeight / 2 + paint.getTextSize() / 3, paint);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        for (int r = 0; r <= 4; r++)
            canvas.drawLine(left, r * rowHeight + 1, right, r * rowHeight + 1, paint);
        for (int h = 0; h <= 24; h++)
            canvas.drawLine(left + h * hourWidth, 1, left + h * hourWidth, 4 * rowHeight + 1, paint);

        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        float secondWidth = (right - left) / (endTimestamp - startTimestamp);
        for (int i = 0; i < times.length && times[i] < lastTimestamp; i++) {
            long to = i + 1 < times.length ? Math.min(times[i + 1], lastTimestamp) : lastTimestamp;
            float x0 = left + (times[i] - startTimestamp) * secondWidth;
            float x1 = left + (to - startTimestamp) * secondWidth;
            float y = rows[i] * rowHeight + rowHeight / 2 + 1;
            canvas.drawLine(x0, y, x1, y, paint);
            if (i + 1 < times.length && times[i + 1] < lastTimestamp)
                canvas.drawLine(x1, y, x1, rows[i + 1] * rowHeight + rowHeight / 2 + 1, paint);
        }
    }

    public LineChart getGraph() {
        return graph;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public String getHours() {
        return hours;
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
