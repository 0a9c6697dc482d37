/*
 * Lists three bonus actions followed by a notice footer. A tap opens the matching page, mail
 * composer or store page, and then may run a UserStatusTask for that bonus. loadItems builds the
 * list and takes the key-value store. setupViews hands the list to BonusAdapter and routes its
 * clicks to onItemClicked. claimBonus runs the task, and the task's answer rewrites the per-bonus
 * flags in the store. The item order in loadItems must match the indices in onItemClicked.
 */
package um.ui.bonus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import app.core.KvStore;
import um.util.LinkHelper;
import um.model.BonusModel;
import um.model.UserStatusModel;
import um.task.UserStatusTask;
import um.ui.base.BaseActivity;

public class BonusActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView logoView;
    private RecyclerView recyclerView;
    private MMKV storage;
    private List<BonusModel> bonusItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        bindViews();
        loadItems();
        setupViews();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.toolbar_title);
        logoView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
    }

    private void loadItems() {
        // The store is taken here, before any click can reach claimBonus, which reads it.
        storage = KvStore.getInstance().getStore();
        bonusItems = new ArrayList<>();
        bonusItems.add(new BonusModel(
                Html.fromHtml(getString(R.string.bonus_like_us_title)).toString(),
                getString(R.string.bonus_like_us_content),
                getString(R.string.bonus_like_us_btn)));
        bonusItems.add(new BonusModel(
                Html.fromHtml(getString(R.string.bonus_suggestions_title)).toString(),
                getString(R.string.bonus_suggestions_content),
                getString(R.string.bonus_suggestions_btn)));
        bonusItems.add(new BonusModel(
                Html.fromHtml(getString(R.string.bonus_rate_title)).toString(),
                getString(R.string.bonus_rate_content),
                getString(R.string.bonus_rate_btn)));
        // The last entry has only content, and BonusAdapter draws the final item as the footer, so
        // this entry must stay at the end.
        BonusModel model = new BonusModel();
        model.setContent(getString(R.string.bonus_notice));
        bonusItems.add(model);
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.label_bonus));
        titleView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackClicked(v));
        BonusAdapter adapter = new BonusAdapter(this, bonusItems);
        adapter.setOnItemClickListener(index -> onItemClicked(index));
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onItemClicked(int index) {
        // Indices follow the order in loadItems, with 0, 1 and 2 being the three action items. The
        // footer at index 3 gets no click listener, and any other value is ignored.
        switch (index) {
            case 0:
                openFacebookPage();
                break;
            case 1:
                sendFeedbackEmail();
                break;
            case 2:
                rateApp();
                break;
            default:
                break;
        }
    }

    private void openFacebookPage() {
        LinkHelper.openUrl("https://www.facebook.com/example-page/");
        claimBonus(6);
    }

    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        // With no app able to handle mailto the screen stays open, and no bonus is claimed for a
        // mail that was never written.
        try {
            startActivity(intent);
            claimBonus(7);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void rateApp() {
        LinkHelper.openStorePage(getPackageName());
        claimBonus(5);
    }

    /**
     * A claim only proceeds when the store flag for its type is true. With no flag stored, the
     * default is false and the method returns without running the task. Types other than 6, 7 and
     * 5 skip the check and always run the task.
     */
    private void claimBonus(int bonusType) {
        if (bonusType == 6) {
            if (!storage.decodeBool("enable_like_us", false)) {
                return;
            }
        } else if (bonusType == 7) {
            if (!storage.decodeBool("enable_feedback", false)) {
                return;
            }
        } else if (bonusType == 5) {
            if (!storage.decodeBool("enable_rate", false)) {
                return;
            }
        }
        // On success the returned model sets the flag for this type, so a response with the flag
        // off blocks later claims of the same type. Errors leave the stored flags unchanged.
        new UserStatusTask(bonusType, new UserStatusTask.Callback() {
            @Override
            public void onSuccess(UserStatusModel model) {
                if (bonusType == 6) {
                    storage.encode("enable_like_us", model.isEnable_facebook_share());
                } else if (bonusType == 7) {
                    storage.encode("enable_feedback", model.isEnable_feedback_bonus());
                } else if (bonusType == 5) {
                    storage.encode("enable_rate", model.isEnable_rate());
                }
            }

            @Override
            public void onError(String msg) {

            }
        }).execute();
    }
}
