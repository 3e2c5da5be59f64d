/*
 * Turns sideways scrolling into a turning product view made of image frames. The zip named by the
 * "FILE_ZIP_URL" extra is downloaded into app storage and extracted. loadFrames then decodes every
 * file in the extracted folder into bitmaps, sorted by file name. It also fills a horizontal
 * scroll view with one blank spacer per frame, so the strip's width tracks the frame count. The
 * scroll listener uses the shared fields frameIndex, lastX, currentX, autoScrolling and
 * scrollDirection to step frames as the scroll position moves, and to jump back from either end so
 * turning can continue.
 */
package com.valtatec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.FileDownloader;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.ZipExtractor;
import com.ss.fashion.utils.network.NetworkConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewProduct360Activity extends BaseActivity {
	private WeakReference<ViewProduct360Activity> activityRef;

	/**
	 * Index into the sorted frame names; it wraps from the last frame to 0 and from 0 to the last.
	 */
	int frameIndex;
	private ImageView imageView;
	private HorizontalScrollView scrollView;
	private LinearLayout container;

	/**
	 * lastX is the scroll position at the last frame change, currentX the latest one; their gap
	 * decides the step.
	 */
	int lastX, currentX;
	/**
	 * Set just before each code-driven jump so the listener skips the scroll event that jump
	 * causes and clears the flag.
	 */
	private boolean autoScrolling = false;
	/**
	 * Becomes 1 after a jump from the start to near the end, which stops the end check from
	 * jumping straight back; any ordinary scroll resets it to 0.
	 */
	private int scrollDirection = 0;

	/**
	 * Pixels the scroll must move since lastX before the frame changes.
	 */
	int scrollThreshold = 10;

	private void downloadAndUnzip(){
		// The app's own storage: writing elsewhere needs a permission the app does not hold.
		String zipDir = getExternalFilesDir(null) + "/faby/zip/";
		AppUtils.makeDirectories(zipDir);
		// The extra is appended to the prefix string to form the full download URL.
		String zipUrl = NetworkConfig.getPrefixedString(302) + getIntent().getStringExtra("FILE_ZIP_URL");

		if(!StringUtils.isBlank(zipUrl)){
			// Hidden again in the download callback after extraction and frame loading.
			showProgress();
			// The zip is named after the last path segment of the URL plus ".zip", e.g. ".../abc"
			// is saved as "<zipDir>/abc.zip".
			String zipName = zipUrl.split("/")[zipUrl.split("/").length-1] + ".zip";
			new FileDownloader(zipDir + zipName, this, new FileDownloader.DownloadCallback() {
				@Override
				public void onDownloaded(File file) {
					Logger.info("file download completed");

					ZipExtractor zipExtractor = new ZipExtractor(ViewProduct360Activity.this, file);
					// extract returns the path of the extracted folder, which loadFrames reads.
					activityRef.get().loadFrames(zipExtractor.extract());

					hideProgress();
					Logger.info("file unzip completed");
				}
			}).execute(zipUrl);
		}
	}

	private void initViews(){
		downloadAndUnzip();
		imageView = (ImageView) findViewById(R.id.santafe3dview);
		container = (LinearLayout) findViewById(R.id.container);
	}

	@Override
	public void onLocationUpdated(double latitude, double longitude) {

	}

	@Override
	public void setToolbarTitle(String titleText) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText(titleText);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void loadFrames(String path) {
		try {
			File folder = new File(path);
			// A blank path, a missing folder or an empty folder shows nothing.
			if (!StringUtils.isBlank(path) && folder.isDirectory()) {
				if (folder.listFiles().length > 0) {
					int count = folder.listFiles().length;
					String fileName = folder.listFiles()[0].getName().split(" ")[0];

					// TreeMap orders frames by file name as strings, so "10.png" comes before
					// "2.png".
					Map<String, Bitmap> frames = new TreeMap<String, Bitmap>();
					for (File file : folder.listFiles()) {
						frames.put(file.getName(), BitmapFactory.decodeFile(file.getAbsolutePath()));
					}
					final List<String> keys = new ArrayList<String>(frames.keySet());

					// One 1000 by 300 transparent view per frame, e.g. 36 frames make a strip
					// 36000 pixels wide to scroll through.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(1000, 300);
					for (int i = 0; i < count; i++) {
						View view = new View(this);
						view.setBackgroundColor(Color.TRANSPARENT);
						container.addView(view, param);
					}

					imageView.setImageBitmap(frames.get(keys.get(frameIndex)));

					Handler h = new Handler();
					// After 500 ms the view scrolls 10000 pixels right to start the turn;
					// scrollView is assigned below, before this runnable runs.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							activityRef.get().scrollView.smoothScrollBy(10000, 0);
						}
					}, 500);

					scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
					scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
						@Override
						public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
							if (!activityRef.get().autoScrolling) {
								HorizontalScrollView scrollView = (HorizontalScrollView) v;
								View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
								// Child width minus the visible right edge, e.g. child 36000, view
								// 1080 and scrollX 34920 give 0, which means the right end.
								int diff = (view.getWidth() - (activityRef.get().scrollView.getWidth() + activityRef.get().scrollView.getScrollX()));

								// Jump back from either end so the rotation can go on without stopping
								if (diff == 0) {
									Logger.info("END --------- ");
									if (scrollDirection == 0) {
										Logger.info("SCROLL TO TOP --------- ");
										activityRef.get().autoScrolling = true;
										// Jumps to near the start so scrolling right can go on.
										activityRef.get().scrollView.scrollTo(100, 0);
									}
								} else if (activityRef.get().scrollView.getScrollX() == 0) {
									Logger.info("START --------- ");
									Logger.info("SCROLL TO END --------- ");
									activityRef.get().autoScrolling = true;
									// Jumps to 100 pixels short of the strip's width so scrolling
									// left can go on.
									activityRef.get().scrollView.scrollTo(view.getWidth() - 100, 0);
									scrollDirection = 1;
								} else {
									scrollDirection = 0;
									currentX = scrollX;

									// E.g. lastX 500 and scrollX 512 differ by 12, above 10, so
									// the next frame shows and lastX becomes 512.
									if (currentX - lastX > scrollThreshold) {
										frameIndex = frameIndex + 1;
										if (frameIndex >= count) frameIndex = 0;
										imageView.setImageBitmap(frames.get(keys.get(frameIndex)));
										lastX = currentX;
									}

									// The same rule in the other direction steps back one frame,
									// wrapping from 0 to the last.
									if (currentX - lastX < -scrollThreshold) {
										frameIndex = frameIndex - 1;
										if (frameIndex < 0) frameIndex = count - 1;
										imageView.setImageBitmap(frames.get(keys.get(frameIndex)));
										lastX = currentX;
									}
								}
							} else {
								// Swallows the event from a jump and re-arms the listener for the
								// next one.
								activityRef.get().autoScrolling = false;
							}
						}
					});
				}
			}
		}catch (Exception e){
			// Any failure while loading is logged and the screen stays without frames.
			Logger.error(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_360);

		setToolbarTitle("Xem 360");
		// Set before initViews starts the download, whose callback reads it.
		activityRef = new WeakReference<>(this);
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
