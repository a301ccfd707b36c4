/*
 * Shows one page of ten lessons as a grid of tiles and lets the user open a lesson. The lesson
 * rows and their progress values are loaded from the activity's database accessor on a background
 * task, then bound through the inner adapter. The constructor sizes text from the activity's font
 * factor and increments a persisted counter. When that counter matches an entry in the constant
 * index arrays, it opens a share prompt or a rating prompt. A tapped tile writes its row's columns
 * into the shared args bundle and pushes the lesson options controller. onResume reloads progress
 * into the same map and refreshes the grid.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LessonListViewController extends AbstractViewController {

	/**
	 * The bundle passed in by the caller. onListItemClick writes into this same object before
	 * handing it on, so the next controller receives the original keys plus the chosen lesson's
	 * columns.
	 */
	private Bundle args;
	/**
	 * Each row is a String[] from getLessonInfos, with columns 0 (id), 1 (returned by getItem), 2
	 * (title), 3 (sort number) and 5 (integer progress) read here. The background task replaces
	 * the whole vector.
	 */
	private Vector<String[]> lessons = new Vector<String[]>();
	private GridView gridView;
	/**
	 * Zero-based page index: page n covers sort numbers n*10+1 through n*10+10, so index 2 asks
	 * for 21 to 30.
	 */
	private int lessonIndex;
	private EfficientAdapter adap;
	private TextView titleTextView;
	private Button lessonIndexButton;
	private View v;
	public static final String LIST_INDEX_KEY = "LIST_INDEX";
	public static final String LESSON_ID_KEY = "LESSON_ID";
	public static final String LESSON_SORT_NO_KEY = "SORT_NO";
	public static final String LESSON_WORD_KEY = "LESSON_WORD";
	private float textSize2;
	private float textSize3;
	private float textSize1;
	private float textSizeButtonDefault;
	/**
	 * Tile title size. It is recomputed when the font factor preference changes, and every bind
	 * reads it.
	 */
	private float size;
	private TextView tvChooseACategory;
	private String learningLanguageId;
	private String userNativeLanguageCode;
	private String learningLanguageCode;
	/**
	 * Keys each row's column 3 to that same row array. It stays null until the constructor's
	 * background task builds it.
	 */
	private Map<String, String[]> map;
	/**
	 * The last rating picked in the rating dialog. It is reset to 0 each time the dialog opens.
	 */
	private float ratingValue;

	public LessonListViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_lesson_list);
		try {
			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();
			textSize1 = getActivity().getTextSize1();
			textSizeButtonDefault = getActivity()
					.getTextSizeButtonDefault();

			float otherTextSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();

			// Example: a textSize1 of 24 px with a factor of 1.5 gives 36 px titles.
			size = textSize1 * otherTextSizeFactor;

			v = getView();
			this.args = args;
			gridView = (GridView) findViewById(R.id.gridview);

			lessonIndexButton = (Button) v
					.findViewById(R.id.button_go_to_lseeon_index);

			// Bundle.getInt returns 0 when the key is absent, which falls back to the first page.
			lessonIndex = args.getInt("LESSON_INDEX");
			learningLanguageId = args.getString("SELECTED_LANGUAGE_ID");
			learningLanguageCode = Utils.getLearingLanguageCode();
			userNativeLanguageCode = Utils.getUserNativeLanguageCode();

			// Incremented and saved on every construction of this controller. The share and rating
			// checks below compare against the new value.
			int count = Utils.getValue("KEY_APP_START_COUNTER", 0);
			count++;
			Utils.putValue("KEY_APP_START_COUNTER", count);
			
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextSizeFactor);
			titleTextView.setText(String.format(getString(R.string.lesson_n),
					args.getString("LESSON_STRING_KEY")));

			tvChooseACategory = (TextView) v
					.findViewById(R.id.tv_choose_a_category);

			tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize2 * otherTextSizeFactor);
			lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeButtonDefault * otherTextSizeFactor);

			
			// The share prompt shows only when the new count equals an entry in
			// SHARING_POPUP_INDEXES. The break stops after the first match. Both sharing flags
			// default to true, so the prompt shows unless both are set to false.
			for (int i = 0; i < Constants.SHARING_POPUP_INDEXES.length; i++) {
				if (Constants.SHARING_POPUP_INDEXES[i]!=count) {					
					continue;
				}
				
				boolean isShareEnable = Utils.getValue("KEY_FACEBOOK_SHARING_ENABLED", true)||Utils.getValue("KEY_TWITTER_SHARING_ENABLED", true);
				if (isShareEnable) {
					showShareOptions();					
				}
				break;
			}
			
			// Same matching for the rating prompt. KEY_RATING_ENABLED is set to false by the
			// dialog's OK and never-ask buttons, which suppresses later matches.
			for (int i = 0; i < Constants.RATING_PROMPT_INDEXES.length; i++) {
				if (Constants.RATING_PROMPT_INDEXES[i]!=count) {					
					continue;
				}
				boolean enableRatingCheck = Utils.getValue("KEY_RATING_ENABLED", true);
				if (enableRatingCheck) {
					showRatingCheckOptions(); 
				}
				break;
			}
			

			lessonIndexButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back(1);
				}
			});

			// Created before the task runs. getCount and getView read the lessons field at bind
			// time, so they see the vector assigned in the background.
			adap = new EfficientAdapter(getActivity());

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				};

				@Override
				protected String doInBackground(String... params) {
					try {

						// Passes the first and last sort number of the page; for lessonIndex 0
						// that is 1 and 10.
						lessons = getActivity().getDatabaseAccessor().getLessonInfos(
								learningLanguageId, userNativeLanguageCode,
							lessonIndex * 10 + 1,  lessonIndex * 10 + 10);

						// If two rows share the same column 3 value, the map keeps only the later
						// row.
						map = new HashMap<String, String[]>();

						int len = lessons.size();
						String[] obj;
						for (int i = 0; i < len; i++) {
							obj = lessons.get(i);
							map.put(obj[3], obj);
						}

						getActivity().getDatabaseAccessor().loadAllProgressValue(map,
								learningLanguageCode, lessonIndex * 10 + 1,
								lessonIndex * 10 + 10);

					} catch (Exception e) {
						// Failures are only printed. In that case lessons may stay empty and map
						// may be null or partly filled, and the grid then shows no tiles.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Column count: landscape uses the resource value minus 2 with a floor of
						// 3; portrait uses it minus 1 with a floor of 2. For a resource value of
						// 4, landscape gets max(3, 2) = 3 and portrait gets max(2, 3) = 3.
						if (isLandscape()) {
							gridView.setNumColumns(Math.max(
									3,
									getResources()
											.getInteger(
													R.integer.number_of_column_main_menu) - 2));
						} else {
							gridView.setNumColumns(Math.max(
									2,
									getResources()
											.getInteger(
													R.integer.number_of_column_main_menu) - 1));
						}

						gridView.setAdapter(adap);
						final int percent = getActivity()
								.getResources().getInteger(
										R.integer.button_drawable_precent);

						spinnerProgressDialog.dismiss();
						if (percent > 0) {
							// Posting defers the work until the button has been laid out, so
							// getHeight returns its real height instead of 0.
							lessonIndexButton.post(new Runnable() {

								@Override
								public void run() {

									// The icon is a square scaled to a share of the button height.
									// For example, a height of 120 with percent 50 gives a 60 by
									// 60 bitmap.
									int drawableSize = (lessonIndexButton
											.getHeight() * percent) / 100;

									BitmapDrawable drawable = new BitmapDrawable(
											ImageUtils.getResizeImage(
													BitmapFactory
															.decodeResource(
																	getActivity()
																			.getResources(),
																	R.drawable.curved_arrow),
													drawableSize, drawableSize));
									lessonIndexButton
											.setCompoundDrawablesWithIntrinsicBounds(
													drawable, null, null, null);

								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads progress for the same sort range and map as the constructor, then calls
	 * notifyDataSetChanged so the tiles rebind.
	 */
	public void onResume() {
		super.onResume();

		try {

			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {

						// map is assigned by the constructor's background task. If this task runs
						// first, it passes whatever map holds at that moment.
						getActivity().getDatabaseAccessor().loadAllProgressValue(map,
								learningLanguageCode, lessonIndex * 10 + 1,
								lessonIndex * 10 + 10);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same column rule as the constructor's onPostExecute; the two must stay in step.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			if (isLandscape()) {
				gridView.setNumColumns(Math.max(
						3,
						getResources().getInteger(
								R.integer.number_of_column_main_menu) - 2));
			} else {

				gridView.setNumColumns(Math.max(
						2,
						getResources().getInteger(
								R.integer.number_of_column_main_menu) - 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Turns each row of lessons into a tile with an asset image, a title and a rating bar, and
	 * routes taps back to onListItemClick.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates only when no recycled view is given and caches the child views in a
			// ViewHolder tag. Recycled views reuse the holder and skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lesson_list_content,
						null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.lesson_image);

				holder.lessontitle = (TextView) convertView
						.findViewById(R.id.lesson_label);

				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.rating_bar);
				convertView.setTag(holder);
				convertView.setClickable(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// The image number is lessonIndex*10 + position + 1, padded to three digits. Page
				// 0, position 4 gives "5", which becomes "005.jpg"; page 12, position 0 gives
				// "121.jpg". Numbers of four or more digits are left as they are.
				String imageName = Integer.toString((lessonIndex*10) + position+1);

                // Pad the lesson number to three digits
                if (imageName.length() == 1) {
                    imageName = "00" + imageName;
                } else if (imageName.length() == 2) {
                    imageName = "0" + imageName;
                }

                imageName = imageName + ".jpg";

                Bitmap bm = Utils.getBitmapFromAsset(
						LessonListViewController.this.getActivity(),
						"lesson/" + imageName);
				holder.image.setImageBitmap(bm);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				holder.lessontitle.setTypeface(Utils.getTypeface());
				holder.lessontitle.setText(lessons.get(position)[2]);

                // A fresh listener is made on each bind because it captures this call's position.
                // This replaces the listener a recycled view carried for an older position.
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LessonListViewController.this.onListItemClick(position);
                    }
                };

                convertView.setOnClickListener(clickListener);

				holder.lessontitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// Column 5 is parsed as an integer progress value. A non-numeric value throws, the
				// exception is caught and printed, and a recycled view keeps its previous
				// progress.
				holder.ratingBar.setProgress(Integer.parseInt((lessons
						.get(position))[5]));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView lessontitle;
			RatingBar ratingBar;
		}

		/**
		 * Every item reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			return lessons.size();
		}

		/**
		 * Returns column 1 of the row.
		 */
		public Object getItem(int position) {
			return ((lessons.get(position))[1]);
		}
	}

	/**
	 * Copies the chosen row's columns into args and pushes LessonOptionsViewController with that
	 * bundle. An out-of-range position throws and is only printed, so nothing is pushed.
	 */
	protected void onListItemClick(int position) {

		try {
			args.putInt(LIST_INDEX_KEY, position);
			args.putString(LESSON_ID_KEY, lessons.get(position)[0]);
			args.putString(LESSON_WORD_KEY, lessons.get(position)[2]);
			args.putString(LESSON_SORT_NO_KEY, lessons.get(position)[3]);
			// Column 2 is stored under both LESSON_WORD_KEY and KEY_CATEGORY_NAME.
			args.putString("KEY_CATEGORY_NAME", lessons.get(position)[2]);
			
			pushViewController(new LessonOptionsViewController(getTabRootManager(),
					args));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * The positive button sends a plain-text ACTION_SEND through the system chooser with the share
	 * message. The negative button only closes the dialog.
	 */
	private void showShareOptions() {
		
		DialogUtils.showAlertMessage(getActivity(),
				getString(R.string.message_share_request),
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(final Dialog dialog) {
						dialog.dismiss();
						
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								StringUtils.getStringShareMessage());
						getActivity().startActivity(Intent.createChooser(sharingIntent,
								getString(R.string.share)));						
					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				}, getString(R.string.share), getString(R.string.cancel));
	}
	
	/**
	 * A full-screen dialog on a transparent background that cannot be cancelled, so it closes only
	 * through its three buttons.
	 */
	private void showRatingCheckOptions() {
		ratingValue = 0;
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Dialog);
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.rd_rating_check, null);
		dialog.setContentView(view);
		
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(false);
		
		RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating_bar);		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingValue = rating;	
			}
		});
		
		
		Button okButton = (Button) dialog.findViewById(R.id.ok_button);		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.putValue(getActivity(), "KEY_RATING_ENABLED", false);
				// A rating of 4.5 or 5 leads to the store prompt. Anything lower, including 0 when
				// the bar was never touched, leads to the email prompt.
				if (ratingValue >= 4.5) {
					showRatingInMarketRequent();
				} else {
					showEmailRequent();
				}
			}
		});
		
		
		Button askLaterButton = (Button) dialog.findViewById(R.id.ask_later_button);		
		askLaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves KEY_RATING_ENABLED as it is, so the prompt can appear again at the next
				// matching count.
				dialog.dismiss();				
			}
		});
		
		
		Button neverAskButton = (Button) dialog.findViewById(R.id.never_ask_button);		
		neverAskButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				Utils.putValue(getActivity(), "KEY_RATING_ENABLED", false);
			}
		});
		
		dialog.show();
	}	
	
	private void showRatingInMarketRequent() {
		
		DialogUtils.showAlertMessage(getActivity(),
				StringUtils.getStringRatingMarketRequest(),
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(final Dialog dialog) {
						dialog.dismiss();
						openMarket();
					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
	
	private void showEmailRequent() {
		DialogUtils.showAlertMessage(getActivity(),
				StringUtils.getStringEmailRequest(),
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(final Dialog dialog) {
						dialog.dismiss();
						email();
					}
				}, new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		
	}	
	
	/**
	 * Opens a chooser for an ACTION_SEND intent addressed to Constants.RECIPIENTS, with the preset
	 * subject and an empty body.
	 */
	private void email() {

		try {
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, Constants.RECIPIENTS);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					StringUtils.getStringEmailSubject());
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			sendIntent.setType("vnd.android.cursor.dir/email");

			getActivity().startActivity(Intent.createChooser(sendIntent, "Email:"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openMarket() {
        try {
			String id = getActivity().getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + id));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		try {
			// Reacts only to this one key. It recomputes the same sizes as the constructor, then
			// calls notifyDataSetChanged so every tile rebinds with the new size.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {

				float otherTextSizeFactor = getActivity()
						.getOtherTextFontSizeFactor();
				lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeButtonDefault * otherTextSizeFactor);
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* otherTextSizeFactor);
				tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize2 * otherTextSizeFactor);

				size = textSize1 * otherTextSizeFactor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
