/*
 * Adds or downloads assets through the transfer web service and reports the result to an
 * IDelegateManageAsset listener. doInBackground reads the action from the request: 1 sends the
 * first asset of the list, and 2 sends the download request. On server code 1 with non-empty data,
 * it updates local storage, writes the returned assets back into the same request object and
 * returns that object. Any other outcome returns null, which onPostExecute reports as a failure
 * with code 1. A non-null result triggers the add or download success callback according to its
 * action.
 */
package tasks;

import bussinessLogic.AssetBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaces.IDelegateManageAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Transfer;
import modelClasses.requests.ManageAssetActionRequest;

import utils.Core;

import webServices.WebServiceControl;

public class ManageAssetTaskController extends AsyncTaskExecutorService<ManageAssetActionRequest, Void, ManageAssetActionRequest> {
    private IDelegateManageAsset listener;

    public ManageAssetTaskController(){

    }

    @Override
    public ManageAssetActionRequest doInBackground(ManageAssetActionRequest manageAssetActionRequest) {
        Gson gson = new Gson();

        int actionRequest = manageAssetActionRequest.getAction();
        // Driver id sent in the transfer when the request carries no driver.
        int idDriver = 0;

        switch (actionRequest){
            case 1: {
                // Only the asset at index 0 is sent, and the rest of the list is ignored. An empty
                // list skips the call and ends as a failure.
                if(manageAssetActionRequest.getAssetList().size() >0){

                    String json = gson.toJson(manageAssetActionRequest.getAssetList().get(0));
                    Transfer transfer = new Transfer();
                    transfer.setData(json);
                    transfer.setHosDriverId(manageAssetActionRequest.getDriver()!=null ? manageAssetActionRequest.getDriver().getHosDriverId() : idDriver );
                    transfer.setMotive(Core.TransferMotive.ADD_ASSETS_DIRECTLY.ordinal());


                    ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);

                    if (response != null && response.getCode() == 1) {
                        if(response.getData()!=null && response.getData().length()>0){
                            // The pending unload transfers are fetched and passed, along with the
                            // returned asset wrapped in a one-element list, to
                            // TransferBL.processResponseFromUnload.
                            List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());
                            Asset asset = gson.fromJson(response.getData(), Asset.class);
                            if(asset!=null){
                                List<Asset> assets = new ArrayList<>();
                                assets.add(asset);
                                TransferBL.processResponseFromUnload(transfer, gson.toJson(assets), transfers);
                                // The asset returned by the server replaces the sent one at index
                                // 0, so the listener receives the server's version.
                                manageAssetActionRequest.getAssetList().set(0,asset);
                                return  manageAssetActionRequest;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                if (manageAssetActionRequest.getDownloadAssetsRequest() != null) {
                    String json = gson.toJson(manageAssetActionRequest.getDownloadAssetsRequest());
                    Transfer transfer = new Transfer();
                    transfer.setData(json);
                    transfer.setHosDriverId(manageAssetActionRequest.getDriver() != null ? manageAssetActionRequest.getDriver().getHosDriverId() : idDriver);
                    transfer.setMotive(Core.TransferMotive.DOWNLOAD_ASSETS.ordinal());


                    ExecuteJsonResponse response = WebServiceControl.ExecuteJSON(transfer);

                    if (response != null && response.getCode() == 1) {
                        if (response.getData() != null && response.getData().length() > 0) {
                            // A TypeToken is needed because Gson cannot recover the element type
                            // of a generic list from List.class alone.
                            Type listType = new TypeToken<ArrayList<Asset>>() {
                            }.getType();
                            List<Asset> assets = gson.fromJson(response.getData(), listType);
                            // Downloaded assets are passed to AssetBL.ManageAsset and also replace
                            // the request's asset list.
                            AssetBL.ManageAsset(assets);
                            manageAssetActionRequest.setAssetList(assets);
                            return  manageAssetActionRequest;
                        }
                    }
                }
            }
                // A failed download in case 2 falls through to here and ends with null.
                default:
                    break;
            }


        return  null;
    }

    @Override
    public void onPostExecute(ManageAssetActionRequest responseManageActionRequest) {
        if(responseManageActionRequest !=null){
            if(listener!=null){
                if(responseManageActionRequest.getAction()==1)
                    listener.onAddAssetSuccess(responseManageActionRequest);
                else if(responseManageActionRequest.getAction()==2)
                    listener.onDownloadAssetSuccess(responseManageActionRequest);
            }
        }
        else if(listener!=null)
            listener.onFailure(new Throwable(),1);
    }

    public IDelegateManageAsset getListener() {
        return listener;
    }

    public void setListener(IDelegateManageAsset listener) {
        this.listener = listener;
    }
}
