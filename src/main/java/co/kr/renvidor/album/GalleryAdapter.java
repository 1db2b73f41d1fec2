/*
 * Backs a gallery grid with two lists of CustomGallery entries: data holds the rows currently
 * shown and AllData builds up the entries that selection is read from. Callers load rows with
 * addAll, may narrow them with sortAlbum, change selection with changeSelection or selectAll, and
 * read the chosen items back with getSelected. getView recycles row views through ViewHolder and
 * has Picasso load each item's file into a thumbnail. Both lists hold references to the same
 * CustomGallery objects, so a flag set through one list is also seen through the other.
 */
package co.kr.renvidor.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.kr.renvidor.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	/**
	 * Rows currently shown. getCount, getItem, getView and changeSelection all index into this
	 * list, so every position refers to it and not to AllData.
	 */
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	/**
	 * Grows by each batch that addAll receives with scrollFlag 0 and is never cleared here;
	 * getSelected reads selection flags from it.
	 */
	private ArrayList<CustomGallery> AllData = new ArrayList<CustomGallery>();
	ImageLoader imageLoader;
	boolean isShow;
	Activity mActivity;
	public boolean isRate;
	/**
	 * Controls whether the selection marker is visible and whether getView copies isSeleted onto
	 * it.
	 */
	private boolean isActionMultiplePick;

	private Context mContext;

	public GalleryAdapter(Context c, ImageLoader imageLoader , Activity activ , boolean isShow) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		this.imageLoader = imageLoader;
		this.mActivity = activ;
		this.isShow = isShow;

	}
	
	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Sets the flag on every shown row and then redraws. An entry that is only in AllData keeps
	 * its old flag.
	 */
	public void selectAll(boolean selection) {

		for (int i = 0; i < data.size(); i++) {
			data.get(i).isSeleted = selection;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list, because the loop never finds an unselected row.
	 */
	public boolean isAllSelected() {

		boolean isAllSelected = true;
	
		for (int i = 0; i <data.size(); i++) {
			if (!data.get(i).isSeleted) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	public boolean isAnySelected() {

		boolean isAnySelected = false;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				isAnySelected = true;
				break;
			}
		}


		return isAnySelected;
	}

	/**
	 * Scans AllData rather than data, so an item that sortAlbum has hidden still counts if it was
	 * selected earlier. The result keeps AllData's order.
	 */
	public ArrayList<CustomGallery> getSelected() {

		ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
		

		for (int i = 0; i < AllData.size(); i++) {
			if (AllData.get(i).isSeleted) {
				dataT.add(AllData.get(i));
			}
		}
		
		 
		
		return dataT;
	}

	/**
	 * Replaces the shown rows with files on every call, but appends them to AllData only when
	 * scrollFlag is 0. For example, addAll(A, 0) followed by addAll(B, 1) shows B while AllData
	 * holds only A.
	 */
	public void addAll(ArrayList<CustomGallery> files, int scrollFlag) {
		try {
			data.clear();
			if (scrollFlag == 0) {
				AllData.addAll(files);
			}
			data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Keeps only the shown rows whose albumname equals AlbumName, which must not be null. The
	 * result replaces data, so a second call filters the list that is already filtered. Only
	 * addAll brings the other rows back.
	 */
	public void sortAlbum(String AlbumName) {
		ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
		for (int i = 0; i < this.data.size(); i++) {
			if(AlbumName.equals(data.get(i).albumname)){
				dataT.add(data.get(i));
				
			}
		}
		data = dataT;
		notifyDataSetChanged();

	}

	/**
	 * Flips the row's flag and sets the marker in v directly, with no full redraw. v must be a row
	 * built by getView, because its tag has to be a ViewHolder.
	 */
	public void changeSelection(View v, int position) {
		
		if(data.get(position).isSeleted == true)
			data.get(position).isSeleted = false;
		else
			data.get(position).isSeleted = true;
		
		
		ViewHolder holder = (ViewHolder) v.getTag();
		holder. imgQueueMultiSelected.setSelected(data.get(position).isSeleted);

	}

	public class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
		ImageView imgQueue2;

	}

	/**
	 * Inflates a row only when no recycled view is passed in, and caches its child views in a
	 * ViewHolder stored as the tag. A recycled row reuses that holder and only has its image and
	 * marker bound again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		if (convertView == null) {
	
			if(isShow){
			convertView = infalter.inflate(R.layout.gallery_item, null);
			}else{
			convertView = infalter.inflate(R.layout.gallery_item, null);
			}
			holder = new ViewHolder();

			
			holder.imgQueue =  convertView
					.findViewById(R.id.imgQueue);
		
			
			holder.imgQueue2 =  convertView
					.findViewById(R.id.imgQueue2);
		
			holder.imgQueueMultiSelected = convertView
					.findViewById(R.id.imgQueueMultiSelected);

			if (isActionMultiplePick) {
				holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			} else {
				holder.imgQueueMultiSelected.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stores the current position on the thumbnail, because the same view is reused for other
		// positions as the list scrolls.
		holder.imgQueue.setTag(position);
		try {
	
			// Loads the file at sdcardPath as a file URI and scales it to fit inside 640 by 480,
			// keeping its aspect ratio.
			Picasso.with(this.mContext).load("file://"+data.get(position).sdcardPath).resize(640, 480).centerInside().into(holder.imgQueue);

			if (isActionMultiplePick) {
				holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void clearCache() {
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}


	/**
	 * Scales the bitmap so its width becomes 640 and its height keeps the ratio. All three
	 * branches come to 640 / width. For example, 1280 by 960 gives scale 0.5 and a 640 by 480
	 * result, and 320 by 240 is scaled up by 2 to the same size. The int casts truncate any
	 * fractional size.
	 */
	public Bitmap resizeBitmapImage(Bitmap inputBitmap) {

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		float scale;
		int width = inputBitmap.getWidth(); // 초기 변수

		int height = inputBitmap.getHeight(); // 초기 변수

		if (width > 640) {
			scale = ((float) 640 / width);
		} else if (width == 640) {
			scale = 1;
		} else {
			scale = ((float) 640 / width);
		}

		int newWidth = (int) (width * scale);
		int newHeight = (int) (scale * height);

		Log.e("newWidth", String.valueOf(newWidth));
		Log.e("newHeight", String.valueOf(newHeight));
		Bitmap rsBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth,
				newHeight, true);

		return rsBitmap;

	}

	/**
	 * Works like resizeBitmapImage but targets a height of 480. For example, 1920 by 960 gives
	 * scale 0.5 and a 960 by 480 result.
	 */
	public Bitmap resizeBitmapImageHeight(Bitmap inputBitmap) {
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		float scale;
		int width = inputBitmap.getWidth(); // 초기 변수

		int height = inputBitmap.getHeight(); // 초기 변수

		if (height > 480) {
			scale = ((float) 480 / height);
		} else if (height == 480) {
			scale = 1;
		} else {
			scale = ((float) 480 / height);
		}

		int newWidth = (int) (width * scale);
		int newHeight = (int) (scale * height);
		Log.e("newWidth", String.valueOf(newWidth));
		Log.e("newHeight", String.valueOf(newHeight));
		Bitmap rsBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth,
				newHeight, true);

		return rsBitmap;

	}

	/**
	 * Stores the public flag and asks every row to redraw.
	 */
	public void setRate(boolean isRate) {
		this.isRate = isRate;
		notifyDataSetChanged();
	}
}
