/*
 * Binds album rows for a RecyclerView over a list of ImageEntity, showing each entry's directory
 * name beside a square thumbnail sized by the inherited itemSize.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.entity.ImageEntity;
import one.widebox.smartimemo.imageselector.ImageLoader;

public class AlbumAdapter extends BasicAdapter {
    public AlbumAdapter(Context context, List<ImageEntity> list) {
        super(context, list);
    }

    @Override
    public BasicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
        return new BasicAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicAdapter.ViewHolder holder, int position) {
        ImageEntity imageEntity = mList.get(position);
        holder.tvAlbum.setText(imageEntity.getDirectory());

        holder.ivImage.getLayoutParams().width = itemSize;
        holder.ivImage.getLayoutParams().height = itemSize;

        // Sets a plain colour first, so a recycled holder does not keep the previous row's picture
        // while the new one loads.
        holder.ivImage.setImageResource(R.color.colorLine);

        // Row 0 always shows the camera icon instead of its entity's image; its directory text is
        // still set above.
        if (position == 0) {
            holder.ivImage.setImageResource(R.mipmap.ic_camera);
        } else {
            String imageFile = imageEntity.getPath();
            ImageLoader.getInstance().loadImage(imageFile, holder.ivImage);
        }
    }
}
