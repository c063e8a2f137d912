/*
 * Runs one of two support-login network actions, chosen by the request's action code, and reports
 * the outcome to a listener. doInBackground stores the action in actionPath. It then either builds
 * a server-config request and hands it to WebServiceControl.GetServerConfig together with the
 * config delegate, or builds a support-user login and returns its response. onPostExecute reads
 * actionPath to decide whether to notify listenerSupport, so the config path never produces a
 * listener callback. The listener and delegate are set through setters before the task runs, and a
 * null support listener is skipped.
 */
package tasks;

import android.os.Build;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginSupportTaskControl;

import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginSupportResponse;

import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

public class LoginSupportTaskController extends AsyncTaskExecutorService<LoginRequest, Void, LoginSupportResponse>{
    /**
     * Action codes compared with LoginRequest.getAction(). These values differ from the same-named
     * constants in LoginTaskController, where CONFIG_SERVER is 4.
     */
    private static final int LOGIN_REQUEST_SUPPORT = 4;
    private static final int CONFIG_SERVER = 5;
    private IDelegateLoginSupportTaskControl listenerSupport;
    private IDelegateGetServerConfig delegateGetServerConfig;
    /**
     * Action of the last doInBackground call, kept so onPostExecute can tell which branch ran.
     */
    private int actionPath;

    public LoginSupportTaskController(){ }

    public void setListener(IDelegateLoginSupportTaskControl listener){
        this.listenerSupport = listener;
    }

    @Override
    public LoginSupportResponse doInBackground(LoginRequest loginRequest) {
        int action = loginRequest.getAction();
        this.actionPath = action;
        String hosUsername = loginRequest.getHosUsername();
        String password = loginRequest.getPassword();

        // The config path passes delegateGetServerConfig to the web call and still returns null,
        // so its result reaches the caller only through that delegate.
        if(action == CONFIG_SERVER){
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            WebServiceControl.GetServerConfig(appLoginRequest, delegateGetServerConfig);
        }
        else if(action == LOGIN_REQUEST_SUPPORT){
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(hosUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());

            // When Utils.isDVIRConfig() is true, no login is attempted and the method falls
            // through to return null.
            if (!Utils.isDVIRConfig()) {
                return  WebServiceControl.LogInForAppSupportUser(appLoginRequest);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(LoginSupportResponse loginResponse) {
        // A null loginResponse is still forwarded for a support login, for example from the DVIR
        // case, so the listener receives null as well as real responses.
        if(actionPath!= CONFIG_SERVER) {
            if (listenerSupport != null)
                listenerSupport.onLoginSupport(loginResponse);
        }
    }

    public IDelegateGetServerConfig getDelegateGetServerConfig() {
        return delegateGetServerConfig;
    }

    public void setDelegateGetServerConfig(IDelegateGetServerConfig delegateGetServerConfig) {
        this.delegateGetServerConfig = delegateGetServerConfig;
    }
}
