/*
 * Grid of the lesson backgrounds bkg0..bkg(BACKGROUND_LIST_SIZE-1). Each item shows its drawable
 * and is tagged with the drawable name, which SelectLessonBackground returns as BKG_NAME.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.util.ResUtil;

/**
 * Fills a grid with one image cell for each lesson background, Const.BACKGROUND_LIST_SIZE cells in
 * all. For a position, getView builds a new 85x85 center-cropped ImageView with 8 px padding, or
 * reuses the one it is given. It then looks up the drawable named "bkg" plus the position through
 * ResUtil and tags the view with that name, so callers identify a pick by the view's tag and not
 * by getItem.
 */
public class BackgroundAdapter extends BaseAdapter {

    private Context mContext;

    public BackgroundAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return Const.BACKGROUND_LIST_SIZE;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        // The name comes straight from the position: position 5 gives "bkg5", and that string is
        // both the lookup key and the tag.
        String bkgName = "bkg" + position;
        Integer bkgId = ResUtil.getDrawableId(bkgName);
        // When no drawable has that name, the image is left unset, or as it was on a reused view,
        // but the tag below is still set.
        if (bkgId != null) {
            imageView.setImageResource(bkgId);
        }
        imageView.setTag(bkgName);
        return imageView;
    }
}
