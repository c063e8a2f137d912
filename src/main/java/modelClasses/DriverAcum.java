/*
 * Carries one driver's hours-of-service counters between forms. ConvertToEntity fills the fields
 * from a cursor row, and ConvertToValues turns them into ContentValues keyed by the same column
 * names. The @SerializedName keys fix the JSON form, and clone makes an independent copy. The
 * column names in the two conversion methods must match each other and the table, so a rename has
 * to touch both. setValuesForOff24H is the one method with logic: it shifts three off-duty
 * timestamps together. Getters and setters store or return one field with no range checks, so
 * keeping the values consistent is left to the callers.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

/**
 * A driver's running hours-of-service accumulators (shift, cycle and daily amounts in hours),
 * the timestamps (seconds) where shift, cycle, day, breaks and off periods started, and the
 * violation flags (1 = already raised). One row of the driverAcum table per driver; Gson writes it
 * with keys da1 to da42 when it is sent to the server.
 */
public class DriverAcum implements Serializable, Cloneable {
    /**
     * The server sees the da keys, not the field names, so renaming a field leaves the JSON
     * unchanged while changing a key breaks it. The column names in ConvertToEntity and
     * ConvertToValues are separate string literals equal to the field names, so renaming a field
     * does not rename its column.
     */
    @SerializedName("da1")
    private int hosDriverId;
    /**
     * An amount in hours for the shift that began at shiftStartTimestamp; nothing in this class
     * resets it when that timestamp changes.
     */
    @SerializedName("da2")
    private double drvShiftAcum;
    @SerializedName("da3")
    private double onShiftAcum;
    /**
     * Cycle amount in hours, tied to cycleStartTimestamp; setCycleStartTimestamp leaves it
     * unchanged.
     */
    @SerializedName("da4")
    private double onCycleAcum;
    @SerializedName("da5")
    private long shiftStartTimestamp;
    @SerializedName("da6")
    private long cycleStartTimestamp;
    /**
     * Like the other vio fields, this is an int flag where 1 means the violation was already
     * raised; the no-argument and id-only constructors start it at 0.
     */
    @SerializedName("da7")
    private int vioDrvShift;
    @SerializedName("da8")
    private int vioOnShift;
    @SerializedName("da9")
    private int vioOnCycle;
    @SerializedName("da10")
    private int sb8H;
    @SerializedName("da11")
    private double sbSplitDuration;
    @SerializedName("da12")
    private long sbSplitTimestamp;
    @SerializedName("da13")
    private int offSplit;
    @SerializedName("da14")
    private long offSplitTimestamp;
    @SerializedName("da15")
    private int vioBreak;
    @SerializedName("da16")
    private long lastBreakTimestamp;
    @SerializedName("da17")
    private int deferralDay;
    @SerializedName("da18")
    private long deferralTimestamp;
    /**
     * Daily amount in hours, counted within the day that began at dayStartTimestamp;
     * setDayStartTimestamp leaves it untouched.
     */
    @SerializedName("da19")
    private double drvDailyAcum;
    @SerializedName("da20")
    private double onDailyAcum;
    @SerializedName("da21")
    private double offDailyAcum;
    @SerializedName("da22")
    private double sbDailyAcum;
    @SerializedName("da23")
    private int sb10HDaily;
    @SerializedName("da24")
    private double off8HDailyAcum;
    @SerializedName("da25")
    private int off10HDaily;
    /**
     * First of three slots that setValuesForOff24H shifts together; off24HTimestamp2 and
     * off24HTimestamp3, declared last, are the other two.
     */
    @SerializedName("da26")
    private long off24HTimestamp;
    @SerializedName("da27")
    private long dayStartTimestamp;
    @SerializedName("da28")
    private int vioDrvDaily;
    @SerializedName("da29")
    private int vioOnDaily;
    @SerializedName("da30")
    private int vioShift;
    @SerializedName("da31")
    private int vio24HCycle2;
    @SerializedName("da32")
    private int vio24Off;
    @SerializedName("da33")
    private int sb8HDaily;
    /**
     * Only the 38-argument constructor takes this as a parameter; the 37-argument one passes 0.
     */
    @SerializedName("da34")
    private long longHaulTimestamp;
    /**
     * Not a constructor parameter: it starts at 0 and changes only through setVioHomeBase or
     * ConvertToEntity.
     */
    @SerializedName("da35")
    private int vioHomeBase;
    @SerializedName("da36")
    private double off2HDailyAcum;
    @SerializedName("da37")
    private int offDutyTimeDeferred;
    @SerializedName("da38")
    private double puDailyAcum;
    @SerializedName("da39")
    private long pu24HTimestamp;
    /**
     * No setter exists and no constructor takes it, so within this class only ConvertToEntity
     * changes it from 0.
     */
    @SerializedName("da40")
    private int vio72Off;
    @SerializedName("da41")
    private long off24HTimestamp2;
    /**
     * Oldest slot; each shift in setValuesForOff24H drops its previous value.
     */
    @SerializedName("da42")
    private long off24HTimestamp3;

