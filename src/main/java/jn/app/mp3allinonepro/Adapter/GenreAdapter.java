/*
 * Shows each Genre's name in a RecyclerView row, gives the fast-scroll bar the name's first
 * letter, and opens GenreInfoActivity for the tapped genre. The list passed in is kept by
 * reference and is read by binding, counting, section names and clicks.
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

import java.util.List;

import jn.app.mp3allinonepro.GenreInfoActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.models.Genre;
import jn.app.mp3allinonepro.utils.Constant;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.MyViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Context mContext;
    private List<Genre> genreList;

    public GenreAdapter(Context context, List<Genre> list) {
        mContext = context;
        // There is no cast here, so any List implementation works.
        genreList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.instance_genre, parent, false);
        return new MyViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Genre genre = genreList.get(position);
        holder.genrename.setText(genre.genrename);
    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // "Rock" gives "R" and an empty name gives "". There is no try block, so a null genrename
        // or an out-of-range position throws to the caller.
        return genreList.get(position).genrename.isEmpty() ? "" : genreList.get(position).genrename.substring(0,1);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView genrename;

        public MyViewHolder(View itemView) {
            super(itemView);
            genrename = (TextView) itemView.findViewById(R.id.instanceTitle);
            Constant.setFont(genrename, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            // The listener is set once per holder and reads the position at click time, so it
            // follows whichever genre the holder is bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, GenreInfoActivity.class);
                    // GenreInfoActivity receives the genre id and name under the extra keys
                    // artist_id and artist_name.
                    intent.putExtra("artist_id", genreList.get(getAdapterPosition()).genreId);
                    intent.putExtra("artist_name", genreList.get(getAdapterPosition()).genrename);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
