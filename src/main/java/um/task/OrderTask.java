/*
 * Sends the purchase to the backend as an order off the main thread, then reports on the main
 * thread: success whenever the envelope's code is 0, whatever its data holds.
 */
package um.task;

import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.free.unblock.unlimited.catchvpn.R;

import um.api.Api;
import um.app.AppContext;
import um.model.BaseResponseModel;
import um.util.JsonHelper;

/**
 * Sends a purchase to the backend for verification. The error code is the backend's, or -1 when
 * the backend gave no answer.
 */
public class OrderTask extends AsyncTask<Void, Void, String> {

    private final Purchase purchase;
    private final Callback callback;

    public OrderTask(Purchase purchase, Callback callback) {
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // getSku goes out as product_id and getPurchaseToken as token.
        return Api.sendOrder(purchase.getSku(), purchase.getPurchaseToken());
    }

    @Override
    protected void onPostExecute(String result) {
        BaseResponseModel response = JsonHelper.getInstance().fromJson(result, BaseResponseModel.class);
        if (response == null) {
            // onError takes the message first and the code second, the reverse of
            // ConfigTask.Listener; -1 marks a missing or non-JSON reply.
            callback.onError(AppContext.getContext().getString(R.string.msg_no_answer), -1);
        } else if (response.getC() != 0) {
            callback.onError(response.getM(), response.getC());
        } else {
            callback.onSuccess();
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(String message, int code);
    }
}