    /**
     * Leaves every field at the Java default of 0, for callers that fill the object afterwards
     * through ConvertToEntity or the setters.
     */
    public DriverAcum() {
    }

    /**
     * Starts a driver with only the id set and every counter, timestamp and flag at 0.
     */
    public DriverAcum(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    /**
     * The rule-set managers' full constructor, in the table's column order (vioHomeBase, vio72Off
     * and the second and third 24-hour off timestamps start at 0).
     */    public DriverAcum(int hosDriverId, double drvShiftAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, int vioDrvShift, int vioOnShift, int vioOnCycle, int sb8H, double sbSplitDuration, long sbSplitTimestamp, int offSplit, long offSplitTimestamp, int vioBreak, long lastBreakTimestamp, int deferralDay, long deferralTimestamp, double drvDailyAcum, double onDailyAcum, double offDailyAcum, double sbDailyAcum, int sb10HDaily, double off8HDailyAcum, int off10HDaily, long off24HTimestamp, long dayStartTimestamp, int vioDrvDaily, int vioOnDaily, int vioShift, int vio24HCycle2, int vio24Off, int sb8HDaily, long longHaulTimestamp, double off2HDailyAcum, int offDutyTimeDeferred, double puDailyAcum, long pu24HTimestamp) {
        // Arguments are assigned by position, and many neighbours share a type (three doubles in a
        // row, several long timestamps), so a call with two swapped values still compiles and
        // stores them in the wrong fields.
        this.hosDriverId = hosDriverId;
        this.drvShiftAcum = drvShiftAcum;
        this.onShiftAcum = onShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.shiftStartTimestamp = shiftStartTimestamp;
        this.cycleStartTimestamp = cycleStartTimestamp;
        this.vioDrvShift = vioDrvShift;
        this.vioOnShift = vioOnShift;
        this.vioOnCycle = vioOnCycle;
        this.sb8H = sb8H;
        this.sbSplitDuration = sbSplitDuration;
        this.sbSplitTimestamp = sbSplitTimestamp;
        this.offSplit = offSplit;
        this.offSplitTimestamp = offSplitTimestamp;
        this.vioBreak = vioBreak;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.deferralDay = deferralDay;
        this.deferralTimestamp = deferralTimestamp;
        this.drvDailyAcum = drvDailyAcum;
        this.onDailyAcum = onDailyAcum;
        this.offDailyAcum = offDailyAcum;
        this.sbDailyAcum = sbDailyAcum;
        this.sb10HDaily = sb10HDaily;
        this.off8HDailyAcum = off8HDailyAcum;
        this.off10HDaily = off10HDaily;
        this.off24HTimestamp = off24HTimestamp;
        this.dayStartTimestamp = dayStartTimestamp;
        this.vioDrvDaily = vioDrvDaily;
        this.vioOnDaily = vioOnDaily;
        this.vioShift = vioShift;
        this.vio24HCycle2 = vio24HCycle2;
        this.vio24Off = vio24Off;
        this.sb8HDaily = sb8HDaily;
        this.longHaulTimestamp = longHaulTimestamp;
        this.off2HDailyAcum = off2HDailyAcum;
        this.offDutyTimeDeferred = offDutyTimeDeferred;
        this.puDailyAcum = puDailyAcum;
        this.pu24HTimestamp = pu24HTimestamp;
    }

    /**
     * The same without longHaulTimestamp, which then starts at 0.
     */
    public DriverAcum(int hosDriverId, double drvShiftAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, int vioDrvShift, int vioOnShift, int vioOnCycle, int sb8H, double sbSplitDuration, long sbSplitTimestamp, int offSplit, long offSplitTimestamp, int vioBreak, long lastBreakTimestamp, int deferralDay, long deferralTimestamp, double drvDailyAcum, double onDailyAcum, double offDailyAcum, double sbDailyAcum, int sb10HDaily, double off8HDailyAcum, int off10HDaily, long off24HTimestamp, long dayStartTimestamp, int vioDrvDaily, int vioOnDaily, int vioShift, int vio24HCycle2, int vio24Off, int sb8HDaily, double off2HDailyAcum, int offDutyTimeDeferred, double puDailyAcum, long pu24HTimestamp) {
        // The 0L sits between sb8HDaily and off2HDailyAcum, matching the 38-argument parameter
        // list; every other argument is passed through unchanged and in order.
        this(hosDriverId, drvShiftAcum, onShiftAcum, onCycleAcum, shiftStartTimestamp, cycleStartTimestamp, vioDrvShift, vioOnShift, vioOnCycle, sb8H, sbSplitDuration, sbSplitTimestamp, offSplit, offSplitTimestamp, vioBreak, lastBreakTimestamp, deferralDay, deferralTimestamp, drvDailyAcum, onDailyAcum, offDailyAcum, sbDailyAcum, sb10HDaily, off8HDailyAcum, off10HDaily, off24HTimestamp, dayStartTimestamp, vioDrvDaily, vioOnDaily, vioShift, vio24HCycle2, vio24Off, sb8HDaily, 0L, off2HDailyAcum, offDutyTimeDeferred, puDailyAcum, pu24HTimestamp);
    }

    /**
     * Lint warns that getColumnIndex can return -1 for a missing column; the annotation silences
     * that warning, and such a read then fails inside the try below.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        // One try covers all 42 reads, so the first failing read, from a missing column or a
        // cursor not on a row, skips the rest: fields read before it take the row's values, and
        // later ones keep what they held.
        try {
            // The cursor must already be on a driverAcum row; this method neither moves nor closes
            // it.
            hosDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
            drvShiftAcum = cursor.getDouble(cursor.getColumnIndex("drvShiftAcum"));
            onShiftAcum = cursor.getDouble(cursor.getColumnIndex("onShiftAcum"));
            onCycleAcum = cursor.getDouble(cursor.getColumnIndex("onCycleAcum"));
            shiftStartTimestamp = cursor.getLong(cursor.getColumnIndex("shiftStartTimestamp"));
            cycleStartTimestamp = cursor.getLong(cursor.getColumnIndex("cycleStartTimestamp"));
            vioDrvShift = cursor.getInt(cursor.getColumnIndex("vioDrvShift"));
            vioOnShift = cursor.getInt(cursor.getColumnIndex("vioOnShift"));
            vioOnCycle = cursor.getInt(cursor.getColumnIndex("vioOnCycle"));
            sb8H = cursor.getInt(cursor.getColumnIndex("sb8H"));
            sbSplitDuration = cursor.getDouble(cursor.getColumnIndex("sbSplitDuration"));
            sbSplitTimestamp = cursor.getLong(cursor.getColumnIndex("sbSplitTimestamp"));
            offSplit = cursor.getInt(cursor.getColumnIndex("offSplit"));
            offSplitTimestamp = cursor.getLong(cursor.getColumnIndex("offSplitTimestamp"));
            vioBreak = cursor.getInt(cursor.getColumnIndex("vioBreak"));
            lastBreakTimestamp = cursor.getLong(cursor.getColumnIndex("lastBreakTimestamp"));
            deferralDay = cursor.getInt(cursor.getColumnIndex("deferralDay"));
            deferralTimestamp = cursor.getLong(cursor.getColumnIndex("deferralTimestamp"));
            drvDailyAcum = cursor.getDouble(cursor.getColumnIndex("drvDailyAcum"));
            onDailyAcum = cursor.getDouble(cursor.getColumnIndex("onDailyAcum"));
            offDailyAcum = cursor.getDouble(cursor.getColumnIndex("offDailyAcum"));
            sbDailyAcum = cursor.getDouble(cursor.getColumnIndex("sbDailyAcum"));
            sb10HDaily = cursor.getInt(cursor.getColumnIndex("sb10HDaily"));
            off8HDailyAcum = cursor.getDouble(cursor.getColumnIndex("off8HDailyAcum"));
            off10HDaily = cursor.getInt(cursor.getColumnIndex("off10HDaily"));
            off24HTimestamp = cursor.getLong(cursor.getColumnIndex("off24HTimestamp"));
            dayStartTimestamp = cursor.getLong(cursor.getColumnIndex("dayStartTimestamp"));
            vioDrvDaily = cursor.getInt(cursor.getColumnIndex("vioDrvDaily"));
            vioOnDaily = cursor.getInt(cursor.getColumnIndex("vioOnDaily"));
            vioShift = cursor.getInt(cursor.getColumnIndex("vioShift"));
            vio24HCycle2 = cursor.getInt(cursor.getColumnIndex("vio24HCycle2"));
            vio24Off = cursor.getInt(cursor.getColumnIndex("vio24Off"));
            sb8HDaily = cursor.getInt(cursor.getColumnIndex("sb8HDaily"));
            longHaulTimestamp = cursor.getLong(cursor.getColumnIndex("longHaulTimestamp"));
            vioHomeBase = cursor.getInt(cursor.getColumnIndex("vioHomeBase"));
            off2HDailyAcum = cursor.getDouble(cursor.getColumnIndex("off2HDailyAcum"));
            offDutyTimeDeferred = cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred"));
            puDailyAcum = cursor.getDouble(cursor.getColumnIndex("puDailyAcum"));
            pu24HTimestamp = cursor.getLong(cursor.getColumnIndex("pu24HTimestamp"));
            // The last three columns are read after all the others, so on a table without them
            // every earlier field is still filled before the read fails.
            vio72Off = cursor.getInt(cursor.getColumnIndex("vio72Off"));
            off24HTimestamp2 = cursor.getLong(cursor.getColumnIndex("off24HTimestamp2"));
            off24HTimestamp3 = cursor.getLong(cursor.getColumnIndex("off24HTimestamp3"));
        } catch (Exception ex) {
            // Only the message is logged; the method returns normally, so the caller cannot tell a
            // partial load from a full one.
            Utils.SendErrorToFirebaseCrashlytics("DriverAcum.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * Builds the values for an insert or update, with keys spelled exactly as ConvertToEntity
     * reads them, so a row written from here loads back into the same field values.
     */
    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        // Each put picks the overload for the field's type, so ids, flags and timestamps go in as
        // integers and the hour amounts as doubles.
        cv.put("hosDriverId", hosDriverId);
        cv.put("drvShiftAcum", drvShiftAcum);
        cv.put("onShiftAcum", onShiftAcum);
        cv.put("onCycleAcum", onCycleAcum);
        cv.put("shiftStartTimestamp", shiftStartTimestamp);
        cv.put("cycleStartTimestamp", cycleStartTimestamp);
        cv.put("vioDrvShift", vioDrvShift);
        cv.put("vioOnShift", vioOnShift);
        cv.put("vioOnCycle", vioOnCycle);
        cv.put("sb8H", sb8H);
        cv.put("sbSplitDuration", sbSplitDuration);
        cv.put("sbSplitTimestamp", sbSplitTimestamp);
        cv.put("offSplit", offSplit);
        cv.put("offSplitTimestamp", offSplitTimestamp);
        cv.put("vioBreak", vioBreak);
        cv.put("lastBreakTimestamp", lastBreakTimestamp);
        cv.put("deferralDay", deferralDay);
        cv.put("deferralTimestamp", deferralTimestamp);
        cv.put("drvDailyAcum", drvDailyAcum);
        cv.put("onDailyAcum", onDailyAcum);
        cv.put("offDailyAcum", offDailyAcum);
        cv.put("sbDailyAcum", sbDailyAcum);
        cv.put("sb10HDaily", sb10HDaily);
        cv.put("off8HDailyAcum", off8HDailyAcum);
        cv.put("off10HDaily", off10HDaily);
        cv.put("off24HTimestamp", off24HTimestamp);
        cv.put("dayStartTimestamp", dayStartTimestamp);
        cv.put("vioDrvDaily", vioDrvDaily);
        cv.put("vioOnDaily", vioOnDaily);
        cv.put("vioShift", vioShift);
        cv.put("vio24HCycle2", vio24HCycle2);
        cv.put("vio24Off", vio24Off);
        cv.put("sb8HDaily", sb8HDaily);
        cv.put("longHaulTimestamp", longHaulTimestamp);
        cv.put("vioHomeBase", vioHomeBase);
        cv.put("off2HDailyAcum", off2HDailyAcum);
        cv.put("offDutyTimeDeferred", offDutyTimeDeferred);
        cv.put("puDailyAcum", puDailyAcum);
        cv.put("pu24HTimestamp", pu24HTimestamp);
        // These three are written as well, so a saved row keeps vio72Off and the older off
        // timestamps even though no constructor sets them.
        cv.put("vio72Off", vio72Off);
        cv.put("off24HTimestamp2", off24HTimestamp2);
        cv.put("off24HTimestamp3", off24HTimestamp3);
        return cv;
    }

