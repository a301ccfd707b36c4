/*
 * Lists the lesson audio packs that can still be downloaded for the user's native and target
 * language pair, and downloads the one the user taps. A background task reads the lesson file info
 * from the database and derives ten ten-lesson chunk URLs from the single "-all.zip" URL. It keeps
 * only chunks with at least one mp3 missing from storage. The task fills the shared files vector
 * that EfficientAdapter renders. A tap passes a row's index to manageDownloading, which runs a
 * cancellable download-and-extract task and removes that row when it succeeds.
 */
package com.miletor.viewcontrollers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Canceller;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.DownloadAndUnzipListener;
import com.miletor.zh.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@SuppressWarnings("serial")
public class DownloadLessonsViewController extends AbstractViewController {

	private View v;
	private ListView listView;
	/**
	 * Only element 2 is read: the URL of the zip holding every lesson, which all chunk URLs are
	 * derived from.
	 */
	private String[] lessonInfo;
	/**
	 * Each entry is {download URL, row label}. Row positions in the list are indexes into this
	 * vector, so the click handler and the download task index it the same way.
	 */
	private Vector<String[]> files;
	private EfficientAdapter adap;
	private TextView titleTextView;
	private Bitmap bitmap;
	/**
	 * size is the row text size in pixels, textSize5 times the user's font factor. It is
	 * recomputed when that preference changes.
	 */
	private float size, textSize3, textSize5, textSizeTextViewDefault;
	private String targetLanguageCode, nativeLanguageCode;

