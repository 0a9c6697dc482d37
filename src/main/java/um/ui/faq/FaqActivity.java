/*
 * Presents a FAQ screen with a toolbar that has an image title and a back button, a feedback
 * button that opens an email composer, and eight collapsible question rows. onCreate inflates the
 * layout, initViews caches every view, and then bindListeners sets up the toolbar and attaches the
 * click handlers, so the lookups must come first. Each row's toggle reads the answer's current
 * visibility from the view itself, so the layout sets each row's starting open or closed state.
 */
package um.ui.faq;

import android.content.ActivityNotFoundException;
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

public class FaqActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView titleImage;
    private ImageView backButton;

    /**
     * Rows, answers and icons are matched by number: tapping row n changes only answer n and icon
     * n.
     */
    private RelativeLayout question1Layout;
    private RelativeLayout question2Layout;
    private RelativeLayout question3Layout;
    private RelativeLayout question4Layout;
    private RelativeLayout question5Layout;
    private RelativeLayout question6Layout;
    private RelativeLayout question7Layout;
    private RelativeLayout question8Layout;

    private TextView answer1Text;
    private TextView answer2Text;
    private TextView answer3Text;
    private TextView answer4Text;
    private TextView answer5Text;
    private TextView answer6Text;
    private TextView answer7Text;
    private TextView answer8Text;

    private ImageView icon1Image;
    private ImageView icon2Image;
    private ImageView icon3Image;
    private ImageView icon4Image;
    private ImageView icon5Image;
    private ImageView icon6Image;
    private ImageView icon7Image;
    private ImageView icon8Image;

    private ImageView feedbackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        initViews();
        initData();
        bindListeners();
    }

    /**
     * Every id must exist in activity_faq, because a null result here makes bindListeners or a
     * later toggle throw.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        titleImage = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        feedbackButton = findViewById(R.id.feedback);

        question1Layout = findViewById(R.id.rl1);
        question2Layout = findViewById(R.id.rl2);
        question3Layout = findViewById(R.id.rl3);

        answer1Text = findViewById(R.id.answer1);
        answer2Text = findViewById(R.id.answer2);
        answer3Text = findViewById(R.id.answer3);

        icon1Image = findViewById(R.id.iv1);
        icon2Image = findViewById(R.id.iv2);
        icon3Image = findViewById(R.id.iv3);

        question4Layout = findViewById(R.id.rl4);
        question5Layout = findViewById(R.id.rl5);
        question6Layout = findViewById(R.id.rl6);
        question7Layout = findViewById(R.id.rl7);
        question8Layout = findViewById(R.id.rl8);

        answer4Text = findViewById(R.id.answer4);
        answer5Text = findViewById(R.id.answer5);
        answer6Text = findViewById(R.id.answer6);
        answer7Text = findViewById(R.id.answer7);
        answer8Text = findViewById(R.id.answer8);

        icon4Image = findViewById(R.id.iv4);
        icon5Image = findViewById(R.id.iv5);
        icon6Image = findViewById(R.id.iv6);
        icon7Image = findViewById(R.id.iv7);
        icon8Image = findViewById(R.id.iv8);
    }

    private void bindListeners() {
        // The toolbar becomes the action bar. Its text title is then hidden, and the title image
        // is shown with the FAQ drawable in its place.
        setSupportActionBar(toolbar);
        toolbarTitle.setVisibility(View.GONE);

        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.title_faq);

        backButton.setVisibility(View.VISIBLE);
        // The back button is made visible here, and its only action is finish.
        backButton.setOnClickListener((x) -> onBackClicked(x));

        feedbackButton.setOnClickListener((x) -> onFeedbackClicked(x));

        question1Layout.setOnClickListener((x) -> toggleAnswer1(x));
        question2Layout.setOnClickListener((x) -> toggleAnswer2(x));
        question3Layout.setOnClickListener((x) -> toggleAnswer3(x));
        question4Layout.setOnClickListener((x) -> toggleAnswer4(x));
        question5Layout.setOnClickListener((x) -> toggleAnswer5(x));
        question6Layout.setOnClickListener((x) -> toggleAnswer6(x));
        question7Layout.setOnClickListener((x) -> toggleAnswer7(x));
        question8Layout.setOnClickListener((x) -> toggleAnswer8(x));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onFeedbackClicked(View v) {
        // ACTION_SENDTO with a mailto URI matches only email apps. The subject is fixed to
        // Feedback and no body is set.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:support@app.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        // When no email app is installed, startActivity throws and the screen stays open.
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            // The failure is only printed to the log, so the user sees nothing happen.
            e.printStackTrace();
        }
    }

    /**
     * If answer one is showing, it is hidden and gets the faq_question icon; otherwise it is shown
     * with faq_question_show. For example, a collapsed row tapped twice ends collapsed again. GONE
     * and INVISIBLE both count as closed.
     */
    private void toggleAnswer1(View v) {
        if (answer1Text.getVisibility() == View.VISIBLE) {
            answer1Text.setVisibility(View.GONE);
            icon1Image.setImageResource(R.drawable.faq_question);
        } else {
            answer1Text.setVisibility(View.VISIBLE);
            icon1Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * Row two follows the same open-or-close rule with its own answer and icon.
     */
    private void toggleAnswer2(View v) {
        if (answer2Text.getVisibility() == View.VISIBLE) {
            answer2Text.setVisibility(View.GONE);
            icon2Image.setImageResource(R.drawable.faq_question);
        } else {
            answer2Text.setVisibility(View.VISIBLE);
            icon2Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * The visibility check and the icon swap must stay paired, or the icon will show the opposite
     * of the answer's state.
     */
    private void toggleAnswer3(View v) {
        if (answer3Text.getVisibility() == View.VISIBLE) {
            answer3Text.setVisibility(View.GONE);
            icon3Image.setImageResource(R.drawable.faq_question);
        } else {
            answer3Text.setVisibility(View.VISIBLE);
            icon3Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * Row four uses the same rule with its own fields.
     */
    private void toggleAnswer4(View v) {
        if (answer4Text.getVisibility() == View.VISIBLE) {
            answer4Text.setVisibility(View.GONE);
            icon4Image.setImageResource(R.drawable.faq_question);
        } else {
            answer4Text.setVisibility(View.VISIBLE);
            icon4Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * The clicked view passed in is ignored; the method itself fixes which answer changes.
     */
    private void toggleAnswer5(View v) {
        if (answer5Text.getVisibility() == View.VISIBLE) {
            answer5Text.setVisibility(View.GONE);
            icon5Image.setImageResource(R.drawable.faq_question);
        } else {
            answer5Text.setVisibility(View.VISIBLE);
            icon5Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * Rows toggle independently, so several answers can be open at once.
     */
    private void toggleAnswer6(View v) {
        if (answer6Text.getVisibility() == View.VISIBLE) {
            answer6Text.setVisibility(View.GONE);
            icon6Image.setImageResource(R.drawable.faq_question);
        } else {
            answer6Text.setVisibility(View.VISIBLE);
            icon6Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * Row seven applies the same toggle to answer seven and icon seven.
     */
    private void toggleAnswer7(View v) {
        if (answer7Text.getVisibility() == View.VISIBLE) {
            answer7Text.setVisibility(View.GONE);
            icon7Image.setImageResource(R.drawable.faq_question);
        } else {
            answer7Text.setVisibility(View.VISIBLE);
            icon7Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * This is the last row. A ninth question would need a new row, answer, icon, lookup and
     * listener in this same pattern.
     */
    private void toggleAnswer8(View v) {
        if (answer8Text.getVisibility() == View.VISIBLE) {
            answer8Text.setVisibility(View.GONE);
            icon8Image.setImageResource(R.drawable.faq_question);
        } else {
            answer8Text.setVisibility(View.VISIBLE);
            icon8Image.setImageResource(R.drawable.faq_question_show);
        }
    }

    /**
     * Called between view lookup and binding in onCreate, but it has no steps, so this screen
     * loads no data.
     */
    private void initData() {

    }
}
