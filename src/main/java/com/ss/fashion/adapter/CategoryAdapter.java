/*
 * Fills a list or grid of categories, each row showing a title and an image. Each row's image is
 * chosen in order: a bundled asset named after the category id under "packedimages", then the
 * first photo from the server, then a logo drawable. The bundled asset names are listed once in
 * the constructor, and rows reuse recycled views through a tag-stored holder.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.response.store.CatListResponse;
import com.ss.fashion.utils.network.NetworkConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
    private AssetManager assets;
    /**
     * Stays null if listing the asset folder throws, and then no category is treated as having a
     * bundled image.
     */
    private List<String> packedImageNames;

	private List<CatListResponse.Contents> contents;

	public CategoryAdapter(Context context, List<CatListResponse.Contents> contents) {
		this.contents = contents;
        this.context = context;
        assets =  this.context.getAssets() ;
        try {
            // Listing the folder once avoids going to the AssetManager again for every row.
            packedImageNames = Arrays.asList(assets.list("packedimages"));
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	public int getCount() {
		return contents.size();
	}

	public Object getItem(int position) {
		return contents.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the context the first time a row is drawn and then kept.
		if (inflater == null && context != null)
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CategoryViewHolder holder;
		if (convertView == null && inflater != null) {
			convertView = inflater.inflate(R.layout.faby_sub_cat_item, null);
			holder = new CategoryViewHolder();
			holder.titleView = convertView
					.findViewById(R.id.tv_cat_title);
			holder.imageView = convertView
					.findViewById(R.id.iv_cat_image);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		CatListResponse.Contents model = contents.get(position);
        boolean isPacked = false;
        try {
            // If the asset listing failed, packedImageNames is null and contains throws; the catch
            // turns that into "not bundled".
            isPacked = packedImageNames.contains(model.getId() + ".jpg");
        } catch (NullPointerException e) {
        }

        if (isPacked) {
            holder.imageView.setImageURI(Uri.parse("asset:///packedimages/" + model.getId() + ".jpg"));
        } else if (model.getPhotoList().size() > 0) {
            holder.imageView.setImageURI(
                    Uri.parse (NetworkConfig.baseUrl + model.getPhotoList().get(0).getPhotoName()));
        } else {
            holder.imageView.setImageURI(UriUtil.getUriForResourceId(R.drawable.logo_fashion));
        }
		holder.titleView.setText(model.getCategoryName());
		return convertView;
	}

	public static class CategoryViewHolder {
		public TextView titleView;
		public SimpleDraweeView imageView;
	}
}
