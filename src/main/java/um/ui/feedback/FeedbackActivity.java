/*
 * Lets the user tick feedback topics and send them to the server, or write an e-mail instead.
 * onCreate looks up the views and then wires the list, the back button and the contact text. On
 * each toggle, the adapter's listener enables or disables the confirm button according to whether
 * any topic is still ticked. Confirming joins the ticked topics, shows a cancelable progress
 * dialog and starts a SubmitTask, whose result on the main thread ends in a toast for failure,
 * success or a server error. Cancelling the dialog cancels the task so that no toast follows.
 */
package um.ui.feedback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.unblock.unlimited.catchvpn.R;

import um.api.Api;
import um.util.JsonHelper;
import um.model.BaseResponseModel;
import um.ui.base.BaseActivity;
import app.feedback.adapter.FeedbackAdapter;

public class FeedbackActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView toolbarTitle;
    private ImageView titleImage;

    private RecyclerView recyclerView;
    private TextView contactUsText;
    private TextView confirmButton;

    private FeedbackAdapter adapter;
    private ProgressDialog progressDialog;
    private SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.um_feedback_activity);

        findViews();
        initData();
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(toolbar);

        toolbarTitle.setText(getString(R.string.feedback_label));
        toolbarTitle.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);

        adapter = new FeedbackAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        confirmButton.setOnClickListener(this::onConfirmClicked);
        adapter.setListener(enabled -> {
            setConfirmEnabled(enabled);
        });

        String contactText = contactUsText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(contactText);
        // Colours characters 3 to 12, since end index 13 is exclusive; the text must be at least
        // 13 characters long or setSpan throws.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#D05A0B")), 3, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactUsText.setText(builder);
        contactUsText.setOnClickListener(this::sendEmail);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onConfirmClicked(View view) {
        String problems = adapter.getSelectedProblems();
        // Any dialog left from an earlier submit is closed before the new one replaces the field.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = ProgressDialog.show(FeedbackActivity.this, "", getString(R.string.msg_feedback_waiting));

        submitTask = new SubmitTask(problems);
        submitTask.execute();
        // Set after execute, but both run on the main thread, so the task's result cannot arrive
        // before this listener is in place.
        progressDialog.setOnCancelListener(this::onCancelSubmit);
        progressDialog.setCancelable(true);
    }

    private void onCancelSubmit(DialogInterface dialog) {
        dialog.cancel();
        // cancel(true) may interrupt the background request, and once a task is cancelled its
        // onPostExecute is not run.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    private void sendEmail(View view) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:support@feedback.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        startActivity(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        titleImage = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        contactUsText = findViewById(R.id.feedback_contact_us);
        confirmButton = findViewById(R.id.confirm);
    }

    private void initData() {

    }

    private void onSubmitResult(String result) {
        // Closes the dialog whether the request succeeded or not.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        // A null result is treated as a failed request. Otherwise the JSON body is parsed, and
        // code c of 0 means success, while any other code or a body that cannot be parsed gives
        // the error message.
        if (result == null) {
            Toast.makeText(FeedbackActivity.this, R.string.msg_feedback_submit_fail, Toast.LENGTH_SHORT).show();
        } else {
            BaseResponseModel model = JsonHelper.getInstance().fromJson(result, BaseResponseModel.class);
            if (model != null && model.getC() == 0) {
                Toast.makeText(FeedbackActivity.this, getString(R.string.msg_feedback_submit_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_error_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner, non-static class, so its result can call onSubmitResult on this activity; with raw
     * AsyncTask types, the result is cast back to String in onPostExecute.
     */
    class SubmitTask extends AsyncTask {

        private String feedbackText;

        SubmitTask(String feedbackText) {
            this.feedbackText = feedbackText;
        }

        protected String submitInBackground(Object... params) {
            // Runs on the worker thread, called from doInBackground.
            return Api.sendFeedback(feedbackText);
        }

        protected void onResult(String result) {
            if (this.isCancelled()) {
                return;
            }
            onSubmitResult(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return submitInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }
    }

}
