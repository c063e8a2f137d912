/*
 * Works out which server the app talks to and which environment that is. The public connectTo code
 * picks fixed local, dev or QA addresses in each switch; any other code falls through to flavor
 * checks in Utils and to the URL stored under "URL_HOS". When getHOSServerSetting returns a value,
 * it overrides all of that for GetHOSServicesURL, GetServerURL and GetELDSubmissionURL. The two
 * helpers that choose between production environments write their choice back to "URL_HOS" and
 * remove "URL_DVIR". Because of that, getDNSByFlavorHOS, GetHost and GetHOSServicesURL can change
 * stored settings that later isInAWS and GetEnvironment calls read.
 */
package webServices;

import utils.Utils;

public class URLConnections {

    private static final String TAG = URLConnections.class.getSimpleName();
    /**
     * Public and mutable, and read by every switch at call time. Only DEV, LD and QA have their
     * own branches, so P1, P2, P3 or any other value falls through to the flavor-based hosts.
     */
    public static String connectTo = ConnectionConst.Environment.ENV_DESC_PROD_1;

    /**
     * Key, in the app's "data" settings (Utils.SaveKey / GetValue), of the base URL (scheme, host
     * and port, e.g. http://127.0.0.1:8080) of the HOS server to use. When it holds a value, the
     * HOS web service and the server configuration calls go there instead of the hosts above.
     */
    public static final String KEY_HOS_SERVER_URL = "HOS_SERVER_URL";

