/*
 * Holds the checkbox and label of one feedback row, found once when the row is inflated so each
 * bind only sets their text and state.
 */
package app.feedback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.unblock.unlimited.catchvpn.R;

class CheckViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;
    TextView text;

    CheckViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkbox_state);
        text = itemView.findViewById(R.id.text);
    }
}
