/*
 * Holds the constants used to build and recognise server addresses: host names and IPs without
 * scheme or port, port numbers, scheme prefixes and short environment codes. URLConnections joins
 * a Protocol prefix, a host and a Port value into a URL. It switches on the Environment codes
 * through its connectTo field and tests stored URLs against these hosts with contains. Several
 * constants alias others, so changing one value can change several lookups.
 */
package webServices;

public class ConnectionConst {

    /**
     * Hosts carry no scheme or port, so String.contains can find them inside a full stored URL.
     */
    public static class UrlToConnect{
        public static final String DEV_IP_HOS_LOCAL_SERVER = "10.1.10.33";

        public static final String ENV_1_IP_DVIR = "203.0.113.10";
        public static final String ENV_1_DNS_HOS = "hosservc3.trucklog.example";
        public static final String ENV_1_IP_HOS = "203.0.113.20";

        public static final String ENV_2_IP_DVIR = "203.0.113.30";
        /**
         * Aliases ENV_2_IP_DVIR; the environment 3 IP below is that same value, so a stored
         * environment 2 IP also matches wherever the environment 3 IP is tested.
         */
        public static final String ENV_2_IP_HOS = ENV_2_IP_DVIR;
        public static final String ENV_2_DNS_HOS = "ldblncr1.trucklog.example";

        // environment 3
        public static final String ENV_RAND_MCNALLY_IP_HOS = ENV_2_IP_DVIR;
        public static final String ENV_RAND_MCNALLY_DNS_HOS = "cloudapi.trucklog.example";

        public static final String HOS_WS_PROD_AWS = "backend-gw.trucklog.example";


        /**
         * Both hosts contain HOS_WS_PROD_AWS as a substring, so a contains test for the production
         * host also matches them unless the dev and QA tests run first.
         */
        public static final String DEV_DNS = "dev-backend-gw.trucklog.example";
        public static final String QA_DNS = "qa-backend-gw.trucklog.example";

        // DEFAULT
        public static final String DEFAULT_DOMAIN = "trucklog.example";

    }

    /**
     * Some ports alias others, so two flavors can share one number, and URLConnections repeats
     * several of these values as literals.
     */
    public static class Port {
        public static final int DEV_PORT_LOCAL_SERVER = 9498;
        public static final int DEV_PORT_ELD_SERVER_CONFIG = 9100;
        public static final int DEFAULT_PORT = 443;
        public static final int PROD_PORT_APOLLO = 10100;
        public static final int PROD_PORT_ENV_1 = PROD_PORT_APOLLO;
        public static final int PROD_PORT_TOP_TRACKING = 10101;
        public static final int PROD_PORT_ENV_2 = 10104;
        public static final int PROD_PORT_FLEETILLA = 10102;
        public static final int PROD_PORT_TRANKSMART = PROD_PORT_FLEETILLA;
        public static final int PROD_PORT_ELD_SERVER_CONFIG = 9106;
        public static final int PROD_PORT_2_BRO = 10103;
        public static final int PROD_PORT_305_ELD = PROD_PORT_2_BRO;
        public static final int PROD_PORT_RAND_ELD = 10105;
        public static final int PROD_PORT_RAND_ELD_ELD_SERVER_CONFIG = 9194;
    }

    public static class Protocol {
        /**
         * The prefixes already end in "://", so a host is appended to them directly.
         */
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";
    }

    /**
     * Matched by string equality against URLConnections.connectTo; ENV_UNKNOWN is what
     * GetEnvironment returns when no known host matches.
     */
    public static class Environment {
        public static final String ENV_DESC_DEV = "DEV";
        public static final String ENV_DESC_DEV_LOCAL = "LD";
        public static final String ENV_DESC_QA = "QA";
        public static final String ENV_DESC_PROD_1 = "P1";
        public static final String ENV_DESC_PROD_2 = "P2";
        public static final String ENV_DESC_PROD_3 = "P3";
        public static final String ENV_DESC_PROD = "PROD";
        public static final String ENV_UNKNOWN = "P?";
    }
}