    /**
     * Returns "" when the key is unset, else the value trimmed with one trailing slash removed.
     * For example, " base/ " becomes "base", while "base//" keeps one slash. Callers treat "" as
     * no override.
     */
    private static String getHOSServerSetting() {
        String url = Utils.GetValue(KEY_HOS_SERVER_URL);
        if (url == null) {
            return "";
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }


        /**
         * For most flavors the host is rebuilt from connectTo and the flavor; for the two config
         * flavors it is the stored "URL_HOS". Any exception is reported and yields ENV_UNKNOWN.
         */
        public static String GetEnvironment() {
            String env = ConnectionConst.Environment.ENV_UNKNOWN ;

            try{
                String urlHost = "";
                if(!Utils.isApolloAllConfig() && !Utils.isRandEldConfig()){
                    urlHost = getDNSByFlavorHOS();
                }else{
                    urlHost = Utils.GetValue("URL_HOS");
                }

                if(urlHost == null || urlHost.isEmpty()){
                    return env;
                }else if(urlHost.contains(ConnectionConst.UrlToConnect.DEV_IP_HOS_LOCAL_SERVER)){
                    return  ConnectionConst.Environment.ENV_DESC_DEV_LOCAL;
                } else if (urlHost.contains(ConnectionConst.UrlToConnect.DEV_DNS)) {
                    return ConnectionConst.Environment.ENV_DESC_DEV;
                }else if (urlHost.contains(ConnectionConst.UrlToConnect.QA_DNS)) {
                    return ConnectionConst.Environment.ENV_DESC_QA;
                }else if (urlHost.contains(ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_1;
                }else if (urlHost.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_1;
                }else if (urlHost.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_2;
                }else if (urlHost.contains(ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_DNS_HOS)) {
                    return ConnectionConst.Environment.ENV_DESC_PROD_3;
                }else{
                    return env;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG +".GetEnvironment: "  , e.getMessage());
            }
            return env;
        }
    /**
     * GetEnvironment can run up to three times here, and each call derives the environment afresh.
     */
    public static boolean shouldGoToOnDutyByGPS(){
        //true only for the non-production environments
        return GetEnvironment().equals(ConnectionConst.Environment.ENV_DESC_DEV_LOCAL)
                || GetEnvironment().equals(ConnectionConst.Environment.ENV_DESC_DEV)
                || GetEnvironment().equals(ConnectionConst.Environment.ENV_DESC_QA);
    }



    /**
     * Returns scheme plus host with no port. For the two config flavors the helpers it calls also
     * rewrite "URL_HOS".
     */
    public static String getDNSByFlavorHOS(){
        String hosUrl;
        switch(connectTo){
            case ConnectionConst.Environment.ENV_DESC_DEV_LOCAL:
                return ConnectionConst.Protocol.HTTP +  ConnectionConst.UrlToConnect.DEV_IP_HOS_LOCAL_SERVER;
            case ConnectionConst.Environment.ENV_DESC_DEV:
                return ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.DEV_DNS;
            case ConnectionConst.Environment.ENV_DESC_QA:
                return ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.QA_DNS;
        }

        if(Utils.isApolloAllConfig()){
            hosUrl = ApolloConfigEnv1OrEnv2();
        }else if(Utils.isRandEldConfig()){
            hosUrl = RandEldConfigEnv1OrEnv3();
        }else{
            if(Utils.isFlavorInEnvironment2()){
                hosUrl = ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.ENV_2_DNS_HOS;
            }else{
                hosUrl = ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS;
            }
        }

        return hosUrl;
    }



    /**
     * The ELD data file submission address: the given FMCSA service, or the same path on the HOS
     * server setting when that is set.
     */
    public static String GetELDSubmissionURL(String submissionServiceUrl) {
        String serverSetting = getHOSServerSetting();
        if (serverSetting.isEmpty()) {
            return submissionServiceUrl;
        }
        return serverSetting + submissionServiceUrl.substring(submissionServiceUrl.indexOf('/', "https://".length()));
    }

    public static String GetHOSServicesURL(){
        String serverSetting = getHOSServerSetting();
        if (!serverSetting.isEmpty()) {
            return serverSetting + "/";
        }

        // The port is computed before the host, so isInAWS reads "URL_HOS" as it stood before
        // getDNSByFlavorHOS may rewrite it. Swapping these two lines can change the port.
        int port = getPortByFlavorDNS();
        String getHOSUrl = getDNSByFlavorHOS();
        return getHOSUrl + ":" + port +"/";
    }


    /**
     * The first matching flavor wins. The two config flavors get their own port only when isInAWS
     * is false; otherwise they keep DEFAULT_PORT.
     */
    public static int getPortByFlavorDNS(){
        switch(connectTo){
            case ConnectionConst.Environment.ENV_DESC_DEV_LOCAL:
                return ConnectionConst.Port.DEV_PORT_LOCAL_SERVER;
            case ConnectionConst.Environment.ENV_DESC_DEV:
                return ConnectionConst.Port.DEFAULT_PORT;
            case ConnectionConst.Environment.ENV_DESC_QA:
                return ConnectionConst.Port.DEFAULT_PORT;
        }


        int apolloPort = 10100, fleetillaPort = 10102, topTrackingPort = 10101, env2Port = ConnectionConst.Port.PROD_PORT_ENV_2,
                twoBroPort = 10103, defaultPort = ConnectionConst.Port.DEFAULT_PORT, randEldPort = 10105;

        if(Utils.is2BroConfig()){
            defaultPort = twoBroPort;
        }else if(Utils.is305EldConfig()){
            defaultPort = twoBroPort;
        }else if(Utils.isFleetillaConfig()){
            defaultPort = fleetillaPort;
        }else if(Utils.isTranksmartConfig()){
            defaultPort = fleetillaPort;
        }else if(Utils.isTopTrackingConfig()){
            defaultPort = topTrackingPort;
        }else if (Utils.isFlavorInEnvironment2()) {
            defaultPort = env2Port;

        }else {
            if(Utils.isApolloAllConfig() && !isInAWS()){
                defaultPort = apolloPort;
            } else{

                if(Utils.isRandEldConfig() && !isInAWS()){
                    defaultPort = randEldPort;
                }
            }
        }

        return defaultPort;
    }

    /**
     * A null or empty "URL_HOS" gives false. The dev and QA hosts contain the gateway host, so a
     * stored dev or QA URL also gives true.
     */
    public static boolean isInAWS(){

        String hosUrl = Utils.GetValue("URL_HOS");

        boolean isInAWS = false;

        if(hosUrl == null || hosUrl.isEmpty()){
            isInAWS =  false;
        }else if(hosUrl.contains(ConnectionConst.UrlToConnect.ENV_1_IP_HOS)){
            isInAWS =  true;
        }else if(hosUrl.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS)){
            isInAWS =  true;
        }else if(hosUrl.contains(ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS)){
            isInAWS =  true;
        }else {
            isInAWS =  false;
        }

        return isInAWS;
    }


    /**
     * The HOS server setting wins when set. Otherwise any non-dev connectTo, P1 and P3 included,
     * gets the environment 2 host with PROD_PORT_ELD_SERVER_CONFIG.
     */
    public static String GetServerURL() {
        String serverSetting = getHOSServerSetting();
        if (!serverSetting.isEmpty()) {
            return serverSetting;
        }
        int dvirPort = ConnectionConst.Port.PROD_PORT_ELD_SERVER_CONFIG;
        switch (connectTo) {
            case ConnectionConst.Environment.ENV_DESC_DEV:
                // These branches append an explicit port, so every result carries one; the local
                // server uses the config port rather than the local web service port.
                return ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.DEV_DNS + ":" + ConnectionConst.Port.DEFAULT_PORT;
            case ConnectionConst.Environment.ENV_DESC_QA:
                return ConnectionConst.Protocol.HTTPS +  ConnectionConst.UrlToConnect.QA_DNS + ":" + ConnectionConst.Port.DEFAULT_PORT;

            case ConnectionConst.Environment.ENV_DESC_DEV_LOCAL:
                return ConnectionConst.Protocol.HTTP +  ConnectionConst.UrlToConnect.DEV_IP_HOS_LOCAL_SERVER + ":" + ConnectionConst.Port.DEV_PORT_ELD_SERVER_CONFIG;
        }

        return ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_2_DNS_HOS + ":" + dvirPort;
    }

    /**
     * Expects "URL_HOS" to be non-null, since contains is called on it directly. An environment 2
     * IP also selects the environment 3 host, because the two IP constants are equal.
     */
    public static String RandEldConfigEnv1OrEnv3() {
        String hosUrl;
        String currentHostHOSUrl = Utils.GetValue("URL_HOS");


        // anything other than an environment 3 host defaults to environment 1
        if(currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_IP_HOS)
                        || currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_DNS_HOS)
        ){
            hosUrl = ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_DNS_HOS;

        }else{
            hosUrl =  ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS;
        }

