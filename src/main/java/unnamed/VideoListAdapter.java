/*
 * Shows video names in a list, playing entries in blue and others in gray, reusing row views
 * through a VideoViewHolder kept in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.VideoDto;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    List<VideoDto> videos;

    public VideoListAdapter(Context context, List<VideoDto> list) {
        this.context = context;
        // Copies the list, so later adds or removals on the caller's list do not reach the
        // adapter; the VideoDto objects themselves are shared.
        videos = new ArrayList<>();
        videos.addAll(list);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        VideoViewHolder holder;
        if (view == null) {
            view = LinearLayout.inflate(context, R.layout.item_video, null);
            holder = new VideoViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }
        holder.nameView.setText(videos.get(position).name);
        // Both branches set the color because a recycled view keeps the color of the row it last
        // showed.
        if (videos.get(position).isPlaying) {
            holder.nameView.setTextColor(Color.BLUE);
        } else {
            holder.nameView.setTextColor(Color.GRAY);
        }
        return view;
    }
}
