/*
 * Fills one list row per ListingItem from the layout passed to the constructor, reusing a recycled
 * row when the list hands one back. getView always sets the title text. It then loads the icon
 * only when the row has the icon view and the item's path is non-empty, opening the image either
 * from the app's assets or from the file system. It decodes the stream into a drawable for that
 * view.
 */
package symelin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.R;

import data.ListingItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Rows of ListingItems: the title, and the icon where the layout has one and the item an
 * iconPath (an /android_asset/ path or a downloaded file).
 */
public class ListItemAdapter extends ArrayAdapter<ListingItem> {
	/**
	 * Paths starting with this prefix are asset paths; the prefix is cut off because
	 * AssetManager.open takes a path relative to the assets root.
	 */
	private static final String ASSET = "/android_asset/";
	int resource;

	public ListItemAdapter(Context context, int resource, List<ListingItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Only a fresh row is inflated, with attachToRoot false so that the ListView adds the
			// row itself.
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ListingItem item = getItem(position);
		((TextView) view.findViewById(R.id.listing_item_title_text)).setText(item.title);
		ImageView icon = (ImageView) view.findViewById(R.id.listing_item_icon);
		// An empty path skips loading, and iconPath is read as non-null here.
		if (icon != null && !item.iconPath.equals("")) {
			try {
				// For example, "/android_asset/icons/a.png" opens "icons/a.png" from the assets,
				// while any other path is read as a file.
				InputStream in = item.iconPath.startsWith(ASSET)
						? getContext().getAssets().open(item.iconPath.substring(ASSET.length()))
						: new FileInputStream(item.iconPath);
				icon.setImageDrawable(Drawable.createFromStream(in, item.iconPath));
				in.close();
			} catch (IOException e) {
				// A failed open is only logged; the row is still returned with its title set.
				Log.e("IOException", e.getMessage());
			}
		}
		return view;
	}
}
