/*
 * Shows a pushed message's title and text, either in a dialog-themed window or full screen. If the
 * launching intent carries an image URL, it also downloads that image in the background and offers
 * to save it to external storage. onCreate cancels the originating notification, picks the layout
 * and the button set, then starts loadImage. loadImage fills the shared data array that saveImage
 * later writes out, so tapping save before the download finishes writes nothing.
 */
package com.miletor.zh;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletor.utils.DialogUtils;
import com.miletor.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;

public class PushMessageActivity extends Activity {
	private ImageView imageView;
	private TextView titleView;
	private TextView messageView;
	private View buttonContainer1;
	private View buttonContainer2;
	private Button centerButton;
	private Button leftButton;
	private Button rightButton;
	private String fileName;
	/**
	 * Holds the downloaded image bytes; it stays null until the background download succeeds.
	 */
	private byte[] data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A value of -1 means the intent supplied no notification id, so no notification is
			// cancelled.
			int notifId = getIntent().getIntExtra("KEY_GCM_NOTIFICATION_ID", -1);
			if (notifId != -1) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(notifId);
			}
			
			boolean isDialog = getIntent().getBooleanExtra("KEY_GCM_IS_DIALOG", true);
			if (isDialog) {
				// The theme and the no-title feature must be applied before setContentView, or
				// they do not take effect on the window.
				setTheme(android.R.style.Theme_Dialog);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.push_dialog);
			} else {
				setContentView(R.layout.push_activity);
			}
			
			String imageUrl = getIntent().getStringExtra("KEY_GCM_IMAGE_URL");
			
			buttonContainer1 = (View) findViewById(R.id.button_container_1);
			buttonContainer2 = (View) findViewById(R.id.button_container_2);
			titleView = (TextView) findViewById(R.id.title_text_view);
			messageView = (TextView) findViewById(R.id.message_text_view);
			imageView = (ImageView) findViewById(R.id.image_view);
			// Only a value longer than six characters counts as an image URL; a shorter or missing
			// one shows just the OK button and skips the download.
			if (null != imageUrl && imageUrl.length() > 6) {
				fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
				buttonContainer2.setVisibility(View.VISIBLE);
				leftButton = (Button) findViewById(R.id.button_left);
				leftButton.setText(getString(R.string.save));
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Disabling the button stops further taps from writing the file again.
						leftButton.setEnabled(false);
						saveImage();
					}
				});
				
				rightButton = (Button) findViewById(R.id.button_right);
				rightButton.setText(getString(R.string.cancel));
				rightButton.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			} else {
				buttonContainer1.setVisibility(View.VISIBLE);
				centerButton = (Button) findViewById(R.id.button_center);
				centerButton.setText(getString(R.string.ok));
				centerButton.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}
			
			titleView.setText(getIntent().getStringExtra("KEY_GCM_TITLE"));
			messageView.setText(getIntent().getStringExtra("KEY_GCM_MESSAGE"));
			if (null != imageUrl && imageUrl.length() > 6) {
				loadImage(imageUrl);
			}
		} catch (Exception e) {
			// Any failure during setup is only logged, which can leave the screen partly built.
			e.printStackTrace();
		}
	}
	
	private void loadImage(final String imageUrl) {
		new AsyncTask<String, String, String>() {
			private Bitmap bitmap;
			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			
			@Override
			protected void onPreExecute() {
				spinnerProgressDialog = DialogUtils.getProgressDialog(PushMessageActivity.this);
				spinnerProgressDialog.show();
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					data = HttpUtils.getHttpResponse(imageUrl);
					// If the request throws, the exception is caught and bitmap stays null, so
					// onPostExecute leaves the image view unchanged.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread, so the spinner and the image view can be
				// touched here.
				spinnerProgressDialog.dismiss();
				if (null != bitmap) imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
	
	private void saveImage() {
		try {
			if (null != data) {
				File sdcard = Environment.getExternalStorageDirectory();
				File file = new File(sdcard, fileName);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(data);
				fileOutputStream.close();
				// The broadcast points at the storage root so the media scanner picks up the newly
				// written file.
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + sdcard));
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
