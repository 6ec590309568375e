/*
 * Binds a list of AppItem to RecyclerView rows built from splash_adview_listitem1. Each row shows
 * the item's name and an icon that Picasso loads from the item's icon value. The adapter holds the
 * caller's list object itself, so the item count and the rows follow that list. A tap on a row
 * reaches the optional OnItemClickListener with the row's position, which indexes the same list.
 */
package destiny.mp3cutter.splash;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import unnamed.AppItem;

public class MyDataAdapter extends RecyclerView.Adapter<MyDataAdapter.ViewHolder> {

    Context myContext;
    ArrayList<AppItem> DataList;

    public MyDataAdapter(Context mycontext, ArrayList<AppItem> dataList) {
        myContext = mycontext;
        DataList = dataList;
    }

    @NonNull
    @Override
    public MyDataAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // adds the row itself.
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.splash_adview_listitem1, viewGroup, false);

        return new ViewHolder(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDataAdapter.ViewHolder viewHolder, int i) {
        viewHolder.txtAppName.setText(DataList.get(i).getName());
        // Picasso loads asynchronously; calling into on a reused holder cancels the earlier
        // request for that ImageView, so a recycled row does not get a stale icon.
        Picasso.with(myContext).load(DataList.get(i).getIcon()).into(viewHolder.imgAppIcon);

        // The font is read from the assets on every bind, and the file name must match the asset
        // exactly.
        Typeface face = Typeface.createFromAsset(myContext.getAssets(), "Nexa Light.otf");
        viewHolder.txtAppName.setText(DataList.get(i).getName());
        viewHolder.txtAppName.setTypeface(face);
    }

    private OnItemClickListener mListener;

    /**
     * Passing null clears the listener; taps are then ignored in onClick.
     */
    public void SetOnItemClickListener(final OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        return DataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtAppName;
        ImageView imgAppIcon;

        public ViewHolder(@NonNull View view) {
            super(view);
            imgAppIcon = (ImageView) view.findViewById(R.id.app_icon);
            txtAppName = (TextView) view.findViewById(R.id.app_name);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
