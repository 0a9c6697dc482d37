/*
 * Shows each entry of a string-array resource as a checkable row and tracks which ones the user
 * ticked. Checked state lives in a boolean array indexed by row position, so rows rebound after
 * scrolling show the right state. A separate list keeps the ticked texts in the order they were
 * ticked. Each toggle updates both, then tells the listener whether any row is still ticked, and
 * getSelectedProblems joins the list into one string.
 */
package app.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.free.unblock.unlimited.catchvpn.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private String[] problems;
    /**
     * Parallel to problems and filled with false in the constructor, because a new Boolean array
     * holds nulls, which would fail when unboxed in setChecked or hasAnyChecked.
     */
    private Boolean[] checkedStates;
    private List<String> selectedProblems;

    public void setListener(FeedbackAdapter.OnItemStateChangedListener listener) {
        this.listener = listener;
    }

    private OnItemStateChangedListener listener;


    public FeedbackAdapter(Context context) {
        this.context = context;
        this.problems = context.getResources().getStringArray(R.array.feedback_problem);
        this.checkedStates = new Boolean[problems.length];
        for(int i = 0; i < checkedStates.length; i++) {
            checkedStates[i] = false;
        }
        selectedProblems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckViewHolder viewHolder = new CheckViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.um_feedback_item_checkbox, null, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckViewHolder viewHolder = (CheckViewHolder)holder;
        viewHolder.text.setText(problems[position]);
        viewHolder.checkBox.setContentDescription(problems[position]);
        viewHolder.checkBox.setTag(problems[position]);
        // A recycled holder shows this row's own state; the old row's listener is dropped first.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(checkedStates[position]);
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onItemChecked(position, buttonView, isChecked);
        });
    }

    /**
     * The checkbox tag carries the row text, so add and remove work on the same string, and remove
     * drops only its first equal entry. The listener must be set before any box is toggled.
     */
    private void onItemChecked(int index, CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            selectedProblems.add((String)buttonView.getTag());
            checkedStates[index] = true;
        } else {
            selectedProblems.remove(buttonView.getTag());
            checkedStates[index] = false;
        }
        listener.onItemStateChanged(hasAnyChecked());
    }
    @Override
    public int getItemCount() {
        return problems.length;
    }

    /**
     * Appends a newline after every entry, so ticking "A" then "B" gives "A\nB\n"; with nothing
     * ticked the result has no text.
     */
    public String getSelectedProblems() {
        StringBuilder builder = new StringBuilder();
        for(String problem : selectedProblems) {
            builder.append(problem + "\n");
        }

        return builder.toString();
    }

    private boolean hasAnyChecked() {
        for(Boolean item : checkedStates) {
            if(item) {
                return true;
            }
        }
        return false;
    }

    public interface OnItemStateChangedListener {
        void onItemStateChanged(boolean showButton);
    }
}
