package com.android.eldbox_api;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * ELDBOX BLE API class
 */
public class Eldbox_api {
    /**
     * Intent action and extra keys; a broadcaster and its receiver must use the same strings, so
     * changing one breaks matching.
     */
    static final String ACTION_GATT_CONNECTED = "BLE.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_DISCONNECTED = "BLE.ACTION_GATT_DISCONNECTED";
    static final String ACTION_GATT_SERVICES_DISCOVERED = "BLE.ACTION_GATT_SERVICES_DISCOVERED";
    static final String ACTION_DATA_AVAILABLE = "BLE.ACTION_DATA_AVAILABLE";
    static final String ACTION_MTU_CHANGED = "BLE.ACTION_MTU_CHANGED";
    static final String ACTION_CONNECT_ERROR = "BLE.ACTION_CONNECT_ERROR";

    static final String ACTION_RSSI_AVAILABLE = "BLE.ACTION_RSSI_AVAILABLE";

    static final String ACTION_DATA_WRITE = "BLE.ACTION_DATA_WRITE";

    static final String ACTION_REG_DATA_AVAILABLE = "BLE.ACTION_REG_DATA_AVAILABLE";

    static final String EXTRA_ADDRESS = "BLE.EXTRA_ADDRESS";
    static final String EXTRA_STATUS = "BLE.EXTRA_STATUS";

    static final String EXTRA_MTU = "BLE.EXTRA_MTU";

    static final String EXTRA_RSSI = "BLE.EXTRA_RSSI";

    static final String EXTRA_DATA = "BLE.EXTRA_DATA";

    static final String EXTRA_REG_DATA = "BLE.EXTRA_REG_DATA";

    static final String EXTRA_REG_FLAG = "BLE.EXTRA_REG_FLAG";

    static final String EXTRA_UUID = "BLE.EXTRA_UUID";

    static {
        // A missing native library is only printed, so the class still loads and each native
        // method then throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("eldbox_api");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }


    /**
     *  request time sync
     *
     * @param mTimeStamp time stamp
     */
    public static native byte[] Command_RequestTimeSync(long mTimeStamp);

    /**
     * request data from a specific addr
     * @param addr the address
     */
    @Deprecated
    public static native byte[] Command_RequestDataSyncByAddr(int addr);

    /**
     * request data between two addresses
     * @param start ranges 0~11520
     * @param end ranges 0~11520
     * @throws Exception when start or end is more than 11520 or negative
     */
    public static byte[] Command_RequestDataSync(int start,int end)throws Exception{
        // Both bounds are inclusive: 11520 is accepted, 11521 throws. Nothing requires start to be
        // at or below end.
        if(start>11520||end>11520)
            throw new Exception("more than 11520");
        if(start<0||end<0)
            throw new Exception("cant be negative number");
        byte[] data= new byte[4];
        ByteBuffer byteBuffer=ByteBuffer.allocate(4);
        byteBuffer.putInt(start);
        // Bytes 2 and 3 of the big-endian int are its low 16 bits; the payload is startHi,
        // startLo, endHi, endLo, e.g. start 300 and end 11520 give 0x01 0x2C 0x2D 0x00.
        data[0]=byteBuffer.array()[2];
        data[1]=byteBuffer.array()[3];
        ByteBuffer byteBuffer1=ByteBuffer.allocate(4);
        byteBuffer1.putInt(end);

        data[2]=byteBuffer1.array()[2];
        data[3]=byteBuffer1.array()[3];
        return Command_RequestDataSync(data);
    }

    /**
     * used when you receive a data that can't be parsed or whose check can't pass
     */
    public static byte[] Command_CheckErr(){
        // Each Command_* builder passes a command body to the native generateCommand, which
        // produces the frame to send.
        return generateCommand(CommandEnum.Response.checkErr.getCommand());
    }

    /**
     * used when you receive a message which can be parsed and whose check passes
     */
    public static byte[] Command_CheckSuccess(){
        return generateCommand(CommandEnum.Response.checkSuccess.getCommand());
    }

    /**
     * notify that the OTA file has been sent completely
     */
    public static byte[] Command_OTAFileSendComplete(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.OTAFileSendComplete.getCommand());
    }

    /**
     * Takes the 4-byte start/end payload built by the int overload.
     */
    public static native byte[] Command_RequestDataSync(byte[] data);


