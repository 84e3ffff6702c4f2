/*
 * Pages through a list of image strings, with one zoomable PhotoView on each page. instantiateItem
 * inflates a page, starts loading its image through the shared ImageLoader and adds the page to
 * the container. destroyItem removes that same view again. isViewFromObject compares by identity,
 * because the page view itself is the key returned to the pager.
 */
package one.widebox.smartimemo.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.imageselector.ImageLoader;

public class ViewerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mList;

    public ViewerAdapter(Context mContext, List<String> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // mList must not be null, because size() is called on it directly.
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_preview, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
        // FIT_CENTER shows the whole image inside the page before any zoom.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().loadImage(mList.get(position), photoView);
        // The page has to be added to the container before it is returned, or the pager would have
        // no view to show for this position.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
