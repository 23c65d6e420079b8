/*
 * Shows the stations as single-choice rows and checks the row whose radio URL matches the one
 * saved in Prefs. Tapping a row saves that station to Prefs and copies its radio and live-TV URLs
 * from Prefs into Constant. It then sets HomeFragment.isURLChanged and redraws every row so the
 * check mark moves.
 */
package com.jalleria.fundacionsanpedro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalleria.fundacionsanpedro.fragments.HomeFragment;
import com.jalleria.fundacionsanpedro.models.FrequencyModel;
import com.jalleria.fundacionsanpedro.utils.Constant;
import com.jalleria.fundacionsanpedro.utils.Prefs;

import java.util.List;

public class FrequencyAdapter extends RecyclerView.Adapter<FrequencyAdapter.ViewHolder> {

    private final List<FrequencyModel> frequencyModels;
    private final Activity activity;

    public FrequencyAdapter(List<FrequencyModel> frequencyModels, Activity activity) {
        this.frequencyModels = frequencyModels;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView title;

        ViewHolder(CheckedTextView title) {
            super(title);
            this.title = title;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((CheckedTextView) LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FrequencyModel model = frequencyModels.get(position);
        holder.title.setText(model.getTitle());
        // Matching is by stored stream URL rather than by position. When nothing has been saved,
        // the stored URL reads as an empty string, so a row is checked only if its own URL is
        // empty.
        holder.title.setChecked(model.getRadio_url().equals(Prefs.getRadioUrl(activity)));
        holder.itemView.setOnClickListener(v -> {
            Prefs.setPreference(activity, position, model.getTitle(), model.getRadio_url(), model.getLive_tv_url());
            // The Constant fields are read back from Prefs right after the write. apply() updates
            // the in-memory values at once, so they hold the URLs just saved.
            Constant.RADIO_STREAM_URL = Prefs.getRadioUrl(activity);
            Constant.VIDEO_STREAM_URL = Prefs.getLiveTVUrl(activity);
            HomeFragment.isURLChanged = true;
            // Every row is rebound because the row that was checked before must be unchecked too.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return frequencyModels == null ? 0 : frequencyModels.size();
    }
}