    /**
     * Returns Object, so callers cast the result to DriverAcum.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies field by field; every field is a primitive, so changing the copy
            // never changes the original.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Records a period of at least 24 hours off duty that ended at timestamp. The three latest
     * such periods are kept (off24HTimestamp the newest, off24HTimestamp3 the oldest); a period of
     * 48 or 72 hours counts as two or three.
     */
    public void setValuesForOff24H(long timestamp, double offDurationHours) {
        // Periods are floor(hours / 24) capped at 3. For 50 h, floor(2.08) gives 2; for 100 h,
        // floor(4.17) gives 4, which is capped to 3. Under 24 h, a negative duration or NaN gives
        // 0, because Math.min passes NaN through and the int cast of NaN is 0, so the slots stay
        // as they were.
        int periods = (int) Math.min(3, Math.floor(offDurationHours / 24.0d));
        // Each pass ages the slots by one step and puts timestamp in the newest, dropping the
        // oldest value.
        for (int i = 0; i < periods; i++) {
            // Order matters: slot 3 must take slot 2 before slot 2 is overwritten, and slot 2 must
            // take slot 1 before slot 1 gets the new value.
            off24HTimestamp3 = off24HTimestamp2;
            off24HTimestamp2 = off24HTimestamp;
            // Starting from (A, B, C) with 2 periods, pass 1 gives (T, A, B) and pass 2 gives (T,
            // T, A); with 3 periods all three become T.
            off24HTimestamp = timestamp;
        }
    }

