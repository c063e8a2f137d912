package ecm.processors.geometris;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Geometris packet assembler that GeometrisGattBluetooth feeds, a device-side
 * part that is not here and whose packet layout the project does not show. It keeps the packets
 * it is given; not knowing where a record ends, it never reports one complete.
 */
public class OBDDataInfo {
    private final ByteArrayOutputStream packets = new ByteArrayOutputStream();

    public void insertPacket(byte[] packet) {
        packets.write(packet, 0, packet.length);
    }

    public boolean isFull() {
        return false;
    }

    public GeoData getGeoData() {
        return null;
    }
}