	public DownloadLessonsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_download_lessons);

		try {

			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;

			targetLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			// Both language codes are needed to look up lesson info; if either is missing the user
			// is alerted instead.
			if (targetLanguageCode != null && nativeLanguageCode != null) {
				new AsyncTask<String, String, String>() {
					private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
					@Override
					protected void onPreExecute() {
						try {

							spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
							spinnerProgressDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
					@Override
					protected String doInBackground(String... params) {
						try {
							String displayPrefix = nativeLanguageCode+" > "+targetLanguageCode;
							lessonInfo = getActivity().getDatabaseAccessor().getLessonFileInfo(getActivity(), targetLanguageCode, nativeLanguageCode);
							if (lessonInfo != null) {
								files = new Vector<String[]>();
								// For example "base/pack-all.zip" gives urlPart "base/pack". Chunk
								// 3 then gets URL "base/pack-030.zip", covers files
								// "LESSONS_pack021.mp3" to "LESSONS_pack030.mp3", and is labelled
								// with the prefix plus "  021 - 030". If "-all.zip" is not found
								// (index -1) or starts the string, files stays empty.
								int index = lessonInfo[2].indexOf("-all.zip");
								if (index > 0) {
									String urlPart = lessonInfo[2].substring(0, index);
									String urlFormat = urlPart + "-%02d0.zip";
									String displayingFormat = displayPrefix + "  %03d - %03d";
									final String fileOnSDCardFromat = "LESSONS_" + urlPart.substring(urlPart.lastIndexOf("/") + 1);
									String fileOnSDCard = fileOnSDCardFromat + "%03d.mp3";
									List<String> fileNames = Arrays.asList(FileUtils.getFileList(targetLanguageCode, new FilenameFilter() {
										public boolean accept(File dir, String name) {
											return name.startsWith(fileOnSDCardFromat);
										}
									}));
									boolean add;
									// Ten chunks of ten lessons each: chunk i covers lessons
									// (i-1)*10+1 through i*10, so 1-10 up to 91-100.
									for (int i = 1; i <= 10; i++) {
										add = false;
										int start = (i - 1) * 10 + 1;
										int end = i * 10;
										for (int start_ = start; start_ <= end; start_++) {
											// One missing file is enough to offer the whole chunk.
											// A chunk whose ten files are all present is left out.
											if (!fileNames.contains(String.format(Locale.ENGLISH, fileOnSDCard, start_))) {
												add = true;
												break;
											}
										}
										if (add) {
											files.add(new String[] { String.format(Locale.ENGLISH, urlFormat, i), String.format(displayingFormat, start, end) });
										}
									}

									// The all-in-one entry goes at index 0 only when two or more
									// chunks are missing. With one missing chunk that chunk alone
									// is offered.
									if (files.size() > 1) {
										files.insertElementAt(new String[] { lessonInfo[2], displayPrefix + "  all 100 audios" }, 0);
									}

								}
								// Decoded once here and shared by every row's image view.
								bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					};

					@Override
					protected void onPostExecute(String result) {
						try {

							// The adapter is attached only when lesson info was found; otherwise
							// the list stays empty, though the spinner is still dismissed.
							if (lessonInfo != null) {
								adap = new EfficientAdapter(getActivity());
								listView.setAdapter(adap);
							}

							spinnerProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

				}.execute();
			} else {
				showLanguageNotSelectedAlert();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {

			// Rebuilds the adapter over the same files vector. If the background task has not
			// finished, files is null and getCount shows no rows.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showLanguageNotSelectedAlert() {
		try {
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLanguageNotChosen(), new DialogUtils.OnDialogButtonClickListener() {

				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();

					// Closing the alert also calls finish(), since the screen is useless without a
					// language pair.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void manageDownloading(final Activity contex, final int position, final String url, final String what) {

		try {

			// Only one download or extraction may run at a time across the app, as reported by
			// FileUtils.
			if (FileUtils.isDownloadingLessons() || FileUtils.isExtractingLessons()) {

				DialogUtils.showAlertMessage(contex, getString(R.string.message_multiple_downloading_error));
			} else {
				boolean isDeviceOnline = Utils.isDeviceOnline(contex);
				if (!isDeviceOnline) {
					DialogUtils.showAlertMessage(contex, StringUtils.getStringNoConnection());
				} else {

					new AsyncTask<String, String, String>() {
						private DialogUtils.HorizontalProgressDialog hDialog;
						private Canceller canceller;
						private int percent = 0;
						private Exception exception;

						@Override
						protected void onPreExecute() {
							try {

								canceller = new Canceller();
								// The cancel button dismisses the dialog and flags the canceller,
								// which is handed to the download call so it can stop.
								hDialog = DialogUtils.getProgressDialog(getActivity(), String.format(getString(R.string.downloading), what), null, getString(R.string.cancel),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												hDialog.dismiss();
												canceller.cancel();
											}
										});
								hDialog.show();
								// Keeps the screen on for the whole download; onPostExecute clears
								// the flag.
								getActivity().getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
								percent = 0;
							} catch (Exception e) {

								e.printStackTrace();
							}
						};

						@Override
						protected void onProgressUpdate(String... values) {
							try {

								// Progress travels through the percent field rather than the
								// published values, which are empty.
								hDialog.setProgress(percent);

								// Reaching 100 means the download is done, so the message switches
								// to extracting.
								if (percent >= 100) {
									hDialog.setMessage(String.format(getString(R.string.extracting), what));

								}
							} catch (Exception e) {
							}
						};

						protected String doInBackground(String... params) {
							try {

								FileUtils.downloadAndExtractZippedMp3File(url, what, contex, new DownloadAndUnzipListener() {
									public void progress(int p) {
										// Runs on the background thread; publishProgress makes
										// onProgressUpdate read percent on the UI thread.
										percent = p;
										publishProgress();
									}

									@Override
									public void downloadedCompleted() {
										
									}

									@Override
									public void unzippingCompleted() {
									} 
								}, canceller);
							} catch (Exception e) {
								e.printStackTrace();
								// Saved so onPostExecute can show its message on the UI thread.
								exception = e;
							}
							return null;
						};

						protected void onPostExecute(String result) {
							try {

								getActivity().getWindow().clearFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

								percent = 0;

								hDialog.dismiss();

								// A cancelled task ends silently: no error and no success message.
								if (!canceller.isCanclled()) {

									if (exception != null) {
										DialogUtils.showAlertMessage(contex, exception.getLocalizedMessage());
									} else {
										// The finished entry leaves the list, so the list keeps
										// showing only what is still missing.
										files.remove(position);
										adap.notifyDataSetChanged();
										DialogUtils.showAlertMessage(contex, StringUtils.getStringExtracted());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						;

					}.execute();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {

		try {
			// The row label goes in as what and appears in the progress dialog and extracting
			// messages.
			manageDownloading(getActivity(), position, files.get(position)[0], files.get(position)[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setImageBitmap(bitmap);
			holder.listLable.setText(files.get(position)[1]);
			View.OnClickListener onClickListener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			// Clicks are taken by the row's clickable child view; the listener captures this row's
			// position.
			holder.clickableView.setOnClickListener(onClickListener1);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Clears any listener on the row view itself, so taps land only on the clickable
			// child.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public int getCount() {
			// files is null until the background task has built it, so the list shows no rows
			// until then.
			return (files != null) ? files.size() : 0;
		}

		public Object getItem(int position) {
			return (files != null) ? files.get(position)[1] : null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		try {

			// Only a change of the other-text font factor needs a resize.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				// notifyDataSetChanged makes getView run again, which applies the new size to each
				// row.
				adap.notifyDataSetChanged();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
