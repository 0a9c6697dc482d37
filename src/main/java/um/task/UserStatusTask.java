/*
 * Posts the type code to the status endpoint off the main thread, then on the main thread turns
 * the envelope's data into a UserStatusModel for onSuccess. A missing or non-JSON reply gives
 * onError with the msg_no_answer string; a nonzero code or absent data gives the backend's
 * message.
 */
package um.task;

import android.os.AsyncTask;

import com.free.unblock.unlimited.catchvpn.R;

import um.api.Api;
import um.app.AppContext;
import um.model.BaseResponseModel;
import um.model.UserStatusModel;
import um.util.JsonHelper;

/**
 * Asks the backend for the user's status (type 0) or claims a bonus (5 rate, 6 like us,
 * 7 feedback); either way the answer is the user's status after it.
 */
public class UserStatusTask extends AsyncTask<Void, Void, String> {

    private final int type;
    private final Callback callback;

    public UserStatusTask(int type, Callback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return Api.getUserStatus(type);
    }

    @Override
    protected void onPostExecute(String result) {
        BaseResponseModel response = JsonHelper.getInstance().fromJson(result, BaseResponseModel.class);
        if (response == null) {
            callback.onError(AppContext.getContext().getString(R.string.msg_no_answer));
        } else if (response.getC() != 0 || response.getD() == null) {
            callback.onError(response.getM());
        } else {
            // Fields absent from the data keep their Java defaults, 0 or false. Data that is not a
            // JSON object makes JsonHelper return null, which is passed on as the model.
            callback.onSuccess(JsonHelper.getInstance().fromJson(response.getD().toString(), UserStatusModel.class));
        }
    }

    public interface Callback {
        void onSuccess(UserStatusModel model);

        void onError(String msg);
    }
}
