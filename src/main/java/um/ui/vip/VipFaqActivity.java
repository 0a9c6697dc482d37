/*
 * FAQ screen with three expandable answers and a feedback button. setupViews replaces the
 * toolbar's text title with an image, wires up the back and feedback buttons, and gives each
 * question row a toggle. Each toggle shows or hides its answer and swaps the matching arrow icon.
 * The three toggles share no state: each reads its own answer's visibility to decide the next
 * state.
 */
package um.ui.vip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

import um.ui.base.BaseActivity;

public class VipFaqActivity extends BaseActivity {

    private void initData() {
    }

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView titleImage;


    private ImageView backButton;
    private ImageView feedbackButton;

    private RelativeLayout firstQuestionLayout;
    private RelativeLayout secondQuestionLayout;
    private RelativeLayout thirdQuestionLayout;

    private TextView firstAnswer;
    private TextView secondAnswer;
    private TextView thirdAnswer;

    private ImageView firstArrow;
    private ImageView secondArrow;
    private ImageView thirdArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_faq);

        initViews();
        initData();

        setupViews();
    }

    /**
     * Every view must be looked up here before setupViews runs, because setupViews dereferences
     * each one.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        titleImage = findViewById(R.id.title);

        backButton = findViewById(R.id.back);
        feedbackButton = findViewById(R.id.feedback);

        firstQuestionLayout = findViewById(R.id.rl1);
        secondQuestionLayout = findViewById(R.id.rl2);
        thirdQuestionLayout = findViewById(R.id.rl3);

        firstAnswer = findViewById(R.id.answer1);
        secondAnswer = findViewById(R.id.answer2);
        thirdAnswer = findViewById(R.id.answer3);

        firstArrow = findViewById(R.id.iv1);
        secondArrow = findViewById(R.id.iv2);
        thirdArrow = findViewById(R.id.iv3);


    }

    private void setupViews() {
        // The toolbar becomes the action bar, and its text title is then hidden so the image can
        // be shown instead.
        setSupportActionBar(toolbar);
        toolbarTitle.setVisibility(View.GONE);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.title_vip_faq);


        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this::onBackClick);
        feedbackButton.setOnClickListener(this::onFeedbackClick);

        firstQuestionLayout.setOnClickListener(this::toggleFirstAnswer);
        secondQuestionLayout.setOnClickListener(this::toggleSecondAnswer);
        thirdQuestionLayout.setOnClickListener(this::toggleThirdAnswer);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Opens an email compose screen through ACTION_SENDTO with a mailto URI, so only mail apps
     * handle it. startActivity throws ActivityNotFoundException when none is installed, and the
     * catch absorbs it.
     */
    private void onFeedbackClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@feedback.example"));

            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A visible answer collapses and its arrow shows the hide icon; an answer that is GONE or
     * INVISIBLE expands and its arrow shows the show icon. Tapping the same row twice returns it
     * to its starting state.
     */
    private void toggleFirstAnswer(View v) {
        if (firstAnswer.getVisibility() == View.VISIBLE) {
            firstAnswer.setVisibility(View.GONE);
            firstArrow.setImageResource(R.drawable.vip_faq_hide);
        } else {
            firstAnswer.setVisibility(View.VISIBLE);
            firstArrow.setImageResource(R.drawable.vip_faq_show);
        }
    }

    /**
     * Same toggle as toggleFirstAnswer, applied to the second answer and its arrow.
     */
    private void toggleSecondAnswer(View v) {
        if (secondAnswer.getVisibility() == View.VISIBLE) {
            secondAnswer.setVisibility(View.GONE);
            secondArrow.setImageResource(R.drawable.vip_faq_hide);
        } else {
            secondAnswer.setVisibility(View.VISIBLE);
            secondArrow.setImageResource(R.drawable.vip_faq_show);
        }
    }

    /**
     * Same toggle as toggleFirstAnswer, applied to the third answer and its arrow.
     */
    private void toggleThirdAnswer(View v) {
        if (thirdAnswer.getVisibility() == View.VISIBLE) {
            thirdAnswer.setVisibility(View.GONE);
            thirdArrow.setImageResource(R.drawable.vip_faq_hide);
        } else {
            thirdAnswer.setVisibility(View.VISIBLE);
            thirdArrow.setImageResource(R.drawable.vip_faq_show);
        }
    }

}
