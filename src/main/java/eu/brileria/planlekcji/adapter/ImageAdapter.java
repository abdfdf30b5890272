/*
 * Grid adapter that shows every file in one asset folder as a thumbnail. The two-argument
 * constructor lists the folder once into elems as full asset paths. getView then decodes the image
 * at that path each time a cell is bound and stores the path as the view's tag, so click handlers
 * can read which file was picked. setAssetPath only stores the new path; the file list is not
 * reloaded.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageAdapter extends BaseAdapter {

    private static final String TAG = "ImageAdapter";
    private String assetPath = null;
    private Context mContext;

    private String[] elems = null;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public ImageAdapter(Context mContext, String assetPath) {
        this.mContext = mContext;
        this.assetPath = assetPath;
        initData();
    }

    private void initData() {
        elems = listFiles();
    }

    private String[] listFiles() {
        Resources res = mContext.getResources();
        AssetManager am = res.getAssets();
        String fileList[] = null;

        try {
            fileList = am.list(assetPath);
        } catch (IOException e) {
            Log.e(TAG, " nie udało sie wylistować katalogu " + assetPath);
        }
        // list() returns names relative to the folder, so each is prefixed to form a path that
        // AssetManager.open accepts.
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = assetPath + "/" + fileList[i];
        }
        return fileList;
    }

    private Drawable imageFromPath(String path) {
        Drawable icon = null;
        InputStream ims = null;
        try {
            ims = mContext.getAssets().open(path);
            icon = Drawable.createFromStream(ims, path);
            ims.close();
        } catch (IOException e) {
            Log.e(TAG, "Nie udało się otworzyć pliku! " + path);
        }
        // On IOException icon stays null, so the cell is shown without an image.
        return icon;
    }

    public int getCount() {
        return elems.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // A recycled view is reused as it is; only new views get the fixed 85 by 85 pixel size,
        // crop scaling and padding.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageDrawable(imageFromPath(elems[position]));
        imageView.setTag(elems[position]);
        return imageView;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }
}
