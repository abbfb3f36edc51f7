/*
 * Shows a single-choice list in which each row is a radio button with an optional hint. The chosen
 * row is held in selectedIndex, which starts at 0. A radio click stores that row's position and
 * redraws every row, so only that row stays checked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.model.OptionItem;

import java.util.List;

public class OptionAdapter extends ArrayAdapter<OptionItem> {
    private final int layoutResId;
    private int selectedIndex = 0;

    public OptionAdapter(Context context, int resource, List<OptionItem> data) {
        super(context, resource, data);
        layoutResId = resource;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View convertView = view;
        OptionHolder holder;
        // A new row is inflated once and its views cached in the tag; recycled rows reuse that
        // holder.
        if (null == convertView) {
            holder = new OptionHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio1);
            holder.hintText = (TextView) convertView.findViewById(R.id.text_hint);

            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        OptionItem item = getItem(position);
        if (item != null) {
            holder.hintText.setText(item.getHint());
            // Hidden when the hint is null or empty, so rows without one take no extra space.
            holder.hintText.setVisibility(TextUtils.isEmpty(item.getHint()) ? View.GONE : View.VISIBLE);
            holder.radioButton.setChecked(selectedIndex == position);
            holder.radioButton.setText(item.getLabel());
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    // Rebinding every row unchecks the row that was chosen before.
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * Does not redraw; callers must notify the adapter for the change to show.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean hasStableIds() {
        // Ids still come from ArrayAdapter's getItemId, which returns the position.
        return true;
    }

    private static class OptionHolder {
        RadioButton radioButton;
        TextView hintText;
    }
}
