/*
 * Shows the photos bundled in the app's assets in a swipeable pager, one fragment per entry of the
 * photo files array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. getPhotoPath turns a page index into an asset path, and both actions start from it.
 * Caption visibility is one activity field: it is saved in the instance state and pushed to live
 * fragments through the adapter's weak-reference map. A receiver that lives from onCreate to
 * onDestroy shows a toast when a wallpaper change started here completes.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrilor.cute.wallpaper.kawaii.hdwallpaper.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery220940_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	
	@Override
	protected boolean hasActionBar() {
		return activityHelper.hasActionBar(this, "none");
	}
	
	@Override
	public int getThemeResId() {
		// Maps each unpinned detail theme to its pinned counterpart; any other theme id is
		// returned unchanged.
		int id = super.getThemeResId();

		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (id == R.style.DetailOverrides_UnpinnedNoImage)
			id = R.style.DetailOverrides_PinnedNoImage;
		
		return id;
	}

	@Override
	public String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean hasAdSupport() {
		return true;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery220940_activity_title);
	}

	@Override
	protected String getScreenName() {
		return "Photo";
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.photo_main);
	}
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	/**
	 * When true, onCreate opens the page given by the index_position extra.
	 */
	private boolean restorePosition = true;

	/**
	 * Evaluated once per instance; when false, the wallpaper menu entries are removed or never
	 * added, and applyWallpaper does nothing.
	 */
	private boolean canSetWallpaper = !DeviceUtils.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * With this false, onCreateOptionsMenu removes the captions item, so captionsVisible can only
	 * change through saved state.
	 */
	private boolean captionsEnabled = false;
	/**
	 * Final, so the instance unregistered in onDestroy is the one registered in onCreate.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set only just before a direct WallpaperManager call, so the receiver shows a toast only for
	 * changes this activity made.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsEnabled;

	private ImageCache imageCache = null;

            
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle(R.string.Gallery220940_activity_title);

		// A saved state without the key yields true; a fresh start uses captionsEnabled.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsEnabled;

        // The same cache is passed to each PhotoViewerFragment that getItem creates.
        imageCache = ImageCache.getInstance(this);
        
        // Reports a successful wallpaper change
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
        
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = findViewById(R.id.pager);
		
		// Converts 16dp to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
		int margin = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP
			,16
			,getResources().getDisplayMetrics()
		);
		
		viewPager.setPageMargin(margin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (restorePosition) {
			Bundle extras = getIntent().getExtras();
			// The value is -1 when there are no extras or the key is absent, and the pager then
			// stays on page 0; the jump is not animated.
			int position = extras != null ? extras.getInt("index_position", -1) : -1;
		
			if (position != -1) {
				viewPager.setCurrentItem(position, false);
			}
		}

        AdHelper.loadAds(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the activity's receiver would stay
        // registered after destruction.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void reloadAds() {
        super.reloadAds();
        AdHelper.loadAds(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    // Copies the photo from the assets to the app's files and shares it through the file provider
    private Intent buildShareIntent(int position) {
		if (canShare) {
			Intent result = new Intent(Intent.ACTION_SEND);
			result.setType("image/*");
			
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				// The extension keeps its dot, e.g. "c.png" gives ".png". The file name is the
				// current time in milliseconds, so each share writes a new file in the app's files
				// directory.
				String extension = photoPath.substring(photoPath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + extension;
				File file = new File(getFilesDir(), fileName);
				try (InputStream input = getAssets().open(photoPath);
						FileOutputStream output = new FileOutputStream(file)) {
					byte[] buf = new byte[1024];
					int len;
					// Copies in 1 KB chunks until read returns 0 or -1.
					while ((len = input.read(buf, 0, buf.length)) > 0) {
						output.write(buf, 0, len);
					}

					// The authority is the package name plus ".provider", and it must match a
					// provider declared for the app.
					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					
					// Lets the receiving app read the content URI without any storage permission
					// of its own.
					result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					result.putExtra(Intent.EXTRA_STREAM, contentUri);
					return result;
				} catch (Exception e) {
					return null;
				}
			}
		}
    	
    	return null;
    }
    
    /**
     * Wraps the share intent in a titled chooser, or returns null when sharing is off or the
     * intent could not be built.
     */
    private Intent createShareChooser(int position) {
    	Intent result = null;
    	
		if (canShare) {
			Intent shareIntent = buildShareIntent(position);
			if (shareIntent != null) {
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
    	
    	return result;
    }    
    
    private String getPhotoPath(int position) {
    	// An empty string means "no photo" to every caller. For example, position 2 with the entry
    	// "c.jpg" gives "Gallery220940/gallery_0/c.jpg", and a position outside the array gives
    	// "".
    	String result = "";
		Resources res = getResources();
		String files[] = res.getStringArray(R.array.Gallery220940_photo_files);
		
		if ((position >= 0) && (position < files.length) && (files[position] != ""))
			result = "Gallery220940/gallery_0/" + files[position];
		
		return result;
    }
    
    private class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the flag after the toast, so later wallpaper changes made by other apps stay
			// silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
    
    /**
     * FragmentStatePagerAdapter destroys fragments for pages far from the current one and keeps
     * their saved state; fragmentRefs tracks the fragments currently alive, by position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	
    	public PhotoPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	@Override
    	public int getCount() {
    		// Reads the array again on each call, so the page count always equals the number of
    		// photo files.
    		return getResources().getStringArray(R.array.Gallery220940_photo_files).length;
    	}

    	@Override
    	public Fragment getItem(int position) {
    		Resources res = getResources(); 
    		if (res != null) {
    			String files[] = res.getStringArray(R.array.Gallery220940_photo_files);
    			String titles[] = res.getStringArray(R.array.Gallery220940_photo_titles);
    			String captions[] = res.getStringArray(R.array.Gallery220940_photo_captions);

    			// The three arrays are indexed in parallel, so titles and captions need at least
    			// as many entries as files. Caption visibility is taken from the field at creation
    			// time.
    			if ((files != null) && (titles != null) && (captions != null))
    				return PhotoViewerFragment.newInstance("Gallery220940/gallery_0/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
    		}

    		return null;
    	}
    	
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		super.destroyItem(container, position, object);
    		
    		// Only clears the reference; the map entry stays, and lookups then get null from
    		// ref.get().
    		WeakReference<Fragment> ref = fragmentRefs.get(position);
    		if (ref != null) {
    			ref.clear();
    		}
    	}
    	
    	@Override
    	public Object instantiateItem(ViewGroup container, int position) {
    		// super returns the fragment already attached for this position if there is one;
    		// otherwise it creates one through getItem.
    		Object result = super.instantiateItem(container, position);

    		if (result != null) {
    			PhotoViewerFragment fragment = (PhotoViewerFragment) result;

    			// Save the reference to the existing instance
    			WeakReference<Fragment> ref = fragmentRefs.get(position);
    			if (ref != null) {
    				ref.clear();
    			}

    			// Replaces the old reference, so the map always holds the latest fragment for each
    			// position.
    			fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
    		}

    		return result;
    	}
    	
        /**
         * Keyed by page position. Weak references keep this map from holding destroyed fragments
         * in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>(); 
    }
    
	private void updateFragment(int position, boolean captionsVisible, boolean animateTransform) {
	    // Positions out of range are ignored, so passing position + 1 from the last page does
	    // nothing.
	    if ((position >= 0) && (position < pagerAdapter.getCount())) {
	    	// instantiateItem is used to fetch the fragment for a page, creating it when needed.
	    	PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
	    	if (fragment != null) {
	    		fragment.setCaptionsVisible(captionsVisible, animateTransform);
	    	}
	    }
	}
	
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe both partly visible pages, position and position + 1, are updated, so the
		// page sliding in shows the current caption state.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
    	viewPager.activeItem = null;
		updateFragment(position, captionsVisible, false);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        // Removes the inflated items that the current flags disable.
        if (menu != null) {
        	if (!captionsEnabled) {
        		menu.removeItem(R.id.captions);
        	}
        	
        	if (!canSetWallpaper) {
        		menu.removeItem(R.id.set_as_wallpaper);
        	}
        }
        
        if (canShare) {
	        // The share item is added in code and always shown in the action bar with its icon.
	        MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	        if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
	        }
        }
        
        return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true;
			
		case R.id.share:
			Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			return true;
			
		case R.id.captions:
			// Only the current page animates its change. Other live pages found through
			// fragmentRefs change at once. Pages without a live fragment take the new value when
			// getItem creates them.
			captionsVisible = !captionsVisible;
			
			int currentItem = viewPager.getCurrentItem();
			updateFragment(currentItem, captionsVisible, true);

			for (int idx = 0; idx < pagerAdapter.getCount(); idx++) {
				Fragment cached = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(idx);
				if (ref != null) {
					cached = ref.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				
				if ((idx != currentItem) && (fragment != null)) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Set to 2 in setAsWallpaper; onRequestPermissionsResult checks against that same value.
	 */
	private int permissionRequestCode;
	
	private void setAsWallpaper() {
		// Must equal the code tested in onRequestPermissionsResult.
		permissionRequestCode = 2;
		
		// Unless the permission has been granted, ask the user to allow it
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// True after the user has denied once; the permission is then requested only if the
			// user presses OK in the dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog (
					getString(R.string.file_save_permission_request)
					,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {
				    		if (button == DialogInterface.BUTTON_POSITIVE) {
				    			ActivityCompat.requestPermissions(Gallery220940_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							}
						}
					}
				);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		}
        else {
			// With the permission already held, the wallpaper is applied to the page shown now;
			// otherwise onRequestPermissionsResult applies it after a grant.
			applyWallpaper(viewPager.getCurrentItem());		
		}
	}
	
	// Common confirmation dialog builder
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, so the listener must check which button was pressed.
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)			
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}	
	
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2) {
			// An empty result array, which happens when the request is interrupted, is treated as
			// a denial, and nothing happens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(viewPager.getCurrentItem());	
			}
		}
		else {
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (canSetWallpaper) {
			// The group id, 1 for wallpaper and 3 for share, is what onContextItemSelected
			// switches on; the item id is 0 for both.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = viewPager.getCurrentItem();
		
		if (currentItem != -1) {
			// Group 2 is consumed without any action.
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper)
					setAsWallpaper();
				return true;
			
			case 2:
				return true;
				
			case 3:
				if (canShare) {
					Intent shareIntent = createShareChooser(currentItem);
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				return true;
				
			default:
				return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}	
	
    // Sets the photo at the given position as the wallpaper
    private void applyWallpaper(int position) {
    	if (canSetWallpaper) {
    		// On API 9 and later, or whenever LegacyWallpaperHelper.needsFallback() is true, the
    		// intent path is used; otherwise the asset is streamed directly to WallpaperManager.
    		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || LegacyWallpaperHelper.needsFallback()) {
    			setWallpaperViaIntent(position);
    		} else {
    			String photoPath = getPhotoPath(position);
    			if (photoPath != "") {
        			try {
        				// Set before setStream so that the broadcast that follows triggers the
        				// toast; it is reset when opening or setting fails.
        				wallpaperPending = true;
        				try (InputStream input = getResources().getAssets().open(photoPath)) {
        					WallpaperManager wm = WallpaperManager.getInstance(this);
        					wm.setStream(input);
        				}
        			} catch (IOException e) {
        				wallpaperPending = false;
        				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        			}
    			}
    		}
    	}
    }
    
    private void setWallpaperViaIntent(int position) {
    	if (canSetWallpaper) {
    		// Copy from the assets to the local storage first.

			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				Uri imageUri = savePhotoToGallery(position, canSetWallpaper);
				imageUri = getMediaStoreUri(this, new File(imageUri.getPath()));
				if (imageUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		            setAsIntent.setDataAndType(imageUri, "image/*");
		            setAsIntent.putExtra("mimeType", "image/*");
		            // The grant flags let the chosen app open the MediaStore URI; NEW_TASK is
		            // added to the chooser.
		            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		            Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
		            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
			            
			            startActivity(chooser);
                    }
                     catch (ActivityNotFoundException e) {
                     	// When no app handles ATTACH_DATA, the legacy helper's UI is shown if
                     	// available; otherwise the asset is set directly, as in applyWallpaper.
                     	if (LegacyWallpaperHelper.isAvailable()) {
                     		LegacyWallpaperHelper.showFallback(this);
                     	} else {
                            // Fall back to setting the wallpaper directly
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream input = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(input);
                                        }
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e2) {
                            }
                        }
                    }
                    
        		}
    		}
		}
    }
    
    private static Uri getMediaStoreUri(Context context, File imageFile) {
	    final String imagePath = imageFile.getAbsolutePath();
	    // Looks up the image by its absolute path in the DATA column.
	    final Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[]{ MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[]{ imagePath }, null);

	    if (cursor != null && cursor.moveToFirst()) {
	        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        // Returns the images content URI with the row id appended, e.g. id 42 gives the images
	        // URI followed by "/42".
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    } else {
	        if (cursor != null) {
	            cursor.close();
	        }
	        // With no matching row, a row is inserted for a file that exists; a missing file gives
	        // null. The cursor is closed on both branches.
	        if (imageFile.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATA, imagePath);
	            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	}    
    
    private Uri savePhotoToGallery(int position, boolean picForWallpaper) {
		String photoPath = getPhotoPath(position);
		String assetPath = photoPath;
		
		String fileNamePrefix = null;
		String fileNameSuffix = null;
		
		if (photoPath != "") {
			Uri inUri = Uri.parse(photoPath);
			if (inUri != null) {
				// Use the original photo name
				fileNamePrefix = inUri.getLastPathSegment();
				// The suffix keeps its dot, e.g. "c.png" gives ".png".
				fileNameSuffix = fileNamePrefix.substring(fileNamePrefix.lastIndexOf("."));
				
				// Rewrite based on operation type (wallpaper assumes "fake" file name, picture uses the original photo name)
				if (picForWallpaper) {
					if ((fileNamePrefix == null) || ("".equals(fileNamePrefix))) {
						fileNamePrefix = "wallpaper";
						fileNameSuffix = ".jpg";
					} else {
						fileNameSuffix = fileNamePrefix.substring(fileNamePrefix.lastIndexOf("."));
						fileNamePrefix = "wallpaper";
					}   
					
				} else { // Picture
					if ((fileNamePrefix == null) || ("".equals(fileNamePrefix))) {
						fileNamePrefix = "image";
						fileNameSuffix = ".jpg";
					}
				}
				
				File path;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kawaii");
		    	} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kawaii");
		    	}
					
		    	// Creates the Kawaii folder under Pictures when it is missing.
		    	if (!path.exists()) {
		    		path.mkdirs();
		    	}
				
				photoPath = path.getAbsolutePath();
				
				if (photoPath != null) {
                    photoPath = buildUniqueFilePath(photoPath, fileNamePrefix, fileNameSuffix);
				}

				Uri outUri = null; 
				File output = null;
				if (photoPath != null) {
					outUri = Uri.parse(photoPath);
					if (outUri != null) {
						output = new File(outUri.getPath());
					}									
				}
				
				if (output != null) {
					try {
						// openFd needs the asset stored uncompressed in the package; otherwise it
						// throws an IOException, which is caught below.
						copyStream(getResources().getAssets().openFd(assetPath), output);
				    	// Tell Gallery app about new image. Needed to view image in gallery.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
					} catch (IOException e) {
						e.printStackTrace();
						// The partial file is deleted, but outUri is still returned to the caller.
						output.delete();
					}
				}
					
				return outUri; 
			}	
		}
		
		return null;
    }
    
    private static String buildUniqueFilePath(String path, String baseName, String extension) {
    	File file = new File(path, baseName + extension);
		int uniqueCnt = 0;
		
		while (file.exists()) {
			file = new File(path, baseName + (++uniqueCnt) + extension);
		}

		return "file://" + path + File.separator + baseName + ((uniqueCnt > 0) ? uniqueCnt : "") + extension;
    }
    
    /**
     * Copies in 8 KB chunks. Both streams are closed in finally, and errors are printed and then
     * rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor fd, File output) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			in = new BufferedInputStream(fd.createInputStream());		
			out = new BufferedOutputStream(new FileOutputStream(output));
			
			byte[] buf = new byte[8192];
			int len;
			
		    while ((len = in.read(buf)) != -1) {
		    	out.write(buf, 0, len);
		    }
		} catch (IOException e) {
			e.printStackTrace();
		    throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} 
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null) {			
			// Stored under "CaptionState", which onCreate and onRestoreInstanceState read back,
			// each defaulting to true.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key as onCreate before super restores the rest of the state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    public void onStart() {
		super.onStart();
	}
	
    @Override
	public void onStop() {
		super.onStop();
	}   	
	
	@Override
	public void onPause() {
		super.onPause();
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
	}			
}
