/*
 * Runs Api.getConfig off the main thread, then on the main thread parses the reply envelope, saves
 * its data JSON under "server_data" and hands the parsed server groups to the listener. A missing
 * or non-JSON reply gives onError code 0 with the msg_no_answer string. A nonzero code, or absent
 * data, gives the backend's own code and message.
 */
package um.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.free.unblock.unlimited.catchvpn.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.core.KvStore;
import um.api.Api;
import um.app.AppContext;
import um.model.BaseResponseModel;
import um.model.ConfigModel;
import um.util.JsonHelper;

/**
 * Fetches the server configuration from the backend and stores its JSON under "server_data".
 * Code 0 in onError means the backend gave no answer; any other code is the backend's refusal.
 */
public class ConfigTask extends AsyncTask<Void, Void, String> {

    private final Listener listener;

    public ConfigTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return Api.getConfig();
    }

    @Override
    protected void onPostExecute(String result) {
        BaseResponseModel response = JsonHelper.getInstance().fromJson(result, BaseResponseModel.class);
        if (response == null) {
            listener.onError(0, AppContext.getContext().getString(R.string.msg_no_answer));
        } else if (response.getC() != 0 || response.getD() == null) {
            listener.onError(response.getC(), response.getM());
        } else {
            String data = response.getD().toString();
            // The raw data text is stored before it is parsed as a list, so it is kept even when
            // that parse fails and onSuccess then receives null.
            KvStore.getInstance().getStore().encode("server_data", data);
            List<ConfigModel> configs = JsonHelper.getInstance().fromJson(data,
                    new TypeToken<List<ConfigModel>>() {
                    }.getType());
            listener.onSuccess(configs);
        }
    }

    public void showDialog(Activity activity, String message) {
        // Shows a plain message with an OK button whose null listener just dismisses the dialog;
        // it uses no state of the task.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface Listener {
        void onSuccess(List<ConfigModel> configModels);

        void onError(int code, String message);
    }
}
