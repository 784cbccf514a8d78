/*
 * Lists folders held in a map from path to name, shows both on each row, and opens
 * FolderInfoDetailActivity with them on tap. Each bind and each section lookup copies the map's
 * key set into a list to turn a row position into an entry. The map's iteration order therefore
 * sets the row order and must stay the same between these calls. Fast-scroll sections use the
 * first letter of the folder name.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jn.app.mp3allinonepro.FolderInfoDetailActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.utils.Constant;

/**
 * Shows one row per map entry, with the key as the folder path and the value as the folder name.
 */
public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Map<String, String> folders;
    /**
     * Holds the key set from the latest bind or section lookup, and is used only as a temporary.
     */
    private Set keys;

    public FolderListAdapter(Map<String, String> folders) {
        // The map is kept by reference, so later changes to it show up in getItemCount and in
        // binding.
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.folder_list_item, parent, false);
        return new MyFolderViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        keys = folders.keySet();
        final MyFolderViewHolder myFolderViewHolder = (MyFolderViewHolder) holder;
        // For example, if the map iterates as /a, /b, /c, position 2 binds the name stored for /c
        // and the path /c.
        List<String> newFolderArray = new ArrayList<>();
        newFolderArray.addAll(keys);
        for (int i = 0; i < newFolderArray.size(); i++) {
            myFolderViewHolder.FolderName.setText(folders.get(newFolderArray.get(position)));
            myFolderViewHolder.FolderPath.setText(newFolderArray.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String firstLetter = "";
        keys = folders.keySet();
        List<String> newFolderArray = new ArrayList<>();
        newFolderArray.addAll(keys);
        try {
            // Looks up the name for the key at this position. A null or empty name, or a bad
            // position, gives "", and any exception is logged.
            firstLetter = folders.get(newFolderArray.get(position)).isEmpty() ? "" : folders.get(newFolderArray.get(position)).substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstLetter;
    }


    public class MyFolderViewHolder extends RecyclerView.ViewHolder {
        private TextView FolderName, FolderPath;

        public MyFolderViewHolder(final View itemView) {
            super(itemView);
            FolderName = (TextView) itemView.findViewById(R.id.FolderName);
            FolderPath = (TextView) itemView.findViewById(R.id.FolderPath);
            Constant.setFont(FolderName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(FolderPath,"HelveticaNeue Light.ttf");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(itemView.getContext(), FolderInfoDetailActivity.class);
                    // The extras come from the TextViews' current text, so they carry whatever the
                    // last bind wrote into this holder.
                    i.putExtra("folder_name", FolderName.getText().toString());
                    i.putExtra("folder_path", FolderPath.getText().toString());
                    itemView.getContext().startActivity(i);
                }
            });
        }
    }
}