    public long getCycleStartTimestamp() {
        return cycleStartTimestamp;
    }

    public long getDayStartTimestamp() {
        return dayStartTimestamp;
    }

    public int getDeferralDay() {
        return deferralDay;
    }

    public long getDeferralTimestamp() {
        return deferralTimestamp;
    }

    public double getDrvDailyAcum() {
        return drvDailyAcum;
    }

    public double getDrvShiftAcum() {
        return drvShiftAcum;
    }

    /**
     * There is no setter; the id comes only from a constructor or from ConvertToEntity.
     */
    public int getHosDriverId() {
        return hosDriverId;
    }

    public long getLastBreakTimestamp() {
        return lastBreakTimestamp;
    }

    public long getLongHaulTimestamp() {
        return longHaulTimestamp;
    }

    public int getOff10HDaily() {
        return off10HDaily;
    }

    /**
     * Newest slot; it is 0 until an off period of 24 hours or more is recorded, set or loaded.
     */
    public long getOff24HTimestamp() {
        return off24HTimestamp;
    }

    public long getOff24HTimestamp2() {
        return off24HTimestamp2;
    }

    /**
     * Oldest slot; after a single call covering 72 hours or more it equals the newest.
     */
    public long getOff24HTimestamp3() {
        return off24HTimestamp3;
    }

