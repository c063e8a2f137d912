package com.android.eldbox_api;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class EldboxCallBack {
    private static final String TAG="EldboxCallBack";

    /**
     * called when BLE disconnected
     */
    public abstract void onDisconnected();

    /**
     * called when BLE connected
     */
    public abstract void onConnected();

    /**
     *
     * @param data the data need to be sent
     */
    public void onWrite(byte[] data){

    }

    /**
     * receive history data
     * @param data history data
     */
    public abstract void onReceiveHistoryData(Data data);

    /**
     * called when a command response is received
     * @param dataType the type of the response
     * @param data Response data
     */
    public abstract void onReceiveResponse(int dataType, byte[] data);

    /**
     * get vss data
     * @param vss 0~255
     *            -1 if VSS data is out of range.
     */
    public abstract void onReceiveVss(long timeStamp, int vss);

    /**
     * get engine hours data
     * @param engineHour 0~4211081215
     *                   -1 if Engine hours data is out of range.
     */
    public abstract void onReceiveEngineHours(long timeStamp, long engineHour);

    /**
     * get rpm data
     * @param rpm 0~16383
     *            -1 if RPM data is out of range.
     */
    public abstract void onReceiveRpm(long timeStamp, int rpm);

    /**
     * get trip distance data
     * @param tripDistance 0~526385151
     *                     -1 if trip distance data is out of range
     */
    public abstract void onReceiveTripDistance(long timeStamp, int tripDistance);

    /**
     * get odometer data
     * @param odometer 0~526385151
     *                 -1 if Odometer data is out of range
     */
    public abstract void onReceiveOdometer(long timeStamp, int odometer);
    /**
     * get VIN
     * @param VIN the VIN string, null if there is no data
     */
    public abstract void onReceiveVin(long timeStamp, String VIN);

    /**
     * get DTC
     * @param data DTC data
     */
    public abstract void onReceiveDTC(long timeStamp, byte[] data);

    /**
     * get version
     * @param version the string of the version
     */
    public abstract void onReceiveVersion(String version);
    /**
     * get cmd data
     * @param data the byte[] of response data
     */
    public abstract void onReceiveCmdData(byte[] data);

    /**
     *
     * get high precision odometer
     * @param timeStamp time stamp
     * @param odometer 0~21055406000
     *                 -1 if Odometer data is out of range
     */
    public abstract void onReceiveHighPrecisionOdometer(long timeStamp, long odometer);

    /**
     *
     * get sleep delay
     * @param sleepDelay 0~0xFF
     */
    public abstract void onReceiveSleepDelay(int sleepDelay);
    /**
     * when need to send something (only respond to checkError for now)
     *
     */
    public abstract void onResponseNeedToSend(byte[] data);

    /**
     * Hex dump with a trailing space and no zero padding: bytes 0x0A, 0xFF give "a ff ".
     */
    public String readByte(byte[] data){
        StringBuilder result= new StringBuilder();
        ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(data);
        while (byteArrayInputStream.available()>0){
            int value=byteArrayInputStream.read();
            result.append(Integer.toHexString(value)).append(" ");
        }
        return result.toString();
    }
    /**
     * Dispatches one validated frame by its type code; a type matching no branch is ignored.
     */
    private void react(byte[] data){//this must be sync if you want sync sending response
        int type= Eldbox_api.processDataType(data);
        // These type codes reach the subclass only as raw payload through onReceiveResponse.
        if(type==1 || type==24581 || type==28673 || type==8 || type==9
                || type==24584 || type==24585 || type==3 || type==4 || type==5){
            onReceiveResponse(type, Eldbox_api.pickData(data));
        }
        else if (type==45056) {
            onReceiveHistoryData(parseHistoryData(Eldbox_api.pickData(data),Eldbox_api.pickTimeStamp(data)));
        }
        else if (type == 24577) {
            byte[] info =Eldbox_api.pickData(data);
            // A null payload reports the literal string "null", not null.
            if(info==null)
                onReceiveVersion("null");
            else
                onReceiveVersion(new String(info,0,info.length,Charset.forName("ASCII")));
        }
        else if (type == 24578) {
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(Eldbox_api.pickData(data));
            // An empty payload reports 0.
            int sleep=0;
            // the last byte holds the delay
            while (byteArrayInputStream.available()>0){
                sleep=byteArrayInputStream.read();
            }
            onReceiveSleepDelay(sleep);
        }
        else if(type==53251){
            onReceiveVss(Eldbox_api.processTimeStamp(data),Eldbox_api.processVss(data));
        }
        else if(type==53250){
            onReceiveEngineHours(Eldbox_api.processTimeStamp(data),Eldbox_api.processEngineHours(data));
        }
        else if(type==53252){
            onReceiveRpm(Eldbox_api.processTimeStamp(data),Eldbox_api.processRpm(data));
        }
        else if(type==53254){
            // Odometer and trip distance share processMileage, so both carry the same range and -1
            // rule.
            onReceiveOdometer(Eldbox_api.processTimeStamp(data),Eldbox_api.processMileage(data));
        }
        else if(type==53256){
            onReceiveHighPrecisionOdometer(Eldbox_api.processTimeStamp(data),Eldbox_api.processHighPrecisionOdometer(data));
        }
        else if(type==53253){
            onReceiveTripDistance(Eldbox_api.processTimeStamp(data),Eldbox_api.processMileage(data));
        }
        else if (type == 53255) {
            onReceiveDTC(Eldbox_api.processTimeStamp(data), Eldbox_api.processDTC(data));
        }
        else if(type==53249){
            onReceiveVin(Eldbox_api.processTimeStamp(data),Eldbox_api.processVin(data));
        }
        else if(type==6){
            onReceiveCmdData(Eldbox_api.processCmdData(data));
        }else if(type==20481){
            // A first payload byte of 0xFF (-1 as a signed byte) is the success path. The BLE
            // helper is tried before the serial one, so at most one helper acts; with neither
            // initialized and started, the frame is dropped. An empty payload throws here.
            if(Eldbox_api.pickData(data)[0]==-1){
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().sendOTAData(false);
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().sendOTAData(false);
                }
            }
            else {
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().requestOTAFailed();
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().requestOTAFailed();
                }
            }
        }else if(type==20482){
            if(Eldbox_api.pickData(data)[0]==-1){
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().sendOTAData(false);
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().sendOTAData(false);
                }
            }
            else {
                // On this type a failure reaches whichever helper is initialized and started.
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().checkDataFailed();
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().checkDataFailed();
                }
            }
        }else if(type==20483){
            if(Eldbox_api.pickData(data)[0]==-1){
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().checkOTAFileSuccess();
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().checkOTAFileSuccess();
                }
            }
            else {
                if(BleOTAHelper.getInstance().initialized&&BleOTAHelper.getInstance().startOTA){
                    BleOTAHelper.getInstance().checkOTAFileFailed();
                }
                else if(SerialOTAHelper.getInstance().initialized&&SerialOTAHelper.getInstance().startOTA){
                    SerialOTAHelper.getInstance().checkOTAFileFailed();
                }
            }
        }
    }

    /**
     * Fixed big-endian layout: bytes 0-3 engine hours, 4 VSS, 5-6 RPM, 7-10 trip distance, 11-14
     * odometer, 15-19 high-precision odometer. A payload under 15 bytes throws
     * ArrayIndexOutOfBoundsException out of onReceiveData.
     */
    private Data parseHistoryData(byte[] data,byte[] timeStamp){
        byte[] engineHour=new byte[]{0, 0, 0, 0};
        byte[] vss=new byte[]{0, 0, 0, 0};
        byte[] rpm=new byte[]{0, 0, 0, 0};
        byte[] tripDistance=new byte[]{0, 0, 0, 0};
        byte[] odometer=new byte[]{0, 0, 0, 0};
        byte[] highPrecisionOdometer=new byte[]{0, 0, 0, 0,0};
        engineHour[0]=data[0];
        engineHour[1]=data[1];
        engineHour[2]=data[2];
        engineHour[3]=data[3];
        // Short fields fill the low end of a 4-byte buffer so getInt reads them unsigned, e.g. RPM
        // bytes 0x3F 0xFF give 16383.
        vss[3]=data[4];
        rpm[2]=data[5];
        rpm[3]=data[6];
        tripDistance[0]=data[7];
        tripDistance[1]=data[8];
        tripDistance[2]=data[9];
        tripDistance[3]=data[10];
        odometer[0]=data[11];
        odometer[1]=data[12];
        odometer[2]=data[13];
        odometer[3]=data[14];
        // Any length other than exactly 20 leaves the high-precision odometer at 0.
        if(data.length==20){//it contains highPrecisionOdometer
            highPrecisionOdometer[0]=data[15];
            highPrecisionOdometer[1]=data[16];
            highPrecisionOdometer[2]=data[17];
            highPrecisionOdometer[3]=data[18];
            highPrecisionOdometer[4]=data[19];
        }
        Data myData=new Data();
        myData.vss=ByteBuffer.wrap(vss).getInt();
        // Engine hours go through bytes2long because a 4-byte unsigned value can exceed
        // Integer.MAX_VALUE; trip distance and odometer use getInt, so a set top bit reads as
        // negative.
        myData.enginehours=bytes2long(engineHour);
        myData.rpm=ByteBuffer.wrap(rpm).getInt();
        myData.tripDistance=ByteBuffer.wrap(tripDistance).getInt();
        myData.odometer=ByteBuffer.wrap(odometer).getInt();
        myData.highPrecisionOdometer=bytes2long(highPrecisionOdometer);
        myData.timeStamp=bytes2long(timeStamp);
        return myData;
    }

    /**
     * this method can receive all BLE data from device,but if you are using OTA function,this method can process OTA data
     *
     * @param data a complete frame of data
     *
     */
    public void onReceiveData(byte[] data) {
        // A frame failing dataCheck is not dispatched; the check-error command goes back through
        // onResponseNeedToSend instead.
        if(Eldbox_api.dataCheck(data)){
            boolean startOTA=BleOTAHelper.getInstance().startOTA;
            react(data);
        }
        else
            onResponseNeedToSend(Eldbox_api.Command_CheckErr());

    }
    /**
     * Unsigned big-endian, e.g. {0x01, 0x00} gives 256; empty gives 0 and null gives -1 through
     * the caught exception. Inputs up to 6 bytes stay exact through the double arithmetic.
     */
    public static long bytes2long(byte[] b){
        long temp;
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(b);
            long sum=0;
            while (byteArrayInputStream.available()>0){
                temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (long) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            return sum;
        }
        catch (Exception e){
            return -1L;
        }
    }

}
