/*
 * Lists the device's images from MediaStore in a grid, lets the user select several, and finishes
 * with their file paths. The adapter is created and both click listeners are attached before the
 * photo list is loaded into it. A tap on a cell passes the selection change to the adapter. The
 * done button reads the adapter's selection to build the result.
 */
package co.kr.renvidor.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import co.kr.renvidor.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 사진 다중 선택 화면. 선택한 사진 경로를 "all_path" 로 돌려준다.
 */
public class CustomGalleryActivity extends Activity {

	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is one process-wide instance, so it is configured only by the first screen
		// that finds it uninitialised.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader, this, true);
		adapter.setMultiplePick(true);

		GridView gridGallery = findViewById(R.id.gridGallery);
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.changeSelection(view, position);
			}
		});

		findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the screen ends as cancelled and sends no "all_path"
				// extra, so the caller never gets an empty array.
				if (!adapter.isAnySelected()) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				ArrayList<CustomGallery> selected = adapter.getSelected();
				// The array keeps the order in which the adapter returns the selection; two
				// selected photos give two paths.
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selected.get(i).sdcardPath;
				}
				setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
				finish();
			}
		});

		adapter.addAll(getGalleryPhotos(), 0);
	}

	/**
	 * 기기의 사진 목록 (경로, 앨범 이름)
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		// Only the file path and album name columns are read; they fill sdcardPath and albumname
		// of each item.
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// Sorting by _ID descending lists the most recently added rows first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media._ID + " DESC");
		// A null cursor yields an empty grid rather than a NullPointerException in the loop.
		if (cursor == null) {
			return galleryList;
		}
		while (cursor.moveToNext()) {
			CustomGallery item = new CustomGallery();
			item.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			item.albumname = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			galleryList.add(item);
		}
		cursor.close();
		return galleryList;
	}
}