        // Writing the choice back lets later isInAWS and GetEnvironment calls see the chosen host;
        // "URL_DVIR" is removed on every call.
        Utils.SaveKey("URL_HOS", hosUrl);
        Utils.RemoveValue("URL_DVIR");
        return hosUrl;
    }

    /**
     * Same non-null precondition on "URL_HOS". The environment 1 tests run first; an environment 1
     * host or any unrecognised value maps to the gateway host, and only an environment 2 IP or DNS
     * name keeps environment 2.
     */
    public static String ApolloConfigEnv1OrEnv2() {
        String hosUrl;
        String currentHostHOSUrl = Utils.GetValue("URL_HOS");


        if(currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_1_IP_HOS) || currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS)){
            hosUrl = ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS;
        }else if(currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_2_IP_HOS) || currentHostHOSUrl.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS)){
            hosUrl =  ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_2_DNS_HOS;
        }else{
            hosUrl = ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.HOS_WS_PROD_AWS;
        }

        Utils.SaveKey("URL_HOS", hosUrl);
        Utils.RemoveValue("URL_DVIR");
        return hosUrl;
    }

    public static String GetHost() {
        String urlHost = "";

        switch (connectTo) {
            case ConnectionConst.Environment.ENV_DESC_DEV_LOCAL:
                urlHost = ConnectionConst.UrlToConnect.DEV_IP_HOS_LOCAL_SERVER;
                break;
            case ConnectionConst.Environment.ENV_DESC_QA:
                urlHost = ConnectionConst.UrlToConnect.QA_DNS;
                break;
            case ConnectionConst.Environment.ENV_DESC_DEV:
                urlHost = ConnectionConst.UrlToConnect.DEV_DNS;
                break;
            default: //P1 production

                if(Utils.isApolloAllConfig()){
                    urlHost = ApolloConfigEnv1OrEnv2().substring(ConnectionConst.Protocol.HTTPS.length());

                }else if(Utils.isRandEldConfig()){

                    urlHost = RandEldConfigEnv1OrEnv3().substring(ConnectionConst.Protocol.HTTPS.length());

                }else{
                    if(Utils.isFlavorInEnvironment2()){
                        urlHost = ConnectionConst.UrlToConnect.ENV_2_DNS_HOS;
                    }else {
                        urlHost = ConnectionConst.UrlToConnect.ENV_1_DNS_HOS;
                    }
                }
                break;
        }

        return urlHost;
    }

}