    public double getOff2HDailyAcum() {
        return off2HDailyAcum;
    }

    public double getOff8HDailyAcum() {
        return off8HDailyAcum;
    }

    public double getOffDailyAcum() {
        return offDailyAcum;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public int getOffSplit() {
        return offSplit;
    }

    public double getOnCycleAcum() {
        return onCycleAcum;
    }

    public double getOnDailyAcum() {
        return onDailyAcum;
    }

    public double getOnShiftAcum() {
        return onShiftAcum;
    }

    public long getPu24HTimestamp() {
        return pu24HTimestamp;
    }

    public double getPuDailyAcum() {
        return puDailyAcum;
    }

    public int getSb10HDaily() {
        return sb10HDaily;
    }

    public int getSb8H() {
        return sb8H;
    }

    public int getSb8HDaily() {
        return sb8HDaily;
    }

    public double getSbDailyAcum() {
        return sbDailyAcum;
    }

    public double getSbSplitDuration() {
        return sbSplitDuration;
    }

    public long getSbSplitTimestamp() {
        return sbSplitTimestamp;
    }

    public long getShiftStartTimestamp() {
        return shiftStartTimestamp;
    }

    public int getVio24HCycle2() {
        return vio24HCycle2;
    }

    public int getVio24Off() {
        return vio24Off;
    }

    public int getVio72Off() {
        return vio72Off;
    }

    public int getVioBreak() {
        return vioBreak;
    }

    public int getVioDrvDaily() {
        return vioDrvDaily;
    }

    public int getVioDrvShift() {
        return vioDrvShift;
    }

    public int getVioHomeBase() {
        return vioHomeBase;
    }

    public int getVioOnCycle() {
        return vioOnCycle;
    }

    public int getVioOnDaily() {
        return vioOnDaily;
    }

    public int getVioOnShift() {
        return vioOnShift;
    }

    public int getVioShift() {
        return vioShift;
    }

    /**
     * Stores the value only; onCycleAcum and vioOnCycle are left as they are.
     */
    public void setCycleStartTimestamp(long cycleStartTimestamp) {
        this.cycleStartTimestamp = cycleStartTimestamp;
    }

    /**
     * Stores the value only; the daily amounts such as drvDailyAcum keep their values.
     */
    public void setDayStartTimestamp(long dayStartTimestamp) {
        this.dayStartTimestamp = dayStartTimestamp;
    }

    public void setDeferralDay(int deferralDay) {
        this.deferralDay = deferralDay;
    }

    public void setDeferralTimestamp(long deferralTimestamp) {
        this.deferralTimestamp = deferralTimestamp;
    }

    public void setDrvDailyAcum(double drvDailyAcum) {
        this.drvDailyAcum = drvDailyAcum;
    }

    public void setDrvShiftAcum(double drvShiftAcum) {
        this.drvShiftAcum = drvShiftAcum;
    }

    public void setLastBreakTimestamp(long lastBreakTimestamp) {
        this.lastBreakTimestamp = lastBreakTimestamp;
    }

    /**
     * Besides the 38-argument constructor and ConvertToEntity, this is the only way to set the
     * field.
     */
    public void setLongHaulTimestamp(long longHaulTimestamp) {
        this.longHaulTimestamp = longHaulTimestamp;
    }

    public void setOff10HDaily(int off10HDaily) {
        this.off10HDaily = off10HDaily;
    }

    /**
     * Writes the newest slot alone without shifting the older two; setValuesForOff24H is the
     * method that moves all three together.
     */
    public void setOff24HTimestamp(long off24HTimestamp) {
        this.off24HTimestamp = off24HTimestamp;
    }

    /**
     * Writes this slot directly, with no shift of the others.
     */
    public void setOff24HTimestamp2(long off24HTimestamp2) {
        this.off24HTimestamp2 = off24HTimestamp2;
    }

    /**
     * Writes the oldest slot directly, with no shift of the others.
     */
    public void setOff24HTimestamp3(long off24HTimestamp3) {
        this.off24HTimestamp3 = off24HTimestamp3;
    }

    public void setOff2HDailyAcum(double off2HDailyAcum) {
        this.off2HDailyAcum = off2HDailyAcum;
    }

    public void setOff8HDailyAcum(double off8HDailyAcum) {
        this.off8HDailyAcum = off8HDailyAcum;
    }

    public void setOffDailyAcum(double offDailyAcum) {
        this.offDailyAcum = offDailyAcum;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public void setOffSplit(int offSplit) {
        this.offSplit = offSplit;
    }

    public void setOffSplitTimestamp(long offSplitTimestamp) {
        this.offSplitTimestamp = offSplitTimestamp;
    }

    public void setOnCycleAcum(double onCycleAcum) {
        this.onCycleAcum = onCycleAcum;
    }

    public void setOnDailyAcum(double onDailyAcum) {
        this.onDailyAcum = onDailyAcum;
    }

    public void setOnShiftAcum(double onShiftAcum) {
        this.onShiftAcum = onShiftAcum;
    }

    public void setPu24HTimestamp(long pu24HTimestamp) {
        this.pu24HTimestamp = pu24HTimestamp;
    }

    public void setPuDailyAcum(double puDailyAcum) {
        this.puDailyAcum = puDailyAcum;
    }

    public void setSb10HDaily(int sb10HDaily) {
        this.sb10HDaily = sb10HDaily;
    }

    public void setSb8H(int sb8H) {
        this.sb8H = sb8H;
    }

    public void setSb8HDaily(int sb8HDaily) {
        this.sb8HDaily = sb8HDaily;
    }

    public void setSbDailyAcum(double sbDailyAcum) {
        this.sbDailyAcum = sbDailyAcum;
    }

    public void setSbSplitDuration(double sbSplitDuration) {
        this.sbSplitDuration = sbSplitDuration;
    }

    public void setSbSplitTimestamp(long sbSplitTimestamp) {
        this.sbSplitTimestamp = sbSplitTimestamp;
    }

    /**
     * Stores the value only; drvShiftAcum and onShiftAcum are not reset here.
     */
    public void setShiftStartTimestamp(long shiftStartTimestamp) {
        this.shiftStartTimestamp = shiftStartTimestamp;
    }

    public void setVio24HCycle2(int vio24HCycle2) {
        this.vio24HCycle2 = vio24HCycle2;
    }

    public void setVio24Off(int vio24Off) {
        this.vio24Off = vio24Off;
    }

    public void setVioBreak(int vioBreak) {
        this.vioBreak = vioBreak;
    }

    public void setVioDrvDaily(int vioDrvDaily) {
        this.vioDrvDaily = vioDrvDaily;
    }

    public void setVioOnDaily(int vioOnDaily) {
        this.vioOnDaily = vioOnDaily;
    }

    public void setVioDrvShift(int vioDrvShift) {
        this.vioDrvShift = vioDrvShift;
    }

    public void setVioHomeBase(int vioHomeBase) {
        this.vioHomeBase = vioHomeBase;
    }

    public void setVioOnCycle(int vioOnCycle) {
        this.vioOnCycle = vioOnCycle;
    }

    public void setVioOnShift(int vioOnShift) {
        this.vioOnShift = vioOnShift;
    }

    /**
     * Like every setter here, it accepts any int; nothing limits the flags to 0 or 1.
     */
    public void setVioShift(int vioShift) {
        this.vioShift = vioShift;
    }
}