    /**
     * request version
     */
    public static byte[] Command_RequestDeviceVersion(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestVersion.getCommand());
    }

    /**
     * request deviceSN
     */
    public static byte[] Command_RequestDeviceSN(){ return generateCommand(CommandEnum.SimpleQueryOrSet.requestDeviceSN.getCommand()); }

    /**
     * check bus protocol
     */
    public static byte[] Command_RequestBusProtocol(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestBusProtocol.getCommand());
    }

    /**
     * check sleep delay
     */
    public static byte[] Command_RequestSleepDelay(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestSleepdelay.getCommand());
    }

    /**
     * check DTC
     */
    public static byte[] Command_RequestDTC(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestDTC.getCommand());
    }

    /**
     * clear DTC
     */
    public static byte[] Command_RequestClearDTC(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestClearDTC.getCommand());
    }

    /**
     * check work mode
     */
    public static byte[] Command_RequestWorkMode(){
        return generateCommand(CommandEnum.SimpleQueryOrSet.requestWorkMode.getCommand());
    }

    /**
     * set deviceSN String
     */
    public static byte[] Command_WriteSNString(byte[] SNString){
        // The command body is the two bytes 0, 8 followed by the SN bytes, e.g. a 10-byte SN gives
        // 12 bytes to generateCommand. A null argument throws NullPointerException.
        byte[] temp=new byte[]{0,8};
        byte[] outputCMD=new byte[SNString.length+temp.length];
        System.arraycopy(temp,0,outputCMD,0,temp.length);
        System.arraycopy(SNString,0,outputCMD,temp.length,SNString.length);
        return generateCommand(outputCMD);
    }

    /**
     * set command String
     *
     */
    public static byte[] Command_WriteCMDString(byte[] CMDString){
        // Same layout as Command_WriteSNString, with the prefix 0, 6.
        byte[] temp=new byte[]{0,6};
        byte[] outputCMD=new byte[CMDString.length+temp.length];
        System.arraycopy(temp,0,outputCMD,0,temp.length);
        System.arraycopy(CMDString,0,outputCMD,temp.length,CMDString.length);
        return generateCommand(outputCMD);
    }



    /**
     * set sleep delay
     * @param time delay
     */
    public static native byte[] Command_SetSleepDelay(int time);


    /**
     * set storage mode
     */
    @Deprecated
    public static native byte[] Command_SetStorageMode(boolean pause);

    /**
     * set bus protocol to J1939
     */
    public static byte[] Command_SetBusProtocolToJ1939(){
        return generateCommand(CommandEnum.BusProtocol.J1939_Protocol.getCommand());
    }

    /**
     * set bus protocol to J1587
     */
    public static byte[] Command_SetBusProtocolToJ1587(){
        return generateCommand(CommandEnum.BusProtocol.J1587_Protocol.getCommand());
    }

    /**
     * set work mode to ELD
     */
    public static byte[] Command_SetWorkModeToELD(){
        return generateCommand(CommandEnum.WorkMode.ELD_MODE.getCommand());
    }

    /**
     * set work mode to PTR
     */
    public static byte[] Command_SetWorkModeToPTR(){
        return generateCommand(CommandEnum.WorkMode.PTR_MODE.getCommand());
    }

    /**
     * set work mode to CMD
     */
    public static byte[] Command_SetWorkModeToCMD(){
        return generateCommand(CommandEnum.WorkMode.CMD_MODE.getCommand());
    }


    public static native byte[] generateCommand(byte[] input);

    public static native boolean dataCheck(byte[] input);




    public static native byte[] pickData(byte[] data);


    public static native byte[] pickTimeStamp(byte[] data);

    @Deprecated
    public static native int getAddress(byte[] input);


    /**
     * @param data source data
     * @param mirror mirror region
     */
    public static native byte[] sendOTABYTE(byte[] data,int mirror);

    public static native byte[] sendOTAFileSize(long size);




    /**
     * get data type
     */
    public static native int processDataType(byte[] data);

    /**
     * get VSS data
     * @return -1 if out of range, otherwise 0~255 (the first byte of the data)
     */
    public static int processVss(byte[] data){
        // Only the first payload byte is read; an empty payload returns 0, and a null one returns
        // -1 through the caught exception.
        byte[] real_data= Eldbox_api.pickData(data);
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(real_data);
            int temp=0;
            if(byteArrayInputStream.available()>0){
                temp=byteArrayInputStream.read();
            }
            byteArrayInputStream.close();
            if(temp<0||temp>255)
                return -1;
            return temp;
        }
        catch (Exception e){
            return -1;
        }
    }

    /**
     * get Engine hours
     * @return -1 if out of range, otherwise 0~4211081215
     */
    public static long processEngineHours(byte[] data){
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(Eldbox_api.pickData(data));
            long sum=0;
            while (byteArrayInputStream.available()>0){
                int temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (long) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            // All payload bytes are summed unsigned big-endian; 0xFA 0xFF 0xFF 0xFF is 4211081215,
            // the largest accepted, and 0xFB 0x00 0x00 0x00 returns -1.
            if(sum<0||sum >4211081215L)
                return -1L;
            return sum;
        }
        catch (Exception e){
            return -1L;
        }
    }
    /**
     * @return  current time stamp in device, -1 if invalid
     */
    public static long processTimeStamp(byte[] data){
        try{
            // A null timestamp ends in the catch and returns -1.
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(pickTimeStamp(data));
            long sum=0;
            while (byteArrayInputStream.available()>0){
                int temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (long) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            long temp=sum;
            if(sum<0||temp>4294967295L)
                return -1L;
            return sum;
        }
        catch (Exception e){
            return -1L;
        }
    }

    /**
     * get the VIN Code
     * @return null if data is null, otherwise the ASCII string
     */
    public static String processVin(byte[] data){
        byte[] real_data= Eldbox_api.pickData(data);
        // Decoded as ASCII; a null payload stays null rather than becoming an empty string.
        return real_data==null?null:new String(real_data,0,real_data.length,Charset.forName("ASCII"));
    }

    /**
     * get rpm data
     * @return -1 if arg is out of range, rpm between 0~16383
     */
    public static int processRpm(byte[] data){
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(Eldbox_api.pickData(data));
            int sum=0;
            while (byteArrayInputStream.available()>0){
                int temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (int) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            // 0x3F 0xFF (16383) is accepted; 0x40 0x00 (16384) returns -1.
            if(sum<0||sum >16383)
                return -1;
            return sum;
        }
        catch (Exception e){
            return -1;
        }
    }

    /**
     * get mileage(Odometer or Trip)
     * @return -1 if arg is out of range, data in 0~526385151
     */
    public static int processMileage(byte[] data){
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(Eldbox_api.pickData(data));
            int sum=0;
            while (byteArrayInputStream.available()>0){
                int temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (int) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            // Shared by odometer and trip distance. 0x1F 0x5F 0xFF 0xFF (526385151) is the largest
            // accepted; 0x1F 0x60 0x00 0x00 returns -1.
            if(sum<0||sum >526385151)
                return -1;
            return sum;
        }
        catch (Exception e){
            return -1;
        }
    }

    /**
     * get high precision Odometer
     * @return -1 if arg is out of range, data in 0~21055406000
     */
    public static long processHighPrecisionOdometer(byte[] data){
        try{
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(Eldbox_api.pickData(data));
            long sum=0;
            while (byteArrayInputStream.available()>0){
                int temp=byteArrayInputStream.read();
                // big-endian: each byte is weighted by 256^(remaining bytes)
                sum= (long) (sum + temp * Math.pow(256.0, byteArrayInputStream.available()));
            }
            byteArrayInputStream.close();
            // A 5-byte payload can reach 1099511627775, so this bound alone decides validity; the
            // int -1 widens to long -1.
            if(sum<0||sum >21055406000L)
                return -1;
            return sum;
        }
        catch (Exception e){
            return -1;
        }
    }

    /**
     * get DTC data
     * @return DTC data or null
     */
    public static byte[] processDTC(byte[] data){
        byte[] real_data=Eldbox_api.pickData(data);
        // The payload is returned unchanged; a null payload stays null.
        return real_data==null?null:real_data;
    }

    /**
     * get cmd data
     * @return data or null
     */
    public static byte[] processCmdData(byte[] data){
        byte[] real_data=Eldbox_api.pickData(data);
        return real_data==null?null:real_data;
    }

}
