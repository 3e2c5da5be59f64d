/*
 * Shows one top-level category page of the home screen: a tappable background image, a video
 * thumbnail and a row of round subcategory images built from the content map held by HomeActivity.
 * Tapping a subcategory either slides in a list of its children or opens
 * ShopListByCategoryActivity directly, passing the title, the id, a photo and the parent
 * category's colours. loadNextImage swaps the background for a random photo cached on disk and
 * falls back to a bundled asset; on a miss it queues at most one Volley download at a time. The
 * fragment is its own listener for those downloads, and onResponse saves the bytes under the
 * request's tag so a later call finds the file. downloadRequest and pendingDownloads carry state
 * from queuing a download to its callback.
 */
package com.ss.fashion.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ss.fashion.adapter.CategoryAdapter;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.ShopListByCategoryActivity;
import com.ss.fashion.model.response.store.CatListResponse.Contents;
import com.ss.fashion.model.response.store.CatListResponse.Contents.PromotionList;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.ByteArrayRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeCategoryFragment extends Fragment implements
		Response.Listener<byte[]>, Response.ErrorListener {

	private LinearLayout clickPlace;
	private List<Contents.PhotoList> photos;
	private List<PromotionList> promotions;
	private HomeActivity homeActivity;
	private LinearLayout subCatView;
	private ListView subCatList;
	/**
	 * True until the first loadNextImage call, which always shows the bundled default before any
	 * random photo is tried.
	 */
	private boolean isInitial = true;
	/**
	 * Holds the id of the last tapped subcategory, taken from the view id that onCreateView sets
	 * to the subcategory id; it is the key for both contentMap and getContentsById lookups.
	 */
	private int selectedSubCatId = -1;
	private SimpleDraweeView bgImage;
	/**
	 * Counts downloads in flight: incremented when one is queued, decremented in onResponse or
	 * onErrorResponse, and checked so that only one is pending at a time.
	 */
	private AtomicInteger pendingDownloads = new AtomicInteger();
	/**
	 * Keeps the most recently queued request so onResponse can read its tag as the file name; with
	 * one download pending at a time, the tag belongs to the response being handled.
	 */
	ByteArrayRequest downloadRequest;
	private Uri backgroundUri;
	/**
	 * Counts consecutive misses in loadNextImage; once it goes above 3 the default background is
	 * shown, and it is reset after a hit or after the default is set.
	 */
	int retryCount = 0;

	private SimpleDraweeView thumbnailImage;

	private TextView playVideoButton;
	private String videoUrl;

	private RelativeLayout videoLayout;

	int bytesRead;
	private int categoryId;

	// Picks the bundled background image for the main category
	private void setDefaultBackground() {
		// Resets the miss count so the next random pick starts a fresh run of up to four misses.
		retryCount = 0;
		String assetPath = "";
		// Any other category id leaves assetPath empty.
		if (1 == categoryId) {
			assetPath = "background/ttnu.jpg";
		} else if (categoryId == 20) {
			assetPath = "background/ttbe.jpg";
		} else if (categoryId == 19) {
			assetPath = "background/ttteen.jpg";
		} else if (categoryId == 12) {
			assetPath = "background/ttnam.jpg";
		} else if (categoryId == 37) {
			assetPath = "background/chamsoclamdep.jpg";
		}
		try {
			backgroundUri = Uri.parse("asset:///" + assetPath);
			// Records the shown image under the same key that the cached-file paths use, so the
			// key always holds the last image shown from a local source.
			SharedPrefs
					.putString("latestcategoryImage", backgroundUri
							.toString());
			bgImage.setImageURI(backgroundUri);

		} catch (Exception e) {
		}
	}

	/**
	 * The position stored here is read back in onCreateView, with 0 used when arguments are
	 * missing, to pick the category from the top-level list.
	 */
	public static HomeCategoryFragment newInstance(int position) {
		HomeCategoryFragment f = new HomeCategoryFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_home_category, container, false);
		// Every setup step runs in one try; any exception stops setup at that point, and the
		// partly wired view is still returned.
		try {

			homeActivity = (HomeActivity) getActivity();
			// Key 0 of the map holds the top-level category list, and each other key is a parent
			// id mapped to its child categories.
			Map<Integer, List<Contents>> contentMap = homeActivity
					.getContentsByParent();

			int position = 0;
			if (getArguments() != null)
				position = getArguments().getInt("position", 0);

			LinearLayout subCatLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_sub_cat_list);

			subCatList = (ListView) rootView.findViewById(R.id.lv_sub_cat_list);
			subCatView = (LinearLayout) rootView
					.findViewById(R.id.ll_sub_cat_view);
			clickPlace = (LinearLayout) rootView
					.findViewById(R.id.ll_show_category_image_click_place);

			clickPlace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					homeActivity.showCategoryImages();
				}
			});

			bgImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_cat_bg);

			bgImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					homeActivity.showCategoryImages();
				}
			});

			videoLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_main_category_video);
			thumbnailImage = (SimpleDraweeView) rootView
					.findViewById(R.id.iv_thumbnail_main_category_video);
			thumbnailImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					homeActivity.playCategoryVideo(videoUrl);
				}
			});

			playVideoButton = (TextView) rootView
					.findViewById(R.id.tv_main_category_play_video);
			playVideoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					homeActivity.playCategoryVideo(videoUrl);
				}
			});

			// The page's category is the entry at the given position in the top-level list; its
			// photos feed loadNextImage and its id selects the default asset.
			photos = contentMap.get(0).get(
					position).getPhotoList();
			promotions = contentMap.get(0).get(
					position).getPromotionList();
			categoryId = contentMap.get(0).get(
					position).getId();

			final Animation zoomout = AnimationUtils.loadAnimation(getContext(),
					R.anim.zoomout);

			final Animation left_to_right = AnimationUtils.loadAnimation(getContext(),
					R.anim.left_to_right);
			final Animation subCatAniamtion = AnimationUtils.loadAnimation(getContext(),
					R.anim.subcat_right_to_left);

			final Animation rotation = AnimationUtils.loadAnimation(getContext(),
					R.anim.rotate360);

			// When the slide-out animation ends, the subcategory panel is hidden and the click
			// area behind it is shown again.
			subCatAniamtion.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					subCatView.setVisibility(View.GONE);
					clickPlace.setVisibility(View.VISIBLE);
				}
			});

			// Subcategories are looked up by the page category's id; a null result leaves the row
			// empty.
			List<Contents> subCategories = contentMap.get(contentMap.get(
					0).get(position).getId());

			subCatLayout.removeAllViews();

			// LayoutParams takes pixels, so each subcategory item is 150 by 150 pixels with
			// 5-pixel margins.
			LayoutParams params = new LayoutParams(150, 150);
			params.gravity = Gravity.TOP;
			params.setMargins(5, 5, 5, 5);

			View itemView;

			if (subCategories != null) {
				// For cached images
				AssetManager assetManager = getResources().getAssets();
				List<String> fileNames = null;
				try {
					// If listing the packed images fails, fileNames stays null; the contains call
					// then throws, that exception is caught, and every item counts as not packed.
					fileNames = Arrays.asList(assetManager.list("packedimages"));
				} catch (IOException e) {
				}

				for (final Contents subCategory : subCategories) {
					// Hidden subcategories get no item in the row.
					if(subCategory.isDisplayed()) {
						itemView = LayoutInflater.from(getContext()).inflate(
								R.layout.subcat_image_layout, null);

						final CircularImageView image = (CircularImageView) itemView
								.findViewById(R.id.iv_subcat_image);
						// The view id is set to the subcategory id so that the click handler can
						// use v.getId() as the key for content lookups.
						image.setId(subCategory.getId());

						image.setShadowRadius(0);
						image.setBorderWidth(0f);

						boolean isPacked = false;

						try {
							isPacked = fileNames
									.contains(subCategory.getId() + ".jpg");
						} catch (NullPointerException e) {
						}

						DrawableRequestBuilder<?> imageRequest;
						// Image source order: bundled packed asset named after the id, then the
						// first remote photo, then the app logo when the subcategory has no
						// photos.
						if (isPacked) {
							imageRequest = Glide.with(getActivity())
									.load(Uri.parse("file:///android_asset/packedimages/"
											+ subCategory.getId() + ".jpg"))
									.diskCacheStrategy(DiskCacheStrategy.RESULT);
						} else {
							if (subCategory.getPhotoList() != null
									&& subCategory.getPhotoList().size() > 0) {
								imageRequest = Glide.with(getActivity())
										.load(NetworkConfig.baseUrl
												+ subCategory.getPhotoList().get(0)
														.getPhotoName())
										.diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop()
										.crossFade().override(100, 100);
							} else {
								imageRequest = Glide.with(getActivity()).load(R.drawable.logo_fashion)
										.diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade()
										.override(100, 100);
							}
						}
						imageRequest.into(image);
						// Copied to a final local so the click listener can decide whether to pass
						// the remote photo on.
						final boolean finalIsPacked = isPacked;

						image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								// Each item's child 1 is the round image and child 0 is an
								// overlay; the tapped item zooms and shows its overlay spinning,
								// while every other item's animation and overlay are cleared.
								for (int i = 0; i < subCatLayout
										.getChildCount(); i++) {
									// For Image part
									CircularImageView rowImage = (CircularImageView) ((ViewGroup) subCatLayout
											.getChildAt(i)).getChildAt(1);

									if (rowImage.getId() == v.getId()) {
										((ViewGroup) subCatLayout.getChildAt(i))
												.startAnimation(zoomout);

										((ViewGroup) ((ViewGroup) subCatLayout
												.getChildAt(i)).getChildAt(0))
												.setVisibility(View.VISIBLE);
										((ViewGroup) ((ViewGroup) subCatLayout
												.getChildAt(i)).getChildAt(0))
												.startAnimation(rotation);

									} else {
										((ViewGroup) subCatLayout.getChildAt(i))
												.clearAnimation();

										((ViewGroup) ((ViewGroup) subCatLayout
												.getChildAt(i)).getChildAt(0))
												.setVisibility(View.GONE);
										((ViewGroup) ((ViewGroup) subCatLayout
												.getChildAt(i)).getChildAt(0))
												.clearAnimation();

									}
								}

								selectedSubCatId = v.getId();
								final List<Contents> subSubCat = contentMap
										.get(selectedSubCatId);
								// A subcategory with children toggles the side panel; one without
								// children opens the shop list straight away.
								if (subSubCat != null && subSubCat.size() > 0) {

									subCatView.clearAnimation();
									// If the panel is already open, this tap only plays the
									// slide-out, whose end listener hides the panel; the adapter
									// is left unchanged.
									if (subCatView.getVisibility() == View.VISIBLE) {
										subCatView.startAnimation(subCatAniamtion);
									} else {

										subCatView.setVisibility(View.VISIBLE);
										clickPlace.setVisibility(View.GONE);
										subCatView
												.startAnimation(left_to_right);

										// A new adapter over the tapped subcategory's children is
										// set on each opening, so the list always matches the
										// latest tap.
										CategoryAdapter adapter = new CategoryAdapter(
												getActivity(), subSubCat);
										subCatList.setAdapter(adapter);
										subCatList
												.setOnItemClickListener(new OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														Intent intent = new Intent(
																getActivity(),
																ShopListByCategoryActivity.class);
														// The list position indexes subSubCat, the list the
														// adapter was built from, so the row and the extras
														// refer to the same child.
														intent.putExtra(
																"title",
																subSubCat.get(
																		position)
																		.getCategoryName());

														if (subSubCat.get(
																position)
																.getPhotoList() != null
																&& subSubCat
																		.get(position)
																		.getPhotoList()
																		.size() > 0) {
															intent.putExtra(
																	"categoryPhoto",
																	subSubCat
																			.get(position)
																			.getPhotoList()
																			.get(0)
																			.getPhotoName());
														}

														intent.putExtra(
																"id",
																subSubCat
																		.get(position)
																		.getId());

														// The colours come from the parent of the tapped
														// subcategory, found through getContentsById twice:
														// first the subcategory, then its parentId.
														intent.putExtra(
																"headerColor",
																homeActivity
																		.getContentsById()
																		.get(homeActivity
																				.getContentsById()
																				.get(selectedSubCatId)
																				.getParentId())
																		.getHeaderColor());

														intent.putExtra(
																"backgroundColor",
																homeActivity
																		.getContentsById()
																		.get(homeActivity
																				.getContentsById()
																				.get(selectedSubCatId)
																				.getParentId())
																		.getBackgroundColor());

														intent.putExtra(
																"filterSortColor",
																homeActivity
																		.getContentsById()
																		.get(homeActivity
																				.getContentsById()
																				.get(selectedSubCatId)
																				.getParentId())
																		.getMenuColor());

														startActivity(intent);
													}
												});
									}
								} else {
									// The panel is closed before leaving so it is not left open
									// when the user returns.
									subCatView.setVisibility(View.GONE);
									clickPlace.setVisibility(View.VISIBLE);

									Intent intent = new Intent(getActivity(),
											ShopListByCategoryActivity.class);
									intent.putExtra(
											"title",
											homeActivity
													.getContentsById()
													.get(selectedSubCatId)
													.getCategoryName());

									// The photo is passed only when the item image was loaded from
									// the network; packed items send no categoryPhoto.
									if (subCategory.getPhotoList() != null
											&& subCategory.getPhotoList().size() > 0
											&& !finalIsPacked) {
										intent.putExtra("categoryPhoto", subCategory
												.getPhotoList().get(0)
												.getPhotoName());
									}

									intent.putExtra("id", selectedSubCatId);

									intent.putExtra(
											"headerColor",
											homeActivity
													.getContentsById()
													.get(homeActivity
															.getContentsById()
															.get(selectedSubCatId)
															.getParentId())
													.getHeaderColor());

									intent.putExtra(
											"backgroundColor",
											homeActivity
													.getContentsById()
													.get(homeActivity
															.getContentsById()
															.get(selectedSubCatId)
															.getParentId())
													.getBackgroundColor());

									intent.putExtra(
											"filterSortColor",
											homeActivity
													.getContentsById()
													.get(homeActivity
															.getContentsById()
															.get(selectedSubCatId)
															.getParentId())
													.getMenuColor());

									// Only this direct path marks the launch as coming from the
									// home screen.
									intent.putExtra("isFromHomeScreen", true);

									startActivity(intent);
								}

							}
						});

						subCatLayout.addView(itemView, params);
					}

				}
			}

		} catch (Exception e) {
		}

		return rootView;
	}

	public void loadNextImage() {
		// With no photos the current background is left as it is.
		if (photos != null && photos.size() > 0) {

			final Random rand = new Random();

			if (isInitial || retryCount > 3) {
				setDefaultBackground();
				isInitial = false;
			} else {

				// The bound works out to photos.size(), so the pick covers every index; with 5
				// photos nextInt(5) returns 0 to 4.
				int r = rand
						.nextInt((photos.size() - 1) - 0 + 1);

				File file = new File("/data/data/com.valtatec/category/", photos.get(r)
						.getPhotoName());
				// A file with zero length counts as missing, the same as an absent one.
				if (file.exists() && file.length() > 0) {

					SharedPrefs
							.putString("latestcategoryImage", file
									.getAbsolutePath());

					Uri uri = Uri.fromFile(file);
					bgImage.setImageURI(uri);
					retryCount = 0;
				} else {
					// Trace from retryCount 0: each miss adds one and recurses, and after the
					// fourth miss the count is 4, so the recursive call shows the default
					// background, which resets the count.
					retryCount++;

					// Only one background download is queued at a time
					if (pendingDownloads.intValue() < 1)
					{
						String url = NetworkConfig.baseUrl
								+ photos.get(r).getPhotoName();
						downloadRequest = new ByteArrayRequest(url,
								HomeCategoryFragment.this,
								HomeCategoryFragment.this, null);
						// The photo name becomes the tag that onResponse uses as the local file
						// name.
						downloadRequest.setTag(photos.get(r).getPhotoName());

						RequestManager.getInstance().add(downloadRequest);
						Logger.info("Added Download Request currentQueueSize = "
								+ pendingDownloads.incrementAndGet());
					}

					// Retries at once with a new random photo; the file being downloaded is not
					// waited for.
					loadNextImage();

				}
			}

		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Freeing the counter lets the next miss queue another download; nothing is written to
		// disk.
		Logger.info("Error Dowload Request currentQueueSize = " + + pendingDownloads.decrementAndGet());
	}

	public void showPromotionImage(PromotionList promotion) {

		// A promotion image is looked up in the same folder that onResponse writes to, by its
		// name.
		File file = new File("/data/data/com.valtatec/category/", promotion.getName());

		Uri uri = null;
		if (file.exists() && file.length() > 0) {
			SharedPrefs.putString("latestcategoryImage", file
					.getAbsolutePath());
			uri = Uri.fromFile(file);
		} else {
			// Without a local copy the image is loaded from the server, and SharedPrefs is left
			// unchanged.
			uri = Uri.parse(NetworkConfig.baseUrl + promotion.getName());
		}

		bgImage.setImageURI(uri);
	}

	@Override
	public void onResponse(byte[] response) {
		// The counter is decremented before the bytes are written, so a failed write does not
		// block later downloads.
		Logger.info("Success Download Request currentQueueSize = " + pendingDownloads.decrementAndGet());
		if (response != null) {
			try {
				try {

					InputStream in = new ByteArrayInputStream(response);

					// mkdir creates only the last folder, so this relies on the parent data
					// directory already existing.
					File f = new File("/data/data/com.valtatec/category/");
					if (!f.exists()) {
						f.mkdir();
					}

					File file = new File("/data/data/com.valtatec/category/",
							downloadRequest.getTag());

					// createNewFile returns false when the file already exists, and in that case
					// the existing file is kept and nothing is written.
					if (file.createNewFile()) {
						try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
								new FileOutputStream(file))) {

							byte[] buf = new byte[1024];
							// Copies the bytes in chunks of 1024 until read returns -1.
							while ((bytesRead = in.read(buf)) != -1) {
								bufferedOutputStream.write(buf, 0, bytesRead);
							}
							bufferedOutputStream.flush();
						} catch (IOException e) {
							// A partly written file would be kept, as createNewFile never replaces it.
							file.delete();
							// Rethrown so the outer handler logs the failure after the partial
							// file has been removed.
							throw e;
						}

					}

					in.close();
				} catch (IOException e) {
					// A failed write is only logged; the next loadNextImage miss on that photo can
					// queue the download again.
					e.printStackTrace();
				}
			} catch (Exception e) {
				Logger.debug("UNABLE TO DOWNLOAD FILE");
				e.printStackTrace();
			}
		}
	}
}
