/*
 * Shows a grid of device photos, newest first, with a camera tile in front, and returns the path
 * of one picked or newly taken photo to the caller as result code 100 under the extra "path".
 * onCreate sizes square cells from the screen width. initViews then puts a null placeholder at
 * index 0, and loadImages appends one ImageItem per MediaStore row, so adapter position 0 is the
 * camera tile. Checkbox listeners in the adapter keep the single selection in selectedIndex and
 * selectedCheckBox, which sendImag reads. A camera capture comes back through onActivityResult,
 * which looks up the captured file's path instead.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity
{
	private GridView gridView;
	public ContentResolver resolver;
	/**
	 * Adapter position of the chosen photo; set to -1 when the user unchecks the current
	 * selection, and kept across recreation by the instance-state methods.
	 */
	int selectedIndex;
	/**
	 * The checkbox view that is currently checked, compared by identity in the listener to tell a
	 * new pick from unchecking the current one.
	 */
	CheckBox selectedCheckBox;

	private Button confirmButton;
	private View backButton;
	
	int itemSize;

	int screenWidth;
	
	private final int cameraRequestCode = 1;
	
	List<ImageItem> items = new ArrayList<ImageItem>();
	int cameraIconResId = R.drawable.take_photo;
	private int columnCount = 3;

	/**
	 * MediaStore row the camera was told to write into; onActivityResult falls back to it when the
	 * camera returns no data URI.
	 */
	Uri cameraImageUri = null;

    private int queryLimit = 300;
    /**
     * Appended to the sort order string, since this query call has no separate limit argument, so
     * at most 300 rows are read.
     */
    private String queryLimitSql = " LIMIT " + queryLimit;
    private int minImageSizeKb = 0;
    /**
     * Compared against the SIZE column, which is in bytes, so the kilobyte setting is multiplied
     * by 1024.
     */
    private String minSizeArg = minImageSizeKb * 1024 +"";
    
	/**
	 * Screens wider than this many pixels get one extra column.
	 */
	private int wideScreenThreshold = 1060;
	AbsListView.LayoutParams itemLayoutParams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_image_picker);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// E.g. width 1080 gives 4 columns and 270-pixel cells; width 720 keeps 3 columns and
		// 240-pixel cells.
		columnCount = screenWidth > wideScreenThreshold ? columnCount + 1 : columnCount;
		itemSize = screenWidth / columnCount;
		itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);

		// initViews must run first: it sets resolver, which loadImages needs, and adds the camera
		// placeholder before any photo so that it lands at index 0.
		initViews();
		
		loadImages();
	}
    
    private void loadImages()
    {
		// Rows come newest first by DATE_TAKEN; each row's DATA column supplies the file path used
		// both for the thumbnail and by sendImag.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.SIZE + " > ?", new String[]{minSizeArg},
				MediaStore.Images.Media.DATE_TAKEN + " DESC " + queryLimitSql);
		String filePath;
		ImageItem item;
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				item = new ImageItem(filePath);
				items.add(item);
			}
			cursor.close();
		}
	}

	private void initViews()
	{
		confirmButton = findViewById(R.id.bt1);
		backButton = findViewById(R.id.back);

		// placeholder for the camera tile at position 0
		items.add(null);

		gridView = findViewById(R.id.gv);
		gridView.setNumColumns(columnCount);
		resolver = getContentResolver();
		
		ImageAdapter adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	} 
	
	/**
	 * Returns the path of the item at selectedIndex to the caller; selectedIndex is set by the
	 * checkbox listener in getView.
	 */
	public void sendImag(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("path", items.get(selectedIndex).getValue());
		setResult(100, intent);
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// -1 is RESULT_OK; a cancelled capture leaves the picker open.
    	if(requestCode == cameraRequestCode && -1 == resultCode)
    	{
    		if(data != null && data.getData() != null)
    		{
    			// A URI returned by the camera takes precedence over the row inserted before
    			// launch.
    			cameraImageUri = data.getData();
    		}
			String[] proj = { MediaStore.Images.Media.DATA };

			if (cameraImageUri == null)
			{
				return;
			}
			// 获得用户选择的图片的索引值
			Cursor cursor = managedQuery(cameraImageUri, proj, null, null, null);
			if (cursor == null)
			{
				return;
			}
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!cursor.moveToFirst())
			{
				return;
			}
			// 最后根据索引值获取图片路径
			String path = cursor.getString(column_index);
			
    		// Answers with the same result code and extra as sendImag, so callers handle both
    		// paths alike.
    		Intent intent = new Intent();
    		intent.putExtra("path", path);
    		setResult(100, intent);
    		finish();
    	}
    	
    }
    
	@Override
	public void finish()
	{
		super.finish();
		// Because every exit goes through here (back button, sendImag and camera result),
		// ImageLoader's cache is cleared whenever the picker closes.
		ImageLoader.clearCache();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restores the index that onSaveInstanceState stored under the same key.
		selectedIndex = savedInstanceState.getInt("imagepicker_index");
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("imagepicker_index", selectedIndex);
		super.onSaveInstanceState(outState);
	}

	private class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings(value = "unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			final ImageItem value = items.get(position);
			if (convertView == null)
			{
				convertView = View.inflate(ImagePickerActivity.this, R.layout.layout_image_pick_item, null);
				convertView.setLayoutParams(itemLayoutParams);
				holder = new ViewHolder();
				holder.checkBox = convertView.findViewById(R.id.cb1);
				holder.thumbnail = convertView.findViewById(R.id.img1);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 0 holds the null placeholder, so this branch returns early; the checkbox
			// code below would dereference value.
			if (position == 0)
			{
				holder.checkBox.setVisibility(View.GONE);
				holder.thumbnail.setOnClickListener(new View.OnClickListener()
				{

					@Override
					@SensorsDataInstrumented
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							ContentValues values = new ContentValues();
							// Inserts an empty image row and passes its URI as EXTRA_OUTPUT so the
							// camera writes the photo there; onActivityResult reads its path
							// afterwards.
							cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

							startActivityForResult(intent, cameraRequestCode);
						}
						catch (android.content.ActivityNotFoundException anfe)
						{
							ToastUtils.showToast(R.string.cannot_find_camera);
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

				// The drawable resource id serves as the loader key for the camera tile.
				String imageKey = cameraIconResId + "";

				ImageLoader.ImageTask loader = new ImageLoader.ImageTask(imageKey, holder.thumbnail)
				{
					
					@Override
					public void onLoadComplete(View view, String url, Bitmap bitmap)
					{
						showBitmap((ImageView) view, url, bitmap);
					}

					@Override
					public Bitmap loadBitmap(View view, String url)
					{
						return createTakePictureBitmap((ImageView) view, url);
					}
					
					public void showBitmap(ImageView img, String url, Bitmap bitmap)
					{
						if (bitmap != null && !bitmap.isRecycled())
						{
							img.setImageBitmap(bitmap);
						}
					}

					public Bitmap createTakePictureBitmap(ImageView img, String url)
					{
						return BitmapUtils.drawLetterBitmap(itemSize, getString(R.string.take_picture), 0xffacacac, 18, 5,
								Color.BLACK, getResources().getDrawable(cameraIconResId));
					}

				};
				ImageLoader.submitTask(loader);

				return convertView;
			}
			else
			{
				// A recycled view may come from the camera tile, so its hidden checkbox and camera
				// click listener are undone here.
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.thumbnail.setOnClickListener(null);
			}

			// Detaching the old listener first keeps setChecked on a recycled view from firing a
			// listener bound to another position.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(value.isEnabled());

			if (value.isEnabled())
			{
				confirmButton.setEnabled(true);
				selectedCheckBox = holder.checkBox;
			}

			final ViewHolder capturedHolder = holder;
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				@SensorsDataInstrumented
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// When a new item is picked, unchecking the previous box re-enters this
					// listener through the second branch. That branch disables the item at
					// selectedIndex, which is already the new position, so itemObj is enabled
					// again after it.
					if (isChecked && selectedCheckBox != capturedHolder.checkBox)
					{
						confirmButton.setEnabled(true);
						ImageItem itemObj = (ImageItem) getItem(position);
						int previousIndex = selectedIndex;
						selectedIndex = position;
						value.setEnabled(isChecked);
						if (selectedCheckBox != null)
						{
							selectedCheckBox.setChecked(false);
							((ImageItem) getItem(previousIndex)).setEnabled(false);
							itemObj.setEnabled(true);
						}
						selectedCheckBox = capturedHolder.checkBox;
					}
					else if (!isChecked && selectedCheckBox == capturedHolder.checkBox && selectedIndex != position)
					{
						ImageItem itemPre = (ImageItem) getItem(selectedIndex);
						itemPre.setEnabled(false);
					}
					else if (!isChecked && selectedCheckBox == capturedHolder.checkBox && selectedIndex == position)
					{
						ImageItem itemObj = (ImageItem) getItem(position);
						itemObj.setEnabled(false);
						confirmButton.setEnabled(false);
						selectedCheckBox = null;
						selectedIndex = -1;
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
				}
			});
			
			String path = value.getValue();
			ImageLoader.ImageTask<ImageView, Void> loader = new ImageLoader.ImageTask<ImageView, Void>(path, holder.thumbnail)
			{
				@Override
				protected void onPreLoad(ImageView view, String url)
				{
					super.onPreLoad(view, url);
					// Blanks the recycled cell so it does not show the previous photo while this
					// one loads.
					view.setImageBitmap(null);
				}

				@Override
				public void onLoadComplete(ImageView view, String url, Bitmap bitmap)
				{
					if (bitmap != null && !bitmap.isRecycled())
					{
						view.setImageBitmap(bitmap);
					}
				}

				@Override
				public Bitmap loadBitmap(ImageView view, String url)
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(url, opts);
					opts.inJustDecodeBounds = false;
					int dimension = itemSize;
					// The first decode reads bounds only. The sample size is the longer side
					// divided by the cell size: for a 4000x3000 photo with 270-pixel cells,
					// floor(14.8) = 14, which BitmapFactory rounds down to 8. Images smaller than
					// a cell give 0, which is treated as 1.
					opts.inSampleSize = (int) Math.floor((float)(Math.max(opts.outHeight, opts.outWidth)) / dimension);
					return BitmapFactory.decodeFile(url, opts);
				}

			};
			ImageLoader.submitTask(loader);

			return convertView;
		}
	}

	/**
	 * Keeps the two child views of a grid cell on its tag, so recycled views skip findViewById.
	 */
	class ViewHolder
	{
		private CheckBox checkBox;
		private ImageView thumbnail;
	}
}
