/*
 * Full-screen image viewer for the attachments held in the static WPPostPageActivity.attachments
 * map, with a swipeable, zoomable pager above a thumbnail Gallery. If the map is null, onCreate
 * shows a toast and closes. Otherwise it dims the system bars and runs LoadAttAsyncTask, which
 * fills the Gallery's list and then installs SamplePagerAdapter. Selecting an item in either view
 * moves the other, and the shared progedit flag stops those two listeners from calling each other
 * back.
 */
package de.belvevik;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.belvevik.Adapter.WPAttachmentAdapter;
import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPHelper;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class WPAttachmentViewer extends AppCompatActivity {
	String theme;
	
	private WPAttachmentViewpager mViewPager;
	/**
	 * True while one view is being moved in response to the other; a listener that finds it set
	 * does nothing.
	 */
	private boolean progedit;
	private Gallery mGallery;
	private Picasso pic;
	private ProgressBar mProgress;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. Picasso is the app's shared instance.
		theme = WPHelper.getAndSetTheme(this);
		pic = Picasso.with(this);
		super.onCreate(savedInstanceState);
		if (WPPostPageActivity.attachments != null) {
			setContentView(R.layout.attach_swipe);
			mViewPager = (WPAttachmentViewpager) findViewById(R.id.attachswiper);
			mGallery = (Gallery) findViewById(R.id.attachgal);
			mProgress = (ProgressBar) findViewById(R.id.attachProgress);
			
			dimcompat();
			new  LoadAttAsyncTask().execute(1);
			getSupportActionBar().hide();
		} else {
			Toast.makeText(this, "Fehler beim Laden der Bilder", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void dimcompat() {
		// The comparison is strictly greater, so only API 15 and later get the dimmed bars.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			dim();
		}
		
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dim(){
		View decorView = getWindow().getDecorView();
		// Dim the system bars.
					int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
					decorView.setSystemUiVisibility(uiOptions);
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return WPPostPageActivity.attachments.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Shown for every page that is built, including neighbouring pages the pager prepares
			// ahead. The Picasso callback hides it whether loading succeeds or fails.
			mProgress.setVisibility(View.VISIBLE);
			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setZoomable(true);
			
			
			// The map's values are copied to an array on each call and indexed by position, so
			// pages follow the map's iteration order.
			WPAttachement att = WPPostPageActivity.attachments.values().toArray(new WPAttachement[0])[position];
			RelativeLayout rl = new RelativeLayout(container.getContext());
			rl.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pic.load(att.getURL()).error(android.R.drawable.ic_menu_slideshow).into(photoView,new com.squareup.picasso.Callback() {
				
				@Override
				public void onSuccess() {
					mProgress.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onError() {
					mProgress.setVisibility(View.GONE);
				}
			});
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					// A tap toggles the thumbnail strip; hiding it also dims the system bars
					// again.
					if (mGallery.getVisibility()==View.VISIBLE) {
						mGallery.setVisibility(View.GONE);
						dimcompat();
						
					} else {
						mGallery.setVisibility(View.VISIBLE);
					}
					
				}
			});

			container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			// The wrapper layout is both the view added to the container and the page key, and
			// isViewFromObject compares the two by identity.
			return rl;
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

	
	private class LoadAttAsyncTask extends AsyncTask<Object, Integer, String> {
		WPAttachmentAdapter adapter;
		/**
		 * Backs the gallery adapter. It is filled in doInBackground, and each addition is
		 * announced to the adapter through onProgressUpdate.
		 */
		ArrayList<WPAttachement> atts = new ArrayList<WPAttachement>();
		/**
		 * Never changed, so the first thumbnail is selected when loading ends.
		 */
		int imgPos = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapter = new WPAttachmentAdapter(WPAttachmentViewer.this,
					1, atts);
			mGallery.setAdapter(adapter);
			
			mGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							if (!progedit) {
								progedit = true;
								mViewPager.setCurrentItem(arg2, true);
								progedit = false;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {


						}
					});
		}

		@Override
		protected String doInBackground(Object... arg0) {
				for (WPAttachement att : WPPostPageActivity.attachments.values()) {
					if (att != null) {
	
						try {
							atts.add(att);
							// Each added attachment leads to a notifyDataSetChanged on the UI
							// thread, through onProgressUpdate.
							publishProgress(0);
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pager adapter is set only after all attachments have been listed.
			mViewPager.setAdapter(new SamplePagerAdapter());
			mViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							if (!progedit) {
								progedit = true;
								mGallery.setSelection(arg0, true);
								progedit = false;
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
			mGallery.setSelection(imgPos);
		}
	
	
	}
}
